/*
 * Shows one product's detail screen (image, name, category and price) and reports a content-view
 * event on every creation and a purchase event on each button tap through the tracker taken from
 * AdApplication. onCreate picks the product source by the intent action. ACTION_DATA carries the
 * fields as extras from MyActivity's list. ACTION_GOOGLE_LINK carries a link string in the "uri"
 * extra. Any other action, including none, reads the intent's data Uri. The two link cases find
 * the product in AppData by matching the "id" query parameter. openedFromLink is set only in that
 * last case and changes what back navigation does.
 */
package vn.lansavel.tracking.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vn.lansavel.deeplink.R;
import vn.lansavel.tracking.deeplink.dto.ProductDTO;
import vn.lansavel.tracking.deeplink.util.AppData;
import vn.soldavio.tracking.SoldaVioTracking;

public class ActivityTwo extends Activity {
    private ImageLoader imageLoader = null;
    /**
     * Both placeholder resource ids are 0, and loaded bitmaps are cached in memory; the same
     * options are built in HomeAdapter.
     */
    private DisplayImageOptions displayOptions = null;
    private SoldaVioTracking soldaVioTracking;
    /**
     * Defaults to false, so screens opened from the list use normal back handling; onBackPressed
     * reads it.
     */
    private boolean openedFromLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mhubmanager);
        ImageView imageView = (ImageView) findViewById(R.id.imgView);
        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        final TextView title = (TextView) findViewById(R.id.tvTitle);
        final TextView price = (TextView) findViewById(R.id.tvTitle1);
        final TextView cate = (TextView) findViewById(R.id.cateName);


        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .showImageForEmptyUri(0)
                .showImageOnFail(0)
                .cacheInMemory(true)
                .build();
        Intent intent =getIntent();
        String action = intent.getAction();
        System.out.println("action " + action );
        // The tracker has to be assigned before trackingEventCustom, which dereferences it.
        soldaVioTracking = AdApplication.analytics();
        trackingEventCustom();
        // A null action fails both equals checks, so it falls into the deep-link branch below.
        if (MyActivity.ACTION_DATA.equals(action)) {
            Bundle bundle = intent.getExtras();
            title.setText(bundle.getString("name"));
            price.setText(bundle.getString("price"));
            // The category view repeats the product name here and in both link branches.
            cate.setText(bundle.getString("name"));
            imageLoader.displayImage(bundle.getString("image"), imageView, displayOptions);
        } else if (!MyActivity.ACTION_GOOGLE_LINK.equals(action)) {
            // any other action is treated as an opened deep link
            openedFromLink = true;
            Uri data = intent.getData();
            System.out.println("data " + data);
            AppData appData = new AppData();
            ArrayList<ProductDTO> products = appData.getData();
            // The product whose detail link carries the link's id wins; with no match the views
            // keep their layout defaults.
            for (ProductDTO dto : products) {

                // Each product's detail URL is parsed for its "id"; for example detail "...?id=3"
                // matches a link "...?id=3", and the first such product is shown.
                if (Uri.parse(dto.detail).getQueryParameter("id").equals(data.getQueryParameter("id"))) {
                    title.setText(dto.name);
                    cate.setText(dto.name);
                    price.setText(dto.price);
                    imageLoader.displayImage(dto.image, imageView, displayOptions);
                    break;
                }
            }

        } else {
            Bundle bundle = intent.getExtras();
            // The link string is taken from the "uri" extra, not from getData, then matched the
            // same way as a direct deep link.
            Uri data = Uri.parse(bundle.getString("uri"));
            System.out.println("data " + data);
            AppData appData = new AppData();
            ArrayList<ProductDTO> products = appData.getData();
            for (ProductDTO dto : products) {

                if (Uri.parse(dto.detail).getQueryParameter("id").equals(data.getQueryParameter("id"))) {
                    title.setText(dto.name);
                    cate.setText(dto.name);
                    price.setText(dto.price);
                    imageLoader.displayImage(dto.image, imageView, displayOptions);
                    break;
                }
            }

        }
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the on-screen back arrow through onBackPressed, so it obeys the same
                // link-aware rule.
                onBackPressed();
            }
        });
        Button button = (Button) findViewById(R.id.button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same fixed purchase values on every tap, whichever product is
                // displayed.
                trackingEventPurchase();
                Toast.makeText(ActivityTwo.this,"Cảm ơn bạn đã mua hàng", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // When opened from a link, back starts MyActivity with FLAG_ACTIVITY_NEW_TASK and finishes
        // this screen, so the user lands on the product list.
        if (!openedFromLink) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent(this, MyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }

    }

    public void trackingEventCustom() {
        // Each call builds a fresh map stamped with the current time in milliseconds under
        // "_logTime".
        Map<String,Object> eventValue = new HashMap<String, Object>();
        eventValue.put("content_type", "view");
        eventValue.put("_logTime", System.currentTimeMillis());
        soldaVioTracking.sendTrackingWithEvent("mobile_content_view", eventValue);
    }

    public void trackingEventPurchase() {
        // Price is the string "9.99" in USD with "_valueToSum" 1, none of it taken from the
        // displayed product.
        Map<String,Object> eventValue = new HashMap<String, Object>();
        eventValue.put("currency", "USD");
        eventValue.put("_valueToSum", 1);
        eventValue.put("_logTime", System.currentTimeMillis());
        eventValue.put("price", "9.99");
        soldaVioTracking.sendTrackingWithEvent("mobile_purchase", eventValue);
    }


}
