package com.zenvilix.Task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenvilix.Task.common.JobType;
import com.zenvilix.Task.common.LogListener;
import com.zenvilix.Task.common.TaskState;
import com.zenvilix.Task.common.TaskUtil;
import com.zenvilix.Task.netmonitor.TriggerReason;
import com.zenvilix.scan.CellInfoReader;
import com.zenvilix.scan.CellKey;
import com.zenvilix.scan.ConfigListener;
import com.zenvilix.scan.ScanSession;
import com.zenvilix.scan.SignalEntry;
import com.zenvilix.util.AppUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import org.json.JSONArray;

/**
 * Base class of the test tasks. start() runs initTest, prepareTest and runTest (AntennaInfoRunnable) in turn
 * on a new thread, meanwhile listening to the signal (SignalListener, samples stored in scanSession and
 * signalRecord), sampling the traffic every second (TrafficSampler) and reporting the network state
 * periodically (PeriodicReportTask); at the end finish() wraps up, and the state always ends as eComplete.
 */
public abstract class AbsTask implements LogListener {

	/** Traffic sample callback, once a second during a test */
	public interface TrafficListener {
		void onTrafficSample(Context context, TaskInfo2 config, int progress, double rx, double tx, long pollRate);
	}

	/** Periodic network state callback */
	public interface ReportListener {
		void onPeriodicReport(String status);
	}

	/** The task running now */
	public static AbsTask current;
	/** Signal threshold parameters, read when the job loads its tasks */
	public static ConfigListener signalConfig;
	/** The tag handed to the cell reader when sampling starts */
	public static String startTag = "task";

	public volatile TaskState state = TaskState.eReady;
	public TaskType taskType;
	public Context context;
	public TaskInfo2 config;
	public JobType jobType;
	public String netId = "";
	public String subType;
	public String testId = "";
	/** Record number the cell data is linked to (the job record number) */
	public String location = "";
	/** Tag in the first column of the result rows (the task record number) */
	public String resultTag = "";
	public boolean statusFlag;
	public boolean checked;
	public long startTime, endTime;
	public int netType;
	public String netName = "";
	public ScanSession scanSession;
	public TriggerReason triggerReason;
	public String cellData = "", neighborData = "";
	public DeviceInfo deviceInfo;
	public CellInfoReader cellMonitor, btsInfo;
	public SignalStrength signalStrength;
	public boolean btsUpdateEnabled, antennaInfoEnabled;
	public AntennaInfo antennaInfo = new AntennaInfo(true);
	public SignalSampler signalRecord;
	/** Task config, set by the subclass */
	protected TaskConfig taskConfig;

	public TrafficListener trafficListener = new TrafficListener() {
		@Override
		public void onTrafficSample(Context c, TaskInfo2 info, int progress, double rx, double tx, long pollRate) {
			writeLog(String.format("进度：%1s%% 下行：%2s 上行：%3s", progress, TaskUtil.formatSpeed(rx), TaskUtil.formatSpeed(tx)));
		}
	};
	public ReportListener reportListener = new ReportListener() {
		@Override
		public void onPeriodicReport(String status) {
			writeLog("网络状态：" + status);
		}
	};

	private Handler handler;
	private int msgWhat;
	private boolean silentMode;
	private long interval;
	private Timer timer;
	private SignalListener signalListener;

	public AbsTask(TaskType taskType, Context context, boolean headless, TaskInfo2 config, boolean autoMode, boolean silentMode) {
		this.taskType = taskType;
		this.context = context;
		this.config = config;
		this.silentMode = silentMode;
		this.subType = taskType.name();
		this.btsUpdateEnabled = this.antennaInfoEnabled = !headless;
		this.checked = config != null && config.checked;
		this.deviceInfo = new DeviceInfo(context);
		this.cellMonitor = this.btsInfo = new CellInfoReader(context);
		this.cellMonitor.setConfig(signalConfig);
		this.signalRecord = new SignalSampler(context, signalConfig);
		this.scanSession = new ScanSession(context, 1000, TaskUtil.testUser);
		try {
			this.signalListener = new SignalListener(this);
		} catch (RuntimeException e) {
			// No signal listening when the constructing thread has no Looper
			e.printStackTrace();
		}
	}

