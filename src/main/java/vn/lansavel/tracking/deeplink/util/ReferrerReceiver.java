package vn.lansavel.tracking.deeplink.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import vn.lansavel.tracking.deeplink.ActivityTwo;
import vn.lansavel.tracking.deeplink.MyActivity;

public class ReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		System.out.println("ReferrerReceiver onReceive " + extras);
		vn.soldavio.tracking.utils.ReferrerReceiver trackingReceiver = new vn.soldavio.tracking.utils.ReferrerReceiver();
		trackingReceiver.onReceive(context, intent);
		// getExtras may return null; uri then stays null and no screen is opened.
		String uri = extras != null ? extras.getString("referrer") : null;
		
		System.out.println("uri " + uri);
		if (uri != null && uri.startsWith("lansavel://product")) {
			// Open the product screen for the referrer deep link
			Intent productIntent = new Intent(context, ActivityTwo.class);
			// A receiver's context is not an Activity, and Android refuses startActivity from such
			// a context without this flag.
			productIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			productIntent.setAction(MyActivity.ACTION_GOOGLE_LINK);
			productIntent.putExtra("uri", uri);
			context.startActivity(productIntent);
		}
		
	}
}
