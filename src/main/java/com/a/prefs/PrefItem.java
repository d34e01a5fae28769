/*
 * Base for entries that stage a value under a key into an owning editor.
 */
package com.a.prefs;

public abstract class PrefItem
{
	protected final PrefEditor	owner;
	protected final String		key;

	public PrefItem(PrefEditor owner, String key)
	{
		this.owner = owner;
		this.key = key;
	}

}
