/*
 * Waits out the probe duration of netSwitchDur minutes in one-second steps, sending message 11
 * with each step's start and end times. It then marks the probe finished under the shared lock and
 * wakes probe().
 */
package com.zenvilix.Task.netmonitor;

final class ProbeWaiter implements Runnable {

	private ActiveProbeTask owner;

	ProbeWaiter(ActiveProbeTask activeProbeTask) {
		owner = activeProbeTask;
	}

	@Override
	public final void run() {
		long start, passed, end;
		passed = 0;
		long duration = owner.config.netSwitchDur * 60 * 1000;
		while (passed < duration) {
			try {
				start = System.currentTimeMillis();
				Thread.sleep(1000);
				// passed counts nominal sleeps, not wall time, so netSwitchDur 2 gives 120 steps
				// however long each sleep really takes.
				passed += 1000;
				end = System.currentTimeMillis();
				ActiveProbeTask.probeListener.onMessage(11, new long[] { start, end });
			} catch (InterruptedException e) {
				e.printStackTrace();
				// An interrupt ends the wait early but still reaches the finish signal below.
				break;
			}
		}
		synchronized (ActiveProbeTask.lock) {
			owner.probing = false;
			ActiveProbeTask.finished = true;
			ActiveProbeTask.lock.notifyAll();
		}
	}

}
