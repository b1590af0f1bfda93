package vn.soldavio.tracking.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

/**
 * Tracking state in a private shared-preferences file whose keys all begin with PREFIX.
 */
public final class TrackingPreferences {
	/**
	 * Key names written here must match those the tracker reads through prefs, such as the collect
	 * switches.
	 */
	static final String PREFIX = "vn.mword.sdk.tracking::";
	private Context context;
	public SharedPreferences prefs;
	public SharedPreferences.Editor editor;

	public TrackingPreferences(Context context) {
		this.context = context;
		// Each instance opens the same file, so a value committed by one is read by the others.
		prefs = context.getSharedPreferences(PREFIX + "share_preference", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	// The tracking id that the server gives.
	public String getId() {
		// Null until a 200 answer carries a valid id.
		return prefs.getString(PREFIX + "id", null);
	}

	public void setId(String id) {
		// commit writes synchronously, so a task on another thread sees the id as soon as this
		// returns.
		editor.putString(PREFIX + "id", id).commit();
	}

	// 0 until the first open is recorded.
	public long getTrackingOpen() {
		return prefs.getLong(PREFIX + "trackingOpen", 0L);
	}

	public void setTrackingOpen(long time) {
		editor.putLong(PREFIX + "trackingOpen", time).commit();
	}

	public String getReferrer() {
		return prefs.getString(PREFIX + "referrer", null);
	}

	public void setReferrer(String referrer) {
		editor.putString(PREFIX + "referrer", referrer).commit();
	}

	// A fresh install has never been updated: its first install time equals its last update time.
	public boolean isFirstLaunch() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.firstInstallTime == info.lastUpdateTime;
		} catch (Exception e) {
			// If the package info cannot be read, the launch counts as first.
			return true;
		}
	}
}
