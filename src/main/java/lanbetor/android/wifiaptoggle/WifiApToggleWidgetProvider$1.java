package lanbetor.android.wifiaptoggle;

import android.util.Log;

import lanbetor.android.wifiaptoggle.billing.IabHelper;
import lanbetor.android.wifiaptoggle.billing.IabResult;

class WifiApToggleWidgetProvider$1
	implements IabHelper.OnIabSetupFinishedListener
{
	final WifiApToggleWidgetProvider provider;

	WifiApToggleWidgetProvider$1(WifiApToggleWidgetProvider provider)
	{
		this.provider = provider;
	}

	@Override
	public final void onIabSetupFinished(IabResult result)
	{
		if(!result.isSuccess())
		{
			Log.w(WifiApToggleWidgetProvider.logTag, (new StringBuilder()).append("Problem setting up In-app Billing: ").append(result).toString());
		} else
		{
			// Billing is set up, now query what the user owns
			provider.billingHelper.queryInventoryAsync(provider);
		}
	}
}
