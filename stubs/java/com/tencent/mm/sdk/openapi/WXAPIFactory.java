// Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory (WeChat SDK; the share service is not
// rebuilt): the handle it gives logs each request and answers that WeChat is not installed, so
// nothing is delivered.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.i("WXAPI", "registerApp " + id + ": WeChat is not installed");
				return false;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				Log.i("WXAPI", "sendReq " + req.transaction + " scene=" + req.scene + " title=" + req.message.title
						+ " url=" + req.message.mediaObject.webpageUrl + ": WeChat is not installed, not sent");
				return false;
			}
		};
	}
}
