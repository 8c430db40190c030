/*
 * On each timer tick, records the signal strength and computes receive and transmit rates in bytes
 * per second. The rates come from the change in the byte counters since the previous tick. They
 * are passed to the traffic listener only while the task is testing.
 */
package com.zenvilix.Task;

import com.zenvilix.Task.common.TaskState;
import com.zenvilix.Task.common.TaskUtil;

import java.util.TimerTask;

final class TrafficSampler extends TimerTask {
    private AbsTask task;
    
    /** Traffic information. */
    private long lastRxBytes = 0, currentRxBytes = 0;
    private long lastTxBytes = 0, currentTxBytes = 0;
    private long lastTime = 0, currentTime = 0;
    
    TrafficSampler(AbsTask task)
    {
        this.task = task;
    }

    @Override
    public final void run() {
        double rxRate = 0, txRate = 0;
        long pollRate = 0;
        if (task.taskType == TaskType.Passive)	// 上网任务为被动上网时：轮询时间为5分钟；否则为0
            pollRate = 5 * 60 * 1000;
        task.signalRecord.addSample(task.signalStrength, pollRate);

        this.currentRxBytes = TaskUtil.getRxBytes(task.context.getApplicationContext());
        this.currentTxBytes = TaskUtil.getTxBytes(task.context.getApplicationContext());
        this.currentTime = System.currentTimeMillis();

        // The first tick, or any tick where a stored counter is zero, only sets the baseline and
        // reports rates of 0.
        if (0 == lastRxBytes || 0 == lastTxBytes) {
            lastRxBytes = currentRxBytes;
            lastTxBytes = currentTxBytes;
            lastTime = currentTime;
        } else if (currentTime > lastTime) {
            long deltaRxBytes = currentRxBytes - lastRxBytes;
            if (deltaRxBytes > 0)
                rxRate = deltaRxBytes * 1000.0 / (currentTime - lastTime);

            long deltaTxBytes = currentTxBytes - lastTxBytes;
            if (deltaTxBytes > 0)
                txRate = deltaTxBytes * 1000.0 / (currentTime - lastTime);

            lastRxBytes = currentRxBytes;
            lastTxBytes = currentTxBytes;
            lastTime = currentTime;
        }

        // Sampling and baseline updates happen in every state, but the listener is called only
        // during eTesting.
        if (task.state == TaskState.eTesting)
            task.trafficListener.onTrafficSample(task.context, task.config, task.getProgress(), rxRate, txRate, pollRate);
    }

}
