/*
 * On each timer tick, passes the current network status for the task's context to the task's
 * report listener.
 */
package com.zenvilix.Task;

import com.zenvilix.util.AppUtil;

import java.util.TimerTask;

/**
 * 定期报告生成器。
 */
final class PeriodicReportTask extends TimerTask {
    private AbsTask task;
    
    PeriodicReportTask(AbsTask task)
    {
        this.task = task;
    }
    
	@Override
	public final void run() {
        task.reportListener.onPeriodicReport(AppUtil.getNetworkStatus(task.context));
	}
    
}
