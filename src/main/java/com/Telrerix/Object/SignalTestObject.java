/*
 * Runs one timed signal-strength sampling session on Android and uploads it. Init registers a
 * phone-state listener, loads the signal configuration on a worker thread, starts a location
 * client, and schedules a 100 ms timer that drives the state machine. Start moves the state to
 * waiting. The timer then starts the test once a location fix arrives or the wait times out, and
 * stops it after testDuration. StopTest uploads the session JSON from another thread, and the
 * handler then marks the session complete and calls Close. While testing, each signal-strength
 * change records one sample. Init must run before Start, because cellInfoCollector is created
 * there.
 */
package com.Telrerix.Object;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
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
import com.zenvilix.Task.common.JobType;
import com.zenvilix.Task.common.TaskUtil;
import com.zenvilix.Task.common.TestState;
import com.zenvilix.location.LocationInfo;
import com.zenvilix.scan.CellInfoReader;
import com.zenvilix.scan.ConfigListener;
import com.zenvilix.scan.ScanSession;
import com.zenvilix.jobs.JobManager;
import com.zenvilix.location.util.LocationUtils;
import com.zenvilix.core.remote.RemoteClient;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class SignalTestObject {
	
	String tag = "SignalTestObject";
	public Context context;
	ScanSession testReporter;
	CellInfoReader cellInfoCollector;
	
	private StateListener phoneStateListener = null;
	private TelephonyManager telephonyManager = null;
	private LocationClient locationClient = null;

	LocationInfo locationTracker = new LocationInfo();
	
	/**
	 * Read and written by the timer thread, the listener callbacks and the handler; of the methods
	 * that change it, only StopTest is synchronized.
	 */
	TestState state = TestState.eReady;
	long waitStartTime;
	/**
	 * Milliseconds; once testReporter.isExpired reports this span has passed, the timer calls
	 * StopTest.
	 */
	long testDuration = 15000;
	/**
	 * Longest time, in milliseconds, spent in eWaiting for a location fix before the test starts
	 * anyway.
	 */
	long waitTimeout = 5000;
	
	/**
	 * Close cancels this timer, and a cancelled Timer rejects schedule, so running Init again on
	 * the same instance throws there; the catch in Init absorbs it.
	 */
	private Timer timer = new Timer();
	private TimerTask sampleTask;
	
	
	
	public SignalTestObject(Context context, String strUserName)
	{
		this.context = context;
		testReporter = new ScanSession(this.context, 1000,strUserName);
	}
	
	final void Close()
	{
		if(telephonyManager != null && phoneStateListener != null)
		{
			telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
		}
		if(locationClient != null && locationClient.isStarted())
		{
			locationClient.stop();
		}
		
		try {
			sampleTask.cancel();
			timer.cancel();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	final void StartTest(){
		// The collector gets the current coordinates and one sample is recorded before the state
		// becomes eTesting, so listener samples always follow this first one.
		testReporter.start(TaskUtil.testType,"");
		cellInfoCollector.setPosition(locationTracker.longitude, locationTracker.latitude);
		testReporter.collect(context, cellInfoCollector, locationTracker, 0, 0,0);
		state = TestState.eTesting;
	}

	/**
	 * Synchronized so that the timer and Stop cannot both move eTesting to eUploading and start
	 * two uploads; in any other state the call does nothing.
	 */
	final synchronized void StopTest(){
		if(state == TestState.eTesting)
		{
			state = TestState.eUploading;
			testReporter.stop();
			Thread t1 = new Thread(uploadRunnable);
			t1.start();
		}
	}
	
	public static SignalTestObject newInstance(Context context)
	{
		TaskUtil.setParam("sample_user", "-8");
		return new SignalTestObject( context,"sample_user");
		
		
	}
	
	public void CleanPar()
	{
		SharedPreferences sp = context.getSharedPreferences("SignalStrengthFar", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
	public void Init()
	{
		// 启动获取基站信息监听器
		try {
		cellInfoCollector = new CellInfoReader(context);
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateListener = new StateListener(this);
		cellInfoCollector.sdkVersion = android.os.Build.VERSION.SDK_INT;
		// 安卓4.2新增获取多网络小区信息监听事件
		if(Build.VERSION.SDK_INT < 17)
		{
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
		else
		{
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_INFO);
		}
		// The configuration is loaded off the calling thread and reaches the collector through
		// handler message 2.
		Thread t =  new Thread(cellInfoRunnable);
		t.start();
		//获取GPS信息
		locationClient = new LocationClient(context);
		locationClient =LocationUtils.configureClient(locationClient);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation loc) {
				locationTracker.update(loc);
			}
		});
		locationClient.start();
		
		//设置定时监控任务
		sampleTask = new TimerTask() {
			@Override
		    public void run() {
				// 检查状态 如果不是测试状态 采样启动 
				switch(state)
				{
				case eWaiting:
					// Whichever comes first starts the test; for example, a fix at 1.2 s starts it
					// then, and with no fix it starts at 5 s.
					if(System.currentTimeMillis() - waitStartTime >= waitTimeout || locationTracker.hasCoordinates())
					{
						StartTest();
					}
					break;
				case eTesting:
					if(testReporter.isExpired(testDuration))
					{
						StopTest();
					}
					break;
				default:
					break;
				}
			}
		};
		// First run after 100 ms, then every 100 ms on the timer's own thread.
		timer.schedule(sampleTask, 100, 100);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void Start() {
	
		// Calls made while waiting, testing or uploading are ignored, so the wait clock is not
		// restarted.
		if(state == TestState.eReady || state == TestState.eComplete)
		{
			state = TestState.eWaiting;
			waitStartTime = System.currentTimeMillis();
		}
	}
	public void Stop() {

		StopTest();
	}
	
	
	
	/**
	 * A Handler built without a Looper binds to the constructing thread's Looper, so this object
	 * must be created on such a thread; messages 1 and 2 are handled there.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1:// uploadRunnable 执行完毕
				if(((String)msg.obj).equals("ok"))
				{
					Log.i(tag, "上传成功...");
				}
				else
				{
					Log.i(tag, "上传失败...");
				}
				// Success or failure both end here, so the listener, location client and timer are
				// released after every upload.
				state = TestState.eComplete;
				Close();
				break;
			case 2:
				if(cellInfoCollector != null)
				{
					cellInfoCollector.setConfig((ConfigListener) msg.obj);
				}
				break;				
			}
			super.handleMessage(msg);
		}	
	};
	private Runnable cellInfoRunnable = new Runnable() {
		@Override
		public void run() {
			ConfigListener signalConfig = JobManager.loadSignalConfig(context);
			handler.sendMessage(Message.obtain(handler, 2, signalConfig));
		}
	};
	private Runnable uploadRunnable = new Runnable() {
		@Override
		public void run() {
		    String msgItem = RemoteClient.uploadResult(testReporter.toJson(),JobType.eSignal,1);
			handler.sendMessage(Message.obtain(handler, 1, msgItem));
		}
	};

	class StateListener extends PhoneStateListener{
		private SignalTestObject owner;
		StateListener(SignalTestObject object){
			this.owner = object;
		}
		
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		@Override
		public void onCellInfoChanged(List cellInfo) {
			super.onCellInfoChanged(cellInfo);
			try {
				owner.cellInfoCollector.reset();
				for (CellInfo item : (List<CellInfo>)cellInfo) {
					String className = item.getClass().getName();
					if (className.equals(CellInfoLte.class.getName())) {
						owner.cellInfoCollector.addLteInfo(item); 
					} else if(className.equals(CellInfoCdma.class.getName())){
						owner.cellInfoCollector.addCdmaInfo(item);
					} else if(className.equals(CellInfoGsm.class.getName())){
						owner.cellInfoCollector.addGsmInfo(item);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onCellLocationChanged(CellLocation location) {
			super.onCellLocationChanged(location);
			try {
				// This reset also clears cell info from earlier callbacks; only CDMA and GSM
				// locations are stored.
				owner.cellInfoCollector.reset();
				String className = location.getClass().getName();
				if (className.equals(CdmaCellLocation.class.getName())) {
					owner.cellInfoCollector.setCdmaLocation(location);
				} else if(className.equals(GsmCellLocation.class.getName())){
					owner.cellInfoCollector.setGsmLocation(location);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			// The collector always gets the latest signal and coordinates, but a sample is
			// recorded only while the state is eTesting.
			owner.cellInfoCollector.updateSignal(signalStrength, owner.locationTracker.longitude, owner.locationTracker.latitude);
			owner.cellInfoCollector.setNetType(0);
			if(this.owner.state == TestState.eTesting){
				this.owner.testReporter.collect(this.owner.context,this.owner.cellInfoCollector,this.owner.locationTracker,0,0,0);
			}
		}
	}

}
