package cn.mellerex.btsp.enhanced.android.service.model;

import cn.mellerex.btsp.enhanced.android.model.BaseModel;

/**
 * 新版本信息
 */
public class AppVersionModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 版本号 */
	private String version;
	/** 版本代码，与本地 versionCode 比较 */
	private int versionCode;
	/** 更新说明 */
	private String description;
	/** 下载地址 */
	private String url;
	/** 0不强制 1强制升级 */
	private int isMandatory;

	public String getVersion() {
		return version;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public int getIsMandatory() {
		return isMandatory;
	}
}
