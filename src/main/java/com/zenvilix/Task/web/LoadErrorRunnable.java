package com.zenvilix.Task.web;

/**
 * 页面加载出错后在UI线程停止浏览器加载。
 */
final class LoadErrorRunnable implements Runnable {
	private PageLoadClient client;

	LoadErrorRunnable(PageLoadClient client) {
		this.client = client;
	}

	@Override
	public final void run() {
		client.tester.webView.stopLoading();
	}
}
