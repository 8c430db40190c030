package com.zenvilix.jobs;

import com.zenvilix.Task.AbsTask;
import com.zenvilix.Task.common.TaskState;

/**
 * Job thread: runs each task in turn (message 3 reports one task ended), uploads the results, and finally
 * reports the job done with message 4.
 */
final class JobRunner implements Runnable {
	private JobManager owner;

	JobRunner(JobManager owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.running = true;
		try {
			owner.propagateNetwork();
			for (int i = 0; i < owner.getTaskCount(); i++) {
				AbsTask task = owner.startTask(i);
				owner.sendHandlerMessage(3, task);
			}
			owner.upload();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			owner.running = false;
			owner.sendHandlerMessage(4, TaskState.eComplete);
		}
	}
}
