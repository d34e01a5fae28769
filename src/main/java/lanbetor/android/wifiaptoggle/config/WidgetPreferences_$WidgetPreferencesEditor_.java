package lanbetor.android.wifiaptoggle.config;

import android.content.SharedPreferences;

import com.a.prefs.IntPrefWriter;
import com.a.prefs.PrefEditor;

public final class WidgetPreferences_$WidgetPreferencesEditor_
    extends PrefEditor
{

    WidgetPreferences_$WidgetPreferencesEditor_(SharedPreferences preferences) {
        super(preferences);
    }

    /**
     * Keys must match the WidgetPreferences_ accessor keys, or writes go under a different key.
     */
    public final IntPrefWriter editActivationsBeforePay() {
        return newEntry("activationsBeforePay");
    }

    public final IntPrefWriter editFrequencyMapPosition() {
        return newEntry("frequencyMapPosition");
    }
}
