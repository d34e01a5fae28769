package lanbetor.android.wifiaptoggle;

public class WidgetConfigurationActivity_$IntentBuilder_ {
}
