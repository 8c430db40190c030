package com.zenvilix.Task.web;

/**
 * 测试超时后在UI线程停止浏览器加载。
 */
final class TimeoutCleanupRunnable implements Runnable {
	private TimeoutTask task;

	TimeoutCleanupRunnable(TimeoutTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.tester.webView.stopLoading();
	}
}
