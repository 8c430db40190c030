package com.zenvilix.Task.web;

/**
 * 在UI线程用浏览器打开地址。
 */
final class LoadUrlRunnable implements Runnable {
	private WebTester tester;
	private String url;

	LoadUrlRunnable(WebTester tester, String url) {
		this.tester = tester;
		this.url = url;
	}

	@Override
	public final void run() {
		tester.webView.loadUrl(url);
	}
}
