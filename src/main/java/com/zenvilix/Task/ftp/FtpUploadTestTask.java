/*
 * Runs a series of FTP upload measurements as one task. runTest drives a single FtpUploader and
 * folds each run's result into a task-wide FtpResult, which the getters read. The uploader gets
 * this task as its listener, so its progress messages reach the task log through log and writeLog.
 * Runs happen one after another on the calling thread, with a 2-second pause between them.
 */
package com.zenvilix.Task.ftp;

import android.content.Context;

import com.zenvilix.Task.AbsTask;
import com.zenvilix.Task.Direction;
import com.zenvilix.Task.FtpUploadTask;
import com.zenvilix.Task.NetSpeedReport;
import com.zenvilix.Task.ResultType;
import com.zenvilix.Task.TaskInfo2;
import com.zenvilix.Task.TaskType;
import com.zenvilix.Task.common.TaskState;
import com.zenvilix.Task.common.TaskUtil;

import org.json.JSONArray;

/**
 * Repeats the FTP upload testCount times and merges each run's FtpResult into one report, which
 * getResultJson and getReport expose.
 */
public final class FtpUploadTestTask extends AbsTask implements DownloadListener2
{
    private FtpUploadTask config;
    private FtpUploader uploader;
    /**
     * Totals across all runs. They are reset at the start of each runTest, so a rerun discards
     * earlier results.
     */
    private FtpResult stats;

    public FtpUploadTestTask( Context context, FtpUploadTask config, boolean headless, TaskInfo2 info,
            boolean autoMode, boolean silentMode )
    {
        super(TaskType.FTP_U, context, headless, info, autoMode, silentMode);
        this.taskConfig = this.config = config;
        this.uploader = new FtpUploader(context, config, this);
        this.stats = new FtpResult( Direction.eUp, config );
    }

    @Override
    public JSONArray appendRecordJson( JSONArray array )
    {
        // Always returns null. Results are exposed through getResultJson.
        return null;
    }

    @Override
    protected final void runTest()
    {
        int count = 0;
        // A testCount of zero or less returns before the reset, which leaves any earlier totals
        // untouched.
        if ( (count = config.testCount) <= 0 )
            return;
        
        stats.reset();
        // state is checked only before each run, so a stop request lets the current upload finish
        // first.
        for ( int i = 0; i < count && state == TaskState.eTesting; i++ )
        {
            String msgStr = String.format("\t\t\t测速:FTP上传 第%1s次测试开始...", i+1);
            log( msgStr );
            
            // The uploader returns its own FtpResult and resets it on every call, so it must be
            // merged here before the next run overwrites it.
            FtpResult tmpStats = uploader.runTest();
            
            stats.merge( tmpStats );

            log("-------------");
            msgStr = String.format("第%1s次FTP上传测试完成，结果：%2s\n用时：%3s毫秒\n平均速率：%4s\n峰值速率：%5s\n流量：%6s\n", 
                    i+1, tmpStats.hasSuccess ? "成功" : "失败", tmpStats.lastDelay, TaskUtil.formatSpeed(tmpStats.getAverage()), TaskUtil
                            .formatSpeed(tmpStats.getMax()), TaskUtil.formatSize(tmpStats.getBytes()));
            log( msgStr );
            // Sleeps only between runs, so a testCount of 3 gives two 2-second pauses.
            if ( i < count - 1 )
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
        // The key uses only the server address, so tests against one server share a group whatever
        // the port or user.
        return ResultType.eNetspeed.name() + ":" + config.serverAddress;
    }

    @Override
    public NetSpeedReport getReport()
    {
        return stats;
    }

    @Override
    public String getTarget()
    {
        return config.serverAddress;
    }

}
