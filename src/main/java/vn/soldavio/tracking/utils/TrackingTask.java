/*
 * Builds one POST to the tracking server's /tracking path from the event fields and what
 * TrackingPreferences holds. Each device id is added only while its collect switch is on. On a 200
 * answer, a valid id in the JSON body replaces the stored id, so later tasks send it. The optional
 * scheduler is shut down after the request, whatever its result.
 */
package vn.soldavio.tracking.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.soldavio.lib.api.ApiRequest;
import com.soldavio.lib.api.ApiResponse;
import com.soldavio.lib.core.AppUtils;

import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

/**
 * Sends one tracking request and keeps the id that the server answers with.
 */
public class TrackingTask implements Runnable {
	// The system property soldavio.tracking.server points the tasks at another server.
	public static final String SERVER = "http://track.tracker.example";

	private Context context;
	private EventType type;
	private String eventName;
	private String value;
	private ScheduledExecutorService scheduler;

	public TrackingTask(Context context, EventType type, String eventName, String value,
			ScheduledExecutorService scheduler) {
		// The application context is kept, so a queued task holds no reference to the caller's
		// activity.
		this.context = context.getApplicationContext();
		this.type = type;
		this.eventName = eventName;
		this.value = value;
		this.scheduler = scheduler;
	}

	@Override
	public void run() {
		TrackingPreferences prefs = new TrackingPreferences(context);
		ApiRequest request = new ApiRequest(System.getProperty("soldavio.tracking.server", SERVER) + "/tracking");
		request.addParam("type", type.name());
		request.addParam("event", eventName);
		request.addParam("value", value);
		request.addParam("package", context.getPackageName());
		request.addParam("id", prefs.getId());
		request.addParam("fbid", prefs.prefs.getString(TrackingPreferences.PREFIX + "fbid", null));
		request.addParam("referrer", prefs.getReferrer());
		// An absent switch counts as on, so each id goes out until false is stored under its key.
		if (prefs.prefs.getBoolean(TrackingPreferences.PREFIX + "collect_androidId", true)) {
			request.addParam("androidId", AppUtils.getAndroidId(context));
		}
		// The IMEI and the MAC address only where the device gives them to this app.
		try {
			if (prefs.prefs.getBoolean(TrackingPreferences.PREFIX + "collect_imei", true)) {
				request.addParam("imei", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
			}
		} catch (Exception e) {
			AppUtils.logError(e);
		}
		try {
			if (prefs.prefs.getBoolean(TrackingPreferences.PREFIX + "_macAddress", true)) {
				request.addParam("macAddress", ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress());
			}
		} catch (Exception e) {
			AppUtils.logError(e);
		}
		ApiResponse response = request.send("POST");
		if (response.statusCode == 200) {
			try {
				// A body that is not a JSON object throws and is logged. A missing id gives an
				// empty string, which isValid rejects, so the stored id stays.
				String id = new JSONObject(response.body).optString("id");
				if (TrackingUtils.isValid(id)) {
					prefs.setId(id);
				}
			} catch (Exception e) {
				AppUtils.logError(e);
			}
		}
		if (scheduler != null) {
			scheduler.shutdown();
		}
	}
}
