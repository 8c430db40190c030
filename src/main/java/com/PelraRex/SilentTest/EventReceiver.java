/*
 * Turns each received broadcast into a TestStarter thread that gets the broadcast's action, so
 * task loading happens off the receiver's thread.
 */
package com.PelraRex.SilentTest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//在后台线程中读取任务配置并启动服务
		new TestStarter(this,context,intent.getAction()).start();
	}
}
