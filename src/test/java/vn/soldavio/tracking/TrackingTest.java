package vn.soldavio.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import vn.lansavel.tracking.deeplink.AdApplication;
import vn.lansavel.tracking.deeplink.Host;
import vn.lansavel.tracking.deeplink.MyActivity;
import vn.soldavio.tracking.utils.TrackingPreferences;
import vn.soldavio.tracking.utils.TrackingUtils;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BlockingQueue<Map<String, String>> requests;

    @Before
    public void setUp() throws Exception {
        Host.playDevice(app);
        requests = Host.server().trackingRequests;
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    private ActivityController<MyActivity> startActivity() {
        return Robolectric.buildActivity(MyActivity.class).setup();
    }

    /**
     * Sets or clears the active network that ConnectivityManager reports; null makes
     * isNetworkAvailable false, so queued tasks stay queued.
     */
    private void setNetwork(boolean up) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(up
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED)
                : null);
    }

    @Test
    public void installThenOpenThenCheckInWithTheGivenId() throws Exception {
        startActivity();
        Map<String, String> install = Host.await(requests, "type", "TRACK_INSTALL");
        assertEquals("vn.lansavel.deeplink", install.get("package"));
        // The first install request goes out before any id is stored, so it carries none; addParam
        // leaves out the null.
        assertNull(install.get("id"));
        TrackingPreferences prefs = new TrackingPreferences(app);
        // The id is stored by the task's thread after the answer comes, so the test polls up to
        // five seconds for it.
        for (int i = 0; i < 100 && prefs.getId() == null; i++) {
            Thread.sleep(50);
        }
        String id = prefs.getId();
        assertTrue(TrackingUtils.isValid(id));

        // The second sendTracking is expected to send an open rather than an install, and it waits
        // in the queue until the network broadcast.
        AdApplication.analytics().sendTracking();
        Host.networkChange(app);
        assertEquals(id, Host.await(requests, "type", "TRACK_OPEN").get("id"));

        // A new tracker built while an id is stored checks in with type NONE and no event name.
        new SoldaVioTracking(app);
        Map<String, String> checkIn = Host.await(requests, "type", "NONE");
        assertEquals(id, checkIn.get("id"));
        assertNull(checkIn.get("event"));
    }

    @Test
    public void eachEventReachesTheServerWithItsValue() throws Exception {
        startActivity();
        SoldaVioTracking tracking = AdApplication.analytics();
        tracking.sendTrackingLogin("google");
        // Map values are sent as query strings, so method=email and stars=5 come back, while a
        // plain string is sent unchanged.
        tracking.sendTrackingRegistration(new LinkedHashMap<String, Object>(Map.of("method", "email")));
        tracking.sendTrackingPurchase("tivi");
        tracking.sendTrackingPayment(new HashMap<String, Object>(Map.of("currency", "VND")));
        tracking.sendTrackingWithEvent("open_menu");
        tracking.sendTrackingWithEvent("share", "facebook");
        tracking.sendTrackingWithEvent("rate", new HashMap<String, Object>(Map.of("stars", 5)));
        Host.networkChange(app);
        Map<String, String> values = new HashMap<>();
        // Reads until seven distinct event names are seen or ten seconds pass with no request;
        // requests of other types are skipped.
        for (Map<String, String> params; values.size() < 7 && (params = requests.poll(10, TimeUnit.SECONDS)) != null; ) {
            if ("TRACK_EVENT".equals(params.get("type"))) {
                values.put(params.get("event"), params.get("value"));
            }
        }
        assertEquals("google", values.get("login"));
        assertEquals("method=email", values.get("registration"));
        assertEquals("tivi", values.get("purchase"));
        // The payment value must contain amount=1 besides the currency given here.
        assertTrue(values.get("payment"), values.get("payment").contains("amount=1"));
        assertTrue(values.containsKey("open_menu"));
        // An event sent without a value reaches the server with no value param.
        assertNull(values.get("open_menu"));
        assertEquals("facebook", values.get("share"));
        assertEquals("stars=5", values.get("rate"));
    }

    @Test
    public void eachCollectSwitchAddsOrLeavesOutItsId() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("a4:5e:60:e8:1f:22");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        startActivity();
        SoldaVioTracking tracking = AdApplication.analytics();
        tracking.sendTrackingWithEvent("collected");
        Host.networkChange(app);
        Map<String, String> collected = Host.await(requests, "event", "collected");
        assertEquals(Host.ANDROID_ID, collected.get("androidId"));
        assertEquals("356938035643809", collected.get("imei"));
        assertEquals("a4:5e:60:e8:1f:22", collected.get("macAddress"));

        // With all three switches off, the next request must carry none of the three params, not
        // even empty ones.
        tracking.setCollectAndroidID(false);
        tracking.setCollectIMEI(false);
        tracking.setCollectMACAddress(false);
        tracking.sendTrackingWithEvent("withheld");
        Host.networkChange(app);
        Map<String, String> withheld = Host.await(requests, "event", "withheld");
        assertFalse(withheld.containsKey("androidId"));
        assertFalse(withheld.containsKey("imei"));
        assertFalse(withheld.containsKey("macAddress"));
    }

    @Test
    public void theQueueWaitsForTheNetworkAndIsDroppedWithTheLastActivity() throws Exception {
        // With the network down nothing is sent, so the tasks queued while the first activity
        // starts stay in the queue.
        setNetwork(false);
        ActivityController<MyActivity> activity = startActivity();
        AdApplication.analytics().sendTrackingWithEvent("offline");
        // A second activity is destroyed while the first still lives, and the queue keeps its two
        // tasks.
        startActivity().pause().stop().destroy();
        assertEquals(2, SoldaVioTracking.queues.size());
        setNetwork(true);
        // Recreating restarts the activity; its start registers the receiver, which sends the
        // queue now that the network is up.
        activity.recreate();
        Host.await(requests, "event", "offline");

        setNetwork(false);
        AdApplication.analytics().sendTrackingWithEvent("dropped");
        // Destroying the last activity while a task is still unsent sets the static queue to null.
        activity.pause().stop().destroy();
        assertNull(SoldaVioTracking.queues);
    }

    @Test
    public void theInstallReferrerAndAValidFbIdGoOutWithTheEvents() throws Exception {
        MatrixCursor cursor = new MatrixCursor(new String[] {"aid"});
        cursor.addRow(new Object[] {"fb-2718"});
        // A provider at the attribution authority answers with one row, so getFbId returns
        // fb-2718.
        ShadowContentResolver.registerProviderInternal("com.facebook.katana.provider.AttributionIdProvider",
                new ContentProvider() {
                    public boolean onCreate() { return true; }
                    public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return cursor; }
                    public String getType(Uri u) { return null; }
                    public Uri insert(Uri u, ContentValues v) { return null; }
                    public int delete(Uri u, String s, String[] a) { return 0; }
                    public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
                });
        // The open time is reset to 0, so the next sendTracking is expected to be an install. The
        // referrer is stored before the activity starts and sends the queue, and TrackingTask
        // reads it only when it runs.
        new TrackingPreferences(app).setTrackingOpen(0L);
        AdApplication.analytics().sendTracking();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=newsletter"));
        shadowOf(Looper.getMainLooper()).idle();
        startActivity();
        Map<String, String> install = Host.await(requests, "type", "TRACK_INSTALL");
        assertEquals("utm_source=newsletter", install.get("referrer"));
        assertEquals("fb-2718", install.get("fbid"));
    }

    @Test
    public void rulesOfFirstLaunchQueryStringsAndValidity() throws Exception {
        TrackingPreferences prefs = new TrackingPreferences(app);
        assertTrue(prefs.isFirstLaunch());
        // Robolectric's package starts with equal install and update times; any other update time
        // marks the app as updated.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = 42L;
        assertFalse(prefs.isFirstLaunch());

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("q", "a b&c=d");
        map.put("tên", "Tủ lạnh");
        map.put("n", 1);
        // Keys and values are UTF-8 form-encoded in insertion order: a space becomes +, & becomes
        // %26, = becomes %3D, and each non-ASCII byte becomes %XX; the number 1 goes through
        // String.valueOf.
        assertEquals("q=a+b%26c%3Dd&t%C3%AAn=T%E1%BB%A7+l%E1%BA%A1nh&n=1", TrackingUtils.toQueryString(map));

        assertFalse(TrackingUtils.isValid(null));
        assertFalse(TrackingUtils.isValid(""));
        assertFalse(TrackingUtils.isValid("null"));
        assertTrue(TrackingUtils.isValid("abc"));
    }
}
