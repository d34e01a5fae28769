package lanbetor.android.wifiaptoggle.config;

import android.content.Context;
import android.preference.PreferenceManager;

import com.a.prefs.c;
import com.a.prefs.f;
import com.a.prefs.h;

public final class WidgetPreferences_
    extends h
{

    public WidgetPreferences_(Context context) {
        // Uses the app's default shared preferences, so renaming any key below leaves previously
        // stored values unread.
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public final WidgetPreferences_$WidgetPreferencesEditor_ openEditor() {
        return new WidgetPreferences_$WidgetPreferencesEditor_(a());
    }

    /**
     * Key strings must match those in the editor exactly.
     */
    public final f activationsBeforePay() {
        return a("activationsBeforePay", 10);
    }

    public final f frequencyMapPosition() {
        return a("frequencyMapPosition", 0);
    }

    public final c hideLabel() {
        return a("hideLabel");
    }

    public final f timeoutDelay() {
        return a("timeoutDelay", -1);
    }

    public final c bought() {
        return a("bought");
    }
}
