/*
 * Fires on the tester's Timer after the configured timeout and, unless the test has already
 * finished, stops the socket, marks the page load as failed so polling ends, and posts UI cleanup.
 */
package com.zenvilix.Task.web;

import android.util.Log;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
    WebTester tester;

    TimeoutTask(WebTester tester) {
        this.tester = tester;
    }

    @Override
    public final void run() {
        if (!tester.finished) {
            tester.finished = true;
            // Cancelling here also stops the one-millisecond repeat the task was scheduled with.
            tester.timer.cancel();
            tester.timer.purge();
            // socket 和 浏览器连接 停止掉
            Log.e("WebObject", "TimeOut....");
            tester.socket.stop();
            // 把浏览器关掉
            tester.pageClient.finished = true;
            tester.pageClient.loaded = false;
            // 放到UI线程
            tester.postToUi(new TimeoutCleanupRunnable(this));
        }
    }
}
