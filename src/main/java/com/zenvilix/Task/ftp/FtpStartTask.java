/*
 * Fires once, timeoutMs after the first transfer starts, to end the run. It starts an
 * FtpSegmentStopper thread for each worker, deletes every segment file, sets done so download
 * stops waiting, and cancels the timer.
 */
package com.zenvilix.Task.ftp;

import java.io.File;
import java.util.TimerTask;

final class FtpStartTask extends TimerTask {
	 
	private FtpDownloader downloader ;
	 
	FtpStartTask(FtpDownloader d)
	{
		this.downloader = d ;
	}
	 
	@Override
	public final void run()
	{
		for (int i = 0; i < this.downloader.workers.size(); i++)
		{
			new Thread(new FtpSegmentStopper(downloader, i)).start();
		}

		for (int i = 0; i < this.downloader.config.threadCount; i++)
		{
			File f = new File(this.downloader.localBase + "_" + i);
			f.delete();
		}
		
		this.downloader.done = true;
		this.downloader.timer.cancel() ;
		this.downloader.timer.purge() ;  
	}
}
