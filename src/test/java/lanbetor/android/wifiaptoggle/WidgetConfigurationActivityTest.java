package lanbetor.android.wifiaptoggle;

import static org.junit.Assert.assertEquals;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigurationActivityTest {

	@Test
	public void launcherOpensTheScreenWithSevenTimeoutChoices() {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		WidgetConfigurationActivity_ activity = Robolectric.buildActivity(WidgetConfigurationActivity_.class, intent).setup().get();

		Spinner spinner = activity.findViewById(R.id.timeout);
		assertEquals(7, spinner.getCount());
		assertEquals("No timeout", spinner.getItemAtPosition(0).toString());
		assertEquals("3 hours", spinner.getItemAtPosition(6).toString());
	}
}
