// Stand-in for com.tencent.mm.sdk.modelmsg.WXWebpageObject (WeChat SDK, not rebuilt): a shared web page.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
