package com.soldavio.lib.core;

import android.util.Log;

/**
 * Writes info-level log lines only while enabled is true.
 */
public final class Logger
{
	public static boolean enabled = true;

	public static void log(String s1, String s2)
	{
		if (enabled)
			Log.i(s1, s2);
	}
}
