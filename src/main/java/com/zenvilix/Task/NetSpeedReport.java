/*
 * Accumulates speed-test figures. Rates arrive through addSample, bytes through addBytes, and
 * whole runs are folded into an aggregate through merge, which counts runs and successes and
 * tracks delay and byte extremes. reset seeds the min and max fields with inverted sentinels, so
 * call it before sampling; minRate otherwise starts at 0.0 and no positive sample can lower it.
 * The getters derive averages and pass extremes through TaskUtil. Two static builders turn a task
 * list into JSONArray rows. buildRecord splits rates by Direction, and buildSummary merges scan
 * sessions and trigger reasons across tasks.
 */
package com.zenvilix.Task;

import com.zenvilix.Task.ftp.FtpResult;
import com.zenvilix.Task.common.TaskUtil;
import com.zenvilix.scan.ScanSession;

import java.util.List;

import org.json.JSONArray;

/**
 * 〈测速返回的结果类〉
 * 
 */
public abstract class NetSpeedReport {

  
    
    /**
     * Set by merge when any merged run succeeded; buildRecord reads it to set the success column.
     */
    public boolean hasSuccess;
    
    /**
     * Delay of a single run, summed and ranged when this report is merged into an aggregate.
     */
    public long lastDelay;
    public int successCount;
    public int totalCount;

  
    /**
     * buildRecord puts eDown reports in the download columns and eUp reports in the upload
     * columns; eOhter reports only affect the success flag and the start time.
     */
    protected Direction direction = Direction.eOhter;
    /**
     * addBytes and getBytes lock on this, while merge and reset write this field directly.
     */
    private long totalBytes;
    private long sumDelay = 0;
    private double sumRate;
    public int sampleCount;
    private double minRate;
    private double maxRate;
    public long startTime;
    /** Set by reset and by each merge, so a merged report spans its whole test. */
    public long testStartTime, testEndTime, endTime;
    public long minDelay = Integer.MAX_VALUE;
    public long maxDelay = Integer.MIN_VALUE;
	public int status;

	/**
	 * Sum of totalBytes over the merged runs that succeeded.
	 */
	protected long successBytes;
	/**
	 * Largest and smallest per-run totalBytes seen by merge, read through getMaxLong and
	 * getMinLong.
	 */
	protected long maxBytes;
	protected long minBytes;
	/**
	 * Clamps a negative sum to zero for buildRecord.
	 */
	private double getTotalRate() {
		return sumRate > 0 ? sumRate : 0;
	}

	private int getCount() {
		return sampleCount > 0 ? sampleCount : 0;
	}

	/**
	 * 初始化
	 */
	public void reset() {
		this.hasSuccess = false;
		this.totalBytes = 0;
		this.sumRate = 0.0;
		this.sampleCount = 0;
		this.sumDelay = 0;
		this.successCount = 0;
		this.totalCount = 0;
		this.lastDelay = 0;
		this.successBytes = 0;
		this.status=0;
		// startTime and testStartTime share one clock reading.
		startTime = testStartTime = System.currentTimeMillis();
		// Inverted sentinels let the first value replace both min and max; with no samples they
		// stay and reach TaskUtil.normalizeRate as is.
		maxRate = Integer.MIN_VALUE;
		minRate = Integer.MAX_VALUE;
		maxDelay = Integer.MIN_VALUE;
		minDelay = Integer.MAX_VALUE;
		maxBytes = Integer.MIN_VALUE;
		minBytes = Integer.MAX_VALUE;
	}

	/**
	 * Non-positive rates are dropped from the sum, the count and the extremes. For example,
	 * samples 2.0, 0 and 4.0 give a sum of 6.0, a count of 2, a min of 2.0 and an average of 3.0.
	 */
	public final void addSample(double rate) {
        if (rate <= 0) {
            return;
        }
        if (maxRate < rate) {
            maxRate = rate;
        }
        if (minRate > rate) {
            minRate = rate;
        }
        sumRate += rate;
        sampleCount++;
    }

	public final void addBytes(long bytes)
	{
		synchronized ( this ) {
			totalBytes += bytes;
		}
	}


