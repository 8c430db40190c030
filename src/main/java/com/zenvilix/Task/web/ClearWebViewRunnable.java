package com.zenvilix.Task.web;

/**
 * 在UI线程清除浏览器的缓存与历史。
 */
final class ClearWebViewRunnable implements Runnable {
	private WebTester tester;

	ClearWebViewRunnable(WebTester tester) {
		this.tester = tester;
	}

	@Override
	public final void run() {
		tester.webView.clearCache(true);
		tester.webView.clearHistory();
	}
}
