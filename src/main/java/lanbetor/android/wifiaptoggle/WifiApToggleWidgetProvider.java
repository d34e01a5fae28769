/*
 * Drives a home-screen widget that switches the WiFi access point on and off, and limits free use
 * until a purchase is recorded. Broadcasts enter through onReceive. A toggle click checks that
 * there is a connection to share, spends one free activation and asks the static tracker to flip
 * the AP. AP state broadcasts feed the tracker, redraw every widget instance and may schedule an
 * automatic switch-off. The tracker keeps a busy flag and the last requested state, runs the
 * hidden WifiManager calls on a background task and replays a request that arrived mid-change,
 * while billing setup from onEnabled writes the purchase result into the preferences.
 */
package lanbetor.android.wifiaptoggle;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import lanbetor.android.wifiaptoggle.billing.IabHelper;
import lanbetor.android.wifiaptoggle.billing.IabResult;
import lanbetor.android.wifiaptoggle.billing.Inventory;
import lanbetor.android.wifiaptoggle.billing.Purchase;
import lanbetor.android.wifiaptoggle.config.WidgetPreferences_;
import lanbetor.android.wifiaptoggle.config.WidgetPreferences_.WidgetPreferencesEditor_;

public class WifiApToggleWidgetProvider extends AppWidgetProvider implements
		IabHelper.QueryInventoryFinishedListener {
	final static String logTag = WifiApToggleWidgetProvider.class
			.getSimpleName();
	/**
	 * Free activations granted after each billing prompt, one entry per prompt; the position stops
	 * at the last entry, so every round after the thirteenth prompt allows 7.
	 */
	public static final int[] delaySequence = new int[] { 10, 7, 5, 3, 3, 1, 1,
			1, 1, 3, 3, 5, 7 };
	
	/**
	 * Set, together with both managers below, by the subclass at the start of each onReceive, so
	 * every method reached from there can use them.
	 */
	protected WidgetPreferences_ preferences;
	
	WifiManager wifiManager;
	
	ConnectivityManager connectivityManager;
	
	/**
	 * Tracks the state of the WiFi access point.
	 */
	static final StateTracker apStateTracker = new WifiAPStateTracker();
	/**
	 * Static so the value outlives this receiver instance; it is set when the AP is switched on
	 * from off and read when an AP state broadcast reports it off.
	 */
	private static boolean wasWifiEnabled = false;

	private Handler handler = new Handler();
	/**
	 * Keeps a second timeout from being posted while one is waiting; TimeoutRunnable clears it
	 * after it runs.
	 */
	static boolean timeoutPending = false;
	protected IabHelper billingHelper;

	/**
	 * A PendingIntent that will efficientally invoke onReceive() for our Action.
	 */
	private static PendingIntent getToggleIntent(Context context) {
		// Targets the subclass with the toggle action; with request code 0 and no flags, each call
		// returns a matching PendingIntent, so all clickable views share one broadcast.
		final Intent intent = new Intent(context, WifiApToggleWidgetProvider_.class);
		intent.setAction("lanbetor.android.wifiaptoggle.APToggleWidget.ToggleAP");
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	/**
	 * Builds fresh views from the tracker's current state, so a redraw reflects whatever getState
	 * reports at that moment; state 5 shows the error image only when the last request was to
	 * switch on, e.g. a switch-on still running or one that failed.
	 */
	public static RemoteViews buildWidgetViews(Context context,
			boolean hidelabel) {
		final RemoteViews redrawViews = new RemoteViews(context
				.getPackageName(), R.layout.main_appwidget);

		// Label handling
		if (hidelabel) {
			redrawViews.setViewVisibility(R.id.Label,
					android.view.View.GONE);
		}

		// State handling: 0 is off, 1 is on, 5 is busy or unknown
		switch (apStateTracker.getState(context)) {
		case 0:
			redrawViews.setImageViewResource(R.id.toggle,
					R.drawable.widget_ap_off);
			break;
		case 1:
			redrawViews.setImageViewResource(R.id.toggle,
					R.drawable.widget_ap_on);
			break;
		case 5:
			if (apStateTracker.isDesiredOn()) {
				redrawViews.setImageViewResource(R.id.toggle,
						R.drawable.widget_ap_error);
			} else {
				redrawViews.setImageViewResource(R.id.toggle,
						R.drawable.widget_ap_off);
			}
			break;
		default:
			redrawViews.setImageViewResource(R.id.toggle,
					R.drawable.widget_ap_off);
		}

		// Link actions to buttons
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// On Honeycomb and later only the image and label are clickable; older layouts also
			// wire spinner_toggle.
			redrawViews.setOnClickPendingIntent(R.id.toggle,
					getToggleIntent(context));
			redrawViews.setOnClickPendingIntent(R.id.Label,
					getToggleIntent(context));
		} else {
			redrawViews.setOnClickPendingIntent(R.id.spinner_toggle,
					getToggleIntent(context));
			redrawViews.setOnClickPendingIntent(R.id.toggle,
					getToggleIntent(context));
			redrawViews.setOnClickPendingIntent(R.id.Label,
					getToggleIntent(context));
		}

		return redrawViews;
	}

	/**
	 * Update all active widget instances by pushing changes
	 */
	private void updateWidgets(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// One RemoteViews is built and pushed to every id; an empty id array updates nothing.
		final RemoteViews views = buildWidgetViews(context, preferences.getHideLabel().getValue());
		for (int appWidgetId : appWidgetIds) {
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	// Called by the billing helper
	@Override
	public final void onQueryInventoryFinished(IabResult result,
			Inventory inventory) {
		// A failed query leaves the stored purchase flag unchanged; purchase state 0 marks the
		// licence bought, states 1 and 2 clear it, and no purchase at all also clears it.
		if (!result.isFailure()) {
			if (inventory
					.hasPurchase("lanbetor.android.wifiaptoggle.billing.licenceproductforunlimiteduse")) {
				// Find out if refunded in the meantime
				Purchase verificationProduct = inventory
						.getPurchase("lanbetor.android.wifiaptoggle.billing.licenceproductforunlimiteduse");
				if (verificationProduct.getPurchaseState() == 1) {
					preferences.getBought().setValue(false);
					Log.i(logTag, "License buy canceled");
				}
				if (verificationProduct.getPurchaseState() == 2) {
					preferences.getBought().setValue(false);
					Log.i(logTag, "License refunded from market");
				}
				if (verificationProduct.getPurchaseState() == 0) {
					preferences.getBought().setValue(true);
					Log.i(logTag, "License restored from market");
				}
			} else {
				preferences.getBought().setValue(false);
			}
		}
	}

	@Override
	public void onEnabled(Context context) {
		// Create and launch the background task to determine billing state
		billingHelper = new IabHelper(context, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		billingHelper.enableDebugLogging();
		// The listener queries the inventory only after setup succeeds, passing this provider as
		// the query listener, so the result lands in onQueryInventoryFinished on this instance.
		billingHelper.startSetup(new BillingSetupListener(this));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// A click arriving while the tracker is busy takes the else branch, matches no action
		// there and only reaches the free-use check; a missing connection returns early and skips
		// that check.
		if ("lanbetor.android.wifiaptoggle.APToggleWidget.ToggleAP".equals(action) && !apStateTracker.isBusy()) {
			// Switching the AP on needs a connection to share
			if (apStateTracker.getState(context) == 0) {
				final NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE);
				if ((mobileInfo != null && mobileInfo.isConnected())
						|| wifiManager.isWifiEnabled()) {
					// Remembered so WiFi can be restored when the AP later reports off, because
					// the background task switches WiFi off before changing the AP.
					wasWifiEnabled = wifiManager.isWifiEnabled();
					if (!preferences.getBought().getValue()) {
						// Each switch-on from off costs one free activation, e.g. 10 becomes 9.
						int alphaLimit = preferences.getActivationsBeforePay().getValue() - 1;
						// Decrement alpha limit as user has activated ap
						preferences.getActivationsBeforePay().setValue(alphaLimit);
					}					
				} else {
					Toast.makeText(context, R.string.alert_connectionplease, Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			// Just let the toggle work out the irregular state handling
			apStateTracker.toggle(context);
		} else {
			super.onReceive(context, intent);
			// The tracker handles the broadcast before the redraw, so buildWidgetViews sees the
			// updated busy flag.
			if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
				// Update universe about progress on WIFI AP only
				apStateTracker.handleStateIntent(context, intent);
				final AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(context);
				final ComponentName serviceName = new ComponentName(context,
						WifiApToggleWidgetProvider_.class);
				int[] appWidgetIds = appWidgetManager
						.getAppWidgetIds(serviceName);
				this.updateWidgets(context, appWidgetManager, appWidgetIds);

				// Once the AP is off, switch WiFi back on if it was on before
				if (WifiAPStateTracker.mapWifiState(intent.getIntExtra(
						"wifi_state",
						6)) == 0 && wasWifiEnabled) {
					// Only broadcast values 1 and 11 map to 0; a broadcast without the extra maps
					// its default 6 to 6 and never reaches this branch.
					Toast.makeText(context, R.string.alert_enableapfailed, Toast.LENGTH_SHORT)
							.show();
					wifiManager.setWifiEnabled(true);
				}
				// Figure out if we need to set timer, if do, run handler after
				// timeout delay
				int timeoutDelay = preferences.getTimeoutDelay().getValue();
				// A timer is armed only when the AP is settled on, e.g. a delay of 15 posts the
				// runnable after 15000 ms; the handler belongs to this instance, but the static
				// timeoutPending allows only one waiting timer.
				if (apStateTracker.getState(context) == 1
						&& timeoutDelay > 0 && !timeoutPending) {
					timeoutPending = true;
					handler.postDelayed(new TimeoutRunnable(context), 1000 * timeoutDelay);
				}
			}
		}
		// Update alpha data
		if (!preferences.getBought().getValue()) {
			int frequencyPosition = preferences.getFrequencyMapPosition().getValue();
			// An unset count falls back to the sequence entry at the current position, e.g. 10 at
			// position 0.
			int limit = preferences.getActivationsBeforePay().getValueOr(delaySequence[frequencyPosition]);
			// Once free activations run out, the billing screen opens and the next round's
			// allowance is stored in one commit, e.g. position 0 moves to 1 with 7 activations.
			if (limit <= 0) {
				try {
					final Intent billingIntent = new Intent(context,
							BillingActivity_.class);
					// A receiver context has no activity task, so starting an activity from it
					// needs NEW_TASK.
					billingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(billingIntent);
				} catch (Exception e) {
					Log.e(logTag,
							"Problem occured while running payment activity");
				}
				// Move on to the next delay of the sequence
				if (frequencyPosition < delaySequence.length - 1) {
					frequencyPosition++;
				}
				((WidgetPreferencesEditor_) preferences.openEditor().editFrequencyMapPosition().setInt(frequencyPosition))
						.editActivationsBeforePay()
						.setInt(delaySequence[frequencyPosition]).commit();
			}
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Update each of the widgets
		updateWidgets(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Holds the provider so the setup callback can reach its billingHelper, which onEnabled
	 * assigns before startSetup.
	 */
	static class BillingSetupListener
		implements IabHelper.OnIabSetupFinishedListener
	{
		final WifiApToggleWidgetProvider provider;

		BillingSetupListener(WifiApToggleWidgetProvider provider)
		{
			this.provider = provider;
		}

		@Override
		public final void onIabSetupFinished(IabResult result)
		{
			if(!result.isSuccess())
			{
				Log.w(WifiApToggleWidgetProvider.logTag, "Problem setting up In-app Billing: " + result);
			} else
			{
				// Billing is set up, now query what the user owns
				provider.billingHelper.queryInventoryAsync(provider);
			}
		}
	}

	static class TimeoutRunnable
		implements Runnable
	{
		private final Context context;

		TimeoutRunnable(Context context)
		{
			this.context = context;
		}

		@Override
		public void run()
		{
			// The state is checked again when the timer fires, so an AP already off or busy is
			// left alone; timeoutPending is cleared in every case so a later switch-on can arm a
			// new timer.
			if(WifiApToggleWidgetProvider.apStateTracker.getState(context) == 1)
			{
				Log.i(WifiApToggleWidgetProvider.logTag, "Disabling tethering because of timeout.");
				WifiApToggleWidgetProvider.apStateTracker.toggle(context);
			}
			timeoutPending = false;
		}
	}

	/**
	 * Serialises AP changes: busy marks a change in progress, desiredState holds the last request
	 * and stateValue the last reported direction; a toggle while busy is recorded in pendingChange
	 * and replayed by onApStateChanged once the change completes.
	 */
	static abstract class StateTracker
	{

		private boolean busy;
		private Boolean stateValue;
		private Boolean desiredState;
		private boolean pendingChange;

		/**
		 * Requests the opposite of the current state of the AP.
		 */
		public final void toggle(Context context)
		{
			// Off gives enable and on gives disable; in state 5 the previous request is inverted,
			// and with no previous request the AP is disabled.
			boolean enable = false;
			switch(getState(context))
			{
			case 0:
				enable = true;
				break;

			case 5:
				// State not known: invert the previous request
				if(desiredState != null && !desiredState.booleanValue())
				{
					enable = true;
				}
				break;
			}
			desiredState = Boolean.valueOf(enable);
			if(busy)
			{
				pendingChange = true;
			} else
			{
				// Set before the call, so getState reports 5 until a state broadcast or the task's
				// failure report clears it.
				busy = true;
				applyWifiState(context, enable);
			}
		}

		public abstract void handleStateIntent(Context context, Intent intent);

		protected abstract void applyWifiState(Context context, boolean enable);

		public final boolean isBusy()
		{
			return busy;
		}

		/**
		 * Returns 0 when the AP is off, 1 when it is on and 5 while busy or unknown.
		 */
		public final int getState(Context context)
		{
			// Busy wins over the read, and a readApState result of 4 (no WifiManager) also becomes
			// 5.
			if(busy)
			{
				return 5;
			}
			switch(readApState(context))
			{
			case 0:
				return 0;

			case 1:
				return 1;
			}
			return 5;
		}

		public final boolean isDesiredOn()
		{
			return desiredState != null && desiredState.booleanValue();
		}

		public abstract int readApState(Context context);

		/**
		 * Codes 1 and 0 are settled on and off, 3 and 2 are changes in progress that keep busy
		 * set, and 6 only clears busy; any other code leaves every field unchanged.
		 */
		protected final void onApStateChanged(Context context, int newState)
		{
			boolean wasBusy = busy;
			switch(newState)
			{
			case 1:
				busy = false;
				stateValue = Boolean.valueOf(true);
				break;

			case 3:
				busy = true;
				stateValue = Boolean.valueOf(true);
				break;

			case 0:
				busy = false;
				stateValue = Boolean.valueOf(false);
				break;

			case 2:
				busy = true;
				stateValue = Boolean.valueOf(false);
				break;

			case 6:
				busy = false;
				break;
			}
			// A change finished while another was requested: apply that one now
			if(wasBusy && !busy && pendingChange)
			{
				// Replays only when the desired state differs from the reported one, e.g. a
				// switch-off requested during a switch-on is applied once code 1 arrives;
				// pendingChange is cleared either way.
				if((stateValue == null || desiredState == null || !desiredState.equals(stateValue)) && desiredState != null)
				{
					busy = true;
					applyWifiState(context, desiredState.booleanValue());
				}
				pendingChange = false;
			}
		}

		private StateTracker()
		{
			busy = false;
			stateValue = null;
			desiredState = null;
			pendingChange = false;
		}
	}

	static final class WifiAPStateTracker extends StateTracker
	{

		@Override
		public final void handleStateIntent(Context context, Intent intent)
		{
			// A missing extra defaults to 4, which maps to 6 and only clears busy.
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
				// The hidden AP calls run off the main thread, and the task reports back only when
				// no request was made.
				new ToggleTask(this, context, wifimanager, enable).execute();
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
					// A failed reflective call leaves apEnabled false, so the result reads as off
					// (0) rather than unknown.
					apEnabled = (Boolean) wifimanager.getClass().getMethod("isWifiApEnabled").invoke(wifimanager);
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
	        // Each case folds a low broadcast value and the same value plus ten into one tracker
	        // code; 4, 6 and 14 become 6, and any other value becomes 4, which onApStateChanged
	        // ignores.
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

		static class ToggleTask extends AsyncTask
		{
			final WifiAPStateTracker tracker;
			private final boolean enable;
			private final WifiManager wifiManager;
			private final Context context;
			/**
			 * True only when setWifiApEnabled was invoked without throwing.
			 */
			private boolean requested;

			ToggleTask(WifiAPStateTracker tracker, Context context, WifiManager manager, boolean enable)
			{
				this.tracker = tracker;
				this.context = context;
				wifiManager = manager;
				this.enable = enable;
			}

			private Void toggleAccessPoint()
			{
				// WiFi is switched off first, whether the AP is being enabled or disabled.
				if(wifiManager.isWifiEnabled())
				{
					wifiManager.setWifiEnabled(false);
				}
				// The AP methods of WifiManager are hidden, so they are reached by reflection
				WifiConfiguration wificonfiguration = null;
				try
				{
					wificonfiguration = (WifiConfiguration) wifiManager.getClass().getMethod("getWifiApConfiguration").invoke(wifiManager);
				}
				catch(Exception exception)
				{
					Log.e(WifiApToggleWidgetProvider.logTag, "Refelected invocation of getWifiApConfiguration failed.");
				}
				if(wificonfiguration != null)
				{
					try
					{
						wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE)
								.invoke(wifiManager, wificonfiguration, enable);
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
					// Without this report busy would stay set, getState would stay 5 and every
					// click would be ignored; code 6 clears busy and can replay a pending request.
					tracker.onApStateChanged(context, 6);
				}
			}
		}
	}
}
