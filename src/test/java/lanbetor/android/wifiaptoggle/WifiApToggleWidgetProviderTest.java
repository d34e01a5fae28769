/*
 * Exercises the AP toggle widget provider end to end with broadcasts under Robolectric. The shared
 * HotspotWifiManager is the WiFi service; it switches synchronously and broadcasts each AP state
 * change. Background tasks run inline unless a test swaps the executor. Every test first resets
 * the static AP state tracker with an off broadcast. broadcast() delivers an intent and idles the
 * main looper, so receivers, redraws, timers and posted work have run before a test asserts.
 * Together the tests cover drawing, toggling, the timeout, the pay countdown, the licence restore
 * from inventory, the tracker's state mapping and the handling of changes requested while one is
 * busy.
 */
package lanbetor.android.wifiaptoggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import lanbetor.android.wifiaptoggle.billing.IabResult;
import lanbetor.android.wifiaptoggle.billing.Inventory;
import lanbetor.android.wifiaptoggle.billing.Purchase;
import lanbetor.android.wifiaptoggle.config.WidgetPreferences_;
import lanbetor.android.wifiaptoggle.hotspot.HotspotWifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WifiApToggleWidgetProviderTest {

	/**
	 * This is the action the widget's tap sends to the provider. toggle() uses it to simulate a
	 * tap without a drawn widget.
	 */
	private static final String TOGGLE = "lanbetor.android.wifiaptoggle.APToggleWidget.ToggleAP";
	/**
	 * wifi_state values in these broadcasts follow HotspotWifiManager: 12 then 13 when switching
	 * on, 10 then 11 when switching off.
	 */
	private static final String AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	private static final String LICENCE = "lanbetor.android.wifiaptoggle.billing.licenceproductforunlimiteduse";

	private Application context;
	private HotspotWifiManager hotspot;
	private WidgetPreferences_ preferences;
	private ShadowAppWidgetManager widgets;
	private int nextWidgetId = 1;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		hotspot = new HotspotWifiManager(context);
		// The service is set on the base context so that the provider's getSystemService("wifi")
		// returns this manager and can call setWifiApEnabled on it reflectively.
		setWifiService(hotspot);
		// the background task runs where it is started
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		preferences = new WidgetPreferences_(context);
		widgets = shadowOf(AppWidgetManager.getInstance(context));
		// the tracker is static: each test starts from an AP that is off and no change under way
		WifiApToggleWidgetProvider.apStateTracker.handleStateIntent(context, new Intent(AP_STATE_CHANGED).putExtra("wifi_state", 11));
	}

	private void setWifiService(WifiManager wifiManager) {
		((ShadowContextImpl) Shadow.extract(context.getBaseContext())).setSystemService(Context.WIFI_SERVICE, wifiManager);
	}

	private void broadcast(Intent intent) {
		// sendBroadcast only queues delivery, so the looper must be idled before the provider has
		// done anything.
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void toggle() {
		broadcast(new Intent(context, WifiApToggleWidgetProvider_.class).setAction(TOGGLE));
	}

	private void apStateChanged(int wifiState) {
		broadcast(new Intent(AP_STATE_CHANGED).putExtra("wifi_state", wifiState));
	}

	private String startedActivity() {
		Intent started = shadowOf(context).getNextStartedActivity();
		// Returns null when nothing was started, so a test can assert that no screen opened.
		return started == null ? null : started.getComponent().getClassName();
	}

	private int addWidget() {
		// Ids start at 1 and are unique within a test, since a new test instance resets the
		// counter.
		int id = nextWidgetId++;
		widgets.bindAppWidgetId(id, new ComponentName(context, WifiApToggleWidgetProvider_.class));
		return id;
	}

	private void update(int... widgetIds) {
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setClass(context, WifiApToggleWidgetProvider_.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds));
	}

	private int iconOf(int widgetId) {
		ImageView toggle = widgets.getViewFor(widgetId).findViewById(R.id.toggle);
		// Compares the drawable by the resource id it was created from, so no bitmaps need
		// comparing.
		return shadowOf(toggle.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void updateDrawsTheStateHidesTheLabelAndWiresTheTap() {
		int widget = addWidget();
		update(widget);
		assertEquals(R.drawable.widget_ap_off, iconOf(widget));
		assertEquals(View.VISIBLE, widgets.getViewFor(widget).findViewById(R.id.Label).getVisibility());

		preferences.getHideLabel().setValue(true);
		update(widget);
		assertEquals(View.GONE, widgets.getViewFor(widget).findViewById(R.id.Label).getVisibility());

		// Clicking the drawn toggle fires its pending intent, which shows the tap is wired to the
		// provider's toggle action.
		widgets.getViewFor(widget).findViewById(R.id.toggle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hotspot.isWifiApEnabled());
	}

	@Test
	public void tapSwitchesTheApOnOnlyWithAConnection() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no mobile network and WiFi off, a tap must refuse to switch on and ask for a
		// connection instead.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		hotspot.setWifiEnabled(false);
		toggle();
		assertEquals(context.getString(R.string.alert_connectionplease), ShadowToast.getTextOfLatestToast());
		assertFalse(hotspot.isWifiApEnabled());

		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
		toggle();
		assertTrue(hotspot.isWifiApEnabled());
	}

	@Test
	public void apStateBroadcastsRedrawEveryWidgetAndRestoreWifi() {
		int first = addWidget();
		int second = addWidget();
		// A single tap redraws every bound widget, not only the one tapped, because the AP state
		// broadcasts trigger the redraw.
		toggle();
		assertEquals(R.drawable.widget_ap_on, iconOf(first));
		assertEquals(R.drawable.widget_ap_on, iconOf(second));

		toggle();
		assertFalse(hotspot.isWifiApEnabled());
		assertEquals(R.drawable.widget_ap_off, iconOf(second));
		assertEquals(context.getString(R.string.alert_enableapfailed), ShadowToast.getTextOfLatestToast());
		// The test expects WiFi to be enabled again once the AP is off.
		assertTrue("WiFi was on before the AP", hotspot.isWifiEnabled());
	}

	@Test
	public void apGoesOffAfterTheStoredTimeout() {
		// The delay is in seconds. The switch-off is scheduled on the main looper, so advancing it
		// by 299 s leaves the AP on and the 300th second turns it off.
		preferences.getTimeoutDelay().setValue(300);
		toggle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
		assertTrue(hotspot.isWifiApEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(hotspot.isWifiApEnabled());
	}

	@Test
	public void switchingOnCountsDownToTheBuyScreenWhileNotBought() {
		toggle();
		// On a fresh preference store, one switch-on leaves 9 activations before the buy screen.
		assertEquals(9, preferences.getActivationsBeforePay().getValue());
		assertEquals(null, startedActivity());
		// Switching off does not change the count, so the tap only keeps the AP state in step for
		// the next switch-on.
		toggle(); // off: no count

		// A count of 1 runs out on this switch-on: the buy screen opens, the sequence position
		// moves to 1 and the count reloads from delaySequence[1].
		preferences.getActivationsBeforePay().setValue(1);
		toggle();
		assertEquals(BillingActivity_.class.getName(), startedActivity());
		assertEquals(1, preferences.getFrequencyMapPosition().getValue());
		assertEquals(WifiApToggleWidgetProvider.delaySequence[1], preferences.getActivationsBeforePay().getValue());

		// the last interval repeats
		int last = WifiApToggleWidgetProvider.delaySequence.length - 1;
		// When the position is already at the last index it does not advance, so
		// delaySequence[last] is reloaded each time the count runs out.
		preferences.openEditor().editFrequencyMapPosition().setInt(last).commit();
		preferences.getActivationsBeforePay().setValue(0);
		// A count of 0 is already used up, so even an update broadcast with no widgets opens the
		// buy screen.
		update();
		assertEquals(BillingActivity_.class.getName(), startedActivity());
		assertEquals(last, preferences.getFrequencyMapPosition().getValue());
		assertEquals(WifiApToggleWidgetProvider.delaySequence[last], preferences.getActivationsBeforePay().getValue());
		toggle(); // off

		// Once bought, switching on neither counts down nor opens the buy screen.
		preferences.getBought().setValue(true);
		preferences.getActivationsBeforePay().setValue(1);
		toggle();
		assertEquals(1, preferences.getActivationsBeforePay().getValue());
		assertEquals(null, startedActivity());
	}

	@Test
	public void enablingTheWidgetRestoresTheLicenceFromTheInventory() {
		preferences.getBought().setValue(true);
		WifiApToggleWidgetProvider_ provider = new WifiApToggleWidgetProvider_();
		// onReceive is called directly so that this same provider instance then receives the
		// inventory callbacks below.
		provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		// IabHelper.queryInventoryAsync answers at once with an empty inventory, so enabling
		// clears a stored licence.
		assertFalse("the stand-in's inventory holds no purchase", preferences.getBought().getValue());

		provider.onQueryInventoryFinished(new IabResult(0, "ok"), new Inventory(new Purchase(LICENCE, 0)));
		assertTrue(preferences.getBought().getValue());
		// Response 6 is not OK, so the inventory is ignored and the flag keeps its value.
		provider.onQueryInventoryFinished(new IabResult(6, "error"), new Inventory());
		assertTrue("a failed query changes nothing", preferences.getBought().getValue());
		// Purchase state 2 (refunded) for the licence product clears the flag even though the
		// query succeeded.
		provider.onQueryInventoryFinished(new IabResult(0, "ok"), new Inventory(new Purchase(LICENCE, 2)));
		assertFalse(preferences.getBought().getValue());
	}

	@Test
	public void trackerMapsTheBroadcastStates() {
		// Pairs map broadcast wifi_state values to the tracker's own state values. For example 14
		// and 4 both give 6, and an unknown value such as 99 gives 4.
		int[][] broadcastToTracker = { { 10, 3 }, { 11, 0 }, { 12, 2 }, { 13, 1 }, { 14, 6 }, { 4, 6 }, { 99, 4 } };
		for (int[] pair : broadcastToTracker) {
			assertEquals("wifi_state " + pair[0], pair[1], WifiApToggleWidgetProvider.WifiAPStateTracker.mapWifiState(pair[0]));
		}
	}

	@Test
	public void changeRequestedWhileOneIsUnderWayIsAppliedAfterIt() {
		// A fresh tracker, not the static one, so the broadcasts HotspotWifiManager queues while
		// switching do not reach it. Without an idled looper only the intents fed in below do.
		WifiApToggleWidgetProvider.StateTracker tracker = new WifiApToggleWidgetProvider.WifiAPStateTracker();
		tracker.toggle(context); // on
		assertTrue(tracker.isBusy());
		// While a change is under way the tracker reports 5, whatever the AP's real state.
		assertEquals(5, tracker.getState(context));
		// A request made while busy is only remembered; the AP is not touched until the running
		// change reports back.
		tracker.toggle(context); // off, while on is under way
		assertTrue(hotspot.isWifiApEnabled());

		// Feeding 13 ends the switch-on, and the tracker then starts the remembered switch-off.
		tracker.handleStateIntent(context, new Intent(AP_STATE_CHANGED).putExtra("wifi_state", 13));
		assertFalse("the pending change is applied", hotspot.isWifiApEnabled());
		// Feeding 11 completes the switch-off, so the tracker reports 0 and no longer wants the AP
		// on.
		tracker.handleStateIntent(context, new Intent(AP_STATE_CHANGED).putExtra("wifi_state", 11));
		assertEquals(0, tracker.getState(context));
		assertFalse(tracker.isDesiredOn());
	}

	@Test
	public void widgetShowsTheErrorIconWhileSwitchingOnAndIsFreedWhenItFails() {
		int widget = addWidget();
		// A no-op executor never runs the switching task, so the tracker stays busy and only the
		// broadcasts below move it on.
		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the request is under way
		toggle();
		apStateChanged(12);
		// Broadcast 12 arrives while the switch-on is still under way, and the widget is drawn
		// with widget_ap_error.
		assertEquals(R.drawable.widget_ap_error, iconOf(widget));

		// After broadcast 14 the widget is drawn off and the tracker is no longer busy, so later
		// taps are acted on.
		apStateChanged(14);
		assertEquals(R.drawable.widget_ap_off, iconOf(widget));
		assertFalse("a failed switch-on frees the tracker", WifiApToggleWidgetProvider.apStateTracker.isBusy());
	}

	@Test
	public void tapIsHeardAgainWhenTheHiddenApCallFails() {
		// the platform's own WifiManager lacks setWifiApEnabled
		setWifiService(new WifiManager(context, new IWifiManager.Default(), Looper.getMainLooper()));
		// setWifiApEnabled cannot be found on this manager, yet the tracker must not stay busy, or
		// every later tap would be ignored.
		toggle();
		assertFalse(WifiApToggleWidgetProvider.apStateTracker.isBusy());

		setWifiService(hotspot);
		// With HotspotWifiManager back in place, the next tap switches the AP on, showing the
		// failed call left nothing pending.
		toggle();
		assertTrue(hotspot.isWifiApEnabled());
	}
}
