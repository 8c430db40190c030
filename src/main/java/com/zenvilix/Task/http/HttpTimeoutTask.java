package com.zenvilix.Task.http;

import java.util.TimerTask;

/**
 * Download timeout: sets done; each download thread ends after its next read.
 */
final class HttpTimeoutTask extends TimerTask {
	private HttpDownloader downloader;

	HttpTimeoutTask(HttpDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final void run() {
		downloader.log("下载超时，结束测试");
		downloader.done = true;
	}
}
