/*
 * Reads and writes one int under a fixed key. Reads fall back to the default given at construction
 * unless the caller passes its own, and each write is committed separately.
 */
package com.a.prefs;

import android.content.SharedPreferences;

public final class IntPref
extends PrefBase
{
	private final int defaultValue;

	IntPref(SharedPreferences prefs, String key, int defaultValue)
	{
		super(prefs, key);
		this.defaultValue = defaultValue;
	}

	public final int getValueOr(int defaultValue)
	{
		return preferences.getInt(key, defaultValue);
	}

	public final int getValue()
	{
		return getValueOr(defaultValue);
	}

	public final void setValue(int value)
	{
		PrefCommitter.commitEditor(edit().putInt(key, value));
	}

}
