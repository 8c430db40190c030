/*
 * Once registered on a content URI, it reacts to each change by sending the broadcast action
 * "refreshCallsLog" for listeners of that action. The handler passed to super decides which thread
 * onChange runs on. Any exception while broadcasting is logged rather than thrown.
 */
package cn.mellerex.btsp.enhanced.android.observer;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import cn.mellerex.btsp.enhanced.android.util.L;

public class CallLogsContentResolver extends ContentObserver {
	private final String TAG = "CallLogsContentResolver";
	
	private Context context;
	private Handler handler;
	
	public CallLogsContentResolver(Context context, Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		try {
			L.d(TAG, "call logs has been changed");
			
			Intent intent = new Intent("refreshCallsLog");
			context.sendBroadcast(intent);
		} catch (Exception e) {
			L.e(TAG, e.getMessage(), e);
		}
	}

}
