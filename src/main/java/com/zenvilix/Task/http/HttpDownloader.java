/*
 * Performs one multi-threaded HTTP download measurement per runTest call. runTest starts a Timer
 * for the speed and timeout tasks. download then asks the server for the file length, splits it
 * into one Range block per DownloadThread and polls every 100 ms until all workers finish. The
 * workers, the timer tasks and this class share stats, done, lastBytes and lastSampleTime.
 */
package com.zenvilix.Task.http;

import android.content.Context;

import com.zenvilix.Task.Direction;
import com.zenvilix.Task.HttpDownloadTask;
import com.zenvilix.Task.common.TaskUtil;
import com.zenvilix.Task.ftp.DownloadListener2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class HttpDownloader
{
	URL url = null;
	HttpStats stats;
	int blockSize;
	/**
	 * Volatile because the workers and timer tasks read it from other threads; once it is true,
	 * the workers stop reading.
	 */
	volatile boolean done = false;
	private DownloadListener2 logger = null;
	private long startTime, endTime;
	long lastBytes = 0;
	long lastSampleTime = 0;
	private int sampleInterval = 500;
	HttpDownloadTask config;
	private List threads = new ArrayList();
	private TimerTask speedTask = new DownloadSpeedTask(this);
	Timer timer;


    public HttpDownloader(Context context, HttpDownloadTask task, DownloadListener2 l)
	{
		this.config = task;
		this.logger = l;
		this.stats = new HttpStats(Direction.eDown, task);
	}

    final void log(String msg)
    {
        if(this.logger != null)
        {
            this.logger.log(msg);
        }
    }

	private boolean download(String downloadUrl, int threadNum)
	{
		boolean flag = false;

		try
		{
			log("开始连接服务器...");
			
			url = new URL(downloadUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			connection.setRequestMethod( "GET" );
			connection.setConnectTimeout( 5 * 1000 );

			int responseCode = connection.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_OK)
			{

				// 文件大小
				int fileSize = connection.getContentLength();
				connection.disconnect();
				// A content length of -1 means the server sent none, so the blocks cannot be
				// computed and the run fails.
				if(fileSize < 0)
				{
					done = true;
					return false;
				}

				log("连接成功, 下载文件大小: " + TaskUtil.formatSize(fileSize));

				// 计算每条线程下载的数据长度
				blockSize = fileSize % threadNum == 0 ? fileSize / threadNum : fileSize / threadNum + 1;
				log("开始下载,下载线程数为: " + threadNum);
				// The timed span starts only after the length probe, so lastDelay leaves that
				// request out.
				startTime = System.currentTimeMillis();

				for(int threadId = 0; threadId < threadNum; threadId++)
				{
					DownloadThread thread = new DownloadThread(this, threadId );
					threads.add(thread);
					thread.start();
				}

				// 循环判断所有线程是否完成下载
				while(! isAllFinished())
				{
					TaskUtil.sleep(100);
				}

				flag = true;

			}
			else
			{
				log("连接服务器失败!");
				connection.disconnect();
				done = true;
				return false;
			}
		}
		catch(MalformedURLException e)
		{
			e.printStackTrace();
			log("连接服务器失败!");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			log("连接服务器失败!");
		}

		// Reached after success or after a caught exception. The early returns above set done but
		// leave endTime at 0, so runTest does not write lastDelay for them.
		done = true;
		endTime = System.currentTimeMillis();
		return flag;
	}

	/* 判断所有线程是否完成下载 */
	private boolean isAllFinished()
	{
		// Returns false at the first unfinished worker; an empty list counts as finished.
		for(int i = 0; i < threads.size(); i++)
		{
			DownloadThread thread = (DownloadThread) threads.get(i);
			if(! thread.isFinished())
			{
				return false;
			}
		}

		return true;
	}

	public final HttpStats runTest()
	{
	    stats.reset();
		lastBytes = 0;
		lastSampleTime = 0;
		this.done = false;
		startTime = 0L;
		endTime = 0L;
		try
		{
			timer = new Timer();
			speedTask = new DownloadSpeedTask(this);
			threads.clear();
			// Sampling starts after 100 ms and then repeats every 500 ms.
			timer.schedule( speedTask, 100L, sampleInterval );
			// After the configured timeout the threads stop reading and the test ends.
			if ( config.timeoutMs > 0 )
				timer.schedule( new HttpTimeoutTask(this), config.timeoutMs );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		// Set to true first so that any DownloadThread failure can clear it. Because download runs
		// before the flag is read, the result needs both a successful download and no failed
		// worker.
		stats.hasSuccess = true;
		stats.hasSuccess = download(config.url, config.threadCount ) && stats.hasSuccess;
		
		this.timer.cancel();
		this.timer.purge();
		if ( endTime > startTime )
		{
		    stats.lastDelay = endTime - startTime;		    
		}
		
		return stats;
	}
}
