package com.zenvilix.Task.http;

import android.content.Context;

import com.zenvilix.Task.AbsTask;
import com.zenvilix.Task.common.TaskState;
import com.zenvilix.Task.common.TaskUtil;
import com.zenvilix.Task.Direction;
import com.zenvilix.Task.HttpUploadTask;
import com.zenvilix.Task.NetSpeedReport;
import com.zenvilix.Task.ResultType;
import com.zenvilix.Task.TaskInfo2;
import com.zenvilix.Task.TaskType;
import com.zenvilix.Task.ftp.DownloadListener2;

import org.json.JSONArray;

/**
 * Runs params.testCount uploads and merges each run's stats into one report.
 */
public final class HttpUploadTestTask extends AbsTask implements DownloadListener2 {

	private HttpUploader uploader;
	private HttpUploadTask params;
	private HttpStats monitor;

	public HttpUploadTestTask(Context context, HttpUploadTask testParam,
			boolean headless, TaskInfo2 info, boolean autoMode,
			boolean silentMode) {
		super(TaskType.HTTP_U, context, headless, info, autoMode, silentMode);
		taskConfig = params = testParam;
		uploader = new HttpUploader(context, testParam, this);
		monitor = new HttpStats(Direction.eUp, testParam);
	}

	@Override
	public final JSONArray appendRecordJson(JSONArray records) {
		return null;
	}

	@Override
	protected final void runTest() {
		// Clear earlier runs so a repeated runTest does not add to old totals.
		monitor.reset();
		// Stops early as soon as state leaves eTesting.
		for (int j = 0; j < params.testCount && state == TaskState.eTesting; j++) {
			log(String.format("\t\t\t测速: HTTP上传 第%1s次测试开始...", j + 1));
			log("----------");
			HttpStats result = uploader.runTest();
			monitor.merge(result);
			log("----------");
			log(String.format("第%1s次HTTP上传测试完成，结果：%2s\n用时：%3s毫秒\n平均速率：%4s\n峰值速率: %5s\n流量：%6s\n", j + 1,
					result.hasSuccess ? "成功" : "失败", result.lastDelay,
					TaskUtil.formatBytes(result.getAverage()),
					TaskUtil.formatBytes(result.getMax()),
					TaskUtil.formatBytes(result.getBytes())));
			// pause between consecutive runs
			if (j < params.testCount - 1) {
				// No pause after the last run.
				TaskUtil.sleep(2000);
			}
		}
	}

	@Override
	public final JSONArray getResultJson() {
		return monitor.toJson(resultTag);
	}

	@Override
	public final void log(String str) {
		writeLog(str);
	}

	@Override
	public final double getAverageSpeed() {
		return monitor.getAverage();
	}

	@Override
	public final double getAverageDelay() {
		return 0.0;
	}

	@Override
	public final double getSuccessRate() {
		return monitor.getSuccessPercent();
	}

	/**
	 * Key is "eNetspeed:" followed by the server address's host.
	 */
	@Override
	public final String getGroupKey() {
		return ResultType.eNetspeed.name() + ":" + params.getServerHost();
	}

	@Override
	public final NetSpeedReport getReport() {
		return monitor;
	}

	@Override
	public final String getTarget() {
		return params.getServerHost();
	}

}
