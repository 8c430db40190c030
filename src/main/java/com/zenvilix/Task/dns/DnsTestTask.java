package com.zenvilix.Task.dns;

import android.content.Context;

import com.zenvilix.Task.AbsTask;
import com.zenvilix.Task.NetSpeedReport;
import com.zenvilix.Task.ResultType;
import com.zenvilix.Task.TaskInfo2;
import com.zenvilix.Task.TaskType;

import org.json.JSONArray;

/**
 * Wraps one DNS lookup and passes itself as the prober's log listener, so lookup output lands in
 * this task's log.
 */
public final class DnsTestTask extends AbsTask
{
	private com.zenvilix.Task.DnsTask config ; 
	private DnsProber prober ;
	private DnsResult result ;
	
	public DnsTestTask(Context context, com.zenvilix.Task.DnsTask config, boolean headless, TaskInfo2 info, boolean autoMode, boolean silentMode) 
	{
		super(TaskType.DNS, context, headless, info, autoMode, silentMode);
		
		this.taskConfig = this.config = config ;
		this.prober = new DnsProber(context, config, this);
		this.result = new DnsResult();
		this.setChecked(this.config.checked);
	}
	
	@Override
	public final JSONArray appendRecordJson(JSONArray records) 
	{
		return null;
	}

	@Override
	protected final void runTest() 
	{
		this.log("DNS: " + config.domainName + " 开始...");
		// This object is replaced on the next lines by the prober's own result, which is what
		// getReport returns afterwards.
		this.result.reset() ;
		
		// Must run before execute: it resets the shared result and sets installed, without which
		// execute performs no lookup.
		this.prober.installBusybox();
		this.result = this.prober.execute() ; 
		this.log("\n");
	}

	@Override
	public final JSONArray getResultJson() 
	{ 
		return null ;
	}

	@Override
	public final double getAverageSpeed() 
	{
		return 0 ;
	}

	@Override
	public final double getAverageDelay() 
	{
		return 0;
	}

	@Override
	public final double getSuccessRate() 
	{
		return 0 ;
	}

	@Override
	public final String getGroupKey() 
	{
		// For example, the key for domain a.com is "eDNS:a.com".
		return ResultType.eDNS.name() + ":" + this.config.domainName ;
	}

	@Override
	public final NetSpeedReport getReport() 
	{ 
		return this.result ;
	}

	@Override
	public final String getTarget() 
	{
		return this.config.domainName ;
	}
}
