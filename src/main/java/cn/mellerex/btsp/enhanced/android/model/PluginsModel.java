/*
 * Describes one downloadable plugin: its identity and package, where to fetch its icon and APK,
 * and a status that runs from not downloaded through downloading, downloaded and installed to
 * needing an update. Neither constructor sets version or packageInfo, so those stay null until
 * assigned. Every new instance starts with status STATUS_NEED_DOWNLOAD.
 */
package cn.mellerex.btsp.enhanced.android.model;

import android.content.pm.PackageInfo;

public class PluginsModel extends BaseModel {
	/** 未下载 */
	public final static int STATUS_NEED_DOWNLOAD = 0;
	/** 下载中 */
	public final static int STATUS_DOWNLOADING = 1;
	/** 已下载 */
	public final static int STATUS_DOWNLOADED = 2;
	/** 已安装 */
	public final static int STATUS_INSTALLED = 3;
	/** 有新版本需要更新 */
	public final static int STATUS_NEED_UPDATE = 4;

	/** 状态:详见上面STATUS */
	public int status = STATUS_NEED_DOWNLOAD;
	/** 插件id */
	public int id;
	/** 名称 */
	public String name;
	/** 版本 */
	public String version;
	/** 包名 */
	public String packageName;
	/** activity class */
	public String activityClass;
	/** 图标地址 */
	public String iconUrl;
	/** apk下载地址 */
	public String apkUrl;
	/** 插件信息 */
	public PackageInfo packageInfo;

	public PluginsModel() {
	}

	public PluginsModel(int id, String name, String packageName,
			String iconUrl, String apkUrl) {
		this.id = id;
		this.name = name;
		this.packageName = packageName;
		this.iconUrl = iconUrl;
		this.apkUrl = apkUrl;
	}

	/**
	 * Same as the five-argument form plus the activity class; the other constructor leaves
	 * activityClass null.
	 */
	public PluginsModel(int id, String name, String packageName,
			String activityClass, String iconUrl, String apkUrl) {
		this.id = id;
		this.name = name;
		this.packageName = packageName;
		this.activityClass = activityClass;
		this.iconUrl = iconUrl;
		this.apkUrl = apkUrl;
	}

	@Override
	public String toString() {
		// packageInfo is printed through its own toString, and any unset field prints as null.
		return "PluginsModel [id=" + id + ", name=" + name + ", version="
				+ version + ", packageName=" + packageName + ", activityClass="
				+ activityClass + ", iconUrl=" + iconUrl + ", apkUrl=" + apkUrl
				+ ", status=" + status + ", packageInfo=" + packageInfo + "]";
	}

}
