/*
 * Performs one HTTP upload measurement per runTest call. upload streams a multipart POST whose
 * file part is the configured number of MiB of zero bytes, and counts each 1 KiB write into stats
 * while a SpeedSampler on the Timer samples them. The finally block in upload sets done and
 * endTime on every exit path, and runTest turns the span since its own start into lastDelay. done,
 * lastBytes and lastSampleTime are shared with the sampler.
 */
package com.zenvilix.Task.http;

import android.content.Context;
import android.util.Log;

import com.zenvilix.Task.Direction;
import com.zenvilix.Task.HttpUploadTask;
import com.zenvilix.Task.ftp.DownloadListener2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public final class HttpUploader
{
    HttpStats stats;    
    boolean done = false;    
    private HttpUploadTask config;
    Context context;
    private DownloadListener2 logger = null;
    private long startTime, endTime;
    private Timer timer;
    long lastBytes = 0;
    long lastSampleTime = 0;
    private int sampleInterval = 500;
    private TimerTask speedTask = new SpeedSampler( this );
    
    public HttpUploader( Context context, HttpUploadTask task, DownloadListener2 l )
    {
        this.context = context;
        this.config = task;
        this.logger = l;
        this.stats = new HttpStats( Direction.eUp, task );
    }

    final void log(String msg)
    {
        if(this.logger != null)
        {
            this.logger.log(msg);
        }
    } 
    
    private boolean upload(String url, long fileLength)
    {
        final String newLine = "\r\n";
        final String boundaryPrefix = "--";
        String boundary = "******";

        // Converts the configured size in MiB to bytes; 2 gives 2,097,152.
        long totalLength = (fileLength << 10) << 10;
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        InputStream responseStream = null;
        try
        {
            URL myUrl = new URL(url);
            log("开始连接服务器...");
            connection = (HttpURLConnection)myUrl.openConnection();
            // Chunked mode sends the body in 128 KiB pieces, without buffering all of it and
            // without knowing its length first.
            connection.setChunkedStreamingMode(128 * 1024);// 128K
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            // This boundary must match the one written around the file part below.
            connection.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);
            log("连接成功, 正在上传...");
            outputStream = new DataOutputStream(connection.getOutputStream());

            outputStream.writeBytes(boundaryPrefix + boundary + newLine +
                    "Content-Disposition: form-data; name=\"datafile\"; filename=\"upLoad.temp\"" + newLine);
            outputStream.writeBytes("Content-Type:application/octet-stream" + newLine);
            outputStream.writeBytes(newLine);

            // One iteration per KiB, so 2 MiB gives 2,048 writes. Bytes are counted as they enter
            // the stream, before the server acknowledges them.
            for(int i = 0; i < (totalLength/1024L); i++)
            {
                // tmp is byte array with 1k content: 00 00 00 00.....(1k long)
                byte[] temp = new byte[1024];
                outputStream.write(temp, 0, 1024);
                stats.addBytes(1024);
            }

            outputStream.writeBytes(newLine);
            // The closing boundary is the boundary followed by a trailing "--".
            outputStream.writeBytes(boundaryPrefix + boundary + boundaryPrefix + newLine);
            outputStream.flush();
            outputStream.close();

            // Reading the reply waits for the server to take the whole body. The reply text only
            // goes to the debug log.
            responseStream = connection.getInputStream();
            InputStreamReader responseStreamReader = new InputStreamReader(responseStream, "utf-8");
            BufferedReader reader = new BufferedReader(responseStreamReader);

            String line = "";
            StringBuilder stringBuilder = new StringBuilder();

            while((line = reader.readLine()) != null)
            {
                stringBuilder.append(line);
            }

            Log.d("http carriage", stringBuilder.toString());

            responseStream.close();

            return true;

        }
        catch(NullPointerException e )
        {
            e.printStackTrace();
            return false;
        }
        catch(MalformedURLException e )
        {
            e.printStackTrace();
            return false;
        }
        catch(IOException e )
        {
            e.printStackTrace();
            return false;
        }
        catch(Exception e )
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
        	// Runs on every exit, so the sampler stops and endTime is set even when upload throws.
        	this.done = true;
        	this.endTime = System.currentTimeMillis();
        	if(outputStream != null)
        	{
        		try
        		{
        			outputStream.close();
        		}
        		catch(Exception e)
        		{
        			e.printStackTrace();
        		}
        	}
        	if(responseStream != null)
        	{
        		try
        		{
        			responseStream.close();
        		}
        		catch(Exception e)
        		{
        			e.printStackTrace();
        		}
        	}
        	if(connection != null)
        	{
        		connection.disconnect();
        	}
        }
    }

    public HttpStats runTest()
    {
        stats.reset();
        lastBytes = 0;
        lastSampleTime = 0;
        this.done = false;
        // The timed span starts before connecting, so lastDelay includes connection setup, the
        // upload and the server reply.
        startTime = System.currentTimeMillis();
        endTime = 0L;
        
        try
        {
            timer = new Timer();
            speedTask = new SpeedSampler( this );
            // The first sample comes after 100 ms, then one every 500 ms.
            timer.schedule( speedTask, 100L, sampleInterval );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        
        // Any exception inside upload comes back here as false.
        stats.hasSuccess = upload( config.serverAddress, config.fileSize );
        
        // A new Timer is made in every run, because a cancelled one cannot schedule again.
        try
        {
            timer.purge();
            timer.cancel();            
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        
        if ( endTime > startTime )
        {
        	stats.lastDelay = endTime - startTime;	        
        }
        
        return stats;        
    }
}
