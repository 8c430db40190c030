/*
 * Waits one second, then copies the owning probe task's events into a fresh log. It wraps that log
 * in a NetErr datalink event stamped with the current time and a fixed 1000 ms duration, and sends
 * it to the shared probe listener as message 9.
 */
package com.zenvilix.Task.netmonitor;

import android.content.Context;

import com.zenvilix.Task.TaskType;
import com.zenvilix.Task.Datalink.DatalinkEvent;

final class NetErrReporter implements Runnable {

	private ActiveProbeTask owner;

	NetErrReporter(ActiveProbeTask activeProbeTask) {
		owner = activeProbeTask;
	}

	@Override
	public final void run() {
		TaskType taskType;
		long duration, probeTime;
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Context c = owner.context;
		NetworkEventLog eventLog = new NetworkEventLog();
		// Copying into a new list means a later reset or addition on the owner's log does not
		// change the reported events.
		eventLog.events.addAll(owner.eventLog.events);
		taskType = TaskType.NetErr;
		probeTime = System.currentTimeMillis();
		duration = 1000;
		DatalinkEvent datalinkEvent = new DatalinkEvent(taskType, probeTime,
				duration, eventLog);
		ActiveProbeTask.probeListener.onMessage(9, datalinkEvent);
	}

}
