/*
 * Builds a ranked list of app traffic figures, with one JSON object per installed package that has
 * received bytes. For each package it reads the per-uid byte counters, label, icon, system flag
 * and launcher activity, joins stored online time from AppStatisticsDb, and writes the current
 * counters back. The list is sorted by received bytes and cut to config.topN. After a three-second
 * pause the counters are read again to derive upload and download speeds, and collect wraps the
 * result in an AppMonitorResult.
 */
package com.zenvilix.Task.appmonitor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zenvilix.Task.AppMonitorTask;
import com.zenvilix.Task.common.LogListener;
import com.zenvilix.Task.common.TaskUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppTrafficCollector{

	private Context context;
	private PackageManager packageManager;
	private AppMonitorTask config;
	
	public AppTrafficCollector(Context context, AppMonitorTask config, LogListener lis) {
		this.context = context;
		this.config = config;
		packageManager = context.getPackageManager();
	}

	private ArrayList buildAppList(){
		ArrayList apps = new ArrayList();
		JSONObject json;
		List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		long currentTimeMillis = System.currentTimeMillis();
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
		launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<android.content.pm.ResolveInfo> resolveInfos = packageManager.queryIntentActivities(launcherIntent,0);
		Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(packageManager));
		AppStatisticsDb statisticsDb = new AppStatisticsDb(context).open();// 数据库，记录应用的累计统计信息
		for (PackageInfo info : packages) {
			json = new JSONObject();
			try {
				int uid = info.applicationInfo.uid;
				json.put("uid", uid);
				long tracDown = TaskUtil.getRxBytes(uid);
				// Packages whose received byte count is zero or below are left out entirely.
				if(tracDown <= 0)continue;
				long tracUp = TaskUtil.getTxBytes(uid);
				String packageName = info.packageName; 
				json.put("package", packageName);
				android.content.pm.ApplicationInfo appInfo = info.applicationInfo;// 程序基本信息
				json.put("icon", appInfo.loadIcon(packageManager));// 加载应用程序图标
				String appNameString = appInfo.loadLabel(packageManager).toString();
				// A package counts as system if either the updated-system flag or the system flag
				// is set.
				boolean isSystem = ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) ? true : ( ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true : false );
				json.put("system", isSystem);
				String activityName = "";
				// Scans the whole launcher list, so the last matching activity in display-name
				// order wins; no match leaves an empty string.
				for (ResolveInfo resolveInfo : resolveInfos) {
					if (packageName.equalsIgnoreCase(resolveInfo.activityInfo.packageName)) {
						activityName = (resolveInfo.activityInfo.name == null) ? "" : resolveInfo.activityInfo.name;
					}
				}
				json.put("activity", activityName);

				String[] stat = statisticsDb.loadTraffic(packageName);
				// OnLineTime is added only when the database already has a row for the package.
				if(stat != null)json.put("OnLineTime", Long.valueOf(stat[2]).longValue());
				json.put("Time", currentTimeMillis);
				json.put("AppName", appNameString);
				json.put("TracUp", tracUp);
				json.put("TracDown", tracDown);
				// Passing -1 as the online time stores the byte counts without touching the
				// accumulated online time.
				String[] arr = {packageName,
						String.valueOf(tracUp), String.valueOf(tracDown), String.valueOf(-1)};
				statisticsDb.saveTraffic(arr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// After a JSONException the partly filled object is still added.
			apps.add(json);
		}
		statisticsDb.close();
		// Sorted by TracDown with the largest first, then trimmed to the first topN entries; topN
		// 0 empties the list.
		Collections.sort(apps, new TrafficComparator(this));
		while(apps.size() > config.topN){
			apps.remove(config.topN);
		}
		try {
			// This three-second pause is the sampling window for the speed figures below.
			Thread.sleep(1000*3);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		for(JSONObject obj : (ArrayList<JSONObject>) apps){
			try {
				int uid = Integer.valueOf(obj.getString("uid"));
				long down = TaskUtil.getRxBytes(uid);
		    	long up = TaskUtil.getTxBytes(uid);
				long lastdown = obj.getLong("TracDown");
				long lastup = obj.getLong("TracUp");
				// Gives bytes per second over the 3000 ms window, computed in long arithmetic
				// before widening to double: a 6000-byte rise gives 2000, and a 100-byte rise
				// gives 33.
				double addup = (up-lastup)*1000/3000;
				double adddown = (down-lastdown)*1000/3000;
				obj.put("SpeedUp", addup);
				obj.put("SpeedDown", adddown);
			} catch (NumberFormatException e){
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return apps;
	}
	// 阻塞型流量采集接口
	/**
	 * 
	 * @return Top N (InstallApp + SystemApp)
	 */
	public final AppMonitorResult collect(){
		// Blocks for at least the three-second speed sample.
		AppMonitorResult app = new AppMonitorResult();
		app.apps = buildAppList();
		return app;
	}

}
