/*
 * Timer task that turns the growth of an FtpUploader's byte count between ticks into a speed
 * sample in bytes per second.
 */
package com.zenvilix.Task.ftp;

import com.zenvilix.Task.common.TaskUtil;

import java.util.TimerTask;

final class UploadSpeedTask extends TimerTask
{
	private FtpUploader uploader;
	private long currentSample, bytes, delta;

	UploadSpeedTask( FtpUploader uploader )
	{
		this.uploader = uploader;
	}

	@Override
	public void run()
	{
		if ( uploader.done )
		{
			return;
		}
		currentSample = System.currentTimeMillis();
		bytes = uploader.stats.getBytes();
		// Reaching the file size marks the run done, but this tick still records its sample.
		if ( bytes >= (uploader.config.fileSize <<10 <<10 ))
		{
			uploader.done = true;
		}

		delta = bytes - uploader.lastBytes;
		uploader.lastBytes = bytes;

		// The first tick only sets the baseline. After that, 250,000 new bytes over 1,000 ms give
		// 250,000 bytes per second.
		if ( uploader.lastSampleTime > 0 )
		{
			double speed = 1000d * delta / ( currentSample - uploader.lastSampleTime );
			uploader.stats.addSample( speed );
			uploader.log( String.format( "当前速率：%2s", TaskUtil.formatSpeed( speed ) ) );
		}

		uploader.lastSampleTime = currentSample;
	}

}
