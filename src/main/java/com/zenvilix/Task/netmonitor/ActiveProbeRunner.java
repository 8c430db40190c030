package com.zenvilix.Task.netmonitor;

import com.zenvilix.Task.common.TaskUtil;

/**
 * 主动探测期间约每秒把当前小区读数交给 onNetworkInfo 判断掉网、弱信号、切换与回落。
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
