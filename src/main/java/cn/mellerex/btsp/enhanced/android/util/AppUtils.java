/*
 * Groups static helpers used across the app: formatting byte counts and phone numbers, building
 * the database download address from an account token, starting call, SMS and e-mail intents after
 * logging a behaviour event, reading remotely configured contact values with built-in fallbacks,
 * checking running apps and services, testing elapsed-time expiry against times kept by
 * SharedPreferencesUtils, and matching the device brand. It also asks AccountAuthTask whether a
 * user is logging in for the first time and stores the answer as 1 or -1. The class keeps no state
 * of its own apart from three expiry constants.
 */
package cn.mellerex.btsp.enhanced.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.request.AccountAuthTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;

import com.cndatacom.framework.util.CollectionUtils;
import com.cndatacom.framework.util.MD5;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class AppUtils {
    // 账号授权时间为3天
    private static final long TIME_AUTH_EXPIRED = 259200000L;
    // 统计发送时间为7天
    private static final long TIME_SEND_STAT_EXPIRED = 604800000L;
    // 广告过期时间为3天
    private static final long TIME_ADVERS_EXPIRED = 259200000L;
    /** 
     * <p>功能描述:更改皮肤</p>
     * @param context
     */
    public static void changeSkin(Context context){
        Resources resources = context.getResources();  
        Configuration config = context.getResources().getConfiguration();  
        DisplayMetrics dm = resources.getDisplayMetrics(); 
        // Picks the locale from the application's name resource: the standard name gives
        // Locale.CHINA and the cmg name gives Locale.FRENCH, while any other name keeps the
        // current locale.
        switch (BTSPApplication.getInstance().getAppNameRes()) {
		case R.string.app_name_standard:
			config.locale = Locale.CHINA;
			 break;
		case R.string.app_name_cmg:
			config.locale = Locale.FRENCH;
			break;
		default:
			break;
		}
       
        // Writes the changed configuration back into the resources, so later string lookups
        // resolve against the chosen locale.
        resources.updateConfiguration(config, dm);
        L.d("mcm", "locale:"+config.locale);
        
    }

	
    /**
     * <p>功能描述:清空关账号</p>
     * @param context
     */
    public static void backClear(Context context){
        // Sets the auth state to -1 first, then clears the lock pattern, all stored config and the
        // application cache, and only after that clears the thread pool.
        SharedPreferencesUtils.getInstance(context).setAuth(-1);
        BTSPApplication.getInstance().getLockPatternUtils().clearLock();
        SharedPreferencesUtils.getInstance(context).clearAllConfig();
        BTSPApplication.getInstance().clearCache();
        // 清空线程池
        ThreadManager.clear();
    }


	/**
	 * <p>功能描述:创建下载URL</p>
	 * 
	 * @param context
	 * @param accountToken
	 * @param downloadKey
	 * @return String
	 */
	public static String createDbDownloadUrl(Context context, AccountTokenModel accountToken, String downloadKey){
		// The password sent in the query is the MD5 of a fixed prefix joined to downloadKey, so it
		// changes whenever the key changes.
		String password = MD5.crypt("YOUR_DOWNLOAD_SECRET" + downloadKey);
		String tempStr = URLConfig.getDbDownloadUrl();
		// Drops the last path segment of the configured address, so a base ending in /db/get
		// becomes one ending in /db before /MobileDbDownload is added; the address must contain a
		// slash, or substring(0, -1) throws.
		String dbDownloadUrl = tempStr.substring(0, tempStr.lastIndexOf("/"));
		// Parameters are appended in this order: a fixed flag, the three account fields from
		// accountToken, the password, a fixed user name, the key, and finally the mobile number
		// stored in preferences.
		return new StringBuilder(dbDownloadUrl).append("/MobileDbDownload?")
					   .append("isFromChina=1")
					   .append("&assistantId=").append(accountToken.getAssiCompanyId())
					   .append("&nodeCode=").append(accountToken.getNodeCode())
					   .append("&queryLevel=").append(accountToken.getLevel())
					   .append("&password=").append(password)
					   .append("&username=btsp")
					   .append("&key=").append(downloadKey)
					   .append("&mobile=").append(SharedPreferencesUtils.getInstance(context).getMobile())
					   .toString();
	}
	
	/**
	 * <p>功能描述:将byte转换为M,并且保留2位小数</p>
	 * @param size
	 * @return String
	 */
	public static String byteToM(long size) {
		String s;
		// Divides by 1024 twice, so 1,572,864 bytes gives 1.5 and is formatted as 1.50; if
		// formatting fails, the Chinese failure text is returned in place of a number.
		double temp = size / 1024.0 / 1024.0;
		try {
			DecimalFormat df = new DecimalFormat("0.00");
			s = df.format(temp);
		} catch (Exception e) {
			L.e("mcm", e.getLocalizedMessage(),e);
			s = "请求失败";
		}
		return s;
	}

	/**
	 * <p>功能描述: byte转换为M,并且保留2位小数,最小单位为M</p>
	 * @param size
	 * @return String
	 */
	public static  String byteToMLimit(long size) {
		String s;
		// Zero is shown as 0.00, but any other size below 0.01 MB is raised to 0.01, so 5,000
		// bytes, about 0.0048, shows as 0.01; negative sizes also end up as 0.01.
		if (size == 0) {
			s = "0.00";
		} else {
			double temp = size / 1024.0 / 1024.0;
			if (temp < 0.01) {
				temp = 0.01;
			}
			DecimalFormat df;
			try {
				df = new DecimalFormat("0.00");
				L.i("mcm", "size=" + size + "=df.format(temp)="+ df.format(temp));
				s = df.format(temp);
			} catch (Exception e) {
				L.e("mcm", e.getLocalizedMessage(),e);
				s = "请求失败";
			}
		}
		return s;
	}

    public static String formatCellPhoneNumber(String phonenumber) {
        // Each # takes the next character of phonenumber and every other position becomes a space,
        // so 12345678901 becomes 123 4567 8901; the input needs at least 11 characters, and any
        // characters after the eleventh are ignored.
        String format = "### #### ####";
        char[] cArr = new char[(format.length())];
        for (int i = 0, index = 0; i < format.length(); i++) {
            //#的功能是占位
            if ('#' == format.charAt(i)) {
                cArr[i] = phonenumber.charAt(index++);
            } else {
                cArr[i] = ' ';
            }
        }
        return String.valueOf(cArr);
    }
    
    public static void callPhone(Context context,String mobile,String fromWhere){
    	// Input for which Utils.isChinese is true is refused with a toast; otherwise the event is
    	// logged, and ACTION_CALL dials at once, which needs the CALL_PHONE permission.
    	if(!Utils.isChinese(mobile)){
    		MobileBeaviorStatUtils.onEvens(context, "MAKE_CALL", fromWhere);
            Uri uri = Uri.parse("tel:" + mobile);
            Intent intent = new Intent(Intent.ACTION_CALL,uri);
            context.startActivity(intent);
    	}else {
			Toast.makeText(context, "号码不正确", Toast.LENGTH_SHORT).show();
		}
    }
    
    
    
    public static void sendSmsWithBody(Context context,String number,String body,String fromWhere){
		// Uses the same check as callPhone; ACTION_SENDTO with an smsto: address opens a messaging
		// app on that number, and the sms_body extra is added only when body is not null.
		if(!Utils.isChinese(number)){
	    	MobileBeaviorStatUtils.onEvens(context, "SEND_SMS", fromWhere);
	        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);  
	        sendIntent.setData(Uri.parse("smsto:" + number));
	        if(body != null){
	        	sendIntent.putExtra("sms_body", body);
	        }
	        context.startActivity(sendIntent);  
    	}else {
    		Toast.makeText(context, "号码不正确", Toast.LENGTH_SHORT).show();
		}
    }
    
    public static void sendEmailWithBody(Context context,String email,String title,String body,String fromWhere){
		
        // No address check is done here: the event is logged first, then a chooser lets the user
        // pick a mail app; EXTRA_EMAIL takes a String array, hence the one-element array.
        MobileBeaviorStatUtils.onEvens(context, "SEND_EMAIL", fromWhere);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        String[] emailReciver = new String[]{email};
        if(title != null){
        	intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);  
        }
        if(body != null){
        	 intent.putExtra(android.content.Intent.EXTRA_TEXT,  body);  
        }
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);  
        context.startActivity(Intent.createChooser(intent, "请选择邮件发送软件"));  
    }
    
    /**
     * <p>功能描述:获取语音验证码号码</p>
     * @return
     */
    public static String getVoiceCheckCodePhoneNumber(Context context){
    	// Reads the remote online parameter and returns the built-in fallback when it is empty;
    	// getQQNumber and getWeChatNumber follow the same pattern with their own keys.
    	String number = MobclickAgent.getConfigParams(context, "voice_check_code_phone_number");
    	if(CollectionUtils.isEmpty(number)){
    		number = "4000000000";
    	}
    	return number;
    }
    
    /**
     * <p>功能描述:获取QQ号码</p>
     * @return
     */
    public static String getQQNumber(Context context){
    	String number = MobclickAgent.getConfigParams(context, "qq_number");
    	if(CollectionUtils.isEmpty(number)){
    		number = "123456789";
    	}
    	return number;
    	
    }
    /**
     * <p>功能描述:获取微信号码</p>
     * @return
     */
    public static String getWeChatNumber(Context context){
    	String number = MobclickAgent.getConfigParams(context, "wechat_number");
    	if(CollectionUtils.isEmpty(number)){
    		number = "example_wechat";
    	}
    	return number;
    }
    /**
     * <p>功能描述:获取网站</p>
     * @return
     */
    public static String getWebSite(Context context){
    		// Returns a fixed value and never reads context.
    		return "service.example";
    }
    
    /**
     * <p>功能描述:app是否在运行</p>
     * @param mContext PackageName
     * @return
     */
	public static boolean isAppRunning(Context mContext, String packageName) {
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 100 running tasks and returns true only when both the top and the base
		// activity of one task belong to packageName.
		List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);

		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(packageName)
					&& info.baseActivity.getPackageName().equals(packageName)) {
				L.d("mcm", packageName + " is running");
				return true;
			}
		}
		L.d("mcm", packageName + " is not running");
		return false;
	}

    /**
     * <p>功能描述:判断Service是否启动</p>
     * @param mContext
     * @param className
     * @return
     */
    public static boolean isServiceRunning(Context mContext,String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for every running service; a null or empty list returns false, and otherwise the
        // first service whose class name equals className ends the search.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (CollectionUtils.collectionIsNullOrEmpty(serviceList)) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {
            if (runningServiceInfo.service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        L.d("mcm", "isRunning="+isRunning);
        return isRunning;
    }
    
    /**
     * <p>功能描述:账号授权是否过期</p>
     * @param context
     * @return
     */
	public static boolean isAuthExpired(Context context) {
		long curTime = System.currentTimeMillis();
		long lastTime = SharedPreferencesUtils.getInstance(context).getAuthLastTime();
		// Expired only once more than 259,200,000 ms have passed since the stored time, which is 3
		// × 24 × 3,600 × 1,000, three days; exactly three days still counts as valid.
		return (curTime - lastTime) > TIME_AUTH_EXPIRED;
	}

    /**
     * <p>功能描述:统计发送是否过期</p>
     * @param context
     * @return
     */
	public static boolean isSendStatExpired(Context context) {
		long curTime = System.currentTimeMillis();
		long lastTime = SharedPreferencesUtils.getInstance(context).getSendStatLastTime();
		// 604,800,000 ms is 7 × 86,400,000, seven days, and the comparison is strictly greater
		// than, as in the auth check.
		return (curTime - lastTime) > TIME_SEND_STAT_EXPIRED;
	}


    /**
     * <p>功能描述:广告是否过期</p>
     * @param context
     * @return
     */
    public static boolean isAdvertismentExpired(Context context) {
        long curTime = System.currentTimeMillis();
        long lastTime = SharedPreferencesUtils.getInstance(context).getAdverLastTime();
		// Uses the same three-day limit as the auth check, measured from the stored advert time.
		return (curTime - lastTime) > TIME_ADVERS_EXPIRED;
    }
    
    /**
     * <p>功能描述:判断是否是小米</p>
     * @return
     */
    public static boolean isXiaoMi() {
    	boolean isXm=false;
    	String xm = "xiaomi";
		String brand = Build.BRAND;
		String finger = Build.FINGERPRINT;
		String manu = Build.MANUFACTURER;
		// Brand, fingerprint and manufacturer are each lower-cased and searched for the substring;
		// a match in any one of them is enough, and empty fields are skipped.
		if (!TextUtils.isEmpty(brand) && brand.toLowerCase().contains(xm)) {
			isXm=true;
		}
		if (!TextUtils.isEmpty(finger) && finger.toLowerCase().contains(xm)) {
			isXm=true;
		}
		if (!TextUtils.isEmpty(manu) && manu.toLowerCase().contains(xm)) {
			isXm=true;
		}

    	return isXm;
    }
    
    /**
     * <p>功能描述:是否是华为</p>
     * @return
     */
    public static boolean isHuaWei() {
    	boolean isHw=false;
    	String hw="huawei";
    	String brand = Build.BRAND;
		String finger = Build.FINGERPRINT;
		String manu = Build.MANUFACTURER;
		// Runs the same three-field check as isXiaoMi with a different substring.
		if (!TextUtils.isEmpty(brand) && brand.toLowerCase().contains(hw)) {
			isHw=true;
		}
		if (!TextUtils.isEmpty(finger) && finger.toLowerCase().contains(hw)) {
			isHw=true;
		}
		if (!TextUtils.isEmpty(manu) && manu.toLowerCase().contains(hw)) {
			isHw=true;
		}
		
    	return isHw;
    }
    
    /**
     * <p>功能描述:获取手机品牌</p>
     */
    public static void getPhoneInfo(){
    	// Writes the three build fields to the log at error level under the devlog tag and returns
    	// nothing.
    	L.e("devlog","brand="+Build.BRAND
    			 + "=fingerprint=" + Build.FINGERPRINT+"=manufacturer="+Build.MANUFACTURER);
    }
    
    
	/**
	 * <p>功能描述:判断是否是第一次登陆
	 * @param context
	 */
	public static void checkIsFirstLogin(Context context) {
		// A stored -1 means an earlier answer was 'not first', so no request is sent; any other
		// stored value starts a new check.
		if (BTSPApplication.getInstance().getSharedPreferencesUtil().getIsFirstTimeLogin() == -1 ) {
			return;
		}
		new AccountAuthTask(context).isFirstLogin(new UICallBack() {

			@Override
			public void callBack(String dataKey, int resultCode, Object data) {
				if ("DATA_KEY_IS_FIRST_LOGIN".equals(dataKey)) {
					// Only a result code of 1 with non-null data updates the flag, storing 1 for a
					// first login and -1 otherwise; any other answer leaves the stored value
					// unchanged, and data must be a Boolean for the cast.
					if (1 == resultCode && data != null) {
						boolean isFirst = (Boolean) data;
						if (isFirst) {
							L.i("mcm", "DATA_KEY_IS_FIRST_LOGIN  用户第一次登陆");
						}else {
							L.i("mcm", "DATA_KEY_IS_FIRST_LOGIN  用户非第一次登陆");
						}
						BTSPApplication.getInstance().getSharedPreferencesUtil().setIsFirstTimeLogin(isFirst?1:-1);						
					}
				}
			}

		});
	}
	
	/**
	 * <p>功能描述:判断是否是第一次登陆
	 * @param context
	 * @param number
	 */
	public static void checkIsFirstLogin(Context context, final String number) {
		// Unlike the overload above, this always sends the request for the given number without
		// reading the stored flag first, and it writes to the same shared flag.
		new AccountAuthTask(context).isFirstLogin(number, new UICallBack() {
			
			@Override
			public void callBack(String dataKey, int resultCode, Object data) {
				if ("DATA_KEY_IS_FIRST_LOGIN".equals(dataKey)) {
					if (1 == resultCode && data != null) {
						boolean isFirst = (Boolean) data;
						if (isFirst) {
							L.i("mcm", "DATA_KEY_IS_FIRST_LOGIN " + number + " 用户第一次登陆");
						}else {
							L.i("mcm", "DATA_KEY_IS_FIRST_LOGIN " + number + " 用户非第一次登陆");
						}
						BTSPApplication.getInstance().getSharedPreferencesUtil().setIsFirstTimeLogin(isFirst?1:-1);				
					}
				}
			}
			
		});
	}
	/**
	 * <p>
	 * 功能描述:根据返回的号码直接拨打语音验证码
	 * </p>
	 * 
	 * @param context
	 */
	public static void showGetVoiceCheckCodeDialog(Context context) {
		try {
			// Shows no dialog: an empty cached number gives a long toast on the application
			// context, otherwise callPhone dials the number directly, and any exception is only
			// logged.
			String number = CacheConfig.getTelNumber(context);
			if (Utils.isEmpty(number)) {
				Toast.makeText(context.getApplicationContext(), "语音验证码拨打号码获取失败，请检查您的网络。", Toast.LENGTH_LONG).show();
			} else {
				callPhone(context, number, "语音验证码");
			}
		} catch (Exception e) {
			Log.e("mcm",e.getMessage(), e);
		}
	}

	/** Image options that show stubResId while loading, for an empty address and on failure. */
	public static DisplayImageOptions stubImageOptions(int stubResId) {
		// Memory and disk caching are both on, so an image loaded once can be served again from
		// either cache.
		return new DisplayImageOptions.Builder().showImageOnLoading(stubResId).showImageForEmptyUri(stubResId)
				.showImageOnFail(stubResId).cacheInMemory(true).cacheOnDisk(true).build();
	}
}
