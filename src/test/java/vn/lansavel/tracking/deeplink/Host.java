package vn.lansavel.tracking.deeplink;

import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Shadows;

import stubs.StandInServer;
import vn.soldavio.tracking.SoldaVioTracking;

/**
 * Plays what a device, its installer and the servers give the app, for the tests and AppStart.
 */
public final class Host {
    public static final String ANDROID_ID = "9774d56d682e549c";
    private static StandInServer server;

    // The stand-in server, started once, with both servers' settings pointed at it.
    public static StandInServer server() throws Exception {
        // Started once per JVM and kept in a static field, so every test class shares it.
        if (server == null) {
            server = new StandInServer(Path.of("stubs/campaigns.json"));
            System.setProperty("soldavio.campaign.server", server.url);
            System.setProperty("soldavio.tracking.server", server.url);
        }
        return server;
    }

    // A signing certificate for the app and an android id for the device.
    public static void playDevice(Context context) throws Exception {
        server();
        // A fixed signature, so code that reads the app's signature finds one.
        Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[] {new Signature("3082019b30820104a0030201")};
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    // Robolectric keeps static fields between tests: drops the tracker, its queue and the loader.
    public static void reset() throws Exception {
        Field instance = SoldaVioTracking.class.getDeclaredField("instance");
        // The field is private, so reflection clears it; the next getInstance then builds a new
        // tracker.
        instance.setAccessible(true);
        instance.set(null, null);
        SoldaVioTracking.queues = null;
        // Destroying the loader lets the next AdApplication.onCreate call init again.
        ImageLoader.getInstance().destroy();
        // Requests left from an earlier test would otherwise satisfy a later test's await.
        server.campaignRequests.clear();
        server.trackingRequests.clear();
    }

    // The device's network changes (Robolectric sends no connectivity broadcast by itself).
    public static void networkChange(Context context) {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    // The first request that carries name=value; earlier ones are dropped.
    public static Map<String, String> await(BlockingQueue<Map<String, String>> requests, String name, String value)
            throws InterruptedException {
        // Waits up to 10 s for each request; requests that don't match are used up and lost.
        for (Map<String, String> params; (params = requests.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (value.equals(params.get(name))) {
                return params;
            }
        }
        fail("no request with " + name + "=" + value);
        // Never reached, since fail throws; the return only satisfies the compiler.
        return null;
    }
}