	/** Phone info: network type and phone type */
	public static final class DeviceInfo {
		public int networkType;
		public int phoneType;

		DeviceInfo(Context context) {
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				networkType = tm.getNetworkType();
				phoneType = tm.getPhoneType();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public final JSONArray appendTo(JSONArray array) {
			array.put(networkType + "");
			array.put(phoneType + "");
			array.put(AppUtil.getBrand());
			array.put(AppUtil.getModel());
			array.put(AppUtil.getOsVersion());
			return array;
		}
	}

	protected abstract void runTest();

	public abstract JSONArray appendRecordJson(JSONArray records);

	public abstract JSONArray getResultJson();

	public abstract NetSpeedReport getReport();

	/** Result group key "<ResultType>:<target>" */
	public abstract String getGroupKey();

	public abstract String getTarget();

	public abstract double getAverageSpeed();

	public abstract double getAverageDelay();

	public abstract double getSuccessRate();

	public final void setHandler(Handler handler, int what) {
		this.handler = handler;
		this.msgWhat = what;
	}

	public final void setJobType(JobType jobType) {
		this.jobType = jobType;
	}

	public final void setChecked(boolean checked) {
		this.checked = checked;
	}

	/** Interval of the periodic report (seconds) */
	public final void setInterval(long seconds) {
		this.interval = seconds;
	}

	/** false stops the running test; each test loop checks state and ends */
	public final void setRunning(boolean running) {
		if (!running && state == TaskState.eTesting) {
			state = TaskState.eStoped;
		}
	}

	public TaskConfig getParams() {
		return taskConfig;
	}

	public final String getTaskId() {
		return config == null ? "" : config.taskId;
	}

	/** Display name */
	public String getName() {
		return config == null || config.taskName == null ? taskType.name() : config.taskName;
	}

