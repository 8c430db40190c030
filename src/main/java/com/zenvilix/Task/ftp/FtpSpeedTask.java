/*
 * Runs the FTP download speed test as an AbsTask. runTest calls FtpDownloader.download testCount
 * times, merges each run into this task's own FtpResult and logs a summary of each run. The
 * reporting methods read from that merged result, and log sends downloader messages to the task
 * log.
 */
package com.zenvilix.Task.ftp;

import android.content.Context;

import com.zenvilix.Task.AbsTask;
import com.zenvilix.Task.Direction;
import com.zenvilix.Task.FtpDownloadTask;
import com.zenvilix.Task.NetSpeedReport;
import com.zenvilix.Task.ResultType;
import com.zenvilix.Task.TaskInfo2;
import com.zenvilix.Task.TaskType;
import com.zenvilix.Task.common.TaskState;
import com.zenvilix.Task.common.TaskUtil;

import org.json.JSONArray;

public final class FtpSpeedTask extends AbsTask implements DownloadListener2 
{
	private FtpDownloadTask config;
	private FtpResult result;
	private FtpDownloader downloader;
	
	public FtpSpeedTask(Context context, FtpDownloadTask config, boolean headless, TaskInfo2 info, boolean autoMode, boolean silentMode) 
	{
		super(TaskType.FTP_D, context, headless, info, autoMode, silentMode);
		
		this.taskConfig = this.config = config;
		// No separator is added, so the base is the files directory path with tmp.1 appended
		// directly, and the segment files are base_0, base_1 and so on.
		String base = this.context.getFilesDir().getAbsolutePath() + "tmp.1";
		
		this.downloader = new FtpDownloader(context, config, base, this);
		this.result = new FtpResult(Direction.eDown, config);
	}
	
	@Override
	public final void log(String msg) 
    {
		this.writeLog(msg);
    }
	
	@Override
	public final JSONArray appendRecordJson(JSONArray records)
	{
		// Returns null, so this task adds no record rows.
		return null;
	}
	
	@Override
	protected final void runTest() 
	{ 
		if (config.testCount > 0) 
		{
			this.result.reset();
			// Stops early once state leaves eTesting. Each download returns the downloader's own
			// result, which the next download resets, so it is merged right away.
			for (int i = 0; i < config.testCount && state == TaskState.eTesting; i++) 
			{
				log(String.format("\t\t\t测速:FTP下载 第%1s次测试开始...", i + 1));
				log("-------------");
				FtpResult result = this.downloader.download();
				this.result.merge(result);
				
				log("-------------");
				log(String.format("第%1s次FTP下载 测试完成，结果：%2s\n用时：%3s毫秒\n平均速率：%4s\n峰值速率：%5s\n流量：%6s\n", 
										i + 1,
										result.hasSuccess ? "成功" : "失败", 
										result.lastDelay, 
										TaskUtil.formatValue(result.getAverage()), 
										TaskUtil.formatValue(result.getMax()), 
										TaskUtil.formatValue(result.getBytes())));
				
				// Waits two seconds between runs but not after the last one.
				if (i < config.testCount - 1) 
				{
					TaskUtil.sleep(2000);
				}
			}
		}
	}
	
	@Override
	public final JSONArray getResultJson() 
	{
		return this.result.toJson(resultTag);
	}
	
	@Override
	public final double getAverageSpeed() 
	{
		return this.result.getAverage();
	}
	
	@Override
	public final double getAverageDelay() 
	{
		return this.result.getAverageDelay() ;
	}
	
	@Override
	public final double getSuccessRate() 
	{
		return this.result.getSuccessPercent();
	}
	
	@Override
	public final String getGroupKey() 
	{
		// Results are grouped by server, for example eNetspeed:host for a server named host.
		return ResultType.eNetspeed.name() + ":" + this.config.serverAddress ;
	}
	
	@Override
	public final NetSpeedReport getReport() 
	{
		return this.result ;
	}
	
	@Override
	public final String getTarget() 
	{
		return this.config.serverAddress ;
	}
	
	@Override
	public final void finish() 
	{
		super.finish() ;
	}
}
