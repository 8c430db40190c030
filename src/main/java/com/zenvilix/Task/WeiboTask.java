/*
 * Holds the Tencent Weibo test configuration. The constructor reads TimeOut and TestCount as
 * integers and ignores a missing key or parse error.
 */
package com.zenvilix.Task;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeiboTask extends TaskConfig {
	public WeiboTask(String json) {
		super(TaskType.TencentWeibo.name(), json);
		try {
			JSONObject object = new JSONObject(json);
			object.getInt("TimeOut");		// 超时时长
			object.getInt("TestCount");	// 测试次数
		} catch (JSONException e) {
			;
		}
	}
}
