package com.zenvilix.Task.web;

import com.zenvilix.Task.NetSpeedReport;
import com.zenvilix.Task.WebsiteTask;
import com.zenvilix.Task.common.TaskUtil;

import org.json.JSONArray;

/**
 * 一次网页测试的结果：socket 取页各阶段的时刻与耗时（毫秒）、浏览器加载时间、收到的字节数。
 */
public final class TestResult extends NetSpeedReport {
	private WebsiteTask config;
	public boolean success;
	public int pageLoadTime;
	public int networkType;
	public String serverIp = "";
	public long connectStart, connectEnd, headReceived, downloadEnd;
	public long bytesReceived;
	public int httpCode;
	public int prepareTime, connectTime, waitTime, responseDelay, downloadTime, totalTime;
	/** 整个测试的耗时 */
	public long elapsed;

	public TestResult(WebsiteTask config) {
		this.config = config;
		reset();
	}

	public final void setElapsed(long elapsed) {
		this.elapsed = elapsed;
		this.lastDelay = elapsed;
	}

	/** 连接时延：建立 TCP 连接的耗时 */
	public final double getLinkDelay() {
		return connectTime;
	}

	/** 打开时延：取页并加载完成的总耗时 */
	public final double getOpenDelay() {
		return elapsed;
	}

	/** 网页下载速率（字节/秒） */
	public final double getWebSpeed() {
		return downloadTime > 0 ? bytesReceived * 1000.0 / downloadTime : 0;
	}

	public final JSONArray toJson(String tag) {
		JSONArray array = new JSONArray();
		array.put(tag);
		array.put(config.url);
		array.put(config.webName);
		array.put(config.browserType == null ? "" : config.browserType.name());
		array.put(success ? "1" : "0");
		array.put(status + "");
		array.put(httpCode + "");
		array.put(serverIp);
		array.put(TaskUtil.formatTime(startTime));
		array.put(prepareTime + "");
		array.put(connectTime + "");
		array.put(waitTime + "");
		array.put(responseDelay + "");
		array.put(downloadTime + "");
		array.put(totalTime + "");
		array.put(pageLoadTime + "");
		array.put(elapsed + "");
		array.put(bytesReceived + "");
		array.put(TaskUtil.format(getWebSpeed(), 2));
		array.put(networkType + "");
		array.put(successCount + "");
		array.put(totalCount + "");
		return array;
	}
}
