/*
 * Writes info-level Android log messages while the static enabled flag is true.
 */
package com.soldavio.lib.core;

import android.util.Log;

public final class Logger
{
	public static boolean enabled = true;

	public static void log(String tag, String message)
	{
		if (enabled)
			Log.i(tag, message);
	}
}
