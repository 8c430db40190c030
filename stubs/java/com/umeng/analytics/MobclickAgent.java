// Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics; not rebuilt). Online
// parameters are read from the manifest's <meta-data>, keyed by the parameter name itself
// ("" when absent, as the service answers an unknown key; a value starting with "/" is a path
// on STUB_SERVER_URL, the system property stub.server.url winning); events, pages and errors are
// only logged, and nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static String getConfigParams(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			Object value = meta == null ? null : meta.get(key);
			if (value instanceof String && ((String) value).startsWith("/")) value = System.getProperty("stub.server.url", meta.getString("STUB_SERVER_URL")) + value;
			return value == null ? "" : String.valueOf(value);
		} catch (Exception e) {
			Log.w(TAG, "getConfigParams " + key, e);
			return "";
		}
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "event " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
		Log.d(TAG, "event " + eventId + " " + label + " x" + count);
	}

	public static void reportError(Context context, String error) {
		Log.e(TAG, "error report: " + error);
	}
}
