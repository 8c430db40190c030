/*
 * Performs one FTP upload measurement per runTest call with the ftp4j client. It connects and logs
 * in, makes sure a local file of the configured size exists, uploads that file and returns the
 * measured FtpResult. UploadListener's transfer callbacks write startTime, endTime, done and the
 * result flags, while UploadSpeedTask samples the byte count on the Timer. All three share these
 * package-visible fields. runTest must create the Timer and tasks before calling upload, because
 * the listener schedules them when the transfer starts.
 */
package com.zenvilix.Task.ftp;

import android.os.Environment;

import com.zenvilix.Task.Direction;
import com.zenvilix.Task.FtpUploadTask;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

public final class FtpUploader
{
	/**
	 * A fresh client is made in each upload. It is set to null after a clean disconnect so the
	 * finally block skips it.
	 */
	FTPClient client;
	/**
	 * Set by the listener when the transfer ends, and by the speed task once the byte count
	 * reaches the file size. After that the speed task stops sampling.
	 */
	boolean done = false;
	FtpUploadTask config;
	FtpResult stats;
	long startTime, endTime;
	private DownloadListener2 logger = null;
	long lastBytes = 0;
	long lastSampleTime = 0;
	int sampleInterval = 1000;
	Timer timer;

	/**
	 * Replaced in every runTest, because java.util.Timer refuses a TimerTask that has already been
	 * scheduled.
	 */
	TimerTask timeoutTask = new UploadTimeoutTask( this );
	TimerTask speedTask = new UploadSpeedTask( this );

	private FTPDataTransferListener transferListener = new UploadListener( this );

	public FtpUploader( android.content.Context context, FtpUploadTask task, DownloadListener2 l )
	{
		this.config = task;
		logger = l;
		this.stats = new FtpResult( Direction.eUp, task );
	}

    void log(String msg)
    {
        if(logger != null)
        {
            logger.log(msg);
        }
    }

    private boolean connectAndLogin(FTPClient client)
	{
		try
		{
			String msgStr = "开始连接服务器：" + config.serverAddress + ":" + config.port;
			log( msgStr );
			// A connection left open by an earlier failed login is reused instead of connecting
			// again.
			if ( !client.isConnected() )
				client.connect(config.serverAddress, config.port );

			msgStr = "连接成功，开始登录：" + config.userName;
			log( msgStr );
			client.login(config.userName, config.password);
			client.setCharset("utf8");

			msgStr = "登录成功，开始上传...";
			log( msgStr );
			
			return true;
		}
		catch ( IllegalStateException e )
		{
			e.printStackTrace();
		}
		catch ( IOException e )
		{
			log( "连接失败！" );
			e.printStackTrace();
		}
		catch ( FTPIllegalReplyException e )
		{
			e.printStackTrace();
		}
		catch ( FTPException e )
		{
			e.printStackTrace();
		}
		return false;
	}

	void finish()
	{
	    if ( endTime > startTime )
	    {
	        stats.lastDelay = endTime - startTime;	        
	    }
	    try
	    {
	        timer.purge();
	        timer.cancel();	        
	    }
	    catch ( Exception e )
	    {
	        e.printStackTrace();
	    }	    
	}
	
	private void upload()
	{
		stats.status = 1;		
		try
		{
			client = new FTPClient();
			boolean isConnected = false;
			int tryCount = 3;
			// Makes at most three attempts: tryCount goes from 3 to 2 to 1, and a third failure
			// ends the loop at 0.
			do
			{
				isConnected = connectAndLogin( client );
			}while ( !isConnected && --tryCount > 0 );
			
			if ( !isConnected )
				return;
			
			File localFile = prepareFile();

			// Blocks until the transfer ends, while the listener callbacks record timing and
			// outcome.
			client.upload( localFile, transferListener );
			
			client.disconnect( true );
			client = null;
		}
		catch ( IllegalStateException e )
		{
		    stats.status = 0;
			e.printStackTrace();
		}
		catch ( IOException e )
		{
		    stats.status = 0;
			e.printStackTrace();
		}
		catch ( FTPIllegalReplyException e )
		{
            stats.status = 0;
			e.printStackTrace();
		}
		catch ( FTPException e )
		{
		    stats.status = 0;
			e.printStackTrace();
		}
		catch ( FTPDataTransferException e )
		{            
            stats.status = 0;
		    e.printStackTrace();
		}
		catch ( FTPAbortedException e )
		{
            stats.status = 0;
		    e.printStackTrace();
		}
		finally
		{
			// Reached only if an exception left the client connected; it then disconnects without
			// sending QUIT.
			if ( client != null && client.isConnected() )
			{
				try
				{
					client.disconnect( false );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		}
	}

	private File prepareFile()
	{
		File file = null;
		try
		{
			// Converts the configured size in MiB to bytes; 5 gives 5 * 1024 * 1024 = 5,242,880.
			long fileSize = config.fileSize <<10 <<10;

			String path = Environment.getExternalStorageDirectory() + "/FtpUpLoadfile";

			file = new File( path );
			// An existing file of the right length is reused. Otherwise setLength grows or
			// truncates it to exactly fileSize bytes without writing any data.
			if ( file.exists() && file.length() == fileSize )
			{
				//no need to create;
			}
			else
			{
				file.createNewFile();
				
				//use random access file to create a big file firstly
				RandomAccessFile rf = new RandomAccessFile( path, "rw" );
				try
				{
					rf.setLength( fileSize );
				}
				finally
				{
					rf.close();
				}
			}
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		return file;
	}

	public final FtpResult runTest()
	{
	    stats.reset();	    
		done = false;
		lastSampleTime = 0;
		// A cancelled Timer cannot schedule again, so each run needs a new Timer and new tasks.
		timer = new Timer();
		timeoutTask = new UploadTimeoutTask( this );
		speedTask = new UploadSpeedTask( this );
		
		// A zero startTime lets UploadListener.started schedule the timers once per run.
		startTime = 0;
		endTime = 0;
		upload();
		
		finish();
		
		return stats;
	}

}
