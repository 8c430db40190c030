/*
 * Timer task that, on each tick while the uploader is not done, turns the growth in total bytes
 * since the previous tick into a bytes-per-second sample, adds it to the uploader's stats and logs
 * it. The previous byte count and sample time live on the uploader, so they carry over from tick
 * to tick.
 */
package com.zenvilix.Task.http;

import com.zenvilix.Task.common.TaskUtil;

import java.util.TimerTask;

final class SpeedSampler extends TimerTask {

	private HttpUploader owner;
	private long bytesNow, bytesDelta;
	private long sampleTime;

	SpeedSampler(HttpUploader httpUploader) {
		owner = httpUploader;
	}

	@Override
	public final void run() {
		double speed;
		if (!owner.done) {
			sampleTime = System.currentTimeMillis();
			bytesNow = TaskUtil.getTotalBytes(owner.context);
			bytesDelta = bytesNow - owner.lastBytes;
			owner.lastBytes = bytesNow;
			// the first tick only records the start time
			if (owner.lastSampleTime > 0) {
				// Scales bytes per elapsed millisecond to bytes per second; for example, 500000
				// bytes over 2000 ms gives 250000.0.
				speed = bytesDelta * 1000.0
						/ (sampleTime - owner.lastSampleTime);
				owner.stats.addSample(speed);
				owner.log(String.format("当前速率：%2s", TaskUtil.formatBytes(speed)));
			}
			owner.lastSampleTime = sampleTime;
		}
	}

}
