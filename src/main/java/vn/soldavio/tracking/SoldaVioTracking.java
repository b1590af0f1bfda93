/*
 * Turns analytics events (install, open, login, registration, purchase, payment and named custom
 * events) into TrackingTask runs. getInstance hands out one shared instance. Its constructor keeps
 * the application context, creates a NetworkReceiver on API 14 and above, and registers
 * LifecycleCallbacks when given an Application. Below API 14, each event gets its own scheduled
 * executor and is dropped when the network is down. From API 14, events go into the static queues;
 * the receiver is registered on each started activity, and the queue is cleared when the last
 * activity is destroyed.
 */
package vn.soldavio.tracking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import vn.soldavio.tracking.utils.EventType;
import vn.soldavio.tracking.utils.NetworkReceiver;
import vn.soldavio.tracking.utils.TrackingPreferences;
import vn.soldavio.tracking.utils.TrackingTask;
import vn.soldavio.tracking.utils.TrackingUtils;

public class SoldaVioTracking {


	
	private Context context;
	private static SoldaVioTracking instance;
	
	/**
	 * Delay in milliseconds for the install event, against 5 ms for every other event; only the
	 * pre-API 14 path applies delays.
	 */
	private static final long INSTALL_DELAY = 15000L;
	
	private NetworkReceiver receiver;
	
	/**
	 * Shared across instances; created lazily by runInBackground and dropped when the last activity
	 * is destroyed.
	 */
	public static LinkedBlockingQueue<Runnable> queues;
	
	public SoldaVioTracking(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context cannot be null");
		}
		
		// Keeping the application context means the long-lived singleton does not hold on to
		// whichever Activity was passed in.
		this.context = context.getApplicationContext();
		
		TrackingPreferences prefs = new TrackingPreferences(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (receiver == null) {
				receiver = new NetworkReceiver();
			}
		}
		
		// The check is on the argument, not this.context. Passing an Activity skips lifecycle
		// registration, so the receiver is never registered and queues are never cleared unless
		// enableTracking is called separately.
		if (context instanceof Application) {
			enableTracking((Application) this.context);
		}
		
