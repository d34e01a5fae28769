package lanbetor.android.wifiaptoggle;

import android.content.Context;
import android.content.Intent;

abstract class WifiApToggleWidgetProvider$StateTracker
{

	private boolean busy;
	private Boolean stateValue;
	private Boolean desiredState;
	private boolean pendingChange;

	/**
	 * Requests the opposite of the current state of the AP.
	 */
	public final void refresh(Context context)
	{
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
			if((stateValue == null || desiredState == null || !desiredState.equals(stateValue)) && desiredState != null)
			{
				busy = true;
				applyWifiState(context, desiredState.booleanValue());
			}
			pendingChange = false;
		}
	}

	private WifiApToggleWidgetProvider$StateTracker()
	{
		busy = false;
		stateValue = null;
		desiredState = null;
		pendingChange = false;
	}

	WifiApToggleWidgetProvider$StateTracker(byte unused)
	{
		this();
	}
}
