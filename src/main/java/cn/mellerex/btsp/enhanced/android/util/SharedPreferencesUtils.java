/*
 * Persists app settings, login state, per-number and per-company flags, timestamps and screen
 * metrics as key-value pairs in one private SharedPreferences file named after the application's
 * package. Callers get the single shared instance from getInstance and then use typed getters and
 * setters. Every getter supplies its own default, so a key that was never written, or was removed
 * by clearAllConfig, reads back as that default. Each setter writes with commit, which saves
 * synchronously on the calling thread before returning. Several keys join a fixed prefix or suffix
 * with a mobile number, IMSI or company id, so each of those gets its own entry.
 */
package cn.mellerex.btsp.enhanced.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class SharedPreferencesUtils {

    /**
     * Opened once in the constructor; every accessor reads or edits this store directly.
     */
    private SharedPreferences config;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SharedPreferencesUtils self = null;

    private SharedPreferencesUtils(Context context) {
        // The file name is the app's package name and MODE_PRIVATE limits access to this app, so
        // the instance always reads the same data.
        config = context.getSharedPreferences(context.getApplicationInfo().packageName,
                Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtils getInstance(Context context) {
        // Only the Context from the first call is used; later calls return the existing instance
        // and ignore their argument.
        if (self == null) {
            self = new SharedPreferencesUtils(context);
        }
        return self;
    }

    /**
     * 应用唯一标识
     */
    private static final String SPU_UUID = "SPU_UUID";

    public String getUUID() {
        // Returns an empty string until setUUID has stored a value.
        return config.getString(SPU_UUID, "");
    }

    public void setUUID(String uuid) {
        config.edit().putString(SPU_UUID, uuid).commit();
    }

    /**
     * 公共号最后一次更新时间
     */
    private static final String PUBLIC_NUMBERS_LAST_UPDATETIME = "PUBLIC_NUMBERS_LAST_UPDATETIME";

    public long getPublicNumbersLastUpdateTime() {
        return config.getLong(PUBLIC_NUMBERS_LAST_UPDATETIME, 0);
    }

    public void setPublicNumbersLastUpdateTime(long updateTime) {
        config.edit().putLong(PUBLIC_NUMBERS_LAST_UPDATETIME, updateTime).commit();
    }

    /**
     * 通讯信息查询纪录
     */
    private static final String SEARCH_RECORD_KEY = "cdc_search_record_";

    public void saveSearchRecord(String mobile, String recordJson) {
        // The key is the fixed prefix plus the number, so each number keeps its own record; for
        // mobile 13800000000 the JSON is stored under cdc_search_record_13800000000, and saving
        // again for that number replaces it.
        config.edit().putString(SEARCH_RECORD_KEY + mobile, recordJson).commit();
    }

    public String getSearchRecord(String mobile) {
        return config.getString(SEARCH_RECORD_KEY + mobile, "");
    }

    /**
     * 是否是第一次使用APP
     */
    private static final String IS_FIRST_USE_APP = "IS_FIRST_USE_APP";

    public boolean isFirstUseApp() {
        return config.getBoolean(IS_FIRST_USE_APP, true);
    }

    /**
     * 是否是自动点亮企业第一次点亮
     */
    private static final String IS_FIRST_OPEN_COMPANY = "SPU_IS_FIRST_OPEN_COMPANY";

    public boolean isFirstOpenCompany() {
        return config.getBoolean(IS_FIRST_OPEN_COMPANY, true);
    }

    public void setFirstOpenCompany(boolean open) {
        config.edit().putBoolean(IS_FIRST_OPEN_COMPANY, open).commit();
    }

    /**
     * 是否第一次从企业点亮页面进入通讯录
     */
    private static final String IS_FIRST_GOTO_COMPANY = "_FirstGotoCompany";

    public boolean isFirstGotoCompany(String companyId) {
        // A company that was never flagged reads as true, so a new companyId reports first use
        // until setFirstGotoCompany stores false for it.
        return config.getBoolean(companyId + IS_FIRST_GOTO_COMPANY, true);
    }

    public void setFirstGotoCompany(String companyId, boolean isFirst) {
        config.edit().putBoolean(companyId + IS_FIRST_GOTO_COMPANY, isFirst).commit();
    }

    /**
     * 是否是第一次打开点亮企业页面
     */
    private static final String IS_OPEN_COMPANY_SCREEN = "_CompanyScreen";

    public int isOpenCompanyScreen(String companyId) {
        // The value is kept as an int, not a boolean; a company with nothing stored reads as 0.
        return config.getInt(companyId + IS_OPEN_COMPANY_SCREEN, 0);
    }

    public void setOpenCompanyScreen(String companyId, int isOpen) {
        config.edit().putInt(companyId + IS_OPEN_COMPANY_SCREEN, isOpen).commit();
    }

    public void setFirstUseApp(boolean first) {
        config.edit().putBoolean(IS_FIRST_USE_APP, first).commit();
    }

    /**
     * 呼入呼出界面的Y值
     */
    private static final String SHOW_WINDOW_CALL_Y = "SHOW_WINDOW_CALL_Y";

    public int getShowCallWindowY(int defaultVal) {
        // The caller passes the fallback, so the default Y position is chosen at the call site.
        return config.getInt(SHOW_WINDOW_CALL_Y, defaultVal);
    }

    public void setShowCallWindowY(int pointY) {
        config.edit().putInt(SHOW_WINDOW_CALL_Y, pointY).commit();
    }

    /**
     * 是否显示“有礼貌接听”
     */
    private final static String IS_SHOW_POLITELY_HOOK = "IS_SHOW_POLITELY_HOOK";

    public void setIsShowPolitelyHook(boolean isShowPolitelyHook) {
        config.edit().putBoolean(IS_SHOW_POLITELY_HOOK, isShowPolitelyHook).commit();
    }

    public boolean getIsShowPolitelyHook() {
        // With no explicit choice stored, the default is true only when the PCA set id saved for
        // the current mobile is between 1 and 50 inclusive: an id of 12 gives true, while 0
        // (nothing saved) or 51 gives false. The default is computed even when a value is stored,
        // because Java evaluates arguments before the call.
        return config.getBoolean(IS_SHOW_POLITELY_HOOK, getPCASetId(getMobile()) > 0
                && getPCASetId(getMobile()) < 51);
    }

    /**
     * 是否有礼貌接听 号码
     */
    private final static String PCA_SET_ID = "PCA_SET_ID";

    public int getPCASetId(String numberOrImsi) {
        // The key is PCA_SET_ID followed by the number or IMSI; an unknown number reads as 0,
        // which getIsShowPolitelyHook treats as not enabled.
        return config.getInt(PCA_SET_ID + numberOrImsi, 0);
    }

    public void setPCASetId(String numberOrImsi, String setId) {
        // The id arrives as a string and is parsed before storing, so a null or non-numeric value
        // throws NumberFormatException and nothing is written.
        config.edit().putInt(PCA_SET_ID + numberOrImsi, Integer.parseInt(setId)).commit();
    }

    /**
     * 呼入呼出卡片是否显示
     */
    private final static String IS_SHOW_IN_OUT_CALL_CARD = "IS_SHOW_IN_OUT_CALL_CARD";

    public void setIsShowInOutCallCard(boolean isShow) {
        config.edit().putBoolean(IS_SHOW_IN_OUT_CALL_CARD, isShow).commit();
    }

    public boolean getIsShowInOutCallCard() {
        return config.getBoolean(IS_SHOW_IN_OUT_CALL_CARD, true);
    }

    /**
     * 清除手势密码
     */
    public void clearGestureLock() {
        // Stores an empty string instead of removing the key, so getIsGestureLock returns "" and
        // checkIsLockNumber is false for every number afterwards.
        setString("GestureLockMoblie", "");
    }

    /**
     * 检查是否已输入
     */
    public boolean checkIsLockNumber(String mobile) {
        // The stored value is a comma-separated list of numbers, and a match needs an exact equal
        // entry: with "13800000000,13900000000" stored, 13900000000 returns true and 1390000000
        // returns false.
        String mobileStr = getIsGestureLock();
        L.i("mcm", "mobileStr=" + mobileStr);
        // An empty or missing list means no number is registered, so the result is false without
        // splitting.
        if (!TextUtils.isEmpty(mobileStr)) {
            String[] mobiles = mobileStr.split(",");
            for (int i = 0; i < mobiles.length; i++) {
                if (mobiles[i].equals(mobile)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 是否需要手势密码
     */
    public void setIsGestureLock(String mobile) {
        // Empty input is ignored, so no blank entries enter the list.
        if (!TextUtils.isEmpty(mobile)) {
            if (!TextUtils.isEmpty(getIsGestureLock())) {
                // Appending only when the number is absent keeps each number once; a second call
                // with the same number leaves the list unchanged.
                if (!checkIsLockNumber(mobile)) {
                    String mobileStr = getIsGestureLock();
                    // For stored "13800000000" and new number 13900000000, the list becomes
                    // "13800000000,13900000000".
                    mobileStr += "," + mobile;
                    L.i("mcm", "mobileStr=" + mobileStr);
                    setString("GestureLockMoblie", mobileStr);
                }
            } else {
                // When nothing is stored yet, the number becomes the whole list, with no leading
                // comma.
                String mobileStr = mobile;
                L.i("mcm", "mobileStr=" + mobileStr);
                setString("GestureLockMoblie", mobileStr);
            }
        }
    }

    public String getIsGestureLock() {
        return getString("GestureLockMoblie", "");
    }

    /**
     * 清除我的部门
     */
    public void clearOpenMyDepartment() {
        // Removes the key outright, so a later read of it gets whatever default that read
        // supplies.
        config.edit().remove("cdc_is_my_department").commit();
    }

    /**
     * 是否由CC来拨打电话
     */
    private static final String IS_CALL_FROM_US = "IS_CALL_FROM_US";

    public void setIsCallFromUs(boolean is) {
        config.edit().putBoolean(IS_CALL_FROM_US, is).commit();
    }

    public boolean getIsCallFromUs() {
        return config.getBoolean(IS_CALL_FROM_US, false);
    }

    /**
     * 手机号码
     */
    private static final String SPU_MOBILE = "SPU_MOBILE";

    public String getMobile() {
        return config.getString(SPU_MOBILE, "");
    }

    public void setMobile(String mobile) {
        config.edit().putString(SPU_MOBILE, mobile).commit();
    }

    /**
     * 认证状态
     */
    public static final String SPU_AUTH = "SPU_AUTH";

    public int getAuth() {
        // -1 is returned when no auth state has been stored.
        return config.getInt(SPU_AUTH, -1);
    }

    public void setAuth(int auth) {
        config.edit().putInt(SPU_AUTH, auth).commit();
    }

    /**
     * 是否游客用户
     */
    public static final String SPU_VISITOR = "SPU_VISITOR";

    public boolean isVisitor() {
        // Reads as true until setVisitor stores false, so a fresh or cleared store counts as a
        // visitor.
        return config.getBoolean(SPU_VISITOR, true);
    }

    public void setVisitor(boolean isVisitor) {
        config.edit().putBoolean(SPU_VISITOR, isVisitor).commit();
    }

    /**
     * 临时手机号
     */
    public static final String SPU_TEMP_MOBILE = "SPU_TEMP_MOBILE";

    public String getTempMobile() {

        L.e("mcm", "spu.getTempMobile=" + getString(SPU_TEMP_MOBILE, ""));
        return getString(SPU_TEMP_MOBILE, "");
    }

    public void setTempMobile(String tempMobile) {

        L.e("mcm", "spu.setTempMobile=" + tempMobile);
        setString(SPU_TEMP_MOBILE, tempMobile);
    }

    public static final String Phone_width = "Phone_width";

    public int getWid() {
        // 480 here and 800 in getHeight are the fallbacks before setWid and setHeight have run.
        return config.getInt(Phone_width, 480);
    }

    public void setWid(int wid) {
        config.edit().putInt(Phone_width, wid).commit();

    }

    public static final String Phone_Height = "Phone_Height";

    public int getHeight() {
        return config.getInt(Phone_Height, 800);
    }

    public void setHeight(int height) {
        config.edit().putInt(Phone_Height, height).commit();
    }

    public static final String is_presshome = "is_presshome";

    public boolean isPressHome() {
        return config.getBoolean(is_presshome, true);
    }

    public void setPressHome(boolean isPressHome) {
        config.edit().putBoolean(is_presshome, isPressHome).commit();
    }

    public static final String is_mandatory = "is_mandatory";

    public boolean isMandatory() {
        return config.getBoolean(is_mandatory, true);
    }

    public void setMandatory(boolean isMandatory) {
        config.edit().putBoolean(is_mandatory, isMandatory).commit();
    }

    public static final String oldImsi = "oldImsi";

    public void setOldImsi(String imsi) {
        Log.d("mcm", "setOldImsi:" + imsi);
        setString(oldImsi, imsi);
    }

    public String getOldImsi() {
        // Returns null, not an empty string, when nothing was stored, so callers can tell an unset
        // IMSI from a stored one.
        return getString(oldImsi, null);
    }

    public static final String oldImsi2 = "oldImsi2";

    public void setOldImsi2(String imsi) {
        setString(oldImsi2, imsi);
    }

    public String getOldImsi2() {
        return getString(oldImsi2, null);
    }

    public static final String cdc_auto_last_time = "cdc_auto_last_time";
    public static final String cdc_send_stat_last_time = "cdc_send_stat_last_time";
    public static final String cdc_advers_last_time = "cdc_advers_last_time";

    public long getAuthLastTime() {
        // This value and the two below read as 0 until first set.
        return getLong(cdc_auto_last_time, 0);
    }

    public void setAuthLastTime(long authTime) {
        setLong(cdc_auto_last_time, authTime);
    }

    public long getSendStatLastTime() {
        return getLong(cdc_send_stat_last_time, 0);
    }

    public void setSendStatLastTime(long authTime) {
        setLong(cdc_send_stat_last_time, authTime);
    }

    public long getAdverLastTime() {
        return getLong(cdc_advers_last_time, 0);
    }

    public void setAdverLastTime(long authTime) {
        setLong(cdc_advers_last_time, authTime);
    }

    public void clearAllConfig() {
        // Removes every key in the file, including mobile, UUID, gesture data and flags;
        // afterwards each getter returns its default, so isFirstUseApp and isVisitor read true
        // again.
        config.edit().clear().commit();
    }

    public String getGesture() {
        // Null is returned when no gesture has been saved.
        return getString("GESTURE_PASSWORD", null);
    }

    public void setGesture(String getsure) {
        setString("GESTURE_PASSWORD", getsure);
    }

    /**
     * 设置是否为debug模式
     */
    public void setIsDebugMode(boolean isDebugMode) {
        setBoolean("isDebugMode", isDebugMode);
    }

    public boolean getIsDebugMode() {
        return getBoolean("isDebugMode", false);
    }

    /**
     * 是否显示点亮提示模块，默认有显示
     */
    public void setIsShowContactTreeGudie(boolean isShow) {
        setBoolean("isShowContactTreeGudie", isShow);
    }

    public boolean getIsShowContactTreeGudie() {
        return getBoolean("isShowContactTreeGudie", true);
    }

    /**
     * 记录下载量
     */
    public void setUpdateRatio(String companyID, int ratio) {
        // Ratio and total are kept per company by prefixing the id with "Ratio" or "Total"; -1
        // means nothing is stored for that company.
        setInt("Ratio" + companyID, ratio);
    }

    public int getUpdateRatio(String companyID) {
        return getInt("Ratio" + companyID, -1);
    }

    public void setUpdateTotal(String companyID, int ratio) {
        setInt("Total" + companyID, ratio);
    }

    public int getUpdateTotal(String companyID) {
        return getInt("Total" + companyID, -1);
    }

    /**
     * 第一次进入我的话费显示NEW图标
     */
    public boolean getIsShowExchangeGiftsNewTips() {
        return getBoolean("isShowExchangeGiftsNewTips", true);
    }

    public void setIsShowExchangeGiftsNewTips(boolean isShow) {
        setBoolean("isShowExchangeGiftsNewTips", isShow);
    }

    public String getMicroCompanyId() {
        return getString("MicroCompanyId", null);
    }

    public void setMicroCompanyId(String id) {
        setString("MicroCompanyId", id);
    }

    public int getSelectedCardPosition() {
        return getInt("selectedCardPosition", 0);
    }

    public void setSelectedCardPosition(int position) {
        setInt("selectedCardPosition", position);
    }

    /**
     * lastMessageCheckTime 上次检查推送消息的时间
     */

    public void setLastMessageCheckTime(long time) {
        setLong("lastMessageCheckTime", time);
    }

    public long getLastMessageCheckTime() {
        return getLong("lastMessageCheckTime", 0L);
    }

    /**
     * lastAdviceCheckTime 上次检查推送建议的时间
     */

    public long getLastAdviceCheckTime() {
        return getLong("lastAdviceCheckTime", 0L);
    }

    public void setLastAdviceCheckTime(long time) {
        setLong("lastAdviceCheckTime", time);
    }

    /**
     * lastCorrectionCheckTime 上次检查推送纠错的时间
     */
    public long getLastCorrectionCheckTime() {
        return getLong("lastCorrectionCheckTime", 0L);
    }

    public void setLastCorrectionCheckTime(long time) {
        setLong("lastCorrectionCheckTime", time);
    }

    /**
     * 是否首次登陆
     */

    public void setIsFirstTimeLogin(int isFirstTimeLogin) {
        setInt("first_time_login", isFirstTimeLogin);
    }

    public int getIsFirstTimeLogin() {
        return getInt("first_time_login", 0);
    }

    /**
     * 紧急模式全网短信通知orderID
     */
    public void setAdvertismentOrderID(int adverstiment_order_id) {
        setInt("adverstiment_order_id", adverstiment_order_id);
    }

    public int getAdvertismentOrderID() {
        return getInt("adverstiment_order_id", 0);
    }

    /**
     * 是否显示呼出呼入卡片
     */
    public void setIsShowOutgoingCallCard(boolean isShow) {
        setBoolean("isShowOutgoingCallCard", isShow);
    }

    public boolean getIsShowOutgoingCallCard() {
        return getBoolean("isShowOutgoingCallCard", true);
    }

    public void setIsShowIncomingCallCard(boolean isShow) {
        setBoolean("isShowIncomingCallCard", isShow);
    }

    public boolean getIsShowIncomingCallCard() {
        return getBoolean("isShowIncomingCallCard", true);
    }

    /**
     * 是否振动
     */
    public void setIsMessageVibra(boolean isVibra) {
        setBoolean("isMessageVibra", isVibra);
    }

    public boolean getIsMessageVibra() {
        return getBoolean("isMessageVibra", true);
    }

    public void setIsAdviceVibra(boolean isVibra) {
        setBoolean("isAdviceVibra", isVibra);
    }

    public boolean getIsAdviceVibra() {
        return getBoolean("isAdviceVibra", true);
    }

    /**
     * 检查升级
     */
    public void setLastCheckVersionUpdateTime(long time) {
        setLong("lastCheckVersionUpdateTime", time);
    }

    public long getLastCheckVersionUpdateTime() {
        return getLong("lastCheckVersionUpdateTime", 0L);
    }

    /**
     * 是否正在升级或者下载
     */
    public boolean getIsDbUpdateIng() {
        // Stored values are found only by these exact key strings, so changing one leaves earlier
        // data unread under the new key.
        return getBoolean("getIsDbUpdateIng", false);
    }

    public void setIsDbUpdateIng(boolean update) {
        setBoolean("getIsDbUpdateIng", update);
    }

    public boolean getIsDbDowningIng() {
        return getBoolean("getIsDbDownloadIng", false);
    }

    public void setIsDbDowningIng(boolean update) {
        setBoolean("getIsDbDownloadIng", update);
    }

    /**
     * 是否需要分享获取积分换好礼
     */
    public void setIsShowShareGetGiftsRules(boolean isShow) {
        setBoolean("isShowShareGetGiftsRules", isShow);
    }

    public boolean getIsShowShareGetGiftsRules() {
        return getBoolean("isShowShareGetGiftsRules", true);
    }

    public void setLastPublicNumbersUpdateTime(long time) {
        // Uses a different key from PUBLIC_NUMBERS_LAST_UPDATETIME, so this value and
        // getPublicNumbersLastUpdateTime are stored and read separately.
        setLong("lastCheckPublicNumbersUpdateTime", time);
    }

    public long getLastPublicNumbersUpdateTime() {
        return getLong("lastCheckPublicNumbersUpdateTime", 0L);
    }

    /**
     * 设置显示最近通话需要过滤的号码列表
     */
    public void setFilterRecentNumber(String numbers) {
        setString("filterRecentNumber", numbers);
    }

    public String getFilterRecentNumber() {
        // Empty string when no filter list has been set.
        return getString("filterRecentNumber", "");
    }

    /**
     * The private helpers below each wrap one get, or one put followed by commit. This one takes a
     * boxed Boolean, so a null argument fails on unboxing before anything is written.
     */
    private void setBoolean(String key, Boolean b) {
        config.edit().putBoolean(key, b).commit();
    }

    /**
     * As with every typed getter here, reading a key that holds another type throws
     * ClassCastException instead of returning the default.
     */
    private boolean getBoolean(String key, boolean value) {
        return config.getBoolean(key, value);
    }

    private void setFloat(String key, float f) {
        config.edit().putFloat(key, f).commit();
    }

    private float getFloat(String key, float value) {
        return config.getFloat(key, value);
    }

    private void setInt(String key, int i) {
        config.edit().putInt(key, i).commit();
    }

    private int getInt(String key, int value) {
        return config.getInt(key, value);
    }

    private void setLong(String key, long i) {
        config.edit().putLong(key, i).commit();
    }

    private long getLong(String key, long value) {
        return config.getLong(key, value);
    }

    private void setString(String key, String value) {
        config.edit().putString(key, value).commit();
    }

    private String getString(String key, String value) {
        return config.getString(key, value);
    }
}
