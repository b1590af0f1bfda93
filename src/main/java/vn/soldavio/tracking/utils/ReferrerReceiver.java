package vn.soldavio.tracking.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the install broadcast's referrer, which the tracking events after it carry.
 */
public class ReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no extra, any referrer stored before is kept.
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			new TrackingPreferences(context).setReferrer(referrer);
		}
	}
}
