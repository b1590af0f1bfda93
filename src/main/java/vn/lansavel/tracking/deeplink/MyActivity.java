/*
 * Lists the products from AppData, and a row tap opens ActivityTwo with ACTION_DATA and that
 * product's image, price and name as extras. onCreate first logs a Base64 SHA digest of each
 * signing signature of the "vn.lansavel.deeplink" package. It then prints campaignId and channel
 * from the query of a launching data Uri, if there is one. It also creates a SoldaVio instance,
 * sets its channel to "yolo" and requests data; campaigns arriving through onCompletePigxu are
 * printed. The action constants here are the values ActivityTwo branches on. Two helpers read an
 * attribution id from a content provider and fetch a URL's body as text.
 */
package vn.lansavel.tracking.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soldavio.lib.SoldaVio;
import com.soldavio.lib.OnCompletePigxu;
import com.soldavio.lib.dto.CampaignDTO;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;

import vn.lansavel.deeplink.R;
import vn.lansavel.tracking.deeplink.adapter.HomeAdapter;
import vn.lansavel.tracking.deeplink.dto.ProductDTO;
import vn.lansavel.tracking.deeplink.util.AppData;

public class MyActivity extends Activity implements AdapterView.OnItemClickListener, OnCompletePigxu {
    @SuppressWarnings("unused")
    public static final String LOG_TAG = "AppTime";
    /**
     * ActivityTwo treats any action other than these two as a direct deep link.
     */
    public static final String ACTION_DATA = "android.lansavel.deeplink";
    public static final String ACTION_GOOGLE_LINK = "google.lansavel.deeplink";
    public static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";
    public static final String ATTRIBUTION_FB = "fbid";
    private ArrayList<ProductDTO> list;
    private ListView listView;
    private HomeAdapter adapter;
    private SoldaVio soldaVio;
    /**
     * Format string whose %s placeholder takes an fbid value.
     */
    private String url = "http://track.tracker.example/test?fbid=%s";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "vn.lansavel.deeplink",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new digest per signature, so each logged hash covers exactly one signature;
                // "SHA" names SHA-1 in Java.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT output ends with a newline, which appears in the log line.
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {

        }

        Uri uriData = getIntent().getData();
        System.out.println("data " + uriData);
        // A normal launcher start carries no data Uri, so this parsing runs only when the activity
        // is opened through a link.
        if (uriData != null) {
            // The raw query of the android Uri, which may hold characters java.net.URI rejects.
            List<NameValuePair> params = URLEncodedUtils.parse(uriData.getEncodedQuery(), Charset.forName("utf-8"));
            // Parsed values are decoded, and a repeated key keeps its last value; for example
            // "channel=a&channel=b" leaves "b".
            HashMap<String, String> map = new HashMap<String, String>();
            for (NameValuePair param : params) {
                map.put(param.getName(), param.getValue());
            }
            System.out.println("campainId " + map.get("campaignId"));
            System.out.println("channel " + map.get("channel"));
        }


        soldaVio = new SoldaVio(this);
        // The channel is set before requestData is called.
        soldaVio.setChannel("yolo");
        soldaVio.requestData();

        AppData data = new AppData();
        // The same list object backs the adapter, so a clicked row position indexes it directly.
        list = data.getData();

        listView = (ListView) findViewById(R.id.listView);
        adapter = new HomeAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onCompletePigxu(ArrayList<CampaignDTO> value) {
        // A null campaign list is skipped; each campaign prints its packageName and title.
        if (value != null) for (CampaignDTO campaign : value) System.out.println("campaign " + campaign.packageName + " " + campaign.title);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProductDTO productDTO = list.get(position);
        Intent intent = new Intent(this, ActivityTwo.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // ACTION_DATA makes ActivityTwo read the extras, where "name" fills both the title and the
        // category.
        intent.setAction(ACTION_DATA);
        intent.putExtra("image", productDTO.image);
        intent.putExtra("price", productDTO.price);
        intent.putExtra("name", productDTO.name);
        startActivity(intent);
    }

    /**
     * Returns the "aid" column of the first row, or null when the provider gives no cursor, no
     * rows or a read error; the cursor is closed in finally either way.
     */
    public String getAttributionId() {
        String[] projection = {ATTRIBUTION_ID_COLUMN_NAME};
        Cursor c =
                getContentResolver().query(
                        Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider"),
                        projection,
                        null,
                        null,
                        null);

        String attributionId = null;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    attributionId = c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
                }


            } catch (Exception e) {
                Log.w("SoldaVio_", "Could not collect cursor attribution");
            } finally {
                try {
                    c.close();
                } catch (Exception e) {

                }
            }
        }


        return attributionId;
    }

    /**
     * Performs a blocking HTTP GET, so it must not be called on the main thread. It returns "" if
     * the connection fails. It also returns "" if reading fails, because result is assigned only
     * after the whole body is read.
     */
    private String getStringDataLink(Context context, String api) {
        String result = "";
        InputStream is = null;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(api);
            HttpResponse response = httpclient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
            return result;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line is rejoined with "\n" and trim drops
                // the last one; for example "a\r\nb" becomes "a\nb".
                sb.append(line + "\n");
            }
            is.close();
            result = sb.toString();
            result = result.trim();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

}
