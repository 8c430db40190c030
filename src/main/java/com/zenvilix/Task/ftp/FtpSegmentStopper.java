package com.zenvilix.Task.ftp;

/**
 * 测试超时后停止第 index 个分段下载：中止数据传输并关闭该分段的连接。
 */
final class FtpSegmentStopper implements Runnable {
	private FtpDownloader downloader;
	private int index;

	FtpSegmentStopper(FtpDownloader downloader, int index) {
		this.downloader = downloader;
		this.index = index;
	}

	@Override
	public final void run() {
		FtpSegmentWorker worker = downloader.workers.get(index);
		if (worker.client != null) {
			try {
				worker.client.abortCurrentDataTransfer(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			FtpDownloader.closeClient(worker.client);
		}
	}
}
