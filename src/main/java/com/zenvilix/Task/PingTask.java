/*
 * Holds the ping test configuration, taking each field from either a short key or an upper-case
 * alternate key.
 */
package com.zenvilix.Task;

import org.json.JSONException;
import org.json.JSONObject;

public final class PingTask extends TaskConfig {
	public String srvAddr = "";
	public int pakSize = 0;
	
	public PingTask() {
		super(TaskType.PING.name(), null);
	}
	
	public PingTask(String json) {
		super(TaskType.PING.name(), json);
		// With no JSON, the defaults are one ping of 32 bytes to a fixed host, timeoutMs 16 and
		// checked.
		if (json == null) {
			this.srvAddr = "www.baidu.com";
			this.testCount = 1;
			this.pakSize = 32;
			this.timeoutMs = 16;
			this.checked = true;
		} else {
			// A parse error keeps whatever was read before it, plus the field defaults.
			try {
				JSONObject object = new JSONObject(json);
				if (object.has("SrvAddr")) {
					this.srvAddr = object.getString("SrvAddr");
				} else if (object.has("DEST_ADDR")) {
					this.srvAddr = object.getString("DEST_ADDR");
				}
				
				if (object.has("PakSize")) {
					this.pakSize = object.getInt("PakSize");
				} else if (object.has("PACKAGE_SIZE")) {
					this.pakSize = object.getInt("PACKAGE_SIZE");
				}
			} catch (JSONException e) {
				;
			}
		}
	}
}
