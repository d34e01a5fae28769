/*
 * Stand-in for Google Play's in-app billing, which no registry serves. It answers unpaid:
 * setup succeeds, the inventory holds no purchase and a purchase flow ends in a failure result.
 */
package lanbetor.android.wifiaptoggle.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper
{
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	static final int RESPONSE_OK = 0;
	static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	private static final String TAG = "IabHelper";
	private boolean debugLogging = false;

	public IabHelper(Context context, String base64PublicKey)
	{
	}

	public void enableDebugLogging()
	{
		debugLogging = true;
	}

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		log("Setup: no billing service here, answering unpaid.");
		listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		log("Inventory query: nothing was bought.");
		listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful."), new Inventory());
	}

	/**
	 * Like the real flow, the result arrives later on the main thread: here always a failure.
	 */
	public void launchPurchaseFlow(Activity activity, final String sku, final OnIabPurchaseFinishedListener listener, String developerPayload)
	{
		log("Purchase flow for " + sku + ": billing unavailable.");
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onIabPurchaseFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing unavailable, " + sku + " not bought."), null);
			}
		});
	}

	/**
	 * No purchase screen is started here, so no activity result is this helper's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	private void log(String message)
	{
		if (debugLogging)
		{
			Log.d(TAG, message);
		}
	}
}
