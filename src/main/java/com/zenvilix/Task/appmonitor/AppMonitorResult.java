/*
 * Carries the app list a collection produced; reset empties that list when present. keys names the
 * per-app JSON fields the collector writes.
 */
package com.zenvilix.Task.appmonitor;

import com.zenvilix.Task.NetSpeedReport;

import java.util.ArrayList;

public final class AppMonitorResult extends NetSpeedReport{
	public ArrayList apps;	
	
	final static String[] keys = {"Time", "AppName", "TracUp", "TracDown", "OnLineTime", "SpeedUp", "SpeedDown"};

	@Override
	public final void reset() {
		if(apps != null){apps.clear();}
		super.reset();
	}
}
