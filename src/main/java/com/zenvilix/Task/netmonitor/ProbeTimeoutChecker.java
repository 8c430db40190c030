/*
 * One second after an event in Active mode, sends the probe listener message 11 with a two-second
 * window centred on the current time. If more than netSwitchDur minutes have passed since probe()
 * started, it also sets the shared finished flag and wakes probe().
 */
package com.zenvilix.Task.netmonitor;

final class ProbeTimeoutChecker implements Runnable {

	private ActiveProbeTask owner;

	ProbeTimeoutChecker(ActiveProbeTask activeProbeTask) {
		owner = activeProbeTask;
	}

	@Override
	public final void run() {
		long end;
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		end = System.currentTimeMillis();
		ActiveProbeTask.probeListener
				.onMessage(11, new long[] { end - 1000, end + 1000 });
		if (end - ActiveProbeTask.lastStartTime > owner.config.netSwitchDur * 60 * 1000) {
			synchronized (ActiveProbeTask.lock) {
				ActiveProbeTask.finished = true;
				ActiveProbeTask.lock.notifyAll();
			}
		}
	}

}
