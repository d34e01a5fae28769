/*
 * Creates the configuration screen. The preferences and the widget id are set up before the base
 * onCreate(), and setting the layout then binds the views and runs setupViews(), which needs both.
 * Every setContentView variant rebinds the views and runs setup again, and replacing the intent
 * reads the widget id again.
 */
package lanbetor.android.wifiaptoggle;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import lanbetor.android.wifiaptoggle.config.WidgetPreferences_;

public final class WidgetConfigurationActivity_ extends WidgetConfigurationActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		this.preferences = new WidgetPreferences_(this);
		readWidgetId();
		super.onCreate(savedInstanceState);
		setContentView(2130903041);
	}

	@Override
	public final void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initViews();
	}

	@Override
	public final void setContentView(View view) {
		super.setContentView(view);
		initViews();
	}

	@Override
	public final void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initViews();
	}

	@Override
	public final void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		readWidgetId();
	}

	private void readWidgetId() {
		Bundle extras = getIntent().getExtras();
		// The key is the app widget id extra. If it is missing or of another type, widgetId keeps
		// its previous value, which is 0 on a fresh instance.
		if (extras != null && extras.containsKey("appWidgetId")) {
			try {
				this.widgetId = (Integer) extras.get("appWidgetId");
			} catch (ClassCastException e) {
				Log.e("WidgetConfigurationActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
			}
		}
	}

	private void initViews() {
		this.settingsButton = (Button) findViewById(2131230731);
		this.saveButton = (Button) findViewById(2131230738);
		this.timeoutSpinner = (Spinner) findViewById(2131230736);
		this.checkBox = (CheckBox) findViewById(2131230733);
		// Only the save button gets a listener here; the settings button is wired up in
		// setupViews().
		View view = findViewById(2131230738);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clicked) {
					WidgetConfigurationActivity_.this.saveSettings();
				}
			});
		}
		setupViews();
	}

	public static class IntentBuilder_ {
	}
}
