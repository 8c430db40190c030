/*
 * Describes one downloadable contacts database package for a company: its node code, company id
 * and name, its sizes, and the download and selection state shown in a list. Callers fill it
 * through setters and read progress, isDbDownloaded and isChecked back to draw each row. It also
 * carries two separate tokens, a TokenEntity and an AccountTokenModel.
 */
package cn.mellerex.btsp.enhanced.android.model;

import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;

import java.io.Serializable;

/**
 * 
 * 联系人DB包，该对象保存下载、下载后的对象文件的相关信息
 * 
 */
public class ContactsPackageMode implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String nodeCode;

	private String companyId;

	private String comName;

	/**
	 * Both lengths are Strings, so any arithmetic on them, such as working out a percentage, needs
	 * parsing first. The displayed progress is kept separately as an int.
	 */
	private String totalLength;

	private String downLoadedLength;

	private String desc;// 描述节点 主要显示在列表，如过为文件详细描述

	private int updateCounts;// 数量 主要显示在列表

	private boolean isDbDownloaded;// 是否已下载

	private int progress; // 下载状态显示的进度

	private boolean isChecked;// 是否已勾上

	/**
	 * When non-null, token and accountTokenModel are serialized along with this object, so their
	 * types must be Serializable or writeObject throws NotSerializableException.
	 */
	private TokenEntity token;

	/**
	 * Exposed through getAccountToken and setAccountToken rather than names matching the field,
	 * and independent of the token field above.
	 */
	private AccountTokenModel accountTokenModel;
	
	public AccountTokenModel getAccountToken() {
		return accountTokenModel;
	}

	public void setAccountToken(AccountTokenModel token) {
		this.accountTokenModel = token;
	}
	
	public TokenEntity getToken() {
		return token;
	}

	public void setToken(TokenEntity token) {
		this.token = token;
	}

	public String getNodeCode() {
		return nodeCode;
	}

	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getComName() {
		return comName;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

	public String getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(String totalLength) {
		this.totalLength = totalLength;
	}

	public String getDownLoadedLength() {
		return downLoadedLength;
	}

	public void setDownLoadedLength(String downLoadedLength) {
		this.downLoadedLength = downLoadedLength;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isDbDownloaded() {
		return isDbDownloaded;
	}

	public void setDbDownloaded(boolean isDbDownloaded) {
		this.isDbDownloaded = isDbDownloaded;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getUpdateCounts() {
		return updateCounts;
	}

	public void setUpdateCounts(int updateCounts) {
		this.updateCounts = updateCounts;
	}

}
