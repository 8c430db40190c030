/*
 * Timer task that samples an HttpDownloader's byte count and logs the speed since the previous
 * tick, in bytes per second.
 */
package com.zenvilix.Task.http;

import com.zenvilix.Task.common.TaskUtil;

import java.util.TimerTask;

final class DownloadSpeedTask extends TimerTask
{
	private HttpDownloader dnloader;
	private long currentSample;
	private long bytes;
	private long delta;

	DownloadSpeedTask(HttpDownloader d)
	{
		this.dnloader = d;
	}

	@Override
	public void run()
	{
		if(dnloader.done)
		{
			return;
		}

		currentSample = System.currentTimeMillis();
		bytes = dnloader.stats.getBytes();

		delta = bytes - dnloader.lastBytes;
		dnloader.lastBytes = bytes;

		// The first tick only records a baseline. After that, 100,000 bytes over 500 ms give 1000
		// * 100000 / 500 = 200,000 bytes per second.
		if(dnloader.lastSampleTime > 0)
		{
			double speed = (1000d * delta) / (currentSample - dnloader.lastSampleTime);

			dnloader.stats.addSample(speed);

			dnloader.log( String.format( "当前速率：%2s", TaskUtil.formatSpeed( speed ) ) );
		}

		dnloader.lastSampleTime = currentSample;
	}

}
