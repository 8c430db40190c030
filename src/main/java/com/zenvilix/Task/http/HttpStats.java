/*
 * Speed report for HTTP tests that also keeps the task config it describes. This lets toJson write
 * one flat row of config columns followed by the measured totals.
 */
package com.zenvilix.Task.http;

import com.zenvilix.Task.Direction;
import com.zenvilix.Task.HttpDownloadTask;
import com.zenvilix.Task.HttpUploadTask;
import com.zenvilix.Task.NetSpeedReport;
import com.zenvilix.Task.common.TaskUtil;

import org.json.JSONArray;

public final class HttpStats extends NetSpeedReport
{
    /**
     * Holds an HttpDownloadTask when direction is eDown and an HttpUploadTask otherwise. toJson
     * casts it accordingly, so a mismatch throws ClassCastException.
     */
    private Object source;
    public HttpStats( Direction direction, Object source )
    {
        this.direction = direction;
        this.source = source;
        super.reset();
    }

    public JSONArray toJson( String resultTag )
    {
        JSONArray array = new JSONArray();
        array.put( resultTag );
        // Both branches write four config columns, so every row has 14 entries.
        if ( direction == Direction.eDown )
        {
            HttpDownloadTask task = (HttpDownloadTask) source;
            array.put( task.url );
            array.put( task.threadCount + "" );
            array.put( task.timeoutMs + "" );
            array.put( task.testCount + "" );
        }
        else
        {
            HttpUploadTask task = (HttpUploadTask) source;
            array.put( task.serverAddress );
            array.put( task.timeoutMs + "" );
            array.put( task.fileSize + "" );
            array.put( task.testCount + "" );
        }
        array.put( TaskUtil.formatTime( startTime ) + "" );
        array.put( TaskUtil.formatTime( endTime ) + "" );
        // The cast drops the fraction, so 1234.9 becomes "1234".
        array.put( (long) getAverageDelay() + "" );
        array.put( successCount + "" );
        array.put( TaskUtil.formatNumber( getMin(), 2) );
        array.put( TaskUtil.formatNumber( getMax(), 2) );
        array.put( TaskUtil.formatNumber( getAverage(), 2) );
        array.put( sampleCount + "" );
        array.put( getBytes() + "" );        
        return array;
    }
    
    @Override
    public void reset()
    {        
        super.reset();
    }
}
