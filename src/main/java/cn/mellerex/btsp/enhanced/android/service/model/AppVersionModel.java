package cn.mellerex.btsp.enhanced.android.service.model;

import cn.mellerex.btsp.enhanced.android.model.BaseModel;

/**
 * New version information
 */
public class AppVersionModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** Version name */
	private String version;
	/** Version code, compared with the local versionCode */
	private int versionCode;
	/** Release notes */
	private String description;
	/** Download address */
	private String url;
	/** 0 not mandatory, 1 mandatory upgrade */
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
