package vn.soldavio.tracking.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.concurrent.LinkedBlockingQueue;

import vn.soldavio.tracking.SoldaVioTracking;

/**
 * Sends the queued tracking tasks, off the main thread, whenever it sees the network up: when an
 * activity starts and on each connectivity change while one is started.
 */
public class NetworkReceiver extends BroadcastReceiver {

	public void register(Context context) {
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// Drains tasks queued before registration; the null intent is never read.
		onReceive(context, null);
	}

	public void unregister(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Null once the tracker has dropped its queue; nothing is sent then.
		final LinkedBlockingQueue<Runnable> queue = SoldaVioTracking.queues;
		if (queue == null || queue.isEmpty() || !TrackingUtils.isNetworkAvailable(context)) {
			return;
		}
		// Each call may start another thread; poll hands every task to one thread only, so none
		// runs twice.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable task;
				// Tasks run one after another, in queue order, on this thread.
				while ((task = queue.poll()) != null) {
					task.run();
				}
			}
		}).start();
	}
}
