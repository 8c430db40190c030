package com.zenvilix.Task.Datalink;

import android.content.Context;

import com.zenvilix.Task.IntervalConfig;
import com.zenvilix.Task.NetSpeedReport;
import com.zenvilix.Task.ResultType;
import com.zenvilix.Task.TaskInfo2;
import com.zenvilix.Task.TaskType;

public final class DataLinkTestTask extends DatalinkTask {

	private DatalinkObj datalink;
	private DatalinkResult result;
	
	public DataLinkTestTask(Context context, IntervalConfig config, boolean headless,
			TaskInfo2 info, boolean autoMode,
			boolean silentMode) {
		super(TaskType.DataLink, context, headless, info, autoMode,
				silentMode);
		// The task is passed as the listener, so message 11 from the collector trims this task's
		// signals.
		datalink = new DatalinkObj(context, config, this);
	}

	@Override
	protected final void runTest() {
		// Blocks for about config.interval seconds until collection finishes.
		result = datalink.collect();
	}

	@Override public final String getGroupKey() {return ResultType.eDataLink.name()+":"+"invalid";}

	@Override 
	public final NetSpeedReport getReport() {
		// An empty sample list is reported as null, not as an empty report.
		if(result == null || result.items.size() == 0){return null;}
		return this.result;
	}
}
