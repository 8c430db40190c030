/*
 * Creates the WeChat SDK API handle for a context, registers the app id with it, and keeps the
 * latest handle in a static field.
 */
package cn.mellerex.btsp.enhanced.android.util;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXShareUtil {
	/**
	 * 与微信通信接口
	 */
	private static IWXAPI wxapi;

	public static final String appid = "YOUR_WECHAT_APP_ID";
	
	public static IWXAPI init(Context context) {
		wxapi = WXAPIFactory.createWXAPI(context, appid, true);
		wxapi.registerApp(appid);
		return wxapi;
	}
}
