/*
 * Picks the start intent from system properties: a referrer first, then a uri, then the launcher
 * intent. It resolves that intent's activity through the package manager and runs it for about two
 * seconds of idled looper before reporting.
 */
package vn.lansavel.tracking.deeplink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.StandInServer;

/**
 * Starts the app as Android would, with Robolectric as its host: mvn -q test -Dtest=AppStart,
 * plus -Duri=<link> for a VIEW intent or -Dreferrer=<text> for the store's install broadcast.
 * Prints the screen's texts and what the stand-in server received; draws the screen to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void startServer() throws Exception {
        Host.server();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.playDevice(app);
        String uri = System.getProperty("uri");
        String referrer = System.getProperty("referrer");
        Intent intent;
        // The install broadcast is sent only to this package, and the activity its receiver
        // starts, if any, becomes the one to open.
        if (referrer != null) {
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                    .putExtra("referrer", referrer));
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity returns null when the receiver started nothing, and then no
            // activity is opened.
            intent = shadowOf(app).getNextStartedActivity();
        } else if (uri != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        Activity activity = null;
        if (intent != null) {
            // The activity class comes from resolving the intent, so the manifest's filters decide
            // which screen a link opens.
            String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        }
        // Forty rounds of 50 ms give background requests about two seconds to reach the server,
        // idling the main looper after each round so posted results are handled.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StandInServer server = Host.server();
        for (Map<String, String> params : server.campaignRequests) {
            System.out.println("stand-in /distribution received " + params);
        }
        for (Map<String, String> params : server.trackingRequests) {
            System.out.println("stand-in /tracking received " + params);
        }
        if (activity == null) {
            System.out.println("no activity opened");
            return;
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("screen of " + activity.getClass().getSimpleName() + ":");
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size; the class runs in native graphics mode,
        // so the drawing has real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen drawn to target/screen.png");
    }

    private static void printTexts(View view) {
        // Walks the view tree depth first, printing each non-empty TextView text indented by two
        // spaces; buttons print too, since they are TextView subclasses.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