		// With a valid stored id, a NONE-type task runs at once on its own executor, whatever the
		// API level.
		if (TrackingUtils.isValid(prefs.getId())) {
			ScheduledExecutorService sch = Executors.newSingleThreadScheduledExecutor();
			TrackingTask task = new TrackingTask(context, EventType.NONE, null, null, sch);
			sch.schedule(task, 0L, TimeUnit.MILLISECONDS);
		}
	}
	
	/**
	 * Locks on the class so two threads cannot both create an instance; any context passed after
	 * the first call is ignored.
	 */
	public static SoldaVioTracking getInstance(Context context) {
		synchronized (SoldaVioTracking.class) {
			if (instance == null) {
				instance = new SoldaVioTracking(context);
			}
		}
		return instance;
	}
	
	public void setCollectIMEI(boolean collect) {
		setProperty("vn.mword.sdk.tracking::collect_imei", collect);
	}
	
	public void setCollectAndroidID(boolean collect) {
		setProperty("vn.mword.sdk.tracking::collect_androidId", collect);
	}
	
	public void setCollectMACAddress(boolean collect) {
		setProperty("vn.mword.sdk.tracking::_macAddress", collect);
	}
	
	private void setProperty(String key, boolean value) {
		TrackingPreferences prefs = new TrackingPreferences(context);
		prefs.editor.putBoolean(key, value);
		prefs.editor.commit();
	}
	
	public void sendTracking() {
		TrackingPreferences prefs = new TrackingPreferences(context);
		System.out.println("sendTracking trackingOpen "+ prefs.getTrackingOpen());
		long delay = 5L;
		EventType type = EventType.TRACK_OPEN;
		// A stored open time of zero means sendTracking has never run. It is stamped at once, so
		// only that first call can become an install event. Example: the first call on a first
		// launch sends TRACK_INSTALL with a 15000 ms delay, and every later call sends TRACK_OPEN
		// with 5 ms.
		if (prefs.getTrackingOpen() == 0L) {
			prefs.setTrackingOpen(System.currentTimeMillis());
			if (prefs.isFirstLaunch()) {
				System.out.println("sendTracking firstlaunch "+ prefs.isFirstLaunch());
				type = EventType.TRACK_INSTALL;
				delay = INSTALL_DELAY;
				
				String fbid = TrackingUtils.getFbId(context.getContentResolver());
				if (TrackingUtils.isValid(fbid)) {
					prefs.editor.putString("vn.mword.sdk.tracking::fbid", fbid);
					prefs.editor.commit();
				}
			}
		}
		runInBackground(null, null, type, delay);
	}
	
	public void sendTrackingLogin(String method) {
		runInBackground("login", method, EventType.TRACK_EVENT, 5L);
	}
	
	public void sendTrackingRegistration(Map<String, Object> data) {
		runInBackground("registration", TrackingUtils.toQueryString(data), EventType.TRACK_EVENT, 5L);
	}
	
	public void sendTrackingPurchase(String product) {
		runInBackground("purchase", product, EventType.TRACK_EVENT, 5L);
	}
	
	public void sendTrackingPayment(Map<String, Object> data) {
		if (data != null) {
			// Adds amount 1 when the key is absent, which changes the caller's own map.
			if (!data.containsKey("amount")) {
				data.put("amount", 1);
			}
		}
		runInBackground("payment", TrackingUtils.toQueryString(data), EventType.TRACK_EVENT, 5L);
	}
	
	public void sendTrackingWithEvent(String eventName) {
		runInBackground(eventName, null, EventType.TRACK_EVENT, 5L);
	}
	
	
	public void sendTrackingWithEvent(String eventName, String value) {
		runInBackground(eventName, value, EventType.TRACK_EVENT, 5L);
	}
	
	public void sendTrackingWithEvent(String eventName, Map<String, Object> value) {
		runInBackground(eventName, TrackingUtils.toQueryString(value), EventType.TRACK_EVENT, 5L);
	}
	
	private void runInBackground(String eventName, String value, EventType type, long delay) {
		try {
			// requestedPermissions lists the manifest's uses-permission entries. A missing entry
			// is only reported on stdout and the event is still sent. Any failure here, including
			// a null array, is swallowed.
			List<String> permission = Arrays.asList(context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
			if (!permission.contains("android.permission.INTERNET")) {
				System.out.println("Permission android.permission.INTERNET is missing in the AndroidManifest.xml");
			}
			if (!permission.contains("android.permission.ACCESS_NETWORK_STATE")) {
				System.out.println("Permission android.permission.ACCESS_NETWORK_STATE is missing in the AndroidManifest.xml");
			}
		} catch (Exception e) {
			//do nothing
		}
		
		// Before API 14 the event is lost, not retried, if no network is available at call time.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (!TrackingUtils.isNetworkAvailable(context)) {
				return;
			}
			ScheduledExecutorService sch = Executors.newSingleThreadScheduledExecutor();
			TrackingTask task = new TrackingTask(context, type, eventName, value, sch);
			sch.schedule(task, delay, TimeUnit.MILLISECONDS);
			return;
		}
		// From API 14 the task is queued; the NetworkReceiver sends the queue while the network is up.
		TrackingTask  task = new TrackingTask(context, type, eventName, value, null);
		if (queues == null) {
			queues = new LinkedBlockingQueue<Runnable>();
		}
		queues.add(task);
	}
	
	@SuppressLint("NewApi")
	public void enableTracking(Application app) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			app.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
		}
	}
	
	@SuppressLint("NewApi")
	class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

		// Activities created and not yet destroyed.
		private int activities;

		@Override
		public void onActivityCreated(Activity activity, Bundle bundle) {
			// Counts creations only; onActivityDestroyed decrements it, so the value is the number
			// of live activities.
			activities++;
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			System.out.println("onActivityDestroyed queues "+ queues);
			// Only the last activity, when not being recreated, discards all queued, unsent events.
			if (--activities > 0 || activity.isChangingConfigurations()) {
				return;
			}
			if (queues != null && !queues.isEmpty()) {
				queues.clear();
			}
			queues = null;
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
			System.out.println("onActivityStarted create "+ receiver);
			if (receiver != null) {
				// Registration follows the started activity, so network changes are watched only
				// between onStart and onStop of some activity.
				receiver.register(activity);
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			try {
				System.out.println("onActivityStopped queues "+ queues);
				if (receiver != null) {
					// Unregister failures are printed and swallowed, so this stop callback does
					// not throw into the activity.
					receiver.unregister(activity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
