// Stand-in for com.tencent.mm.sdk.openapi.IWXAPI (WeChat SDK; the share service is not rebuilt):
// the calls the app makes on the WeChat handle.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
