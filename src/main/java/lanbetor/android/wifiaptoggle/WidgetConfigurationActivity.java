/*
 * Configures the widget: a spinner picks a timeout and a check box sets label visibility, and both
 * are loaded from and stored in the widget preferences. setupViews() needs the preferences and all
 * views assigned before it runs. A timeout is saved as soon as it is selected. The label flag is
 * saved only by saveSettings(), which also redraws the widget and returns its id as the result.
 */
package lanbetor.android.wifiaptoggle;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RemoteViews;
import android.widget.Spinner;

import java.util.List;

import lanbetor.android.wifiaptoggle.config.Timeout;
import lanbetor.android.wifiaptoggle.config.WidgetPreferences_;

public class WidgetConfigurationActivity extends Activity implements android.widget.AdapterView.OnItemSelectedListener
{

	private static final String TAG = WidgetConfigurationActivity.class.getSimpleName();
	protected WidgetPreferences_ preferences;
	Button settingsButton;
	Button saveButton;
	Spinner timeoutSpinner;
	CheckBox checkBox;
	protected int widgetId;
	private Timeout[] timeouts = null;

	protected final void setupViews()
	{
		// There are seven choices in ascending order, with -1 first. Index 0 is also the selection
		// when the stored value matches no entry, for example 300 selects index 1, 10800 index 6
		// and 1234 index 0.
		timeouts = new Timeout[] {
				new Timeout(getString(2131099675), -1),
				new Timeout(getString(2131099676), 300), 
				new Timeout(getString(2131099677), 900), 
				new Timeout(getString(2131099678), 1800),
				new Timeout(getString(2131099679), 2700),
				new Timeout(getString(2131099680), 3600),
				new Timeout(getString(2131099681), 10800) 
		};

		ArrayAdapter<Timeout> adapter = new ArrayAdapter<Timeout>(this, android.R.layout.simple_spinner_item, timeouts);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeoutSpinner.setAdapter(adapter);
		timeoutSpinner.setOnItemSelectedListener(this);
		timeoutSpinner.setSelection(indexOfTimeout(timeouts, preferences.getTimeoutDelay().getValue()));

		final PackageManager packageManager = getPackageManager();
		final Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// The settings button is shown only if some activity handles the wireless settings intent.
		// Otherwise it is made invisible but keeps its space, so a tap cannot start a missing
		// activity.
		boolean isIntentSafe = list.size() > 0;

		if (isIntentSafe) {
			settingsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(intent);
				}
			});
		} else {
			settingsButton.setVisibility(View.INVISIBLE);
		}
		
		checkBox.setChecked(preferences.getHideLabel().getValue());
	}

	protected final void saveSettings()
	{
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

		preferences.getHideLabel().setValue(checkBox.isChecked());
		// The label flag just written is read back from preferences to build the layout pushed to
		// this widget id.
		RemoteViews updatedViews = WifiApToggleWidgetProvider.buildWidgetViews(this, preferences.getHideLabel().getValue());
		appWidgetManager.updateAppWidget(widgetId, updatedViews);

		// Make sure we pass back the original appWidgetId
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}

	/**
	 * Linear search by seconds that returns the position of the first match, or 0 when nothing
	 * matches.
	 */
	private static int indexOfTimeout(Timeout[] timeouts, int timeSeconds) {
		int i = 0;
		for (Timeout timeout : timeouts) {
			if (timeout.seconds == timeSeconds) {
				return i;
			}
			++i;
		}
		return 0;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Uses the spinner's current item rather than pos, and stores its seconds at once without
		// waiting for save.
		Timeout timeout = (Timeout) timeoutSpinner.getSelectedItem();
		preferences.getTimeoutDelay().setValue(timeout.seconds);
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
