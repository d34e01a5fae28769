/*
 * Creates typed preference objects that all use the one store given at construction; boolean ones
 * default to false and int ones to the supplied value.
 */
package com.a.prefs;

import android.content.SharedPreferences;

public abstract class PrefFactory
{
	private final SharedPreferences	preferences;

	public PrefFactory(SharedPreferences prefs)
	{
		this.preferences = prefs;
	}

	public final SharedPreferences getPreferences()
	{
		return preferences;
	}

	protected final BooleanPref newBooleanPref(String key)
	{
		return new BooleanPref(preferences, key);
	}

	protected final IntPref newIntPref(String key, int defaultValue)
	{
		return new IntPref(preferences, key, defaultValue);
	}

}
