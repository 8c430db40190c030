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
 * 设备、应用与网络信息。
 */
public final class AppUtil {
	/** 最近一次读到的设备号和版本名，供无 Context 的调用使用 */
	private static String deviceId = "";
	private static String appVersion = "";

	/** 由 ANDROID_ID 换算成十进制数字串；取不到时生成一个并保存 */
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
			SharedPreferences prefs = context.getSharedPreferences("nettest", 0);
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

	/** 包名和版本名，取任务配置时上报 */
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

	/** 当前连接的网络类型（ConnectivityManager.TYPE_*），无连接为 -1 */
	public static int getNetworkState(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	public static String getNetworkStatus(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info == null ? "无网络" : info.getTypeName() + "/" + info.getSubtypeName() + " " + info.getState();
	}

	/** WIFI，或移动网络的制式名（如 LTE） */
	public static String getNetworkName(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return "";
		}
		String name = info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getSubtypeName();
		return name == null ? "" : name;
	}

	/** 移动网络类型，取 TelephonyManager.NETWORK_TYPE_* 的值 */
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
		case 13:
			return NetworkType.eLTE;
		case 5: case 6: case 12: case 14:
			return NetworkType.eEVDO;
		case 4: case 7:
			return NetworkType.eCDMA;
		case 3: case 8: case 9: case 10: case 15:
			return NetworkType.eWCDMA;
		case 1: case 2: case 16:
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

	/** 记录本次测试是否手动发起 */
	public static void setManualTest(Context context, boolean manual) {
		context.getSharedPreferences("nettest", 0).edit().putBoolean("manualTest", manual).commit();
	}

	/** 本应用累计收发字节数 */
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
