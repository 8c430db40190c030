package com.zenvilix.Task.appmonitor;

import android.content.Context;

import com.zenvilix.Task.AbsTask;
import com.zenvilix.Task.AppMonitorTask;
import com.zenvilix.Task.NetSpeedReport;
import com.zenvilix.Task.ResultType;
import com.zenvilix.Task.TaskInfo2;
import com.zenvilix.Task.TaskType;

import org.json.JSONArray;

public final class AppMonitorTestTask extends AbsTask {

	private AppTrafficCollector collector;
	private AppMonitorResult appList;

	public AppMonitorTestTask(Context context, AppMonitorTask config,
                    boolean headless, TaskInfo2 info, boolean autoMode,
                    boolean silentMode) {
		super(TaskType.AppMonitor, context, headless, info, autoMode, silentMode);
		taskConfig = config;
		// The task is passed as the listener.
		collector = new AppTrafficCollector(context, config, this);
		// Starts with an empty result, so getReport returns a non-null object before the first
		// run.
		appList = new AppMonitorResult();
		// The schedule interval comes from the monitor configuration.
		setInterval(config.interval);
	}

	@Override
	protected final void runTest() {
		// This empties the previous result's list, which also affects anyone still holding it.
		// collect then returns a new object.
		appList.reset();
		appList = collector.collect();
	}

	@Override
	public final double getAverageSpeed() {
		return 0;
	}

	@Override
	public final double getAverageDelay() {
		return 0;
	}

	@Override
	public final NetSpeedReport getReport() {
		return appList;
	}

	@Override
	public final double getSuccessRate() {
		return 0;
	}

	@Override 
	public final String getGroupKey() {
		// Marker text used when this task has no valid result.
		return ResultType.eAppmonitor.name()+":"+"invalid";
	}

	@Override
	public final String getTarget() {
		return null;
	}

	@Override
	public final JSONArray appendRecordJson(JSONArray records) {
		return null;
	}

	@Override
	public final JSONArray getResultJson() {
		return null;
	}

}
