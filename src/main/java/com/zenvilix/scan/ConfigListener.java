package com.zenvilix.scan;

import org.json.JSONObject;

/**
 * 信号门限参数（服务器下发，缓存七天），JSON 对象，如 {"rsrp":-140,"rx3G":-125,"rx2G":-125,"rxGsm":-113}。
 * 低于门限的读数按无信号处理。
 */
public final class ConfigListener {
	private JSONObject params;

	public ConfigListener(String signalParams) {
		try {
			params = new JSONObject(signalParams == null || signalParams.length() == 0 ? "{}" : signalParams);
		} catch (Exception e) {
			e.printStackTrace();
			params = new JSONObject();
		}
	}

	public final double get(String key, double def) {
		return params.optDouble(key, def);
	}
}
