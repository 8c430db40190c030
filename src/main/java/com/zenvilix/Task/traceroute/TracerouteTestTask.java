package com.zenvilix.Task.traceroute;

import android.content.Context;

import com.zenvilix.Task.AbsTask;
import com.zenvilix.Task.NetSpeedReport;
import com.zenvilix.Task.ResultType;
import com.zenvilix.Task.TaskInfo2;
import com.zenvilix.Task.TaskType;
import com.zenvilix.Task.TracerouteTask;
import com.zenvilix.Task.common.TaskState;
import com.zenvilix.Task.common.TaskUtil;

import java.net.InetAddress;

import org.json.JSONArray;

/**
 * Traceroute: probes the target by calling InetAddress.isReachable(null, ttl, timeout) with TTL 1, 2, 3...
 * (up to hops); the TTL of the first arrival is the hop count to the target. Java receives no time-exceeded
 * messages from the routers in between, so the hops in between are recorded as "*".
 */
public final class TracerouteTestTask extends AbsTask {
	private TracerouteTask config;
	private NetSpeedReport result = new NetSpeedReport() {
	};
	private String address = "";
	private int hopCount;
	private JSONArray hopRows = new JSONArray();

	public TracerouteTestTask(Context context, TracerouteTask config, boolean headless, TaskInfo2 info, boolean autoMode, boolean silentMode) {
		super(TaskType.Traceroute, context, headless, info, autoMode, silentMode);
		this.taskConfig = this.config = config;
	}

	@Override
	protected final void runTest() {
		result.reset();
		hopRows = new JSONArray();
		hopCount = 0;
		address = config.resolveAddress();
		InetAddress target = null;
		try {
			target = address == null ? null : InetAddress.getByName(address);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (target == null) {
			result.status = -1;
			log("路由跟踪：无法解析地址 " + config.dstAddr);
			return;
		}
		int timeout = Math.max(500, config.timeoutMs / Math.max(1, config.hops));
		for (int i = 0; i < config.testCount && state == TaskState.eTesting; i++) {
			NetSpeedReport probe = new NetSpeedReport() {
			};
			probe.reset();
			for (int ttl = 1; ttl <= config.hops && state == TaskState.eTesting; ttl++) {
				long begin = System.nanoTime();
				boolean reached = false;
				try {
					reached = target.isReachable(null, ttl, timeout);
				} catch (Exception e) {
					e.printStackTrace();
				}
				long delay = (System.nanoTime() - begin) / 1000000;
				JSONArray row = new JSONArray();
				row.put((i + 1) + "");
				row.put(ttl + "");
				row.put(reached ? address : "*");
				row.put(reached ? delay + "" : "");
				hopRows.put(row);
				log(String.format("%1s\t%2s\t%3s", ttl, reached ? address : "*", reached ? delay + "毫秒" : ""));
				if (reached) {
					probe.hasSuccess = true;
					probe.lastDelay = delay;
					hopCount = ttl;
					break;
				}
			}
			result.merge(probe);
			log(String.format("路由跟踪 %1s 第%2s次：%3s", config.dstAddr, i + 1, probe.hasSuccess ? hopCount + "跳" : "未到达"));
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
		array.put(config.dstAddr);
		array.put(address == null ? "" : address);
		array.put(config.hops + "");
		array.put(hopCount + "");
		array.put(result.successCount + "");
		array.put(result.totalCount + "");
		array.put(TaskUtil.format(result.getAverageDelay(), 2));
		array.put(hopRows);
		return array;
	}

	@Override
	public final NetSpeedReport getReport() {
		return result;
	}

	@Override
	public final String getGroupKey() {
		return ResultType.eTraceroute.name() + ":" + config.dstAddr;
	}

	@Override
	public final String getTarget() {
		return config.dstAddr;
	}

	/** Traceroute measures no rate */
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
