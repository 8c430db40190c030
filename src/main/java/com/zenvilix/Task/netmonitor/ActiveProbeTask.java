/*
 * Runs an active probe. probe() clears the monitor state, starts a waiter thread and a runner
 * thread, then blocks on a shared static lock until a worker sets the static finished flag. Events
 * reported while it waits are logged by the base class. Each event also starts either a delayed
 * error report (Passive mode) or a timeout check (Active mode).
 */
package com.zenvilix.Task.netmonitor;

import android.content.Context;

import com.zenvilix.Task.NetErrTask;
import com.zenvilix.Task.common.LogListener;
import com.zenvilix.Task.common.ProbeMode;
import com.zenvilix.Task.common.TaskUtil;
import com.zenvilix.scan.CellInfoReader;

public final class ActiveProbeTask extends NetworkStateMonitor {

	private static ProbeMode mode;

	public ActiveProbeTask(Context context, NetErrTask config,
			LogListener listener) {
		super(context, config, null, -1);
		finished = false;
		probeListener = listener;
		probing = false;
		netInfo = TaskUtil.cellInfoReader;
	}

	/**
	 * The completion flag and lock are static, so every instance shares them. The wait loop
	 * re-checks the flag, so a spurious wakeup does not end the wait.
	 */
	static boolean finished = false;
	static Object lock = new Object();
	boolean probing;
	private Runnable probeWaiter = new ProbeWaiter(this);
	private Runnable probeRunner = new ActiveProbeRunner(this);
	static LogListener probeListener;
	static long lastStartTime;
	final CellInfoReader netInfo;

	public final NetworkEventLog probe() {
		reset();
		mode = ProbeMode.Active;
		lastStartTime = System.currentTimeMillis();
		// lastStartTime is set before the workers start, so ProbeTimeoutChecker measures elapsed
		// time from this call.
		new Thread(probeWaiter).start();
		new Thread(probeRunner).start();
		// block until one of the worker threads signals completion
		try {
			synchronized (lock) {
				while (!finished) {
					lock.wait();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Cleared after waking so that the next probe() call blocks again instead of returning at
		// once.
		finished = false;
		probing = false;
		return eventLog;
	}

	@Override
	protected final void reportEvent(long start, long time, int netType,
			TriggerReason reason) {
		super.reportEvent(start, time, netType, reason);
		// mode is the static value that probe() sets, so it is shared by all instances.
		switch (mode) {
		case Passive:
			new Thread(new NetErrReporter(this)).start();
			break;
		case Active:
			new Thread(new ProbeTimeoutChecker(this)).start();
			break;
		default:
			break;
		}
	}

}
