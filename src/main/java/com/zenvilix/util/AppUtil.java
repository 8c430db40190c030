package com.zenvilix.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zenvilix.app.SignalSample;

import java.math.BigInteger;
import java.util.Random;

/**
 * Device, app and network information.
 */
public final class AppUtil {
	/** Device id and version name read last, for callers without a Context */
	private static String deviceId = "";
	private static String appVersion = "";

	/** Derived from ANDROID_ID as a decimal digit string; when none can be had one is generated and saved */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId != null && androidId.length() > 0) {
				id = new BigInteger(androidId, 16).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (id == null || id.length() < 10) {
			SharedPreferences prefs = context.getSharedPreferences("nettest", Context.MODE_PRIVATE);
			id = prefs.getString("deviceId", "");
			if (id.length() < 10) {
				id = String.valueOf(100000000000000L + (new Random().nextLong() & Long.MAX_VALUE) % 900000000000000L);
				prefs.edit().putString("deviceId", id).commit();
			}
		}
		deviceId = id;
		return id;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static String getIdPrefix() {
		return deviceId;
	}

	public static String getAppId(Context context) {
		return context.getPackageName();
	}

	private static PackageInfo getPackage(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = info.versionName == null ? "" : info.versionName;
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackage(context);
		return info == null ? -1 : info.versionCode;
	}

	public static String getAppVersion() {
		return appVersion;
	}

	/** Package name and version name, reported when fetching task configs */
	public static String getPackageInfo(Context context) {
		PackageInfo info = getPackage(context);
		return context.getPackageName() + "_" + (info == null ? "" : appVersion);
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getOsName() {
		return "Android";
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm.getActiveNetworkInfo();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/** Type of the connected network (ConnectivityManager.TYPE_*), -1 when not connected */
	public static int getNetworkState(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	public static String getNetworkStatus(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info == null ? "无网络" : info.getTypeName() + "/" + info.getSubtypeName() + " " + info.getState();
	}

	/** WIFI, or the mobile network's type name (e.g. LTE) */
	public static String getNetworkName(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return "";
		}
		String name = info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getSubtypeName();
		return name == null ? "" : name;
	}

	/** Mobile network type, a TelephonyManager.NETWORK_TYPE_* value */
	public static int getNetworkType(Context context) {
		try {
			return getTelephony(context).getNetworkType();
		} catch (Exception e) {
			return TelephonyManager.NETWORK_TYPE_UNKNOWN;
		}
	}

	public static NetworkType getPhoneNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetworkType.eWIFI;
		}
		switch (getNetworkType(context)) {
		case TelephonyManager.NETWORK_TYPE_LTE:
			return NetworkType.eLTE;
		case TelephonyManager.NETWORK_TYPE_EVDO_0: case TelephonyManager.NETWORK_TYPE_EVDO_A: case TelephonyManager.NETWORK_TYPE_EVDO_B: case TelephonyManager.NETWORK_TYPE_EHRPD:
			return NetworkType.eEVDO;
		case TelephonyManager.NETWORK_TYPE_CDMA: case TelephonyManager.NETWORK_TYPE_1xRTT:
			return NetworkType.eCDMA;
		case TelephonyManager.NETWORK_TYPE_UMTS: case TelephonyManager.NETWORK_TYPE_HSDPA: case TelephonyManager.NETWORK_TYPE_HSUPA: case TelephonyManager.NETWORK_TYPE_HSPA: case TelephonyManager.NETWORK_TYPE_HSPAP:
			return NetworkType.eWCDMA;
		case TelephonyManager.NETWORK_TYPE_GPRS: case TelephonyManager.NETWORK_TYPE_EDGE: case TelephonyManager.NETWORK_TYPE_GSM:
			return NetworkType.eGSM;
		default:
			return NetworkType.eUnknow;
		}
	}

	public static String getNetworkTypeName(int ordinal) {
		NetworkType[] types = NetworkType.values();
		return ordinal >= 0 && ordinal < types.length ? types[ordinal].name().substring(1) : "";
	}

	public static String getNetworkOperator(Context context) {
		try {
			return getTelephony(context).getNetworkOperator();
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** Records whether this test was started by hand */
	public static void setManualTest(Context context, boolean manual) {
		context.getSharedPreferences("nettest", Context.MODE_PRIVATE).edit().putBoolean("manualTest", manual).commit();
	}

	/** Total bytes this app has sent and received */
	public static long readTraffic(Context context) {
		int uid = context.getApplicationInfo().uid;
		return Math.max(0, TrafficStats.getUidRxBytes(uid)) + Math.max(0, TrafficStats.getUidTxBytes(uid));
	}

	public static int getBatteryLevel(Context context) {
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return -1;
		}
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		return scale > 0 ? battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / scale : -1;
	}

	public static SignalSample createSignalSample() {
		return new SignalSample();
	}

	public static SignalSample readSignalSample(Context context, SignalSample sample) {
		sample.time = System.currentTimeMillis();
		if (context != null) {
			sample.level = Math.max(0, getBatteryLevel(context.getApplicationContext()));
		}
		return sample;
	}
}
