/*
 * Runs a series of HTTP download measurements as one task. It drives a single HttpDownloader and
 * merges each run's HttpStats into task-wide totals, which the getters and the result JSON read.
 * The downloader gets this task as its listener, so its messages reach the task log through
 * writeLog. Runs are sequential, with 2-second pauses, and stop early once state leaves eTesting.
 */
package com.zenvilix.Task.http;

import android.content.Context;

import com.zenvilix.Task.AbsTask;
import com.zenvilix.Task.Direction;
import com.zenvilix.Task.HttpDownloadTask;
import com.zenvilix.Task.NetSpeedReport;
import com.zenvilix.Task.ResultType;
import com.zenvilix.Task.TaskInfo2;
import com.zenvilix.Task.TaskType;
import com.zenvilix.Task.common.TaskState;
import com.zenvilix.Task.common.TaskUtil;
import com.zenvilix.Task.ftp.DownloadListener2;

import org.json.JSONArray;

/**
 * Repeats the HTTP download testCount times and merges each run into one report, which
 * getResultJson and getReport expose.
 */
public final class HttpDownloadTestTask extends AbsTask implements DownloadListener2
{
    private HttpDownloadTask config;
    /**
     * Totals across all runs, reset at the start of runTest.
     */
    private HttpStats stats;
	private HttpDownloader downloader;
    
    public HttpDownloadTestTask( Context context, HttpDownloadTask task, boolean headless, TaskInfo2 info, boolean autoMode,
            boolean silentMode )
    {
        super(TaskType.HTTP_D, context, headless, info, autoMode, silentMode);
        this.taskConfig = this.config = task;
        this.downloader = new HttpDownloader( context, config, this );
        this.stats = new HttpStats( Direction.eDown, config );
    }

    @Override
    public JSONArray appendRecordJson( JSONArray array )
    {
        // Always returns null; results are exposed through getResultJson instead.
        return null;
    }

    @Override
    protected void runTest()
    {
        stats.reset();
        // state is checked only before each run. A testCount of zero or less runs nothing but
        // still resets the totals.
        for ( int i = 0; i < config.testCount && state == TaskState.eTesting; i++ )
        {
            String msgStr = String.format("\t\t\t测速: HTTP下载 第%1s次测试开始...", i+1);
            log( msgStr );
            log("----------");
			// The downloader returns its own HttpStats and resets it on every call, so it must be
			// merged before the next run.
			HttpStats tmpStats = downloader.runTest();

            stats.merge( tmpStats );
            log("----------");
            msgStr = String.format("第%1s次HTTP下载测试完成，结果：%2s\n用时：%3s秒\n平均速率：%4s\n峰值速率: %5s\n流量：%6s\n", i+1, tmpStats.hasSuccess ?
                    "成功" : "失败", TaskUtil.formatSeconds( tmpStats.lastDelay ), TaskUtil.formatSpeed(tmpStats
                    .getAverage()), TaskUtil.formatSpeed(tmpStats.getMax()), TaskUtil.formatSize(tmpStats.getBytes()));
            log( msgStr );
            // Sleeps only between runs, so a testCount of 3 gives two pauses.
            if ( i < config.testCount - 1 )
            {
                TaskUtil.sleep( 2000 );
            }
        }
    }

    @Override
    public JSONArray getResultJson()
    {
        return stats.toJson( resultTag );
    }

    @Override
    public void log( String msg )
    {
        writeLog( msg );
    }

    @Override
    public double getAverageSpeed()
    {
        return stats.getAverage();
    }

    @Override
    public double getAverageDelay()
    {
        return stats.getAverageDelay();
    }

    @Override
    public double getSuccessRate()
    {
        return stats.getSuccessPercent();
    }

    @Override
    public String getGroupKey()
    {
        // Name and host both use the URL's host, not the raw config.url.
        return ResultType.eNetspeed.name() + ":" + config.getUrlHost();
    }

    @Override
    public NetSpeedReport getReport()
    {
        return stats;
    }

    @Override
    public String getTarget()
    {
        return config.getUrlHost();
    }
    
}
