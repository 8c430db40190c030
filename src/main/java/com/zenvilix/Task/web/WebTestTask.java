package com.zenvilix.Task.web;

import android.content.Context;

import com.zenvilix.Task.AbsTask;
import com.zenvilix.Task.NetSpeedReport;
import com.zenvilix.Task.ResultType;
import com.zenvilix.Task.TaskInfo2;
import com.zenvilix.Task.TaskType;
import com.zenvilix.Task.WebsiteTask;
import com.zenvilix.Task.common.TaskState;
import com.zenvilix.Task.common.TaskUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 网页测试：每次用 socket 取页计时（准备、连接、等待、下载），桌面浏览器类型再用 WebView 加载计时。
 * 各次结果汇总到 report：成功次数、字节数，成功各次的平均连接时延与打开时延、总下载速率。
 */
public final class WebTestTask extends AbsTask {
	private WebsiteTask config;
	private WebTester tester;
	private TestResult report;
	private List<TestResult> runs = new ArrayList<TestResult>();

	public WebTestTask(Context context, WebsiteTask config, boolean headless, TaskInfo2 info, boolean autoMode, boolean silentMode) {
		super(TaskType.WEBSITE, context, headless, info, autoMode, silentMode);
		this.taskConfig = this.config = config;
		this.tester = new WebTester(context, config);
		this.report = new TestResult(config);
	}

	@Override
	protected final void runTest() {
		report = new TestResult(config);
		runs.clear();
		for (int i = 0; i < config.testCount && state == TaskState.eTesting; i++) {
			log(String.format("\t\t\t网页测试：%1s 第%2s次测试开始...", config.url, i + 1));
			TestResult result = tester.runTest();
			result.hasSuccess = result.success;
			result.addBytes(result.bytesReceived);
			report.merge(result);
			runs.add(result);
			log(String.format("第%1s次网页测试完成，结果：%2s\n响应码：%3s\n连接时延：%4s毫秒\n打开时延：%5s毫秒\n下载速率：%6s\n",
					i + 1, result.success ? "成功" : "失败", result.httpCode, result.connectTime, result.elapsed,
					TaskUtil.formatSpeed(result.getWebSpeed())));
			if (i < config.testCount - 1) {
				TaskUtil.sleep(2000);
			}
		}
		long link = 0, open = 0, download = 0, bytes = 0;
		for (TestResult result : runs) {
			if (result.success) {
				link += result.connectTime;
				open += result.elapsed;
				download += result.downloadTime;
				bytes += result.bytesReceived;
				report.httpCode = result.httpCode;
				report.serverIp = result.serverIp;
				report.networkType = result.networkType;
			}
		}
		if (report.successCount > 0) {
			report.success = true;
			report.connectTime = (int) (link / report.successCount);
			report.setElapsed(open / report.successCount);
			report.downloadTime = (int) download;
			report.bytesReceived = bytes;
		}
	}

	/** 每次测试的记录行 */
	@Override
	public final JSONArray appendRecordJson(JSONArray records) {
		if (records == null) {
			records = new JSONArray();
		}
		for (TestResult result : runs) {
			records.put(result.toJson(resultTag));
		}
		return records;
	}

	@Override
	public final JSONArray getResultJson() {
		return report.toJson(resultTag);
	}

	@Override
	public final NetSpeedReport getReport() {
		return report;
	}

	@Override
	public final String getGroupKey() {
		return ResultType.eWeb.name() + ":" + config.url.replaceFirst("^[^:/]+://", "").split("/")[0];
	}

	@Override
	public final String getTarget() {
		return config.url;
	}

	@Override
	public final double getAverageSpeed() {
		return report.getWebSpeed();
	}

	@Override
	public final double getAverageDelay() {
		return report.getOpenDelay();
	}

	@Override
	public final double getSuccessRate() {
		return report.getSuccessPercent();
	}
}
