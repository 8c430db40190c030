/*
 * Runs a network test session: it gathers signal, cell and location readings from the phone,
 * drives a JobManager that runs the test tasks, and reports readings, per-task results, job totals
 * and state changes to a TaskMsgCallBack. Init registers the telephony listener and the Baidu
 * location client and starts a 500 ms timer that samples total traffic bytes; Start then reloads
 * the tasks. The Handler, which the JobManager also receives, switches on message codes: 2 starts
 * the tasks, 3 carries a finished task, 4 carries a state change, and 6 carries a speed sample
 * from the timer. On eComplete the job result is sent and the listeners are stopped, and a later
 * Start registers them again.
 */
package com.PelraRex.Object;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.zenvilix.Task.AbsTask;
import com.zenvilix.Task.NetSpeedReport;
import com.zenvilix.Task.common.JobType;
import com.zenvilix.Task.base.TaskInfoProvider;
import com.zenvilix.Task.common.TaskState;
import com.zenvilix.Task.common.TaskUtil;
import com.zenvilix.Task.web.TestResult;
import com.zenvilix.util.AppUtil;
import com.zenvilix.scan.CellInfoReader;
import com.zenvilix.jobs.JobManager;
import com.zenvilix.location.util.LocationUtils;
import com.zenvilix.core.remote.RemoteClient;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The constructor replaces the shared TaskUtil.cellInfoReader and TaskUtil.btsProvider, so the most
 * recently built object is the one TaskUtil sees.
 */
public class TaskTestObject implements TaskInfoProvider {

	/** 消息接收接口 */
	TaskMsgCallBack m_cbMsg = null;
	/** 程序上下文对象Activity */
	public Context m_contextActivity;
	/** 程序上下文对象Application */
	public Context m_contextApp = null;
	/** 日志标记对象 */
	private String TAG = "TaskTestObject";
	/**作业任务管理器*/
	JobManager m_jobTest = null;
	/**测试类型*/
	private JobType m_moduleType = null;
	/**当前楼层*/
	private int m_nFloor = -99;
	 
	/** 网络状态改变回调接口 */
	private StateListener m_listenCellInfo;
	/** 位置管理器 */
	private LocationManager m_locMag;
	/** 电话管理器 */
	private TelephonyManager m_telMag;
	/** 百度定位客户端 */
	private LocationClient m_baiduLocClient;	
	/**当前测试状态*/
	TaskState m_curTestState = TaskState.eReady;
	/**信号数据*/
	private TaskMsgCallBack.MsgSignalInfo m_signalInfo;
	/**任务结果*/
	private TaskMsgCallBack.MsgTaskRetult m_taskRet;
	/**作业结果*/
	private TaskMsgCallBack.MsgJobResult m_jobRet;
	/**网卡流量速度计时任务*/
	private TimerTask m_recSpeed;
	/**流量测速定时器*/
	private Timer m_timerNetwork = new Timer();
	
	/**
	 * Speed-sampling state, read and written only inside the timer task; m_lPreSize of 0 means no
	 * baseline sample has been taken yet.
	 */
	long m_lPreSize = 0,m_lCurSize = 0,m_lPreTime = 0,m_lCurTime = 0;
	/** Reports state changes one at a time, in the order they were set. */
	private static final ExecutorService m_stateReporter = Executors.newSingleThreadExecutor();

	/**
	 * Gives no antenna information; always returns null.
	 */
	@Override
	public String getAnteInfoForTask(Context context, CellInfoReader reader) {
		return null;
	}

	/**
	 * Starts a new lookup thread on every call; with now set it polls once a second until that
	 * thread finishes, otherwise it returns at once, usually before the thread has stored an
	 * address.
	 */
	@Override
	public String getOutIP(boolean now) {
		getOutIPThread mgr = new getOutIPThread();
		mgr.start();
		if (now) {
			while (!mgr.IsFinished())
				TaskUtil.sleep(1000);
		}
		return mgr.strOutIP;
	}

 