	public final void start() {
		current = this;
		state = TaskState.eTesting;
		startTime = System.currentTimeMillis();
		endTime = 0;
		testId = netId + "_" + getTaskId();
		location = netId;
		resultTag = testId;
		netType = AppUtil.getNetworkType(context);
		netName = AppUtil.getNetworkName(context);
		deviceInfo = new DeviceInfo(context);
		cellMonitor.start(startTag);
		signalRecord = new SignalSampler(context, signalConfig);
		scanSession.start(startTag, getName());
		scanSession.collect(context, cellMonitor, TaskUtil.locationInfo, 0, 0, 0);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (signalListener != null && tm != null) {
			tm.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_LOCATION
					| PhoneStateListener.LISTEN_CELL_INFO);
		}
		long period = interval > 0 ? interval * 1000 : 60000;
		timer = new Timer();
		timer.schedule(new TrafficSampler(this), 0, 1000);
		timer.schedule(new PeriodicReportTask(this), period, period);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new AntennaInfoRunnable(AbsTask.this).run();
				} catch (Throwable e) {
					e.printStackTrace();
					writeLog("测试异常：" + e);
				} finally {
					if (state != TaskState.eComplete) {
						finish();
						state = TaskState.eComplete;
					}
				}
			}
		}).start();
	}

	/** Wraps up a test: stops sampling and listening, summarises the signal, records the result state and cell data */
	public void finish() {
		endTime = System.currentTimeMillis();
		if (timer != null) {
			timer.cancel();
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (signalListener != null && tm != null) {
			tm.listen(signalListener, PhoneStateListener.LISTEN_NONE);
		}
		try {
			signalRecord.evaluateSamples();
			NetSpeedReport report = getReport();
			statusFlag = report != null && report.hasSuccess;
		} catch (Exception e) {
			e.printStackTrace();
		}
		cellData = cellMonitor.mcc + "_" + cellMonitor.mnc + "_" + cellMonitor.lac + "_" + cellMonitor.getCellId();
		neighborData = cellMonitor.neighborCellId + "_" + cellMonitor.neighborLac + "_" + cellMonitor.neighborPsc;
		log(String.format("%1s 测试结束，用时%2s毫秒", getName(), endTime - startTime));
	}

	protected void initTest() {
		log(String.format("%1s 开始测试...", getName()));
	}

	protected void prepareTest() {
		log("当前网络：" + AppUtil.getNetworkStatus(context));
	}

	/** Signal changed: during a test, records the current cell and signal in scanSession */
	protected void onSignalUpdated() {
		if (state == TaskState.eTesting) {
			cellMonitor.setPosition(TaskUtil.locationInfo.longitude, TaskUtil.locationInfo.latitude);
			scanSession.collect(context, cellMonitor, TaskUtil.locationInfo, 0, 0, 0);
		}
	}

	/** Progress in percent, estimated from the configured timeout */
	public int getProgress() {
		if (state == TaskState.eComplete) {
			return 100;
		}
		if (taskConfig == null || taskConfig.timeoutMs <= 0 || startTime == 0) {
			return 0;
		}
		long total = (long) taskConfig.timeoutMs * Math.max(1, taskConfig.testCount);
		return (int) Math.min(99, (System.currentTimeMillis() - startTime) * 100 / total);
	}

	@Override
	public void log(String msg) {
		writeLog(msg);
	}

	/** Writes a log line and sends it to the handler with the message number setHandler gave */
	public final void writeLog(String msg) {
		Log.i("AbsTask", msg);
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, msgWhat, msg));
		}
	}

	/** A notice for the user; not shown in silent tests */
	public final void showMessage(String msg) {
		if (!silentMode) {
			writeLog(msg);
		}
	}

	@Override
	public void onMessage(int what, Object obj) {
		writeLog("事件" + what);
	}

	public final JSONArray getTaskJson() {
		JSONArray array = new JSONArray();
		array.put(testId);
		array.put(netId);
		array.put(getTaskId());
		array.put(taskType.name());
		array.put(getName());
		array.put(jobType == null ? "" : jobType.name());
		array.put(checked ? "1" : "0");
		array.put(statusFlag ? "1" : "0");
		array.put(startTime + "");
		array.put(endTime + "");
		array.put(TaskUtil.format(getAverageSpeed(), 2));
		array.put(TaskUtil.format(getAverageDelay(), 2));
		array.put(TaskUtil.format(getSuccessRate(), 2));
		array.put(signalRecord.sampleCount + "");
		array.put(signalRecord.validSampleCount + "");
		return array;
	}

	public final JSONArray getNetworkJson() {
		JSONArray array = new JSONArray();
		array.put(testId);
		array.put(netType + "");
		array.put(netName);
		array.put(AppUtil.getNetworkOperator(context));
		array.put(cellMonitor.mcc);
		array.put(cellMonitor.mnc);
		array.put(cellMonitor.lac);
		array.put(cellMonitor.getCellId());
		array.put(cellMonitor.rat);
		array.put(TaskUtil.outIp);
		return TaskUtil.locationInfo.toJsonArray(array);
	}

	/** Network management antenna info; null when not obtained */
	public final JSONArray getAnteJson() {
		if (antennaInfo.rot.length() == 0) {
			return null;
		}
		JSONArray array = new JSONArray();
		array.put(testId);
		array.put(antennaInfo.rot);
		array.put(antennaInfo.userNum);
		array.put(antennaInfo.rssi);
		array.put(antennaInfo.vswr);
		array.put(antennaInfo.vswr1 + "");
		Stat[][] groups = {antennaInfo.rotSamples, antennaInfo.userNumSamples, antennaInfo.rssiSamples};
		for (Stat[] group : groups) {
			for (Stat stat : group) {
				array.put(stat.carrierId);
				array.put(stat.meanValue + "");
				array.put(stat.deviation + "");
				array.put(stat.userCount + "");
			}
		}
		return array;
	}

	public JSONArray appendCellJson(JSONArray cells, boolean all) {
		if (cells == null) {
			cells = new JSONArray();
		}
		for (Object key : scanSession.entries.keySet()) {
			cells.put(((CellKey) key).toJsonWithLocation(location));
		}
		return cells;
	}

	public JSONArray appendSignalJson(JSONArray signals, boolean all) {
		if (signals == null) {
			signals = new JSONArray();
		}
		for (Map.Entry entry : (Set<Map.Entry>) scanSession.entries.entrySet()) {
			for (Object e : (List) entry.getValue()) {
				signals.put(((SignalEntry) e).toJsonArray(((CellKey) entry.getKey()).key));
			}
		}
		return signals;
	}
}
