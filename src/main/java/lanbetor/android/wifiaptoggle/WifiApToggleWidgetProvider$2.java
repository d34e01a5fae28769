package lanbetor.android.wifiaptoggle;

import android.content.Context;
import android.util.Log;

class WifiApToggleWidgetProvider$2
	implements Runnable
{
	final WifiApToggleWidgetProvider provider;
	private final Context context;

	WifiApToggleWidgetProvider$2(WifiApToggleWidgetProvider provider, Context context)
	{
		this.provider = provider;
		this.context = context;
	}

	@Override
	public void run()
	{
		if(WifiApToggleWidgetProvider.apStateTracker.getState(context) == 1)
		{
			Log.i(WifiApToggleWidgetProvider.logTag, "Disabling tethering because of timeout.");
			WifiApToggleWidgetProvider.apStateTracker.refresh(context);
		}
		provider.timeoutPending = false;
	}
}
