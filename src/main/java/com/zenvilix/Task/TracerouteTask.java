package com.zenvilix.Task;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public final class TracerouteTask extends TaskConfig {
	public String dstAddr = "www.baidu.com";
	private String resolvedAddr = null;
	public int hops = 30;
	
	static {
		String[] configKeys = {"DstAddr", "Hops", "TestCount", "TimeOut", "IsChecked"};
	}
	
	public TracerouteTask(String json) {
		super(TaskType.Traceroute.name(), json);
		if (json == null) {
			this.timeoutMs = 30000;
			this.checked = true;
		} else {
			try {
				JSONObject object = new JSONObject(json);
				// If DstAddr is missing, Hops is not read either and both keep their defaults.
				this.dstAddr = object.getString("DstAddr");
				this.hops = object.getInt("Hops");
			} catch (JSONException e) {
				;
			}
		}
	}
	
	public final String resolveAddress() {
		try {
			// Once resolved, the cached string is returned without another lookup. A failed lookup
			// leaves it null, so the next call tries again.
			if (this.resolvedAddr == null) {
				InetAddress address = InetAddress.getByName(this.dstAddr);
				this.resolvedAddr = address.getHostAddress();
				return this.resolvedAddr;
			}
		} catch (UnknownHostException e) {
		}
		
		return this.resolvedAddr;
	}
}
