/*
 * Wraps a private SharedPreferences file whose keys all carry the com.soldavio.lib: prefix. Only
 * the channel key has accessors here, and setChannel commits synchronously, so a later read sees
 * the new value.
 */
package com.soldavio.lib.core;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore
{
	private final String prefix = "com.soldavio.lib:";
	private final String prefsName = prefix.concat("share_preference");
	private final String accessKeyName = prefix.concat("accessKey");
	private final String secretKeyName = prefix.concat("secretKey");
	private final String channelKeyName = prefix.concat("channel");
	public SharedPreferences prefs = null;
	public SharedPreferences.Editor editor = null;

	public PrefsStore(Context context)
	{
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		editor = prefs.edit();
		
	}
	
	public final String getChannel()
	{
		// null when no channel has been stored, so callers can fall back to the asset value.
		return prefs.getString(channelKeyName, null);
	}
	
	public final void setChannel(String channel)
	{
		editor.putString(channelKeyName, channel);
		editor.commit();
	}
}
