/*
 * Gives typed accessors for widget settings kept in the app's default SharedPreferences. Each
 * getter binds a fixed string key and, for int settings, a default. The nested editor is built on
 * the same preferences object, so its writes go to the keys that the getters read.
 */
package lanbetor.android.wifiaptoggle.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.a.prefs.BooleanPref;
import com.a.prefs.IntPref;
import com.a.prefs.IntPrefWriter;
import com.a.prefs.PrefEditor;
import com.a.prefs.PrefFactory;

public final class WidgetPreferences_
    extends PrefFactory
{

    public WidgetPreferences_(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public final WidgetPreferencesEditor_ openEditor() {
        return new WidgetPreferencesEditor_(getPreferences());
    }

    /**
     * Passes 10 as the default for when the key has not been stored yet.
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
        // Passes -1 as the default.
        return newIntPref("timeoutDelay", -1);
    }

    public final BooleanPref getBought() {
        return newBooleanPref("bought");
    }

    public static final class WidgetPreferencesEditor_
        extends PrefEditor
    {

        WidgetPreferencesEditor_(SharedPreferences preferences) {
            super(preferences);
        }

        /**
         * The key string must match the one in getActivationsBeforePay exactly, or writes and
         * reads use different entries.
         */
        public final IntPrefWriter editActivationsBeforePay() {
            return newEntry("activationsBeforePay");
        }

        public final IntPrefWriter editFrequencyMapPosition() {
            return newEntry("frequencyMapPosition");
        }
    }
}
