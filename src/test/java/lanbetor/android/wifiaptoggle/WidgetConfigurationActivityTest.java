/*
 * Launches the widget configuration screen as the launcher would, with a configure intent carrying
 * a widget id. The tests seed and read the same preferences the activity uses. They check three
 * things: the timeout spinner reflects and stores the delay in seconds; the wireless-settings
 * button appears only when something resolves that intent; and saving redraws the bound widget and
 * returns its id. Spinner changes reach the preferences only after the main looper is idled.
 */
package lanbetor.android.wifiaptoggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import lanbetor.android.wifiaptoggle.config.WidgetPreferences_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigurationActivityTest {

	/**
	 * The id is used only to check that it comes back unchanged in the result intent.
	 */
	private static final int WIDGET_ID = 7;
	private WidgetPreferences_ preferences;

	@Before
	public void setUp() {
		// The tests rely on an instance built on the application context reading and writing the
		// same values as the activity's own.
		preferences = new WidgetPreferences_(RuntimeEnvironment.getApplication());
	}

	private WidgetConfigurationActivity_ launch() {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
		return Robolectric.buildActivity(WidgetConfigurationActivity_.class, intent).setup().get();
	}

	@Test
	public void launcherOpensTheScreenWithTheStoredSettings() {
		// A stored delay of 1800 seconds should preselect the 30-minute entry when the screen
		// opens.
		preferences.getTimeoutDelay().setValue(1800);
		preferences.getHideLabel().setValue(true);
		WidgetConfigurationActivity_ activity = launch();

		Spinner spinner = activity.findViewById(R.id.timeout);
		// The spinner holds seven choices, from index 0 for no timeout to index 6 for three hours.
		assertEquals(7, spinner.getCount());
		assertEquals("No timeout", spinner.getItemAtPosition(0).toString());
		assertEquals("3 hours", spinner.getItemAtPosition(6).toString());
		assertEquals("30 minutes", spinner.getSelectedItem().toString());
		assertTrue(((CheckBox) activity.findViewById(R.id.hidelabel)).isChecked());

		// Index 5 is the one-hour entry, so 3600 seconds is stored. The selection listener only
		// fires once the looper runs.
		spinner.setSelection(5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3600, preferences.getTimeoutDelay().getValue());
	}

	@Test
	public void settingsButtonOpensTheWirelessSettingsOnlyWhenSomethingHandlesThem() {
		// With no activity registered for the wireless-settings intent, the button is hidden and
		// not gone, so the layout keeps its space.
		assertEquals(View.INVISIBLE, launch().findViewById(R.id.settings).getVisibility());

		ResolveInfo settings = new ResolveInfo();
		settings.activityInfo = new ActivityInfo();
		settings.activityInfo.packageName = "com.android.settings";
		settings.activityInfo.name = "WirelessSettings";
		// Registering a resolver only affects screens launched after it, which is why a fresh
		// activity is launched below.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Settings.ACTION_WIRELESS_SETTINGS), settings);
		WidgetConfigurationActivity_ activity = launch();
		View button = activity.findViewById(R.id.settings);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void saveStoresTheCheckboxRedrawsTheWidgetAndReturnsItsId() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// Binding the id to the provider gives AppWidgetManager a widget whose drawn views the
		// test can read back.
		widgets.bindAppWidgetId(WIDGET_ID, new ComponentName(RuntimeEnvironment.getApplication(), WifiApToggleWidgetProvider_.class));
		WidgetConfigurationActivity_ activity = launch();

		((CheckBox) activity.findViewById(R.id.hidelabel)).setChecked(true);
		activity.findViewById(R.id.save).performClick();

		assertTrue(preferences.getHideLabel().getValue());
		// Saving redraws the widget at once with the stored hide-label choice, so the label view
		// is GONE.
		assertEquals(View.GONE, widgets.getViewFor(WIDGET_ID).findViewById(R.id.Label).getVisibility());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(WIDGET_ID, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(activity.isFinishing());
	}
}
