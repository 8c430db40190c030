/*
 * Does the setup for one download run on its own thread. It connects and logs in with the
 * downloader's shared client, reads the file size and closes that client. It then starts one
 * FtpSegmentWorker thread per configured thread, each with its own FtpTransferListener.
 */
package com.zenvilix.Task.ftp;

import com.zenvilix.Task.common.TaskUtil;

import it.sauronsoftware.ftp4j.FTPClient;

// 实现Runnable，启动分段下载任务
final class FtpLauncher implements Runnable {
	private FtpDownloader downloader;
	
	FtpLauncher(FtpDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final void run() 
	{
		{
			try 
			{
				FTPClient client = this.downloader.client;
				// Makes up to five connection attempts, pausing one second after each failed one;
				// if the client is still unconnected after that, the run fails.
				for (int i = 0; i < 5 && !client.isConnected(); i++)
				{
					try 
					{ 
						downloader.report(String.format("开始连接%1s", downloader.config.serverAddress));
						client.connect(
								downloader.config.serverAddress,
								downloader.config.port);
					}
					catch (Exception e)
					{
						TaskUtil.sleep(1000);
					}
				}
				if (!client.isConnected())
				{
					downloader.fail(client);
					return;
				}
				for (int i = 0; i < 5 && !client.isAuthenticated(); i++)
				{
					try 
					{ 
						downloader.report(String.format("开始登陆%1s",
								downloader.config.userName));
						client.login(downloader.config.userName,
								downloader.config.password);
					}
					catch (Exception e) 
					{
						TaskUtil.sleep(1000);
					}
				}
				if (!client.isAuthenticated())
				{
					downloader.fail(client);
				}
				if (client.isAuthenticated())
				{
					long size = client
							.fileSize(this.downloader.config.fileName);
					downloader.result.fileSize = size;
					FtpDownloader.closeClient(client);

					downloader.report(String.format("请求下载%1s，大小：%2s",
							downloader.config.fileName,
							TaskUtil.formatValue(size)));

					// Integer division: size 10000000 with 4 threads gives offsets 0, 2500000,
					// 5000000 and 7500000. A thread count of 0 throws, and the catch below then
					// fails the run.
					long segment = size / downloader.config.threadCount;
					// startTime is set before any worker runs, so the sampler and the delay
					// calculation use it as the run's start.
					downloader.startTime = System.currentTimeMillis();
					for (int i = 0; i < downloader.config.threadCount; i++)
					{
						FtpTransferListener tl = new FtpTransferListener(
								downloader, i);
						FtpSegmentWorker worker = new FtpSegmentWorker(downloader,
								downloader.config.fileName,
								downloader.localBase + "_" + i, segment * i,
								tl);
						new Thread(worker).start();
						downloader.segmentListeners.add(tl);
						downloader.workers.add(worker);
					}
				} else
				{
					downloader.fail(client);
				}
			} 
			catch (Exception e) 
			{
				// Errors are printed and reported as a failure.
				e.printStackTrace();
				downloader.fail(downloader.client);
			}
		}
	}

}
