/*
 * Holds one detected network event: its end time, its network type and a label from
 * NetworkEventLog.describeEvent. It renders them as one tab-separated line.
 */
package com.zenvilix.Task.netmonitor;

import com.zenvilix.util.AppUtil;
import com.zenvilix.Task.common.TaskUtil;

public final class NetworkEvent {

	private long time;
	private int netType;
	private String typeName;

	public NetworkEvent(long start, long time, int netType, TriggerReason reason) {
		this.time = time;
		this.netType = netType;
		typeName = NetworkEventLog.describeEvent(reason);
	}

	@Override
	public final String toString() {
		return TaskUtil.formatTime(time) + "\t\t" + typeName + "\t\t"
				+ AppUtil.getNetworkTypeName(netType);
	}
}
