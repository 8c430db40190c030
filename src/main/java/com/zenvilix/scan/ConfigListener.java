package com.zenvilix.scan;

import org.json.JSONObject;

/**
 * Signal threshold parameters (sent by the server, cached for seven days), a JSON object such as
 * {"rsrp":-140,"rx3G":-125,"rx2G":-125,"rxGsm":-113}. Readings below a threshold count as no signal.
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
