/*
 * Loads the daily test schedule, a JSON array of objects with id, hour and duration, from a cached
 * preference. When the cache is empty, it fetches the schedule from the server instead.
 * TestStarter and the service's onCreate both call loadTasks, and onCreate sets one alarm per
 * returned TaskConfig.
 */
package com.PelraRex.SilentTest;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenvilix.prefs.PrefsUtil;
import com.zenvilix.core.remote.RemoteClient;

//{"hour":9,"id":0,"duration":1800000}
public class TaskConfig{

	public int id,
			hour,
			duration;
	/**
	 * A missing or non-integer key stops parsing at that point, and the unread fields stay 0.
	 */
	private TaskConfig(JSONObject o)
	{
		try{
			id = o.getInt("id");
			hour= o.getInt("hour");
			duration = o.getInt("duration");
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 读取任务项目
	 * */
	public static List loadTasks(Context ctx)
	{
		ArrayList list = new ArrayList();
		
    	boolean fromServer = false;
    	//缓存为空时从服务器读取
    	String configJson = PrefsUtil.getValue(ctx, "SilentTest","SilentConfig");
    	Log.i(TaskConfig.class.getName(),"读取缓存:"+configJson);
    	int limit = 3,
	    	times = 0;
    	// Asks the server at most three times, and only while the result is still empty.
    	while(configJson.length() == 0)
    	{
    		if(times >= limit)
    			break;
    		configJson = RemoteClient.getSilentConfig();
    		fromServer = true;
    		times++;
    		Log.i(TaskConfig.class.getName(),String.format("第%1s次读取服务器:%2s",times,configJson));
    	}
    	if(configJson.length()>0)
    	{
    		try{
	    		// A JSON error partway through keeps the tasks already added to the list, and the
	    		// server result is then not cached.
	    		JSONArray a = new JSONArray(configJson);
	    		for(int i = 0 ;i < a.length() ;i++)
	    		{
	    			TaskConfig t = new TaskConfig(a.getJSONObject(i));
	    			list.add(t);
	    		}
	    		//1天一次
	    		if(fromServer)
	    			PrefsUtil.putValue(ctx, "SilentTest","SilentConfig", configJson, 86400000L);
    		}catch(JSONException e){
    			e.printStackTrace();
    		}
    	}
    	Log.i(TaskConfig.class.getName(),String.format("任务列表数：%1s", list.size()));
		return list;
	}
}
