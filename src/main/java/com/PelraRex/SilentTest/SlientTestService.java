/*
 * Schedules one daily wake-up alarm per configured task, at the task's hour plus a per-device
 * offset. A fired alarm comes back into onStartCommand with its task ID. If that task has no start
 * stored from the last 24 hours, tryStartTest needs network, an idle JobManager and a location in
 * 广东省 before it reloads jobs. If any check fails, testPending is set, and the start is retried on
 * a later connectivity action or a non-null location fix. onDestroy cancels every alarm and stops
 * location updates.
 */
package com.PelraRex.SilentTest;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenvilix.util.AppUtil;
import com.zenvilix.prefs.PrefsUtil;
import com.zenvilix.location.LocationInfo;
import com.zenvilix.Task.common.JobType;
import com.zenvilix.jobs.JobManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SlientTestService extends Service {
	private AlarmManager alarmManager;
	/**
	 * Holds one PendingIntent per scheduled task so that onDestroy can cancel each alarm.
	 */
	private List pendingIntents = new ArrayList();
	/**
	 * Set whenever tryStartTest finds a condition unmet; LocationReceiver and the connectivity
	 * action read it to decide whether to retry.
	 */
	protected boolean testPending = false;
	protected JobManager silentTest;
	/**
	 * 延迟时间的随机数
	 */
	private long computeDelay(int max){
		long r = 0;
		String deviceId  = AppUtil.getDeviceId(getApplicationContext());
		r = new Random(SystemClock.uptimeMillis()).nextLong() % max;
		try{
			 // Replaces the random value with the last ten digits of the device ID modulo max,
			 // which gives each device a fixed offset. For example, digits 1234567890 with max
			 // 1800000 give 1567890 ms. An ID shorter than ten characters or not numeric throws,
			 // and the random value is kept.
			 long parsed = Long.parseLong(deviceId.substring(deviceId.length() - 10, deviceId.length()));
			 r = parsed % max;
			 logInfo(getClass().getName(),String.format("i = %1s, max = %2s, r = %3s", parsed,max,r));
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return r;
	}

	@Override 
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void logInfo(String tag,String msg)
	{
		try{
			// Any exception thrown while logging is printed instead of being passed to the caller.
			Log.i(tag, msg);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Built in a field initializer, so it uses the looper of the thread that constructs the
	 * service.
	 */
	private Handler handler = new ServiceHandler(this);
	@Override
	public void onCreate() {
		logInfo(getClass().getName(),"onCreate");
		super.onCreate();
		alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		
		logInfo(getClass().getName(),"Config Service!");
		List tasks = TaskConfig.loadTasks(getApplicationContext());
		// An empty list requests stopSelf, but onCreate still goes on to set up location and the
		// JobManager.
		if(tasks.size() == 0)
		{
			logInfo(getClass().getName(),"任务为空，stopSelf");
			stopSelf();
		}
		
		for(Object obj:tasks)
		{
			TaskConfig task = (TaskConfig)obj;
			int taskID = task.id,
					hour = task.hour;
			long r = computeDelay(task.duration);
			java.util.Calendar c = java.util.Calendar.getInstance();
			java.util.Calendar setting = java.util.Calendar.getInstance();
			setting.set(java.util.Calendar.HOUR_OF_DAY, hour);
			setting.set(java.util.Calendar.MINUTE, 0);
			setting.set(java.util.Calendar.SECOND, 0);
			//Daily tasks
			long startDelay = 0;
			// If the current hour equals the task's hour, the first run waits 2·r. Otherwise it
			// waits until the top of the hour plus r. For example, hour 9 at 07:30 with r =
			// 1567890 gives 5400000 + 1567890 = 6967890 ms. At 10:00 the difference is negative,
			// so one day is added below: -3600000 + r + 86400000.
			if(c.get(java.util.Calendar.HOUR_OF_DAY) == hour)
			{
				startDelay = r + r;
			}
			else
			{
				startDelay = setting.getTimeInMillis() - c.getTimeInMillis() + r;
			}
			//（大于）过点了，计算下一天的延迟时间
			if(c.get(java.util.Calendar.HOUR_OF_DAY) > hour)
			{
				startDelay += DateUtils.DAY_IN_MILLIS;
			}
			Intent intent = new Intent(getApplicationContext(),SlientTestService.class);
			intent.putExtra("Silent_Action", "SlientTestService.StartTest");
			intent.putExtra("Silent_TaskID", taskID);
			// The request code is taskID, so each task gets its own PendingIntent, and
			// FLAG_UPDATE_CURRENT refreshes its extras when the alarms are set again.
			PendingIntent pi = PendingIntent.getService(getApplicationContext(), taskID,intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The alarm counts from boot time, wakes the device and repeats every day.
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + startDelay, AlarmManager.INTERVAL_DAY, pi);
			pendingIntents.add(pi);
			logInfo(getClass().getName(),"Set Task:"+startDelay);
		}	
		//获取地址信息
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(new LocationReceiver(this));
		LocationClientOption option=new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
		option.setScanSpan(60*60*1000);//设置发起定位请求的间隔时间为60min
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		option.setOpenGps(false);//不使用GPS定位
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		locationClient.setLocOption(option);
		locationClient.start();
		// The JobManager receives the service's handler, so ServiceHandler sees its messages.
		silentTest = new JobManager(getApplicationContext(),handler,JobType.eSilentTest,"","",-99);
	}
	
	@Override 
	public void onDestroy()
	{
		for(Object obj:pendingIntents)
		{
			PendingIntent pi = (PendingIntent)obj;
			alarmManager.cancel(pi);
		}
		pendingIntents.clear();
		// Only a started client is stopped; the client is created in onCreate.
		if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
        }
		super.onDestroy();
	}

	/**
	 *判断条件
	 */
	protected final void tryStartTest()
	{
		// A start needs all three: a network, a JobManager that is not running, and a stored
		// province equal to 广东省.
		boolean isNetworkAvaiable = AppUtil.isNetworkAvailable(this),
				isRunning = silentTest.isRunning(),
				isLocationAvaiable = locationHelper == null?false:locationHelper.province.equals("广东省"),
				canStartTest = isNetworkAvaiable && !isRunning && isLocationAvaiable;
		logInfo(getClass().getName(),"canStartTest");
		logInfo(getClass().getName(),"isNetworkAvaiable = " + isNetworkAvaiable);
		logInfo(getClass().getName(),"isRunning = " + isRunning);
		logInfo(getClass().getName(),"isLocationAvaiable = " + isLocationAvaiable);
		if(canStartTest)
		{
			testPending = false;
			// Saves the start time in milliseconds under the current taskId, with a last argument
			// of 79200000 + 3600000 = 82800000 ms (23 hours). onStartCommand reads this value
			// back.
			PrefsUtil.putValue(getApplicationContext(), "SilentTest", taskId+"", new Date().getTime()+"", 79200000L + 3600000L*1L);
			// Reset, so a start later triggered by connectivity or location is saved under -1
			// unless a new alarm sets the ID again.
			taskId = -1;
			logInfo(getClass().getName(),"Start Test!"); 
			// Marks the run as silent before reloadTasks starts the jobs.
			AppUtil.setManualTest(getApplicationContext(), false);//silent test
			silentTest.reloadTasks();
		}
		else
		{
			testPending = true;
		}
	}

	/**
	 * 定位监听
	 */
	private LocationClient locationClient = null;
	public LocationInfo locationHelper = new LocationInfo();
	/**
	 * Task ID from the most recent alarm intent; -1 when there is none.
	 */
	private int taskId = -1;
	@Override 
	public int onStartCommand(Intent intent,int flags, int startId)
	{
		logInfo(getClass().getName(),"onStartCommand");
		// An intent without Silent_Action, including a null intent when the service is restarted,
		// goes straight to the default return.
		if(intent != null && intent.hasExtra("Silent_Action"))
		{
			// Every action asks for a fresh fix, which lets LocationReceiver retry a deferred
			// start.
			locationClient.requestLocation();
			String action = intent.getStringExtra("Silent_Action");
			boolean ranWithinDay = false;
			logInfo(getClass().getName(),"Action:"+action);
			if(action.equals("android.net.conn.CONNECTIVITY_CHANGE"))
			{
				if(testPending)
					tryStartTest();
			}
			else if(action.equals("SlientTestService.StartTest"))
			{
				taskId = intent.getIntExtra("Silent_TaskID", -1);
				String lastStartTime = PrefsUtil.getValue(getApplicationContext(), "SilentTest",taskId+"");
				logInfo(getClass().getName(),String.format("任务运行缓存：%1s，%2s",taskId,lastStartTime));
				// An empty cache means the task never ran. Otherwise, for example, a stored
				// 1000000 and a current 87000000 give 86000000 <= 86400000, so the run is skipped.
				ranWithinDay = lastStartTime.length() == 0?false:new Date().getTime() - Long.parseLong(lastStartTime) <= 86400000L;
				if(!ranWithinDay)
				{
					tryStartTest();
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
