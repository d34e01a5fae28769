package lanbetor.android.wifiaptoggle.config;

import android.content.SharedPreferences;

import com.a.prefs.d;
import com.a.prefs.e;

public final class WidgetPreferences_$WidgetPreferencesEditor_
    extends d
{

    WidgetPreferences_$WidgetPreferencesEditor_(SharedPreferences preferences) {
        super(preferences);
    }

    /**
     * Keys must match the WidgetPreferences_ accessor keys, or writes go under a different key.
     */
    public final e editActivationsBeforePay() {
        return a("activationsBeforePay");
    }

    public final e editFrequencyMapPosition() {
        return a("frequencyMapPosition");
    }
}
