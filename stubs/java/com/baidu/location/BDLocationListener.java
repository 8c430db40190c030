// 百度定位 SDK 中 BDLocationListener 的替身（该 SDK 无处可取）：接收每次定位结果。
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
