/*
 * Downloads one segment on its own thread over a private FTP connection. It connects and logs in
 * with up to five tries each, then downloads the remote file from its offset into its own local
 * file, reporting progress to its FtpTransferListener.
 */
package com.zenvilix.Task.ftp;

import com.zenvilix.Task.common.TaskUtil;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.File;

final class FtpSegmentWorker implements Runnable {
	private long offset;
	public FTPClient client;
	private FtpTransferListener listener;
	private String localURL;
	private String url;
	private FtpDownloader downloader;

	public FtpSegmentWorker(FtpDownloader d, String url, String outUrl, long offset, FtpTransferListener listener)
	{
		this.downloader = d;
		this.url = url;
		this.localURL = outUrl;
		this.offset = offset;
		this.listener = listener;
	}

	@Override
	public final void run() 
	{
		this.client = new FTPClient();
		try 
		{
			FTPClient client = this.client;
			for (int i = 0; i < 5 && !client.isConnected();) 
			{ 
				try 
				{
					downloader.report(String.format("开始连接%1s", downloader.config.serverAddress));
					client.connect(downloader.config.serverAddress, downloader.config.port);
				} 
				catch (Exception e) 
				{
					TaskUtil.sleep(1000);
				}
				i++;
			}
			
			if (!client.isConnected()) 
			{
				// One worker that cannot connect or log in calls fail, which sets done and ends
				// the wait for the whole run.
				this.downloader.fail(client);
				return;
			}
 
			for (int i = 0; i < 5 && !client.isAuthenticated();) 
			{ 
				try 
				{
					downloader.report(String.format("开始登陆%1s", downloader.config.userName));
					client.login(downloader.config.userName, downloader.config.password);
				} 
				catch (Exception e) 
				{ 
					TaskUtil.sleep(1000);
				}
				i++;
			}
			
			if (!client.isAuthenticated()) 
			{
				this.downloader.fail(client);
			}

			if (client.isAuthenticated()) 
			{ 
				client.download(url, new File(localURL), offset, this.listener);
			}
		} 
		catch (Exception e) 
		{
			// Errors here are only printed, and the run then ends through the timeout or the wait
			// limit.
			e.printStackTrace();
		}
	}
}
