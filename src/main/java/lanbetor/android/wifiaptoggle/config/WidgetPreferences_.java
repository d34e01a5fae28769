package lanbetor.android.wifiaptoggle.config;

import android.content.Context;
import android.preference.PreferenceManager;

import com.a.prefs.BooleanPref;
import com.a.prefs.IntPref;
import com.a.prefs.PrefFactory;

public final class WidgetPreferences_
    extends PrefFactory
{

    public WidgetPreferences_(Context context) {
        // Uses the app's default shared preferences, so renaming any key below leaves previously
        // stored values unread.
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public final WidgetPreferences_$WidgetPreferencesEditor_ openEditor() {
        return new WidgetPreferences_$WidgetPreferencesEditor_(getPreferences());
    }

    /**
     * Key strings must match those in the editor exactly.
     */
    public final IntPref getActivationsBeforePay() {
        return newIntPref("activationsBeforePay", 10);
    }

    public final IntPref getFrequencyMapPosition() {
        return newIntPref("frequencyMapPosition", 0);
    }

    public final BooleanPref getHideLabel() {
        return newBooleanPref("hideLabel");
    }

    public final IntPref getTimeoutDelay() {
        return newIntPref("timeoutDelay", -1);
    }

    public final BooleanPref getBought() {
        return newBooleanPref("bought");
    }
}
