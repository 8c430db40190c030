package com.zenvilix.jobs;

import com.zenvilix.Task.AbsTask;
import com.zenvilix.Task.common.TaskState;

/**
 * 作业线程：依次运行每个任务（消息 3 报告单个任务结束），上传结果，最后以消息 4 报告作业完成。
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
