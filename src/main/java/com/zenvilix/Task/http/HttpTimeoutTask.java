package com.zenvilix.Task.http;

import java.util.TimerTask;

/**
 * 下载超时：置 done，各下载线程在下一次读取后结束。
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
