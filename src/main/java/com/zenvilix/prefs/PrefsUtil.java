package com.zenvilix.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Cache with expiry: the value is stored under key, the expiry time under key+"_expire". Returns an empty
 * string when missing or expired, never null.
 */
public final class PrefsUtil {

	public static String getCachedValue(SharedPreferences prefs, String key) {
		if (prefs.getLong(key + "_expire", 0) < System.currentTimeMillis()) {
			return "";
		}
		String value = prefs.getString(key, "");
		return value == null ? "" : value;
	}

	public static void putCachedValue(SharedPreferences.Editor editor, String key, long ttlMs, String value) {
		editor.putString(key, value == null ? "" : value);
		editor.putLong(key + "_expire", System.currentTimeMillis() + ttlMs);
	}

	public static String getValue(Context context, String file, String key) {
		return getCachedValue(context.getSharedPreferences(file, Context.MODE_PRIVATE), key);
	}

	public static void putValue(Context context, String file, String key, String value, long ttlMs) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		putCachedValue(editor, key, ttlMs, value);
		editor.commit();
	}
}
