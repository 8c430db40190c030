/*
 * Built by DatalinkObj in passive mode as the message 9 payload; the constructor stores none of
 * its arguments.
 */
package com.zenvilix.Task.Datalink;

import com.zenvilix.Task.NetSpeedReport;
import com.zenvilix.Task.TaskType;

public final class DatalinkEvent {
	
	public DatalinkEvent(TaskType type, long sTime, long dTime, NetSpeedReport result){
	}

}
