/*
 * Writes pending editor changes, using the asynchronous apply() when the platform has it and the
 * blocking commit() otherwise. The method lookup runs once, when the class loads, and every later
 * call reuses its result.
 */
package com.a.prefs;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

abstract class PrefCommitter
{

	private static final Method applyMethod;
	static
	{
		applyMethod = findApplyMethod();

	}

	private static Method findApplyMethod()
	{
		Method method = null;
		try
		{
			method = SharedPreferences.Editor.class.getMethod("apply");
		}
		catch (NoSuchMethodException e)
		{
			// apply() is not available; commit() is used instead
		}
		return method;
	}

	/**
	 * If apply() cannot be invoked, control falls through to commit(), so the changes are still
	 * written.
	 */
	public static void commitEditor(SharedPreferences.Editor editor)
	{
		if (applyMethod != null)
		{
			try
			{
				applyMethod.invoke(editor);
				return;
			}
			catch (InvocationTargetException e)
			{
			}
			catch (IllegalAccessException e)
			{
			}
		}
		// fall back to a synchronous commit
		editor.commit();
	}
}
