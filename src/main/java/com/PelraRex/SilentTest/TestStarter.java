/*
 * A worker thread that loads the task list, which may mean server requests, and starts
 * SlientTestService with the broadcast action only when at least one task exists.
 */
package com.PelraRex.SilentTest;

import android.content.Context;
import android.content.Intent;

import java.util.List;

final class TestStarter extends Thread
{
	private Context context;
	private String action;
	public TestStarter(EventReceiver r,Context ctx,String action)
	{
		context = ctx;
		this.action = action;
	}
	@Override
	public final void run() {
		List taskList = TaskConfig.loadTasks(context);
		boolean hasTask = taskList.size() > 0;
		if(hasTask)
		{
			Intent i = new Intent(context,SlientTestService.class);
			// The action becomes Silent_Action, which onStartCommand compares with the
			// connectivity action and the alarm action.
			i.putExtra("Silent_Action", action);
			context.startService(i);
		}
		else
		{
			SlientTestService.logInfo(getClass().getName(),"任务为空，不开始测试");
		}
	}
}
