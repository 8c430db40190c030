/*
 * Handler that the service gives to its JobManager. On message code 2 it adds business tasks, then
 * stops and restarts all jobs. It ignores other codes.
 */
package com.PelraRex.SilentTest;

import android.os.Handler;
import android.os.Message;

final class ServiceHandler extends Handler
{
	private SlientTestService service;
	ServiceHandler(SlientTestService s)
	{
		service = s;
	}
	@Override
	public final void handleMessage(Message mes) {
		switch (mes.what) {
		// Does nothing until the service has created silentTest in onCreate.
		case 2:
			if(service.silentTest != null)
			{
				service.silentTest.addBusinessTasks();
				service.silentTest.stopAll();
				service.silentTest.startAll();
			}
			break;
		}
	}
}
