package lanbetor.android.wifiaptoggle;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

class WifiApToggleWidgetProvider$WifiAPStateTracker$1 extends AsyncTask
{
	final WifiApToggleWidgetProvider$WifiAPStateTracker tracker;
	private final boolean enable;
	private final WifiManager wifiManager;
	private final Context context;
	private boolean requested;

	WifiApToggleWidgetProvider$WifiAPStateTracker$1(WifiApToggleWidgetProvider$WifiAPStateTracker tracker, Context context, WifiManager manager, boolean enable)
	{
		this.tracker = tracker;
		this.context = context;
		wifiManager = manager;
		this.enable = enable;
	}

	private Void toggleAccessPoint()
	{
		if(wifiManager.isWifiEnabled())
		{
			wifiManager.setWifiEnabled(false);
		}
		// The AP methods of WifiManager are hidden, so they are reached by reflection
		WifiConfiguration wificonfiguration = null;
		try
		{
			wificonfiguration = (WifiConfiguration)Class.forName(wifiManager.getClass().getName()).getMethod("getWifiApConfiguration", new Class[0]).invoke(wifiManager, new Object[0]);
		}
		catch(Exception exception)
		{
			Log.e(WifiApToggleWidgetProvider.logTag, "Refelected invocation of getWifiApConfiguration failed.");
		}
		if(wificonfiguration != null)
		{
			try
			{
				Class.forName(wifiManager.getClass().getName()).getMethod("setWifiApEnabled", new Class[] {
					WifiConfiguration.class, Boolean.TYPE
				}).invoke(wifiManager, new Object[] {
					wificonfiguration, Boolean.valueOf(enable)
				});
				requested = true;
			}
			catch(Exception exception)
			{
				Log.e(WifiApToggleWidgetProvider.logTag, "Refelected invocation of setWifiApEnabled failed.");
			}
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return toggleAccessPoint();
	}

	@Override
	protected void onPostExecute(Object result) {
		// No state broadcast follows a request that was not made: report it as failed
		if(!requested)
		{
			tracker.onApStateChanged(context, 6);
		}
	}
}
