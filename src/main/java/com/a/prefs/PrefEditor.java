/*
 * Groups several writes into one editor created at construction: entries from newEntry() stage
 * values into it, and commit() writes them all together.
 */
package com.a.prefs;

import android.content.SharedPreferences;

public abstract class PrefEditor
{

	private final SharedPreferences.Editor	editor;

	public PrefEditor(SharedPreferences prefs)
	{
		this.editor = prefs.edit();
	}

	protected final SharedPreferences.Editor getEditor()
	{
		return editor;
	}

	protected final IntPrefWriter newEntry(String key)
	{
		return new IntPrefWriter(this, key);
	}

	public final void commit()
	{
		PrefCommitter.commitEditor(editor);
	}

}
