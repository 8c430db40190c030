package com.zenvilix.Task.web;

/**
 * 在UI线程设置浏览器：页面回调交给 PageLoadClient，启用脚本，不用缓存。
 */
final class WebViewInitRunnable implements Runnable {
	private WebTester tester;

	WebViewInitRunnable(WebTester tester) {
		this.tester = tester;
	}

	@Override
	public final void run() {
		tester.webView.setWebViewClient(tester.pageClient);
		tester.webView.getSettings().setJavaScriptEnabled(true);
		tester.webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
	}
}
