package cn.mellerex.btsp.enhanced.android.util;

import android.util.Log;

/**
 * Log tool: wraps android.util.Log so it can be switched on and off in one place.
 */
public class L {

	public static boolean isDebug = true;

	public static void v(String tag, String msg) {
		if (isDebug) Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (isDebug) Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (isDebug) Log.d(tag, String.valueOf(msg), tr);
	}

	public static void i(String tag, String msg) {
		if (isDebug) Log.i(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (isDebug) Log.i(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		if (isDebug) Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (isDebug) Log.e(tag, String.valueOf(msg), tr);
	}
}
