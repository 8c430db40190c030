/*
 * Runs one website test: HttpSocket fetches the page into webTest.html under the app's files
 * directory, the saved file is then loaded in a WebView to time rendering, and the socket's
 * timestamps become phase durations. WebView work is posted to a Handler on the main looper while
 * runTest blocks and polls, so runTest must run off the UI thread. TimeoutTask and PageLoadClient
 * share this class's finished flag and timer to end a stalled test.
 */
package com.zenvilix.Task.web;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.zenvilix.Task.BrowserType;
import com.zenvilix.Task.WebsiteTask;
import com.zenvilix.Task.common.TaskUtil;

import java.util.Timer;

public final class WebTester {

    private int sleepInterval = 500;
    volatile boolean finished = false;

    private Context context;
    private WebsiteTask config;

    HttpSocket socket;
    PageLoadClient pageClient;
    WebView webView;
    private Handler handler;

    Timer timer;
    private long startTime = 0;
    private int clockId;

    private String htmlPath;

    /**
     * 构造器
     * 
     * @param context
     * @param config
     */
    public WebTester(Context context, WebsiteTask config) {
        this.context = context;
        this.config = config;
        this.htmlPath = context.getFilesDir() + "/webTest.html";
        socket = new HttpSocket(context, config, this.htmlPath);
        clockId = TaskUtil.getClockId(context);
        webView = new WebView(context);

        pageClient = new PageLoadClient(this);

        handler = new Handler(context.getMainLooper());

        postToUi(new WebViewInitRunnable(this));
    }

    /**
     * 在浏览器中打开url并记录加载结果
     * 
     * @param url 要打开的地址
     * @param result 测试结果
     * @return 测试结果
     */
    private TestResult runUrlTest(String url, TestResult result) {
        // finished is already true here only if the timeout fired during the socket phase, in
        // which case the page is not loaded at all.
        if (finished) {
            result.success = false;
            result.pageLoadTime = 0;
        } else if (this.config.browserType != BrowserType.Mobile) {
            result.status = -8;
            pageClient.markStart();
            postToUi(new LoadUrlRunnable(this, url));
            // 等待加载结束
            while (!pageClient.isFinished()) {
                TaskUtil.sleep(sleepInterval);
            }
            Log.i("WebObject", "打开url测试完毕: ");
            result.success = pageClient.isLoaded();
            if (result.success) {
                result.status = 1;
            }
            result.pageLoadTime = pageClient.getElapsedMillis();
        } else {
            result.success = true;
            result.status = 1;
            result.pageLoadTime = 0;
        }
        return result;
    }

    /**
     * 运行在主线程
     * 
     * @param action
     */
    void postToUi(Runnable action) {
        if (this.handler != null) {
            handler.post(action);
        }
    }

    /**
     * 安排超时任务
     */
    private void scheduleTimeout() {
        TimeoutTask task = new TimeoutTask(this);
        try {
            // Repeats every millisecond after timeoutMs, until the task cancels the timer on its
            // first effective run.
            timer.schedule(task, config.timeoutMs, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 运行Web测试
     * 
     * @return
     */
    public final TestResult runTest() {
        TestResult result = null;
        // A new Timer is needed on each run because a cancelled Timer accepts no further tasks.
        this.timer = new Timer();
        this.finished = false;
        postToUi(new TestStartRunnable(this));
        // 设置超时
        scheduleTimeout();
        startTime = TaskUtil.readClock(clockId);
        if (socket.connect() && socket.sendRequest()
                && socket.readResponseHead() != null) {
            socket.parseResponseHead();
            socket.downloadContent();
            socket.close();
            TestResult socketResult = socket.getResult();
            // The WebView loads the downloaded copy, not the live URL, and its outcome is written
            // into the socket's own result object.
            result = runUrlTest("file:" + this.htmlPath, socketResult);
        }
        if (result == null) {
            result = socket.getResult();
        }
        long elapsed = TaskUtil.readClock(clockId) - startTime;
        result.setElapsed(elapsed);
        // For example, stamps of start 1000, connectStart 1040, connectEnd 1100, headReceived 1300
        // and downloadEnd 1500 give prepare 40, connect 60, wait 200, response delay 300, download
        // 200 and total 500 ms. A zero stamp skips the phases that need it.
        if (result.connectStart != 0) {
            // 连接前耗时(含地址解析)
            result.prepareTime = (int) (result.connectStart - result.startTime);
        }
        if (result.connectEnd != 0) {
            // 建立连接耗时
            result.connectTime = (int) (result.connectEnd - result.connectStart);
        }
        if (result.headReceived != 0) {
            // 等待服务器响应耗时
            result.waitTime = (int) (result.headReceived - result.connectEnd);
            // 总响应延时
            result.responseDelay = (int) (result.headReceived - result.startTime);
        }
        if (result.downloadEnd != 0) {
            // 内容下载时间
            result.downloadTime = (int) (result.downloadEnd - result.headReceived);
            // 总响应时间
            result.totalTime = (int) (result.downloadEnd - result.startTime);
        }
        // If the timeout already ran, it cancelled the timer itself; setting finished afterwards
        // makes any late TimeoutTask do nothing.
        if (!this.finished) {
            this.timer.cancel();
            this.timer.purge();
        }
        this.finished = true;
        socket.close();
        return result;
    }

    public final void setUserAgent(String agent) {
        // Takes effect only for requests sent after this call.
        String userAgent = TaskUtil.buildUserAgent(context, agent);
        socket.setUserAgent(userAgent);
    }

    public final void clearWebView() {
        postToUi(new ClearWebViewRunnable(this));
    }
}
