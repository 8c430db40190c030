/*
 * Carries the outcome of FTP speed runs, adding the file size to the shared report fields. toJson
 * flattens the result into a JSONArray row whose layout depends on direction: it casts owner to
 * the matching config to fill the leading columns, then appends the common speed, sample and byte
 * columns.
 */
package com.zenvilix.Task.ftp;

import com.zenvilix.Task.Direction;
import com.zenvilix.Task.FtpDownloadTask;
import com.zenvilix.Task.FtpUploadTask;
import com.zenvilix.Task.NetSpeedReport;
import com.zenvilix.Task.TaskConfig;
import com.zenvilix.Task.common.TaskUtil;

import org.json.JSONArray;

public final class FtpResult extends NetSpeedReport 
{ 
    public long fileSize;
    
    private TaskConfig owner;
    
    public FtpResult(Direction direction, TaskConfig owner)
    {
        this.direction = direction;
        this.owner = owner;
        reset();
    }
    
    /**
     * Columns are identified only by position: tag first, then the download or upload config and
     * figures, then max, min and average speed rounded to two decimals, sample count and total
     * bytes. The cast assumes owner is an FtpDownloadTask for eDown and an FtpUploadTask
     * otherwise; a mismatch throws ClassCastException.
     */
    public final JSONArray toJson(String tag) 
    { 
        JSONArray da = new JSONArray();
        da.put(tag);
        if (this.direction == Direction.eDown) 
        {
            FtpDownloadTask config = (FtpDownloadTask)this.owner;
            da.put(config.serverAddress);
            da.put(config.port + "");
            da.put(config.userName);
            da.put(config.fileName);
            da.put(owner.timeoutMs + "");
            da.put(owner.testCount + "");
            da.put(TaskUtil.formatTime(this.testStartTime) + "");
            da.put(TaskUtil.formatTime(this.testEndTime) + "");
            // Download rows truncate the average delay to an int, while upload rows keep the text
            // of the double.
            da.put((int)(this.getAverageDelay()) + "");
            da.put(this.fileSize + "");
            da.put(this.getMinLong() + "");
            da.put(this.getMaxLong() + "");
            da.put(this.getAverageBytes() + "");
            da.put(this.successCount + "");
            da.put(this.totalCount + "");
        }
        else 
        {
            FtpUploadTask config2 = (FtpUploadTask)this.owner;
            da.put(config2.serverAddress);
            da.put(config2.port + "");
            da.put(config2.userName);
            da.put(config2.timeoutMs + "");
            da.put(config2.fileSize + "");
            da.put(config2.testCount + "");
            da.put(TaskUtil.formatTime(this.testStartTime) + "");
            da.put(TaskUtil.formatTime(this.testEndTime) + "");
            da.put(this.getAverageDelay() + "");
            da.put(this.successCount + "");
        }
        da.put(TaskUtil.roundValue(this.getMax(), 2));
        da.put(TaskUtil.roundValue(this.getMin(), 2));
        da.put(TaskUtil.roundValue(this.getAverage(), 2));
        da.put(this.sampleCount + "");
        da.put(this.getBytes() + "");
        return da;
    }
    
    @Override
    public final void reset() 
    {
        super.reset();
        this.fileSize = 0L;
    }
}
