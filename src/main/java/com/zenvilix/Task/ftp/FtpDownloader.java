/*
 * Measures one FTP download run. download resets the per-run state, starts an FtpLauncher thread
 * that sizes the file and starts the segment workers, then polls until done is set or twice the
 * timeout has passed. The first transfer to start schedules FtpStartTask, which ends the run at
 * the timeout, and FtpSpeedSampler, which adds speed samples to result. FtpTransferListener
 * callbacks add bytes and set endTime. These fields are shared with those classes without locking,
 * and connection or login failures call fail, which closes a client and sets done.
 */
package com.zenvilix.Task.ftp;

import android.content.Context;
import android.util.Log;

import com.zenvilix.Task.Direction;
import com.zenvilix.Task.FtpDownloadTask;
import com.zenvilix.Task.common.TaskUtil;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPCommunicationListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class FtpDownloader implements FTPCommunicationListener {

	public String localBase ;   
	
	FTPClient client ;
	TimerTask speedTask ;
	Timer timer;
	long lastBytes ;
	long startTime ;
	FtpDownloadTask config;
	
	long endTime;
	TimerTask timeoutTask;
	public FtpResult result;
	private boolean active;
	boolean done;
	private DownloadListener2 listener = null;
	ArrayList<FtpTransferListener> segmentListeners;
	ArrayList<FtpSegmentWorker> workers ;
	long lastSampleTime;
	long marginMs;
	int pollInterval ;
	boolean started ;
	
	public final FtpResult download()
	{
		this.result.reset() ;
		this.lastBytes = 0 ;
		this.lastSampleTime = 0 ; 
		this.startTime = 0;
		this.endTime = 0;
		this.done = false;
		this.started = false;
		this.active = false;
		this.segmentListeners.clear();
		this.workers.clear();
		this.timer = new Timer() ; 
		this.timeoutTask = new FtpStartTask(this) ;
		this.speedTask = new FtpSpeedSampler(this) ; 
		
		Thread th = new Thread(new FtpLauncher(this)) ;
		th.start();
		
		// The bound is (timeoutMs / 500) << 1 half-second waits, which is twice the timeout:
		// timeoutMs 30000 gives 120 waits, or 60 seconds, unless done ends the loop sooner.
		for (int i = 0, max = this.config.timeoutMs / 500 << 1 ; i < max && !this.done; i++)
		{
			TaskUtil.sleep(500);
		}
		this.timer.cancel();
		
		// The run counts as a success when at least one segment listener finished, by completion
		// or by abort.
		this.result.hasSuccess = this.hasCompletedSegment();
		
		if (this.endTime != 0 && this.startTime != 0)
		{
			// marginMs is subtracted twice: start 0, end 20000 and margin 3000 give 14000; a
			// missing start or end time gives -1.
			this.result.lastDelay = (int)(this.endTime - this.startTime - (this.marginMs << 1));
		}
		else
		{
			this.result.lastDelay = -1 ;
		}
		
		return this.result;
	}

	public FtpDownloader(Context ctx, FtpDownloadTask config, String base, DownloadListener2 listener)  
	{
		this.marginMs = 3000 ;
		this.pollInterval = 500 ;
		this.started = false ;
		
		this.segmentListeners = new ArrayList<FtpTransferListener>();
		this.workers = new ArrayList<FtpSegmentWorker>();
		this.localBase = "";
		this.active = false ;
		this.lastSampleTime = 0 ; 
		this.done = false ;
		this.localBase = base ;
		this.config = config ;
		this.listener = listener ;
		this.client = new FTPClient();
		this.result = new FtpResult(Direction.eDown, config) ;
		this.client.addCommunicationListener(this );
	}
	
	@Override
	public void received(String reply) {
		Log.d("", "received:" + reply);
		
		// A 425 reply ends the whole run at once through fail, because done stops the wait loop in
		// download.
		if (reply.contains("425 Can't open data connection."))
		{
			this.fail(this.client);
		}
	}
	
	public void fail(FTPClient client)
	{
		Log.d("", "failed");
		
		this.active = false ;
		this.done = true;
		
		FtpDownloader.closeClient(client);
	}

	void report(String msg) 
	{
		if (this.listener != null)
		{
			this.listener.log(msg);
		}
	}
 

	static void closeClient(FTPClient c)
	{
		try
		{
			Log.d("", "Close");
			if (c.isConnected())
			{
				c.logout();
				c.disconnect(true);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace() ;
		}
	}
	
	@Override
	public void sent(String statement) {
	}

	private boolean hasCompletedSegment() 
	{
		for (int i=0; i < segmentListeners.size(); i++)
		{
			FtpTransferListener tl = segmentListeners.get(i);
			if (tl.finished)
			{
				this.active = true ; 
				break;
			}
		}
		
		return this.active ;
	}

}
