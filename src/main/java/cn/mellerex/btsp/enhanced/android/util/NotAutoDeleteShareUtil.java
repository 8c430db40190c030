/*
 * Stores per-user flags, a date and a timestamp in one SharedPreferences file through a lazily
 * created shared instance. Each public getter and setter pair builds the same key from the mobile
 * argument and a fixed suffix, then calls a private typed helper that reads with a default or
 * writes and commits. Most keys take the form prix + mobile + suffix; the guide flag uses "guide_"
 * + mobile + "_" + type instead.
 */
package cn.mellerex.btsp.enhanced.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class NotAutoDeleteShareUtil {

	/**
	 * Handle on the "NotAutoDeleteShare" preferences file, opened once in the constructor in
	 * private mode.
	 */
	private SharedPreferences			config;
	private static NotAutoDeleteShareUtil	self							= null;
	private String						notAutoDeleteShareName		= "NotAutoDeleteShare";
	private final String				prix						= "not_auto_delete_";
	private final String				IsDbAutoUpdateViaWifi		= "IsDbAutoUpdateViaWifi";
	private final String				IsFirstEnterOftenContact	= "IsFirstEnterOftenContact";
	private final String				IsFirstSetByXiaoMi			= "IsFirstSetByXiaoMi";
	private final String				IsFirstSetByHuaWei			= "IsFirstSetByHuaWei";
	private final String				IsDbAutoUpdateWhenSmall		= "IsDbAutoUpdateWhenSmall";
	private final String				DbUpdateTipTime				= "DbUpdateTipTime";
	private final String				IsFirstTipUpdate			= "IsFirstTipUpdate";

	private NotAutoDeleteShareUtil(Context context) {
		this.config = context.getSharedPreferences(notAutoDeleteShareName, Context.MODE_PRIVATE);
	}

	/**
	 * The Context from the first call opens the file; later calls return the same instance and
	 * ignore their argument.
	 */
	public static NotAutoDeleteShareUtil getInstance(Context context) {
		if (self == null) {
			self = new NotAutoDeleteShareUtil(context);
		}
		return self;
	}

	public boolean getIsShowGuide(String mobile, int type) {
		// Unset guide keys read as true, so a guide shows until setIsShowGuide stores false for
		// that mobile and type; mobile "138" with type 2 gives the key "guide_138_2".
		return getBoolean("guide_" + mobile + "_" + type, true);
	}

	public void setIsShowGuide(String mobile, int type, boolean isShow) {
		setBoolean("guide_" + mobile + "_" + type, isShow);
	}

	public boolean getIsFirstTipUpdate(String mobile) {
		// For mobile "138" the key is "not_auto_delete_138IsFirstTipUpdate"; an unset key reads as
		// false.
		return getBoolean(prix + mobile + IsFirstTipUpdate, false);
	}

	public void setIsFirstTipUpdate(String mobile, boolean update) {
		setBoolean(prix + mobile + IsFirstTipUpdate, update);
	}
	
	public boolean getIsFirstLogin(String mobile) {// 首次登录
		// Defaults to true, so a mobile with no stored value counts as a first login.
		return getBoolean(prix + mobile + "IsFirstLogin", true);
	}

	public void setIsFirstLogin(String mobile, boolean update) {
		setBoolean(prix + mobile + "IsFirstLogin", update);
	}

	public boolean getIsDbAutoUpdateViaWifi(String mobile) {
		return getBoolean(prix + mobile + IsDbAutoUpdateViaWifi, true);
	}

	public void setIsDbAutoUpdateViaWifi(String mobile, boolean update) {
		setBoolean(prix + mobile + IsDbAutoUpdateViaWifi, update);
	}

	public void setIsTipsShow(String mobile, boolean isShow) {
		// The literal "setIsTipsShow" is the key suffix for both this setter and getIsTipsShow, so
		// the two must keep the same text.
		setBoolean(prix + mobile + "setIsTipsShow", isShow);
	}

	public boolean getIsTipsShow(String mobile) {
		return getBoolean(prix + mobile + "setIsTipsShow", false);
	}

	public boolean getIsFirstEnterOftenContact(String mobile) {
		return getBoolean(prix + mobile + IsFirstEnterOftenContact, false);
	}

	public void setIsFirstEnterOftenContact(String mobile, boolean update) {
		setBoolean(prix + mobile + IsFirstEnterOftenContact, update);
	}

	public void setOftenContactDate(String mobile) {
		// Saves today's date in TimeUtil's short format under prix + mobile + "_date";
		// getOftenContactDate returns "" until this has run.
		setString(prix + mobile + "_date", TimeUtil.getShortDate(new Date()));
	}

	public String getOftenContactDate(String mobile) {
		return getString(prix + mobile + "_date", "");
	}

	public boolean getIsFirstSetByXiaoMi(String mobile) {
		return getBoolean(prix + mobile + IsFirstSetByXiaoMi, false);
	}

	public void setIsFirstSetByXiaoMi(String mobile, boolean update) {
		setBoolean(prix + mobile + IsFirstSetByXiaoMi, update);
	}

	public boolean getIsFirstSetByHuaWei(String mobile) {
		return getBoolean(prix + mobile + IsFirstSetByHuaWei, false);
	}

	public void setIsFirstSetByHuaWei(String mobile, boolean update) {
		setBoolean(prix + mobile + IsFirstSetByHuaWei, update);
	}

	public void setDbUpdateTipTime(String mobile, long time) {
		setLong(prix + mobile + DbUpdateTipTime, time);
	}

	public long getDbUpdateTipTime(String mobile) {
		// Zero means no tip time has been stored for this mobile.
		return getLong(prix + mobile + DbUpdateTipTime, 0l);
	}

	public boolean getIsDbAutoUpdateWhenSmall(String mobile) {
		return getBoolean(prix + mobile + IsDbAutoUpdateWhenSmall, true);
	}

	public void setIsDbAutoUpdateWhenSmall(String mobile, boolean update) {
		setBoolean(prix + mobile + IsDbAutoUpdateWhenSmall, update);
	}

	private void setBoolean(String key, Boolean value) {
		// commit() writes synchronously on the calling thread, so the value is persisted by the
		// time the setter returns.
		config.edit().putBoolean(key, value).commit();
	}

	private boolean getBoolean(String key, boolean defaultValue) {
		return config.getBoolean(key, defaultValue);
	}

	private void setFloat(String key, float value) {
		config.edit().putFloat(key, value).commit();
	}

	private float getFloat(String key, float defaultValue) {
		return config.getFloat(key, defaultValue);
	}

	private void setInt(String key, int value) {
		config.edit().putInt(key, value).commit();
	}

	private int getInt(String key, int defaultValue) {
		return config.getInt(key, defaultValue);
	}

	private void setLong(String key, long value) {
		config.edit().putLong(key, value).commit();
	}

	private long getLong(String key, long defaultValue) {
		return config.getLong(key, defaultValue);
	}

	private void setString(String key, String value) {
		config.edit().putString(key, value).commit();
	}

	private String getString(String key, String defaultValue) {
		return config.getString(key, defaultValue);
	}
}
