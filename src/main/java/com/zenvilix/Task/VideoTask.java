/*
 * Holds the video test configuration. The no-argument constructor sets timeoutMs to 60000 and
 * testCount to 1. The JSON constructor leaves the fields to the base class.
 */
package com.zenvilix.Task;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoTask extends TaskConfig {
	public VideoTask() {
		super(TaskType.VIDEO.name(), null);
		String youku = "优酷";
		String tudou = "土豆";
		String iqiyi = "爱奇艺";
		String sohu = "搜狐";
		String tencent = "腾讯";
		String other = "其他";
		String ownServer = "自有服务器视频";
		VideoSite defaultSite = VideoSite.eOther;
		this.timeoutMs = 60000;
		this.testCount = 1;
	}
	
	public VideoTask(String json) {
		super(TaskType.VIDEO.name(), json);
		String youku = "优酷";
		String tudou = "土豆";
		String iqiyi = "爱奇艺";
		String sohu = "搜狐";
		String tencent = "腾讯";
		String other = "其他";
		String ownServer = "自有服务器视频";
		// Each key is read only when present. A value of the wrong type throws JSONException,
		// which is printed, and the keys after it are not read.
		if (json != null) {
			try {
				JSONObject object = new JSONObject(json);
				if (object.has("VideoName")) {
					object.getString("VideoName");
				}
				
				if (object.has("VideoURL")) {
					object.getString("VideoURL");
				}
				
				if (object.has("PlayDur")) {
					object.getInt("PlayDur");
				}
				
				if (object.has("VideoType")) {
					VideoSite[] sites = VideoSite.values();
					int videoType = object.getInt("VideoType");
				}
				
				if (object.has("PlayRate")) {
					object.getDouble("PlayRate");
				}
				
				if (object.has("VideoSize")) {
					object.getLong("VideoSize");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
