/*
 * Holds the preferences store and key shared by single-value preference types, and asks the store
 * for an editor on each edit() call.
 */
package com.a.prefs;

import android.content.SharedPreferences;

public abstract class PrefBase
{
	protected final SharedPreferences	preferences;
	protected final String				key;

	public PrefBase(SharedPreferences preferences, String key)
	{
		this.preferences = preferences;
		this.key = key;
	}

	protected final SharedPreferences.Editor edit()
	{
		return preferences.edit();
	}

}
