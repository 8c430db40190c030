/*
 * One worker of a multi-threaded HTTP download. It requests its own byte range of the shared URL
 * with a Range header, adds every byte it reads to the shared HttpDownloader stats and throws the
 * data away. HttpDownloader polls isFinished to learn when all workers are done. A worker counts
 * as finished whether it ended normally or with an error.
 */
package com.zenvilix.Task.http;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

final class DownloadThread extends Thread
{
	private int rangeStart;
	private int rangeEnd;
	/**
	 * Volatile because the downloader's polling thread reads it.
	 */
	private volatile boolean finished = false;
	private int index;
	private HttpDownloader downloader;

	public DownloadThread(HttpDownloader downloader, int id)
	{
		this.downloader = downloader;
		this.finished = false;
		this.index = id;

		// 计算分配给这条线程的下载数据总量
		// 如: 文件的大小为1024byte, 4条线程来完成, 则:
		// 下载数据总量block = 1024 % 4 == 0 ? 1024 / 4 : 1024 / 4 + 1 = 256;
		// 这样, 线程0, 从0-255, 线程1, 从256 - 511, 线程2, 从512 - 767, 线程3, 从768 - 1023.

		this.rangeStart = downloader.blockSize * id;
		// The end is inclusive, so each range spans blockSize bytes. For example, block 256 and
		// id 1 give 256-511.
		this.rangeEnd = (id + 1) * downloader.blockSize - 1;
	}

	public boolean isFinished()
	{
		return finished;
	}

	@Override
	public void run()
	{
		InputStream is = null;
		try
		{
			Log.i("HttpDownObject", "线程 '" + index + "'启动下载..");
			HttpURLConnection conn = (HttpURLConnection) downloader.url.openConnection();

			conn.setRequestMethod("GET");
			// Only the read timeout comes from config; no connect timeout is set here.
			conn.setReadTimeout(downloader.config.timeoutMs);

			// 设置分块下载的头信息.
			conn.setRequestProperty("Range", "bytes=" + this.rangeStart + "-" + this.rangeEnd);

			is = conn.getInputStream();

			byte[] buffer = new byte[1024];
			int readed = -1;
			// Stops at the end of the stream, or as soon as the downloader sets done, for example
			// on timeout.
			while(!downloader.done && (readed = is.read(buffer)) != - 1)
			{
				downloader.stats.addBytes( readed );
			}
		}
		catch(IOException e )
		{
			e.printStackTrace();
			// A failure in any one worker clears the shared success flag for the whole run.
			downloader.stats.hasSuccess = false;
		}finally
		{
			try
			{
				if(is != null)
				{
					is.close();
				}
			}
			catch(IOException e1 )
			{
				e1.printStackTrace();
			}
		}

		// 设置finished为true, 表示当前线程已经下载完毕
		this.finished = true;
		Log.i("HttpDownObject", "线程 '" + index + "'完成下载");
	}

}
