/*
 * Holds the thresholds for the network error test. The defaults are switch duration 5, switch
 * count 3, RSRP -105, 3G and 2G receive level -95, and weak duration 5. Each is overwritten from
 * JSON in the order shown, and the first missing key stops parsing, so it and the later keys keep
 * their defaults.
 */
package com.zenvilix.Task;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetErrTask extends TaskConfig {
	public int netSwitchDur = 5, netSwitchCount = 3;
	public double rsrp = -105, rx3g = -95, rx2g = -95;
	public int weakDur = 5;
	
	public NetErrTask(String json) {
		super(TaskType.NetErr.name(), json);
		if (json != null) {
			try {
				JSONObject object = new JSONObject(json);
				// 解析任务配置
				this.netSwitchDur = object.getInt("NetSwitchDur");
				this.netSwitchCount = object.getInt("NetSwitchCount");
				this.weakDur = object.getInt("WeakDur");
				this.rsrp = object.getDouble("RSRP");
				this.rx3g = object.getDouble("Rx3G");
				this.rx2g = object.getDouble("Rx2G");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
