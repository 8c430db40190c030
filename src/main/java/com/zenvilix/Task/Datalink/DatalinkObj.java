/*
 * Drives data-link collection as a broadcast receiver whose state is all static, so the
 * three-argument constructor must run first to set that state. collect blocks the caller while a
 * waiter thread posts message 11 time slices every five minutes until config.interval seconds
 * pass, then raises done under lock. Each broadcast replaces result with one new sample and starts
 * a worker thread. After four seconds that worker posts a message 9 event in passive mode, or a
 * message 11 slice in active mode; in active mode it may also end collect early.
 */
package com.zenvilix.Task.Datalink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zenvilix.Task.IntervalConfig;
import com.zenvilix.Task.TaskType;
import com.zenvilix.Task.common.LogListener;
import com.zenvilix.Task.common.ProbeMode;
import com.zenvilix.util.AppUtil;

public class DatalinkObj extends BroadcastReceiver {

	private static ConnectivityManager connectivityManager;
	/**
	 * Replaced wholesale by each onReceive call, so collect returns whichever result the latest
	 * broadcast assigned.
	 */
	static DatalinkResult result;

	/**
	 * 只用于主动探测模式
	 */
	static Object lock = new Object();
	static long startTime;
	/**
	 * Set by the waiter or by an active-mode worker thread under lock; collect clears it after
	 * joining the waiter so the next call waits again.
	 */
	static boolean done;

	// 每次采样的时间 注意是秒
	static IntervalConfig config;
	private static ProbeMode mode;
	static LogListener messenger;

	public DatalinkObj() {
	}

	/**
	 * Must run before any broadcast is handled: it fills the static fields that onReceive and
	 * collect rely on, and it fixes the mode to Active.
	 */
	public DatalinkObj(Context context, IntervalConfig config, LogListener l) {
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		result = new DatalinkResult();
		done = false;
		DatalinkObj.config = config;
		messenger = l;
		mode = ProbeMode.Active;
	}

	// 阻塞的数据主动采集接口
	public final DatalinkResult collect(){
		// Blocks until done is set, either by the waiter after config.interval seconds or by an
		// active-mode broadcast worker; the while loop guards against spurious wakeups.
		result.reset();
		startTime = System.currentTimeMillis();
		Thread waiterThread = new Thread(waiter);
		waiterThread.start();
		try {
			synchronized (lock) {
				while(!done){
					lock.wait();
				}
			}
		}catch(InterruptedException e) {
			e.printStackTrace();
		}
		// Interrupting ends a waiter that is still sleeping after a broadcast set done; join then
		// makes sure the waiter's final done = true lands before done is cleared below.
		waiterThread.interrupt();
		try {
			waiterThread.join();
		}catch(InterruptedException e) {
			e.printStackTrace();
		}
		done = false;
		return result;
	}

	private Runnable waiter=new Runnable(){
		public void run()
		{
			long time = 0;
			// Example: interval 600 gives 600000 ms, which means two five-minute sleeps and two
			// slice messages before done; interval 0 sets done at once.
			long durationMs = config.interval*1000L;
			while(time < durationMs){
				try {
					long begin = System.currentTimeMillis();
					Thread.sleep(1000*60*5);
					time +=  1000*60*5;
					long[] slice = {begin, System.currentTimeMillis()};;
					// 11: 按时间片裁剪信号数据
					messenger.onMessage(11, slice);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt ends the loop early, but done is still set and any waiting
					// thread is still notified.
					break;
				}
			}
			synchronized (lock) {
				done = true;
				lock.notifyAll();
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		if(connectivityManager == null)
			return;

		final DatalinkResult current = new DatalinkResult();
		DatalinkSample sample = new DatalinkSample();

		AppUtil.readTraffic(context);
		if(LinkUsageSampler.lastTime > 0){
		}
		current.items.add(sample);
		result = current;
		switch(mode){
			case Passive:
				// 被动模式探测
				new Thread(new Runnable() {
					public void run() {
						DatalinkResult sd = new DatalinkResult();
						// Copies the items so the event keeps its own list even after result is
						// replaced.
						sd.items.addAll(current.items);
						DatalinkEvent ev = new DatalinkEvent(TaskType.DataLink,
								System.currentTimeMillis(), 4000, sd);
						try {
							Thread.sleep(1000*4);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// 9: 上报数据链路事件
						messenger.onMessage(9, ev);
					}
				}).start();
				break;
			case Active:
				// 主动模式探测
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(1000*4);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						long endTime = System.currentTimeMillis();
						// The slice spans four seconds on either side of the wake time; for
						// example, endTime 10000 gives [6000, 14000].
						long[] slice = {endTime-4000, endTime+4000};
						messenger.onMessage(11, slice);

						// Ends collect once more than config.interval seconds have passed since it
						// started.
						if(endTime - startTime > config.interval*1000L){
							synchronized (lock) {
								done = true;
								lock.notifyAll();
							}

						}
					}
				}).start();
				break;
		}
	}
}