	/**
	 * If samples is an FtpResult with a positive fileSize, this report must also be an FtpResult,
	 * or the cast throws ClassCastException.
	 */
	public final void merge(NetSpeedReport samples){
        if(samples instanceof FtpResult)
        {
        	if(((FtpResult)samples).fileSize>0)
        	{
        		((FtpResult)this).fileSize=((FtpResult)samples).fileSize;
        	}
        }
        totalCount++;
        // Both end times are stamped on every call, so they hold the time of the last merge.
        testEndTime = endTime = System.currentTimeMillis();
        // Delays and successBytes count only successful runs, while rates, sample counts and byte
        // totals below take every run.
        if (samples.hasSuccess) {
        	hasSuccess=true;
        	status=1;
            successCount++;
			sumDelay += samples.lastDelay;
            if (maxDelay < samples.lastDelay) {
                maxDelay = samples.lastDelay;
            }
            if (minDelay > samples.lastDelay) {
                minDelay = samples.lastDelay;
            }
			successBytes += samples.totalBytes;
        }
        // Rates are combined by sample, not by run. Merging 6.0 over 2 samples with 3.0 over 1
        // sample gives an average of 9.0 / 3 = 3.0.
        sumRate+= samples.sumRate;
        sampleCount+= samples.sampleCount;
        if (maxRate < samples.maxRate) {
            maxRate = samples.maxRate;
        }
        if (minRate > samples.minRate) {
            minRate = samples.minRate;
        }
		totalBytes += samples.totalBytes;
		if (maxBytes < samples.totalBytes) {
			maxBytes = samples.totalBytes;
		}
		if (minBytes > samples.totalBytes) {
			minBytes = samples.totalBytes;
		}

    }
	
	
	public final double getAverage() {
		return sampleCount > 0 ? sumRate / sampleCount : 0;
	}

	/**
	 * Divides the bytes of all merged runs by the successful runs only, with truncating long
	 * division; the result is 0 when none succeeded.
	 */
	public final long getAverageBytes() {
		return successCount > 0 ? totalBytes / successCount : 0;
	}

	public final double getAverageDelay()
	{
		// Both operands are long, so the fraction is dropped before widening: 10 over 4 runs gives
		// 2.0.
		return successCount > 0 ? sumDelay / successCount : 0;
	}

	public final double getSuccessPercent()
	{
		// For example, 3 successes out of 4 runs gives 75.0.
		return totalCount > 0 ? successCount*100.0/totalCount : 0;
	}

	public final long getBytes()
	{
		synchronized ( this ) {
			return totalBytes;
		}
	}

	public final double getMin() {
		return TaskUtil.normalizeRate(minRate);
	}

	public final double getMax() {
		return TaskUtil.normalizeRate(maxRate);
	}
	public final long getMinLong()
	{
		return TaskUtil.normalizeLong(minBytes);
	}
	public final long getMaxLong()
	{
		return TaskUtil.normalizeLong(maxBytes);
	}

