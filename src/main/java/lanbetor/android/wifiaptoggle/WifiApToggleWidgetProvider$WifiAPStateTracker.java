package lanbetor.android.wifiaptoggle;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

final class WifiApToggleWidgetProvider$WifiAPStateTracker extends WifiApToggleWidgetProvider$StateTracker
{

	@Override
	public final void handleStateIntent(Context context, Intent intent)
	{
		onApStateChanged(context, mapWifiState(intent.getIntExtra("wifi_state", 4)));
	}

	@Override
	protected final void applyWifiState(Context context, boolean enable)
	{
		WifiManager wifimanager = (WifiManager)context.getSystemService("wifi");
		if(wifimanager == null)
		{
			Log.d(WifiApToggleWidgetProvider.logTag, "No wifiManager.");
		} else
		{
			(new WifiApToggleWidgetProvider$WifiAPStateTracker$1(this, context, wifimanager, enable)).execute(new Void[0]);
		}
	}

	/**
	 * Returns 1 when the AP is on, 0 when it is off and 4 without a WifiManager.
	 */
	@Override
	public final int readApState(Context context)
	{
		WifiManager wifimanager = (WifiManager)context.getSystemService("wifi");
		boolean apEnabled = false;
		if(wifimanager != null)
		{
			try
			{
				apEnabled = ((Boolean)Class.forName(wifimanager.getClass().getName()).getMethod("isWifiApEnabled", new Class[0]).invoke(wifimanager, new Object[0])).booleanValue();
			}
			catch(Exception exception)
			{
				Log.e(WifiApToggleWidgetProvider.logTag, "Refelected invocation isWifiApEnabled failed.");
			}
			return !apEnabled ? 0 : 1;
		} else
		{
			return 4;
		}
	}

	/**
	 * Maps the AP state of the broadcast to the state codes of the tracker.
	 */
	public static int mapWifiState(int wifiApIntState ) {
        switch (wifiApIntState) {
            case 0:
            case 10:
                return 3;
            case 1:
            case 11:
                return 0;
            case 2:
            case 12:
                return 2;
            case 3:
            case 13:
                return 1;
            case 6:
            case 4:
            case 14:
                return 6;
            default:
                return 4;
        }
    }

	private WifiApToggleWidgetProvider$WifiAPStateTracker()
	{
		super((byte) 0);
	}

	WifiApToggleWidgetProvider$WifiAPStateTracker(byte unused)
	{
		this();
	}
}
