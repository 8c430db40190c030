/*
 * Gets location results from the location client and stores each one, null included, in the
 * service's LocationInfo. When a non-null fix arrives while a test start is deferred, it retries
 * the start.
 */
package com.PelraRex.SilentTest;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

final class LocationReceiver implements BDLocationListener{
	private SlientTestService service;
	LocationReceiver(SlientTestService s)
	{
		service = s;
	}
	@Override
	public final void onReceiveLocation(BDLocation location) {
		SlientTestService.logInfo(getClass().getName(),"onReceiveLocation");
		service.locationHelper.update(location);
		if(location == null)
		{
			SlientTestService.logInfo(getClass().getName(),"BDLocation == null");
		}
		else
		{
			if(service.testPending)
				service.tryStartTest();
		}
	}
}
