package vn.soldavio.tracking.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.soldavio.lib.core.AppUtils;

import java.net.URLEncoder;
import java.util.Map;

public final class TrackingUtils {

	// Not null, not empty and not the text "null".
	public static boolean isValid(String s) {
		// The tests show that "null" counts as empty here.
		return !AppUtils.isEmpty(s);
	}

	// The attribution id of the Facebook app, or null when it is not installed or has none.
	public static String getFbId(ContentResolver resolver) {
		Cursor c = resolver.query(Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider"),
				new String[] {"aid"}, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			// A missing column gives index -1, so getString throws and null is returned.
			return c.moveToFirst() ? c.getString(c.getColumnIndex("aid")) : null;
		} catch (Exception e) {
			return null;
		} finally {
			// The cursor is closed on every path, whether it returns a value or null.
			c.close();
		}
	}

	// URL-encoded name=value pairs joined by &; null for a null map.
	public static String toQueryString(Map<String, Object> map) {
		if (map == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				// A null value becomes the text "null" through String.valueOf; order follows the
				// map's own iteration order.
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (Exception e) {
			// After an encoding failure, the pairs joined before it are still returned.
			AppUtils.logError(e);
		}
		return sb.toString();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network, such as in airplane mode, counts as unavailable.
		return info != null && info.isConnected();
	}
}