	/**
	 * Hands back the given reader without changes.
	 */
	@Override
	public CellInfoReader updateBtsInfo(Context context, CellInfoReader reader) {
		return reader;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so that
	 * thread must have one; all cases below run on it.
	 */
	Handler m_hHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			 
				 // Starts signal recording, adds the business tasks and stops any running ones
				 // before setting eTesting, so the eTesting report is queued before startAll runs.
				 case 2:{ // 开始测试
					 if(TaskUtil.cellInfoReader != null)
						 TaskUtil.cellInfoReader.start(AbsTask.startTag);
					 
					 m_jobTest.addBusinessTasks();
					 m_jobTest.stopAll();
					 updateTestState(TaskState.eTesting);
					 m_jobTest.startAll();
			 
				}
				 break;
				case 3:{ // 单个任务结束
					  
					// msg.obj is cast to AbsTask; any other payload type throws ClassCastException
					// here.
					AbsTask obj = (AbsTask) msg.obj;
					if (obj != null) {
						onSendTaskRet(obj);
					}  				
				}
					break;
				case 4:{ // 测试状态改变
					updateTestState((TaskState)msg.obj);
					// The job result is sent before Close stops the telephony and location
					// listeners.
					if(m_curTestState == TaskState.eComplete)
					{
						onSendJobRet();
						Close();
					}
					break;
				}
				// Speed in bytes per second, as computed by the timer task in Init.
				case 6:{ // 当前速度
					Double dSpeed = (Double) msg.obj;
					if (m_cbMsg != null) {
						m_cbMsg.onReceveMsg(TaskMsgCallBack.MsgType.eCurSpeed, dSpeed);
					}
					break;
				} 
			}
		};
	}; 
    
	public TaskTestObject(Context contextActivity, TaskMsgCallBack callback)
	{
		TaskUtil.setParam("zjfw", "-8");	 
		TaskUtil.cellInfoReader = new CellInfoReader(contextActivity);
		m_contextActivity = contextActivity;
		m_cbMsg = callback;
		// If this throws, m_contextApp stays null and Init fails inside its own catch.
		try {
			m_contextApp = contextActivity.getApplicationContext();
		} catch (Exception ex) {
		}
		m_signalInfo = new TaskMsgCallBack.MsgSignalInfo();
		m_taskRet = new TaskMsgCallBack.MsgTaskRetult();
		m_jobRet = new TaskMsgCallBack.MsgJobResult();
		m_moduleType = JobType.eCQT;
		// The manager gets this Handler, the eCQT type, two empty strings and floor -99.
		m_jobTest = new  JobManager(m_contextActivity, m_hHandler, m_moduleType, "", "",m_nFloor);

		 TaskUtil.btsProvider = this;
	     // TaskUtil.init runs after btsProvider is set, so it already sees this object.
	     TaskUtil.init();
	}
	
	public static TaskTestObject newInstance(Context contextActivity, TaskMsgCallBack callback)
	{
		 return new TaskTestObject(contextActivity, callback);
	}
	
	/**
	 * Sends the totals gathered from every task result since the last Start reset them.
	 */
	final void onSendJobRet(){
		if(m_cbMsg != null && m_jobRet != null){			
			m_cbMsg.onReceveMsg(TaskMsgCallBack.MsgType.eJobRet, m_jobRet);
		}
	}
	
	/**
	 * The same MsgSignalInfo object is filled and sent for every reading, so a receiver holding it
	 * sees the next reading's values.
	 */
	final void onSendSignal(CellInfoReader cellInfoReader){
		if(m_cbMsg != null && cellInfoReader != null)
		{
			m_signalInfo.m_strNetwork = AppUtil.getNetworkName(m_contextActivity);
			m_signalInfo.m_dRsrp = cellInfoReader.rsrp;
			m_signalInfo.m_dRsrq = cellInfoReader.rsrq;
			m_signalInfo.m_dSinr = cellInfoReader.sinr;
			m_signalInfo.m_dRx3G = cellInfoReader.rx3G;
			m_signalInfo.m_dEcio3G = cellInfoReader.ecio3G;
			m_signalInfo.m_dSnr = cellInfoReader.snr;
			m_signalInfo.m_dRx2G = cellInfoReader.rx2G;
			m_signalInfo.m_dEcio2G = cellInfoReader.ecio2G;
			m_signalInfo.m_dRxGsm = cellInfoReader.rxGsm;
			
			m_cbMsg.onReceveMsg(TaskMsgCallBack.MsgType.eSignal, m_signalInfo); 
		}
	}
	
	final void onSendTaskRet(AbsTask abs){
		// DataLink and NetErr tasks report null when they recorded nothing; they send no result.
		if(m_cbMsg != null && abs != null && abs.getReport() != null)
		{
			// m_taskRet is one shared object, so Init clears the previous task's values before it
			// is filled again.
			m_taskRet.Init();
			m_taskRet.m_strTaskName = abs.getName();
			m_taskRet.m_taskType = abs.taskType;
			NetSpeedReport report = abs.getReport();
			
			m_taskRet.m_nTestCount = report.totalCount;
			m_taskRet.m_nSucCount = report.successCount; 
			m_taskRet.m_lSumSize = report.getBytes();
			
			// Byte counts go into the job total for every task type, including those the switch
			// ignores.
			m_jobRet.addSize(report.getBytes());
			switch (abs.taskType)
			{
			// The report must be a TestResult; its single web speed fills both average and
			// maximum.
			case WEBSITE:{
				TestResult website = (TestResult) report;
				m_taskRet.m_nLinkDelay = (int)website.getLinkDelay();
				m_taskRet.m_nOpenDelay = (int)website.getOpenDelay();
				m_jobRet.addLinkDelay((int)website.getLinkDelay());
				m_jobRet.addOpenDelay((int)website.getOpenDelay());
				m_jobRet.addWebSpeed(website.getWebSpeed());
				m_taskRet.m_dSpeedAvg = website.getWebSpeed();
				m_taskRet.m_dSpeedMax = website.getWebSpeed();
			}
			break;
			case VIDEO:{
				m_taskRet.m_dSpeedAvg = report.getAverage();
				m_taskRet.m_dSpeedMax = report.getMax();
				m_jobRet.addDownSpeed(report.getAverage());
			}
			break;
			// Download tasks feed their average speed into the job's download figures.
			case FTP_D:
			case HTTP_D:{
				m_taskRet.m_dSpeedAvg = report.getAverage();
				m_taskRet.m_dSpeedMax = report.getMax();
				m_jobRet.addDownSpeed(report.getAverage());
			}
			break;
			case FTP_D_T:
			case HTTP_D_T:{
				m_taskRet.m_dSpeedAvg = report.getAverage();
				m_taskRet.m_dSpeedMax = report.getMax();
				m_jobRet.addDownSpeed(report.getAverage());
			}
			break;
			// Upload tasks feed their average speed into the job's upload figures.
			case FTP_U:
			case HTTP_U:
			case FTP_U_T:
			case HTTP_U_T:{
				m_taskRet.m_dSpeedAvg = report.getAverage();
				m_taskRet.m_dSpeedMax = report.getMax();
				m_jobRet.addUpSpeed(report.getAverage());
			}
			break;
			// Other types send only name, type, counts and size.
			default:
				break;
			}
			m_cbMsg.onReceveMsg(TaskMsgCallBack.MsgType.eTaskRet, m_taskRet); 
		}
		 
	} 
	 
	/**
	 * The field changes at once, so a Start that follows sees the new state even before the
	 * callback has run.
	 */
	final void updateTestState(TaskState state){
		if(state != null){
			m_curTestState = state;
			if(m_cbMsg != null){
				// The state callback runs on the reporting thread, never on the caller's.
				final String strState = state.name();
				m_stateReporter.execute(new Runnable() { 
					@Override
					public void run() {
						// Reports the state passed to this call, taken before it was queued.
						m_cbMsg.onReceveMsg(TaskMsgCallBack.MsgType.eTestState,strState);
					}
				});
			}
		}
	}
 
	/**
	 * Unregisters the telephony listener and stops the Baidu client if it is running; Start
	 * registers both again.
	 */
	protected void Close() {
		if (m_telMag != null && null != m_listenCellInfo) {
			m_telMag.listen(m_listenCellInfo, PhoneStateListener.LISTEN_NONE);
		}
		if (null != m_baiduLocClient && m_baiduLocClient.isStarted()) {
			m_baiduLocClient.stop();
		}
	}
	
	/**
	 * Start only re-registers listeners once this has set m_telMag, and each call schedules
	 * another timer task on the same Timer.
	 */
	public void Init()
	{
		try {
			m_telMag = (TelephonyManager) m_contextApp
					.getSystemService(Context.TELEPHONY_SERVICE);
			m_listenCellInfo = new StateListener();
			TaskUtil.cellInfoReader.sdkVersion = android.os.Build.VERSION.SDK_INT;
			// LISTEN_CELL_INFO is requested only from API 17 up; older devices get signal strength
			// and cell location only.
			if (android.os.Build.VERSION.SDK_INT < 17) {
				m_telMag.listen(m_listenCellInfo,
						PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
								| PhoneStateListener.LISTEN_CELL_LOCATION);

			} else {
				m_telMag.listen(m_listenCellInfo,
						PhoneStateListener.LISTEN_CELL_LOCATION
								| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
								| PhoneStateListener.LISTEN_CELL_INFO);

			}
			startLocationListen();
			
			m_recSpeed = new TimerTask(){ 
				public void run() {
					if(m_jobTest.isRunning()){
						m_lCurSize = TaskUtil.getTotalBytes(m_contextApp);
						m_lCurTime = System.currentTimeMillis();
						// The first sample only sets the baseline and posts no speed.
						if(m_lPreSize == 0){
							m_lPreSize = m_lCurSize;
							m_lPreTime = m_lCurTime;
						}
						else{		
							// The baseline moves only when bytes grew, so an idle tick widens the
							// next window: 500,000 bytes over 500 ms gives 500,000 × 1000 / 500 =
							// 1,000,000 bytes/s.
							if(m_lCurSize - m_lPreSize > 0 && m_lCurTime > m_lPreTime){					
									Double dSpeed =((m_lCurSize - m_lPreSize)*1000.0000)/(m_lCurTime - m_lPreTime);  
									m_lPreSize = m_lCurSize;
									m_lPreTime = m_lCurTime;	
									// Posting to the Handler moves the speed callback off the
									// timer thread.
									m_hHandler.sendMessage(Message.obtain(m_hHandler, 6, dSpeed));
							}
						}	
					}
				}
			};
			// First sample after 500 ms, then one every 500 ms.
			m_timerNetwork.schedule(m_recSpeed, 500, 500);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public boolean Start()
	{
		boolean bRet = false;
		 // A start is accepted only from eReady or eComplete; in any other state it returns false
		 // and does nothing.
		 if(m_curTestState == TaskState.eReady || m_curTestState == TaskState.eComplete){
			 Log.i(TAG,"start...");
			 if (m_telMag != null && m_listenCellInfo != null) {
				 m_telMag.listen(m_listenCellInfo, android.os.Build.VERSION.SDK_INT < 17
						 ? (PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_LOCATION)
						 : (PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
								 | PhoneStateListener.LISTEN_CELL_INFO));
				 startLocationListen();
			 }
			 updateTestState(TaskState.eStarting);
			 // Job totals are cleared before the tasks reload, so results from the previous run
			 // are not added to the new one.
			 m_jobRet.Init();
			 m_jobTest.reloadTasks();
			 bRet = true;
		 }
		 return bRet;
	}
	
	/**
	 * Leaves stopping the tasks to the JobManager's onIdle.
	 */
	public void Stop()
	{
		if(m_jobTest != null)
		 m_jobTest.onIdle(); 
	}
	
	/**
	 * Fills the shared TaskUtil.cellInfoReader from telephony callbacks; the cell-info and
	 * cell-location handlers reset it first, so only the latest reading remains.
	 */
	class StateListener extends android.telephony.PhoneStateListener {

		@Override
		public void onCellInfoChanged(List<CellInfo> cellInfo) {
			super.onCellInfoChanged(cellInfo);

			try {
				TaskUtil.cellInfoReader.reset();
				if (cellInfo != null) {
					for (CellInfo cell : cellInfo) {
						// Matching is by exact class name, so subclasses and other cell types such
						// as WCDMA are skipped.
						String strClass = cell.getClass().getName();
						if (strClass.equals(CellInfoLte.class.getName())) {
							TaskUtil.cellInfoReader.addLteInfo(cell);
						} else if (strClass.equals(CellInfoCdma.class
								.getName())) {
							TaskUtil.cellInfoReader.addCdmaInfo(cell);
						} else if (strClass.equals(CellInfoGsm.class.getName())) {
							TaskUtil.cellInfoReader.addGsmInfo(cell);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		@Override
		public void onCellLocationChanged(CellLocation location) {
			super.onCellLocationChanged(location);
			try {

				TaskUtil.cellInfoReader.reset();
				if (location != null) {
					String strClass = location.getClass().getName();
					if (strClass.equals(CdmaCellLocation.class.getName())) {
						TaskUtil.cellInfoReader.setCdmaLocation(location);
					} else if (strClass.equals(GsmCellLocation.class.getName())) {
						TaskUtil.cellInfoReader.setGsmLocation(location);
					}

				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			if (signalStrength != null) {
				// Pairs the reading with the last position the Baidu listener stored in
				// TaskUtil.locationInfo.
				TaskUtil.cellInfoReader.updateSignal(signalStrength,
						TaskUtil.locationInfo.longitude, TaskUtil.locationInfo.latitude);
				TaskUtil.cellInfoReader.setNetType(0);
				onSendSignal(TaskUtil.cellInfoReader);
			}
		}
	}
	
	/**
	 * Fetches the outside address once and also stores it in TaskUtil.outIp; bFinished is set only
	 * after strOutIP is written.
	 */
	class getOutIPThread extends Thread {
		public String strOutIP = null;
		private boolean bFinished = false;

		public boolean IsFinished() {
			return bFinished;
		}

		public void run() {
			strOutIP = RemoteClient.fetchOutIp();
			TaskUtil.outIp = strOutIP;
			bFinished = true;
		}
	}

	//百度当前位置获取
	public void startLocationListen(){	
		 // A new client is built only when none exists or the current one has stopped, which
		 // replaces the stopped one.
		 if (null == m_baiduLocClient || !m_baiduLocClient.isStarted()) {
			m_baiduLocClient = new LocationClient(m_contextApp);
			// The configured client returned by LocationUtils replaces the field before the
			// listener is registered.
			m_baiduLocClient = LocationUtils.configureClient(m_baiduLocClient);
			m_baiduLocClient
					.registerLocationListener(new BDLocationListener() {

						@Override
						public void onReceiveLocation(BDLocation location) {
							if (location != null)
								TaskUtil.locationInfo.update(location);
						}
					});
			m_baiduLocClient.start();
		}
	}
	
}
