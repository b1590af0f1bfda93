package vn.lansavel.deeplink;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
