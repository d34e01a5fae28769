/*
 * Runs the purchase of the unlimited-use licence through in-app billing. setupBilling() must run
 * before startPurchase() or onActivityResult(), because both use the helper it creates.
 * startPurchase() passes this activity to the helper as the listener, and each activity result
 * goes to the helper first. onIabPurchaseFinished() records ownership in the bought preference,
 * posts a status notification, hides the progress view and closes the screen.
 */
package lanbetor.android.wifiaptoggle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import lanbetor.android.wifiaptoggle.billing.IabHelper;
import lanbetor.android.wifiaptoggle.billing.IabResult;
import lanbetor.android.wifiaptoggle.billing.Purchase;
import lanbetor.android.wifiaptoggle.config.WidgetPreferences_;

public class BillingActivity extends Activity implements IabHelper.OnIabPurchaseFinishedListener
{
	static final String TAG = BillingActivity.class.getSimpleName();
	protected WidgetPreferences_ preferences;
	protected IabHelper billingHelper;
	NotificationManager notificationManager = null;
	NotificationCompat.Builder notificationBuilder = null;
	RelativeLayout progressLayout;
	Button cancelButton;
	Button buyButton;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results that the billing helper does not claim go on to the default handling.
		if (!this.billingHelper.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected final void cancel()
	{
		finish();
	}

	protected final void setupBilling()
	{
		this.notificationManager = ((NotificationManager) getSystemService("notification"));
		this.notificationBuilder = new NotificationCompat.Builder(this);
		this.billingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		this.billingHelper.enableDebugLogging();
		// Only a failed setup is acted on: it is logged and an error dialog is shown, and a
		// successful setup leads to nothing more here.
		this.billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{

			@Override
			public final void onIabSetupFinished(IabResult result)
			{
				if (!result.isSuccess())
				{
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
					BillingActivity.this.showSetupError();
				}
			}
		});
	}

	@Override
	public final void onIabPurchaseFinished(IabResult result, Purchase purchase)
	{
		if (result.isFailure())
		{
			// Response 7 is the case the log names, an item already owned; other failures only
			// hide the progress view and close the screen.
			if (result.getResponse() == 7)
			{
				Log.i(TAG, "Transaction aborted - Tried to buy an already bought item");
				Toast.makeText(this, 2131099665, 1).show();
			}
		}
		else if (purchase.getSku().equals("lanbetor.android.wifiaptoggle.billing.licenceproductforunlimiteduse"))
		{
			// Purchases of other SKUs change nothing. The purchase state picks the branch the log
			// lines name: 1 (cancelled) and 2 (refunded) clear the bought flag, and 0 sets it.
			// Each branch posts notification id 1, so a newer status replaces the older one.
			if (purchase.getPurchaseState() == 1)
			{
				this.preferences.getBought().setValue(false);
				Log.i(TAG, "License buy canceled");
				this.notificationBuilder.setSmallIcon(2130837511).setContentTitle(getString(2131099662))
						.setContentText("").setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0));
				this.notificationManager.notify(1, this.notificationBuilder.getNotification());
			}
			if (purchase.getPurchaseState() == 2)
			{
				this.preferences.getBought().setValue(false);
				Log.i(TAG, "License refunded from market");
				this.notificationBuilder.setSmallIcon(2130837511).setContentTitle(getString(2131099662))
						.setContentText("").setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0));
				this.notificationManager.notify(1, this.notificationBuilder.getNotification());
			}
			if (purchase.getPurchaseState() == 0)
			{
				this.preferences.getBought().setValue(true);
				Log.i(TAG, "License purchased or restored from market");
				this.notificationBuilder.setSmallIcon(2130837512).setContentTitle(getString(2131099672))
						.setContentText(getString(2131099649))
						.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0));
				this.notificationManager.notify(1, this.notificationBuilder.getNotification());
			}
		}
		// Reached for failures as well as successes, so the screen closes once the purchase flow
		// reports back.
		setProgressVisible(false);
		finish();
	}

	protected final void startPurchase()
	{
		// Nothing in this class enables the button again; the activity finishes when the result
		// arrives.
		this.buyButton.setEnabled(false);
		setProgressVisible(true);
		this.billingHelper.launchPurchaseFlow(this, "lanbetor.android.wifiaptoggle.billing.licenceproductforunlimiteduse", this, "YOUR_DEVELOPER_PAYLOAD");
	}

	/**
	 * Shows a dialog with a message only, and leaves the activity open.
	 */
	final void showSetupError()
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setMessage(2131099669);
		adb.create().show();
	}

	private void setProgressVisible(boolean visible)
	{
		// INVISIBLE hides the progress view but keeps its space in the layout.
		this.progressLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}


}
