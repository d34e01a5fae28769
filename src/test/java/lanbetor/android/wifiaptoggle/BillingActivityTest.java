/*
 * Drives the purchase screen through Robolectric and checks its effects on the stored licence
 * flag, notifications, toasts and dialogs. Each test starts from a fully set-up activity and reads
 * the same preference store through its own WidgetPreferences_. Purchase outcomes are injected by
 * calling onIabPurchaseFinished directly. The buy path instead waits for IabHelper's result, which
 * is posted to the main looper, so that test must idle the looper before asserting.
 */
package lanbetor.android.wifiaptoggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import lanbetor.android.wifiaptoggle.billing.IabResult;
import lanbetor.android.wifiaptoggle.billing.Purchase;
import lanbetor.android.wifiaptoggle.config.WidgetPreferences_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

	private static final String LICENCE = "lanbetor.android.wifiaptoggle.billing.licenceproductforunlimiteduse";
	private BillingActivity_ activity;
	private WidgetPreferences_ preferences;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so its views and listeners
		// exist before any click.
		activity = Robolectric.buildActivity(BillingActivity_.class).setup().get();
		preferences = new WidgetPreferences_(activity);
	}

	private Notification purchaseFinished(int purchaseState) {
		// Response 0 is IabHelper's OK code, so only the purchase state decides the outcome (0
		// purchased, 1 cancelled, 2 refunded).
		activity.onIabPurchaseFinished(new IabResult(0, "ok"), new Purchase(LICENCE, purchaseState));
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Bought and licence-lost notifications are both read under id 1, so each call sees
		// whichever notification was posted last.
		return shadowOf(notifications).getNotification(1);
	}

	@Test
	public void cancelClosesTheScreen() {
		activity.findViewById(R.id.cancel).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void buyRunsThePurchaseFlowWhichEndsUnpaid() {
		View buy = activity.findViewById(R.id.buy);
		buy.performClick();
		// The button stays disabled and the progress view visible only until the posted purchase
		// result arrives.
		assertFalse(buy.isEnabled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());

		// IabHelper.launchPurchaseFlow posts a billing-unavailable result with a null purchase, so
		// only idling the looper delivers it.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());
		assertFalse(preferences.getBought().getValue());
	}

	@Test
	public void purchaseResultsSetTheLicenceAndNotify() {
		Notification bought = purchaseFinished(0);
		assertTrue(preferences.getBought().getValue());
		assertEquals(activity.getString(R.string.notification_bought_title), shadowOf(bought).getContentTitle());
		assertEquals(activity.getString(R.string.notification_bought_text), shadowOf(bought).getContentText());

		for (int lost : new int[] { 1, 2 }) {
			// The flag is set again before each lost state, so the assertion below proves the flag
			// was cleared and is not just left over.
			preferences.getBought().setValue(true);
			Notification licenceLost = purchaseFinished(lost);
			assertFalse(preferences.getBought().getValue());
			assertEquals(activity.getString(R.string.notification_licencelost_title), shadowOf(licenceLost).getContentTitle());
		}

		// A failing result with a null purchase must still be handled, and it leads to the
		// already-bought toast.
		activity.onIabPurchaseFinished(new IabResult(7, "already owned"), null);
		assertEquals(activity.getString(R.string.toast_alreadybought), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setupErrorShowsItsDialog() {
		activity.showSetupError();
		assertEquals(activity.getString(R.string.dialog_billingsetupfailed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
