package com.zenvilix.Task.netmonitor;

import com.zenvilix.Task.common.TaskUtil;

/**
 * During active probing, hands the current cell readings to onNetworkInfo about once a second to detect
 * dropped network, weak signal, handover and fallback.
 */
final class ActiveProbeRunner implements Runnable {
	private ActiveProbeTask owner;

	ActiveProbeRunner(ActiveProbeTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		while (!ActiveProbeTask.finished) {
			if (owner.netInfo != null) {
				owner.onNetworkInfo(owner.netInfo);
			}
			TaskUtil.sleep(1000);
		}
	}
}
