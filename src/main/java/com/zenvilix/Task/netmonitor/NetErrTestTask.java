package com.zenvilix.Task.netmonitor;

import android.content.Context;

import com.zenvilix.Task.Datalink.DatalinkTask;
import com.zenvilix.Task.NetSpeedReport;
import com.zenvilix.Task.ResultType;
import com.zenvilix.Task.TaskInfo2;
import com.zenvilix.Task.TaskType;

public final class NetErrTestTask extends DatalinkTask {

	private NetworkEventLog eventLog;
	private ActiveProbeTask probe;

	public NetErrTestTask(Context context,
			com.zenvilix.Task.NetErrTask netErrTask, boolean headless,
			TaskInfo2 info, boolean autoMode, boolean silentMode) {
		super(TaskType.NetErr, context, headless, info, autoMode,
				silentMode);
		taskConfig = netErrTask;
		probe = new ActiveProbeTask(context, netErrTask, this);
	}

	@Override
	protected final void runTest() {
		// Blocks until the probe finishes.
		eventLog = probe.probe();
	}

	@Override
	public final String getGroupKey() {
		return ResultType.eNetErr.name() + ":" + "invalid";
	}

	@Override
	public final NetSpeedReport getReport() {
		NetSpeedReport report;
		// An empty log is reported as null. So is a log that was never produced.
		if (eventLog != null && eventLog.events.size() == 0) {
			report = null;
		} else {
			report = eventLog;
		}
		return report;
	}

}
