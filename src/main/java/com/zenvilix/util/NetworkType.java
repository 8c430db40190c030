package com.zenvilix.util;

/**
 * Network types; getNetworkTypeName takes the name by ordinal.
 */
public enum NetworkType {
	eUnknow, eLTE, eEVDO, eCDMA, eWCDMA, eGSM, eWIFI
}
