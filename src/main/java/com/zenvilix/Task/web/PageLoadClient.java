/*
 * Tracks one WebView page load for WebTester: markStart stamps the start, and whichever of
 * onPageFinished, onReceivedError or the timeout sets finished first records the outcome and stops
 * the tester's timer. WebTester's worker thread polls isFinished while these callbacks run
 * elsewhere, which is why finished is volatile.
 */
package com.zenvilix.Task.web;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageLoadClient extends WebViewClient {
    WebTester tester;
    private long startTime = 0;
    private long endTime = 0;

    boolean loaded = false;
    volatile boolean finished = false;

    PageLoadClient(WebTester tester) {
        this.tester = tester;
    }

    public final void markStart() {
        Log.d("WebObject", "onStart");
        this.startTime = System.currentTimeMillis();
        this.endTime = 0;
        // loaded is not reset here; it keeps its last value until a finishing callback or the
        // timeout writes it.
        this.finished = false;
    }

    public final int getElapsedMillis() {
        int result = 0;

        // Returns 0 while either stamp is missing, as after a timeout; otherwise a start of 1000
        // and an end of 1850 give 850.
        if (this.endTime != 0 && this.startTime != 0) {
            result = (int) (this.endTime - this.startTime);
        }

        return result;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Only the first finishing event counts; later callbacks, including those after a timeout,
        // are ignored.
        if (!this.finished) {
            Log.d("WebObject", "onPageFinished");
            this.endTime = System.currentTimeMillis();
            super.onPageFinished(view, url);
            this.loaded = true;
            // Cancelling the tester's timer here means a finished load also ends the timeout for
            // the whole test.
            tester.timer.cancel();
            tester.timer.purge();
            this.finished = true;
        }
    }

    @Override
    public final void onReceivedError(final WebView view, int errorCode,
            String description, String failingUrl) {
        if (!this.finished) {
            Log.d("WebObject", "onReceivedError");
            this.endTime = System.currentTimeMillis();
            this.loaded = false;
            tester.timer.cancel();
            tester.timer.purge();
            this.finished = true;

            // 放到UI线程
            tester.postToUi(new LoadErrorRunnable(this));
        }

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Follows every navigation inside the same WebView, so redirects stay within the measured
        // load.
        view.loadUrl(url); // 加载网页
        return true; // 拦截网页
    }
}
