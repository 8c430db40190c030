package com.zenvilix.Task;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebsiteTask extends TaskConfig {
	/**
	 * siteNames and siteUrls are parallel arrays: the name at index i belongs to the URL at index
	 * i.
	 */
	private static String[] siteNames = new String[] {"网易", "新浪", "搜狐", "人民网", "凤凰网", "新浪微博", "苹果", "腾讯", "百度", "淘宝"};
	private static String[] siteUrls = new String[] {"www.163.com", "www.sina.com.cn", "www.sohu.com", "www.people.com.cn", "www.ifeng.com", "weibo.com/u/1234567890/home?wvr=5", "www.apple.com", "www.qq.com", "www.baidu.com", "www.taobao.com"};
	public BrowserType browserType;
	
	public String webName;
	public String url;
	
	public int port = 80;
	
	public WebsiteTask(String json) {
		super(TaskType.WEBSITE.name(), json);
		
		try {
			JSONObject object = new JSONObject(json);
			
			if (object.has("WebName")) {
				this.webName = object.getString("WebName");
			}
			if (object.has("URL")) {
				this.url = object.getString("URL");
			} else if (object.has("DEST_WEBSITE")) {
				this.url = object.getString("DEST_WEBSITE");
			}
			if (this.url != null) {
				this.url = this.url.replace("http://", "");
			}
			
			if (object.has("BrowserType")) {
				// valueOf accepts only Destop or Mobile, and any other text throws
				// IllegalArgumentException, which this catch does not handle.
				this.browserType = BrowserType.valueOf(object.getString("BrowserType"));
			} else if (object.has("BROSWERTYPE")) {
				this.browserType = BrowserType.valueOf(object.getString("BROSWERTYPE"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (this.webName == null || this.webName.length() <= 0) {
			this.webName = "";
			for (int i = 0; i < siteUrls.length; i++) {
				String siteUrl = siteUrls[i];
				if (this.url == null || (!siteUrl.contains(this.url) && !this.url.contains(siteUrl))) {
					continue;
				}
				
				this.webName = siteNames[i];
				break;
			}
		}
	}
}
