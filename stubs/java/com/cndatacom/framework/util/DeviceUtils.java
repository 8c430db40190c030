// Stand-in for com.cndatacom.framework.util.DeviceUtils (cndatacom framework, not served): device
// identity from TelephonyManager/Settings; answers "" where the phone-state permission is missing.
package com.cndatacom.framework.util;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class DeviceUtils {

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getImsi(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (SecurityException e) {
			Log.w("DeviceUtils", "getImsi: " + e.getMessage());
			return "";
		}
	}

	public static String getDeviceId(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			Log.w("DeviceUtils", "getDeviceId: " + e.getMessage());
			return "";
		}
	}

	/** ANDROID_ID, or else an id made once for this installation and kept in preferences. */
	public static String getDeviceUniqueId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences("cndatacom_device", Context.MODE_PRIVATE);
		id = sp.getString("uniqueId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("uniqueId", id).commit();
		}
		return id;
	}
}
