package com.zenvilix.Task.web;

/**
 * 测试开始前在UI线程停止浏览器上一次的加载并清除缓存。
 */
final class TestStartRunnable implements Runnable {
	private WebTester tester;

	TestStartRunnable(WebTester tester) {
		this.tester = tester;
	}

	@Override
	public final void run() {
		tester.webView.stopLoading();
		tester.webView.clearCache(true);
	}
}
