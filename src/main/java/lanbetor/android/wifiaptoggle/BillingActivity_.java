/*
 * Wires up the billing screen. onCreate() creates the preferences before the base class runs, and
 * setting the layout then triggers initViews(), which binds the buttons and starts billing setup.
 * Every setContentView variant calls initViews(), so each layout change rebinds the views and
 * creates a new billing helper.
 */
package lanbetor.android.wifiaptoggle;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import lanbetor.android.wifiaptoggle.config.WidgetPreferences_;

public final class BillingActivity_ extends BillingActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		this.preferences = new WidgetPreferences_(this);
		super.onCreate(savedInstanceState);
		setContentView(2130903040);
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

	private void initViews() {
		this.progressLayout = (RelativeLayout) findViewById(2131230727);
		this.cancelButton = (Button) findViewById(2131230725);
		this.buyButton = (Button) findViewById(2131230726);
		View view = findViewById(2131230725);
		// A click listener is attached only if the view is in the layout; the cancel button closes
		// the activity and the buy button starts the purchase.
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view2) {
					BillingActivity_.this.cancel();
				}
			});
		}
		View view2 = findViewById(2131230726);
		if (view2 != null) {
			view2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view3) {
					BillingActivity_.this.startPurchase();
				}
			});
		}
		setupBilling();
	}

	public static class IntentBuilder_ {
	}
}
