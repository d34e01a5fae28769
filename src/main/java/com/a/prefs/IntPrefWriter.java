/*
 * Stages an int under its key in the owner's shared editor and returns the owner so calls can
 * chain.
 */
package com.a.prefs;

public final class IntPrefWriter
extends PrefItem
{

	IntPrefWriter(PrefEditor owner, String key)
	{
		super(owner, key);
	}

	public final PrefEditor setInt(int value)
	{
		owner.getEditor().putInt(key, value);
		return owner;
	}
}
