package com.zenvilix.util;

/**
 * 网络制式，getNetworkTypeName 以序号取名称。
 */
public enum NetworkType {
	eUnknow, eLTE, eEVDO, eCDMA, eWCDMA, eGSM, eWIFI
}
