/*
 * Timer task that turns byte growth in the shared result into speed samples, skipping the first
 * and last marginMs of the timeout window.
 */
package com.zenvilix.Task.ftp;

import com.zenvilix.Task.common.TaskUtil;

import java.util.TimerTask;

final class FtpSpeedSampler extends TimerTask {

	private FtpDownloader owner ;
	private long sampleTime;
	private long lastBytes;
	private long deltaBytes;
	
	FtpSpeedSampler(FtpDownloader owner)
	{
		this.owner = owner ;
	}
	
	@Override
	public final void run() 
	{
		long now = System.currentTimeMillis();
		if (owner.startTime + owner.config.timeoutMs - now > owner.marginMs
				&& now - owner.startTime > owner.marginMs)
		{
			sampleTime = System.currentTimeMillis();

			lastBytes = owner.result.getBytes();
			deltaBytes = lastBytes - owner.lastBytes;

			owner.lastBytes = lastBytes;

			if (owner.lastSampleTime > 0)
			{
				// Speed is in bytes per second: 500000 new bytes over 500 ms give 1000000. The
				// first tick inside the window only records a time, so it adds no sample.
				double speed = deltaBytes * 1000.00 / (sampleTime - owner.lastSampleTime);
				owner.result.addSample(speed);

				String strSpeed = TaskUtil.formatValue(speed);
				owner.report(String.format("当前速率：%2s", strSpeed));
			}
			owner.lastSampleTime = sampleTime;
		}
	}

}
