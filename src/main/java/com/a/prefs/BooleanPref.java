/*
 * Reads and writes one boolean under a fixed key, using false when the key is absent, and commits
 * each write on its own.
 */
package com.a.prefs;

import android.content.SharedPreferences;

public final class BooleanPref
extends PrefBase
{
	private final boolean defaultValue;

	BooleanPref(SharedPreferences prefs, String key)
	{
		super(prefs, key);
		this.defaultValue = false;
	}

	public final void setValue(boolean value)
	{
		PrefCommitter.commitEditor(edit().putBoolean(key, value));
	}

	public final boolean getValue()
	{
		return preferences.getBoolean(key, defaultValue);
	}
}
