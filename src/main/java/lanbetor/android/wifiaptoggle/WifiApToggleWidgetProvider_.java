/*
 * Fills the parent's preferences and system-service fields from each broadcast's context before
 * passing the broadcast on, because the parent's onReceive and everything it dispatches read them.
 */
package lanbetor.android.wifiaptoggle;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import lanbetor.android.wifiaptoggle.config.WidgetPreferences_;

public final class WifiApToggleWidgetProvider_ extends WifiApToggleWidgetProvider {

	private Context context;

    @Override
    public final void onReceive(final Context context, Intent intent) {
        this.context = context;
        preferences = new WidgetPreferences_(this.context);
        wifiManager = (WifiManager) this.context.getSystemService("wifi");
        connectivityManager = (ConnectivityManager) this.context.getSystemService("connectivity");
        super.onReceive(context, intent);
    }

}
