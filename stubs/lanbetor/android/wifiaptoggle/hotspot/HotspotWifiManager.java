/*
 * Stand-in for the phone's WiFi hotspot. SDK 35's WifiManager no longer has setWifiApEnabled,
 * which the widget reaches by reflection as older Android had it. This WifiManager keeps its own
 * AP state and, like the platform, broadcasts WIFI_AP_STATE_CHANGED with the int extra wifi_state:
 * 12 then 13 when switched on, 10 then 11 when switched off. Register it as the "wifi" service.
 */
package lanbetor.android.wifiaptoggle.hotspot;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

public class HotspotWifiManager extends WifiManager
{
	private final Context context;
	private WifiConfiguration apConfiguration = new WifiConfiguration();
	private int apState = WIFI_AP_STATE_DISABLED;

	public HotspotWifiManager(Context context)
	{
		super(context, new IWifiManager.Default(), Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public boolean isWifiApEnabled()
	{
		return apState == WIFI_AP_STATE_ENABLED;
	}

	@Override
	public WifiConfiguration getWifiApConfiguration()
	{
		return apConfiguration;
	}

	public boolean setWifiApEnabled(WifiConfiguration configuration, boolean enabled)
	{
		if (configuration != null)
		{
			apConfiguration = configuration;
		}
		changeApState(enabled ? WIFI_AP_STATE_ENABLING : WIFI_AP_STATE_DISABLING);
		changeApState(enabled ? WIFI_AP_STATE_ENABLED : WIFI_AP_STATE_DISABLED);
		return true;
	}

	private void changeApState(int state)
	{
		apState = state;
		context.sendBroadcast(new Intent(WIFI_AP_STATE_CHANGED_ACTION).putExtra(EXTRA_WIFI_AP_STATE, state));
	}
}
