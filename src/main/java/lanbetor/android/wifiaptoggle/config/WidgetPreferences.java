package lanbetor.android.wifiaptoggle.config;

/**
 * Marker for the widget settings; the accessors live in {@link WidgetPreferences_}.
 */
public interface WidgetPreferences {

}
