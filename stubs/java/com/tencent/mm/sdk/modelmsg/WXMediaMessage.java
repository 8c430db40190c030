// Stand-in for com.tencent.mm.sdk.modelmsg.WXMediaMessage (WeChat SDK, not rebuilt): the message
// of a share request.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
