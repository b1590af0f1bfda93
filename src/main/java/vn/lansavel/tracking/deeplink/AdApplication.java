/*
 * Starts the image loader with default settings, then gets the tracker and sends its first
 * tracking request as the process starts. The tracker is kept in a static field, which analytics
 * hands to the rest of the app.
 */
package vn.lansavel.tracking.deeplink;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import vn.soldavio.tracking.SoldaVioTracking;

/**
 * Starts the image loader and the tracker, and sends the install or open event.
 */
public class AdApplication extends Application {
    private static SoldaVioTracking soldaVioTracking;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        soldaVioTracking = SoldaVioTracking.getInstance(this);
        soldaVioTracking.sendTracking();
    }

    public static SoldaVioTracking analytics() {
        return soldaVioTracking;
    }
}
