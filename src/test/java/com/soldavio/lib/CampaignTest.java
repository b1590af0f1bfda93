package com.soldavio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.soldavio.lib.core.AppUtils;
import com.soldavio.lib.core.CampaignFetcher;
import com.soldavio.lib.core.CampaignType;
import com.soldavio.lib.dto.CampaignDTO;
import com.soldavio.lib.dto.Campaigns;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;
import vn.lansavel.tracking.deeplink.Host;
import vn.lansavel.tracking.deeplink.MyActivity;

@RunWith(RobolectricTestRunner.class)
public class CampaignTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        Host.playDevice(app);
        server = Host.server();
    }

    @After
    public void tearDown() throws Exception {
        System.setProperty("soldavio.campaign.server", server.url);
        Host.reset();
    }

    // Runs one fetch on this thread and returns what reached the listener.
    private ArrayList<CampaignDTO> fetch(String serverUrl) {
        System.setProperty("soldavio.campaign.server", serverUrl);
        List<ArrayList<CampaignDTO>> delivered = new ArrayList<>();
        CampaignFetcher fetcher = new CampaignFetcher(app, null);
        fetcher.setListener(delivered::add);
        fetcher.setCampaignType(CampaignType.CAMPAIGNS);
        fetcher.run();
        // The result is posted to the main looper, so the looper must be idled before the listener
        // has run; exactly one delivery is expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, delivered.size());
        return delivered.get(0);
    }

    private static List<String> packages(List<CampaignDTO> campaigns) {
        List<String> names = new ArrayList<>();
        for (CampaignDTO campaign : campaigns) {
            names.add(campaign.packageName);
        }
        return names;
    }

    @Test
    public void myActivityGetsTheCampaignsOfAppsNotInstalled() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Captures standard output, where the campaign lines are looked for. It is restored in
        // finally, so a failed assertion still leaves output working for later tests.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Robolectric.buildActivity(MyActivity.class).setup();
            // Requests with any other channel are dropped until one carries channel=yolo.
            Map<String, String> request = Host.await(server.campaignRequests, "channel", "yolo");
            assertEquals(Host.ANDROID_ID, request.get("deviceId"));
            assertEquals("android", request.get("platform"));
            // Polls up to 100 times at 50 ms, about five seconds, idling the main looper each time
            // so the posted result can reach the activity and be printed.
            for (int i = 0; i < 100 && !printed.toString("UTF-8").contains("campaign "); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            System.setOut(out);
        }
        String lines = printed.toString("UTF-8");
        assertTrue(lines, lines.contains("campaign com.example.notes Sổ tay"));
        assertTrue(lines, lines.contains("campaign com.example.note Ghi chú nhanh"));
        // The app's own package is installed on this device, so it must not be printed as a
        // campaign.
        assertFalse(lines, lines.contains("campaign vn.lansavel.deeplink"));
    }

    @Test
    public void failedAnswersDeliverNull() throws Exception {
        // A path the server does not serve, a body that is not JSON, a body of null and a port
        // with no listener must each reach the listener as null.
        assertNull(fetch(server.url + "/missing"));
        Path notJson = Files.createTempFile("campaigns", ".json");
        Files.writeString(notJson, "<html>busy</html>");
        StandInServer broken = new StandInServer(notJson);
        Path noResults = Files.createTempFile("campaigns", ".json");
        Files.writeString(noResults, "null");
        StandInServer empty = new StandInServer(noResults);
        try {
            assertNull(fetch(broken.url));
            assertNull(fetch(empty.url));
        } finally {
            broken.stop();
            empty.stop();
        }
        int closedPort;
        // Binds a free port and closes it at once, so nothing is expected to listen there when
        // fetch connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertNull(fetch("http://127.0.0.1:" + closedPort));
    }

    @Test
    public void onlyWholeInstalledNamesAreDroppedAndTheChannelFallsBackToTheAsset() throws Exception {
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        // Only com.example.notes is installed; com.example.note shares its prefix but is not
        // installed, so it must stay in the list.
        shadowOf(app.getPackageManager()).installPackage(notes);
        assertEquals(List.of("com.example.note"), packages(fetch(server.url)));
        // No channel was set in this test, so the request carries default, the value from the
        // asset.
        assertEquals("default", server.campaignRequests.poll().get("channel"));
    }

    @Test
    public void parseObjectFillsAListFromAnArrayAndFromALoneObject() throws Exception {
        // Results given as an array and as a lone object must both parse to a list.
        Campaigns fromArray = (Campaigns) AppUtils.parseObject(Campaigns.class,
                new JSONObject("{\"status\":\"ok\",\"results\":[{\"packageName\":\"a\"},{\"packageName\":\"b\"}]}"));
        assertEquals("ok", fromArray.status);
        assertEquals(List.of("a", "b"), packages(fromArray.results));
        Campaigns fromObject = (Campaigns) AppUtils.parseObject(Campaigns.class,
                new JSONObject("{\"results\":{\"packageName\":\"c\",\"title\":\"C\"}}"));
        assertEquals(List.of("c"), packages(fromObject.results));
        assertEquals("C", fromObject.results.get(0).title);
    }
}