	/**
     * 汇总各任务的下行、上行测速结果
     */
    public static JSONArray buildRecord(String testType,String host,List<AbsTask> tasklist, int mode) {

        // The host keeps only the text between its first and second ':'. A host without ':' throws
        // ArrayIndexOutOfBoundsException, which the catch turns into a null result.
        try {
        	long start = 0;
        	boolean success = false;
        	double max = Integer.MIN_VALUE;
        	double min = Integer.MAX_VALUE;
        	double sumDownRate = 0;
        	int sampleDownCount = 0;
        	long successBytes = 0; 
        	long totalBytes = 0; 
        	double sumUpRate = 0;
        	int sampleUpCount = 0;
        	double maxUp = Integer.MIN_VALUE;
        	double minUp = Integer.MAX_VALUE;
        	host = host.split(":")[1];
        	for(int i=0;i<tasklist.size();i++)
         	{   
        		NetSpeedReport report = tasklist.get(i).getReport();
        		// A successful report sets the flag even when its average is zero.
        		if(report.hasSuccess)
        		{
        			success = true;
        		}
        		// Only reports with a positive average feed the rate columns. start comes from the
        		// first such report in list order, not the earliest one.
        		if(report.getAverage()>0)
        		{
        			if(start ==0)
        			{
        				start = report.startTime;
        			}
        			 if (report.direction == Direction.eDown)
					{
						sumDownRate += report.getTotalRate();
						sampleDownCount += report.getCount();
						double value = TaskUtil.normalizeRate(report.maxRate);
						if (max < value) {
							max = value;
						}
						value = TaskUtil.normalizeRate(report.minRate);
						if (min > value) {
							min = value;
						}
						successBytes += report.getBytes();
						continue;
					}
        			 else if (report.direction == Direction.eUp)
 					{
 						sumUpRate += report.getTotalRate();
 						sampleUpCount += report.getCount();
 						double value = TaskUtil.normalizeRate(report.maxRate);
 						if (maxUp < value) {
 							maxUp = value;
 						}
 						value = TaskUtil.normalizeRate(report.minRate);
 						if (minUp > value) {
 							minUp = value;
 						}
 						totalBytes += report.getBytes();
 						continue;
 					}
        		}
        	}
        	// -1 marks a direction with no samples and is formatted like any other value.
        	double avgUp = -1;
			if (sampleUpCount > 0) {
				avgUp = sumUpRate / sampleUpCount;
			}
			double avg = -1;
			if (sampleDownCount > 0) {
				avg = sumDownRate / sampleDownCount;
			}
			max = TaskUtil.normalizeRate(max);
			min = TaskUtil.normalizeRate(min);
			maxUp = TaskUtil.normalizeRate(maxUp);
			minUp = TaskUtil.normalizeRate(minUp);

			// The 13 columns are: type, start, host, success, download max/avg/min/bytes, upload
			// max/avg/min/bytes, and mode.
			JSONArray result = new JSONArray();

        	result.put(testType);
            result.put(start+"");
            result.put(host);
            result.put(success?"1":"0");
            
            result.put(TaskUtil.formatDecimal(max, 2));
            result.put(TaskUtil.formatDecimal(avg, 2));
            result.put(TaskUtil.formatDecimal(min, 2));
            result.put(successBytes+"");
            
            result.put(TaskUtil.formatDecimal(maxUp, 2));
            result.put(TaskUtil.formatDecimal(avgUp, 2));
            result.put(TaskUtil.formatDecimal(minUp, 2));
            result.put(totalBytes+"");	
            		
            
            result.put(mode+"");
            return result;

        } catch (Exception e) {
            // Any exception yields null, so callers must check for it.
            e.printStackTrace();
            return null;
        }
    }
   
    /**
     * The list must not be empty. start, type and name come from the task with the earliest
     * startTime, and end is the latest endTime. Index 0 is visited too, so its session and trigger
     * are merged, while testId, statusFlag, cell data and device info come from the first task
     * alone.
     */
    public static  JSONArray buildSummary(String testType,List<AbsTask> tasklist)
    {
    	AbsTask task = tasklist.get(0);
    	ScanSession scanSession = new ScanSession();
    	TriggerSummary summary = new TriggerSummary();
    	long start = task.startTime;
    	long end = task.endTime;
    	int type =task.netType;
    	String name = task.netName;
    	for(int i=0;i<tasklist.size();i++)
     	{   
    		AbsTask task2 = tasklist.get(i);
    		if(start >task2.startTime)
    		{
    			start = task2.startTime;
    			type = task2.netType;
    			name = task2.netName;
    		}
    		if(end <task2.endTime)
    		{
    			end = task2.endTime;
    		}
    		scanSession.merge(task2.scanSession);
    		summary.addTrigger(task2.triggerReason);
    	}
    	
        // summarize must run before appendTo, because it fills the slots that appendTo writes.
        summary.summarize();
        //基本信息
    	JSONArray result =new JSONArray();
    	result.put(task.testId);
		result.put(testType);
		result.put("10");
		result.put(task.statusFlag?"1":"0");
		result.put(""+start);
		result.put(""+end);
		result = summary.appendTo(result, type, name);
		result.put(""+scanSession.averageCurrent(0));
		result.put(""+scanSession.averageSignal(0));
		result.put(task.cellData);
		result.put(task.neighborData);
		result = task.deviceInfo.appendTo(result);
		
    	return result;
    }
}
