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
 * 测试任务基类。start() 在新线程中依次执行 initTest、prepareTest、runTest（AntennaInfoRunnable），
 * 期间监听信号（SignalListener，采样存入 scanSession 与 signalRecord），每秒采集流量（TrafficSampler），
 * 定期报告网络状态（PeriodicReportTask）；结束时 finish() 收尾，状态总是以 eComplete 结束。
 */
public abstract class AbsTask implements LogListener {

	/** 流量采样回调，测试中每秒一次 */
	public interface TrafficListener {
		void onTrafficSample(Context context, TaskInfo2 config, int progress, double rx, double tx, long pollRate);
	}

	/** 定期网络状态回调 */
	public interface ReportListener {
		void onPeriodicReport(String status);
	}

	/** 正在运行的任务 */
	public static AbsTask current;
	/** 信号门限参数，作业加载任务时读取 */
	public static ConfigListener signalConfig;
	/** 开始采集时交给小区读取器的标记 */
	public static String startTag = "task";

	public volatile TaskState state = TaskState.eReady;
	public TaskType taskType;
	public Context context;
	public TaskInfo2 config;
	public JobType jobType;
	public String netId = "";
	public String subType;
	public String testId = "";
	/** 小区数据关联的记录号（作业记录号） */
	public String location = "";
	/** 结果行首列的标记（任务记录号） */
	public String carrierInfo = "";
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
	/** 任务配置，由子类设置 */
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
		this.scanSession = new ScanSession(context, 1000, TaskUtil.defaults);
		try {
			this.signalListener = new SignalListener(this);
		} catch (RuntimeException e) {
			// 构造线程没有 Looper 时不监听信号
			e.printStackTrace();
		}
	}

	/** 话机信息：网络类型与话机类型 */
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

	/** 结果分组键 "<ResultType>:<目标>" */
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

	/** 定期报告的间隔（秒） */
	public final void setInterval(long seconds) {
		this.interval = seconds;
	}

	/** false 时停止正在进行的测试，各测试循环检查 state 后结束 */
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

	/** 显示名称 */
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
		carrierInfo = testId;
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

	/** 测试结束收尾：停止采样和监听，统计信号，记录结果状态与小区数据 */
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

	/** 信号变化：测试中把当前小区和信号记入 scanSession */
	protected void onSignalUpdated() {
		if (state == TaskState.eTesting) {
			cellMonitor.setPosition(TaskUtil.locationInfo.longitude, TaskUtil.locationInfo.latitude);
			scanSession.collect(context, cellMonitor, TaskUtil.locationInfo, 0, 0, 0);
		}
	}

	/** 进度百分比，按配置的超时时间估算 */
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

	/** 写日志，并以 setHandler 给定的消息号发给处理者 */
	public final void writeLog(String msg) {
		Log.i("AbsTask", msg);
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, msgWhat, msg));
		}
	}

	/** 给用户看的提示，静默测试不显示 */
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

	/** 网管天线信息，未取到时为 null */
	public final JSONArray getAnteJson() {
		if (antennaInfo.name.length() == 0) {
			return null;
		}
		JSONArray array = new JSONArray();
		array.put(testId);
		array.put(antennaInfo.name);
		array.put(antennaInfo.host);
		array.put(antennaInfo.address);
		array.put(antennaInfo.label);
		array.put(antennaInfo.rate + "");
		Stat[][] groups = {antennaInfo.downSamples, antennaInfo.upSamples, antennaInfo.pingSamples};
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
