package vn.lansavel.tracking.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vn.lansavel.deeplink.R;

@RunWith(RobolectricTestRunner.class)
public class ShopAppTest {
    private static final String SONY = "Tivi LED 3D Sony KDL43W800C 43inch";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.playDevice(app);
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    /**
     * Both helpers read a TextView's text by id, one from a row view and one from an activity's
     * whole window.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static ActivityTwo open(Intent intent) {
        return Robolectric.buildActivity(ActivityTwo.class, intent).setup().get();
    }

    @Test
    public void aLinkOpensTheListOfProductsWithTheirImages() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lansavel://home?campaignId=spring sale&channel=mail"));
        ListView list = Robolectric.buildActivity(MyActivity.class, link).setup().get().findViewById(R.id.listView);
        // The list is expected to hold 17 products; row 3 is the television checked by title,
        // price and image.
        assertEquals(17, list.getAdapter().getCount());
        View row = list.getAdapter().getView(3, null, list);
        assertEquals(SONY, text(row, R.id.tvTitle));
        assertEquals("14.400.000₫", text(row, R.id.tvTitle1));
        // The image loader records which URI is loading into a view, so the row's image request is
        // checked without any download finishing.
        String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.imgView));
        assertTrue(loading, loading.startsWith("http://cdn.shop.example/Product/28692/"));
    }

    @Test
    public void tappingARowOpensItsProduct() {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // The tap goes through the list's item click handling at position 3. The started intent is
        // only recorded, not run, so it is opened by hand below.
        list.performItemClick(null, 3, 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyActivity.ACTION_DATA, intent.getAction());
        assertTrue(intent.getStringExtra("image").contains("sony-kdl43w800c"));
        ActivityTwo two = open(intent);
        assertEquals(SONY, text(two, R.id.tvTitle));
        assertEquals(SONY, text(two, R.id.cateName));
        assertEquals("14.400.000₫", text(two, R.id.tvTitle1));
    }

    @Test
    public void productScreenTracksViewAndPurchaseAndGoesBack() throws Exception {
        Intent intent = new Intent(app, ActivityTwo.class).setAction(MyActivity.ACTION_DATA)
                .putExtra("name", SONY).putExtra("price", "14.400.000₫").putExtra("image", "http://cdn.shop.example/a.jpg");
        ActivityTwo two = open(intent);
        // Opening the product screen sends a content-view event; await skips other tracking
        // requests until that one appears.
        Map<String, String> view = Host.await(Host.server().trackingRequests, "event", "mobile_content_view");
        assertTrue(view.get("value"), view.get("value").contains("content_type=view"));

        two.findViewById(R.id.button).performClick();
        assertEquals("Cảm ơn bạn đã mua hàng", ShadowToast.getTextOfLatestToast());
        // The purchase event waits in the tracking queue; the connectivity broadcast makes the
        // receiver send it.
        Host.networkChange(app);
        Map<String, String> purchase = Host.await(Host.server().trackingRequests, "event", "mobile_purchase");
        // The purchase value carries price=9.99, not the price shown on screen.
        assertTrue(purchase.get("value"), purchase.get("value").contains("price=9.99"));

        two.findViewById(R.id.img_back).performClick();
        assertTrue(two.isFinishing());
    }

    @Test
    public void deepLinkOpensItsOwnProductAndBackOpensTheList() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lansavel://product?id=12&utm_source=mail"));
        // The manifest must route a product link to ActivityTwo rather than to the list screen.
        assertEquals(ActivityTwo.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ActivityTwo two = open(link);
        assertEquals(SONY, text(two, R.id.tvTitle));
        // Back from a screen opened by a link starts the list screen and finishes this one.
        two.onBackPressed();
        assertEquals(MyActivity.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());
        assertTrue(two.isFinishing());
    }

    @Test
    public void productReferrerOpensItsProductAndOthersOpenNothing() {
        // A referrer that is not a product link starts no activity; one that is starts the product
        // screen with ACTION_GOOGLE_LINK.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=google"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "lansavel://product?id=4"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MyActivity.ACTION_GOOGLE_LINK, intent.getAction());
        assertEquals(SONY, text(open(intent), R.id.tvTitle));
    }
}
