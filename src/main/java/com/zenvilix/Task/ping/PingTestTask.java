package com.zenvilix.Task.ping;

import android.content.Context;

import com.zenvilix.Task.AbsTask;
import com.zenvilix.Task.NetSpeedReport;
import com.zenvilix.Task.PingTask;
import com.zenvilix.Task.ResultType;
import com.zenvilix.Task.TaskInfo2;
import com.zenvilix.Task.TaskType;
import com.zenvilix.Task.common.TaskState;
import com.zenvilix.Task.common.TaskUtil;

import java.net.InetAddress;

import org.json.JSONArray;

/**
 * Ping test: probes the target each time with InetAddress.isReachable (an ICMP echo when permitted, else a
 * TCP connect to the echo port) and records the round-trip delay and success count. The system decides the
 * packet size; the configured PakSize is only reported with the result.
 */
public final class PingTestTask extends AbsTask {
	private PingTask config;
	private ProbeResult result = new ProbeResult();
	private String address = "";

	/** Each probe counts as one attempt; on success lastDelay is the round-trip delay */
	static final class ProbeResult extends NetSpeedReport {
		ProbeResult() {
			reset();
		}
	}

	public PingTestTask(Context context, PingTask config, boolean headless, TaskInfo2 info, boolean autoMode, boolean silentMode) {
		super(TaskType.PING, context, headless, info, autoMode, silentMode);
		this.taskConfig = this.config = config;
	}

	@Override
	protected final void runTest() {
		result.reset();
		int timeout = config.timeoutMs > 0 ? config.timeoutMs : 1000;
		InetAddress target;
		try {
			target = InetAddress.getByName(config.srvAddr);
			address = target.getHostAddress();
		} catch (Exception e) {
			result.status = -1;
			log("Ping：无法解析地址 " + config.srvAddr);
			return;
		}
		for (int i = 0; i < config.testCount && state == TaskState.eTesting; i++) {
			ProbeResult probe = new ProbeResult();
			long begin = System.nanoTime();
			try {
				probe.hasSuccess = target.isReachable(timeout);
			} catch (Exception e) {
				e.printStackTrace();
			}
			probe.lastDelay = (System.nanoTime() - begin) / 1000000;
			result.merge(probe);
			log(String.format("Ping %1s(%2s) 第%3s次：%4s", config.srvAddr, address, i + 1,
					probe.hasSuccess ? "时延" + probe.lastDelay + "毫秒" : "超时"));
			if (i < config.testCount - 1) {
				TaskUtil.sleep(1000);
			}
		}
	}

	@Override
	public final JSONArray appendRecordJson(JSONArray records) {
		return null;
	}

	@Override
	public final JSONArray getResultJson() {
		JSONArray array = new JSONArray();
		array.put(resultTag);
		array.put(config.srvAddr);
		array.put(address);
		array.put(config.pakSize + "");
		array.put(config.testCount + "");
		array.put(config.timeoutMs + "");
		array.put(result.successCount + "");
		array.put(result.totalCount + "");
		array.put(TaskUtil.format(100 - result.getSuccessPercent(), 2));
		array.put(TaskUtil.normalizeLong(result.minDelay) + "");
		array.put(TaskUtil.normalizeLong(result.maxDelay) + "");
		array.put(TaskUtil.format(result.getAverageDelay(), 2));
		array.put(TaskUtil.formatTime(result.testStartTime));
		array.put(TaskUtil.formatTime(result.testEndTime));
		return array;
	}

	@Override
	public final NetSpeedReport getReport() {
		return result;
	}

	@Override
	public final String getGroupKey() {
		return ResultType.ePing.name() + ":" + config.srvAddr;
	}

	@Override
	public final String getTarget() {
		return config.srvAddr;
	}

	/** Ping measures no rate */
	@Override
	public final double getAverageSpeed() {
		return 0;
	}

	@Override
	public final double getAverageDelay() {
		return result.getAverageDelay();
	}

	@Override
	public final double getSuccessRate() {
		return result.getSuccessPercent();
	}
}
