package cn.mellerex.btsp.enhanced.android.model;

import cn.mellerex.btsp.enhanced.android.util.AppUtils;

import cn.mellerex.btsp.enhanced.android.util.L;

import java.io.Serializable;

/**
 * 新通讯录主页适配器Model
 */
public class ContactHomeAdapterModel implements Serializable {
	/**
	 * TYPE_* values 1 to 13 identify the row kind stored in type, so they must stay distinct. This
	 * class implements Serializable directly, not BaseModel, so it has no JSON helpers.
	 */
	public static final int TYPE_COMPANY = 1;
	public static final int TYPE_OFTEN_DEPARTMENT = 2;
	public static final int TYPE_MY_GROUP = 3;
	public static final int TYPE_COLLECTION_CONTACT = 4;
	public static final int TYPE_OFENT_CONTACT = 5;
	public static final int TYPE_LOCAL_CONTACT = 6;
	public static final int TYPE_VISITOR = 7;
	public static final int TYPE_BLANK = 8;
	public static final int TYPE_FAST_CALL = 9;
	public static final int TYPE_OFTEN_CALL = 10;

	public static final int TYPE_ADVERTISMENT = 11;
	public static final int TYPE_APPLICATION = 12;
	public static final int TYPE_CARD = 13;
	private boolean save;

	private int type;
	private String name;
	private int imgRes;
	private String nodeCode;
	private int companyId;
	private int updateNum;
	private boolean lock;
	private long departmentId;
	private String msg;
	private int status;
	private String tip;
	private long downloadSize;

	/**
	 * 数据包的总大小
	 */
	private long totalSize;

	/**
	 * @return the downloading
	 */
	public boolean isDownloading() {
		return downloading;
	}

	/**
	 * @param downloading
	 *            the downloading to set
	 */
	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	private boolean downloading;

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the tip
	 */
	public String getTip() {
		return tip;
	}

	/**
	 * @param tip
	 *            the tip to set
	 */
	public void setTip(String tip) {
		this.tip = tip;
	}

	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * @param msg
	 *            the msg to set
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Returns a fraction, not a percent: 512 of 2048 gives 0.25. Non-positive ratios give 0. No
	 * upper clamp is applied here, so downloadSize above totalSize gives more than 1.
	 */
	public float getPercent() {
		if (totalSize == 0 || totalSize == -1)
			return 0;
		float temp = (float) downloadSize / totalSize;
		if (temp <= 0)
			return 0;
		return temp;

	}

	/**
	 * 百分比
	 */
	public String getPercentStr() {
		String str = null;
		if (totalSize != 0 && totalSize != -1) {
			// Truncates toward zero, so 0.256 becomes 25. It is clamped to 0..100 because
			// getPercent can exceed 1.
			int p = (int) (getPercent() * 100.0);
			if (p > 100) {
				p = 100;
			}
			if (p <= 0) {
				p = 0;
			}
			str = p + "%";
		} else {
			str = "0%";
		}
		return str;

	}

	/**
	 * 下载的大小
	 */
	public String getDownloadSizeStr() {
		// totalSize -1 gives the failure text. Otherwise the result is "<downloaded>M/<total>M" as
		// formatted by AppUtils, even when totalSize is 0.
		String str = "";
		if (totalSize == -1) {
			str = "数据包大小查询失败";
		} else {
			L.i("mcm", "downloadSize+==" + downloadSize + "=totalSize=" + totalSize);
			str = AppUtils.byteToM(downloadSize) + "M/" + AppUtils.byteToMLimit(totalSize) + "M";
		}
		return str;

	}

	/**
	 * @return the downloadSize
	 */
	public long getDownloadSize() {
		return downloadSize;
	}

	/**
	 * @param downloadSize
	 *            the downloadSize to set
	 */
	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	/**
	 * @return the totalSize
	 */
	public long getTotalSize() {
		return totalSize;
	}

	/**
	 * @param totalSize
	 *            the totalSize to set
	 */
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the imgRes
	 */
	public int getImgRes() {
		return imgRes;
	}

	/**
	 * @param imgRes
	 *            the imgRes to set
	 */
	public void setImgRes(int imgRes) {
		this.imgRes = imgRes;
	}

	/**
	 * @return the nodeCode
	 */
	public String getNodeCode() {
		return nodeCode;
	}

	/**
	 * @param nodeCode
	 *            the nodeCode to set
	 */
	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}

	/**
	 * @return the companyId
	 */
	public int getCompanyId() {
		return companyId;
	}

	/**
	 * @param companyId
	 *            the companyId to set
	 */
	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	/**
	 * @return the updateNum
	 */
	public int getUpdateNum() {
		return updateNum;
	}

	/**
	 * @param updateNum
	 *            the updateNum to set
	 */
	public void setUpdateNum(int updateNum) {
		this.updateNum = updateNum;
	}

	/**
	 * @return the lock
	 */
	public boolean isLock() {
		return lock;
	}

	/**
	 * @param lock
	 *            the lock to set
	 */
	public void setLock(boolean lock) {
		this.lock = lock;
	}

	/**
	 * @return the save
	 */
	public boolean isSave() {
		return save;
	}

	/**
	 * @param save
	 *            the save to set
	 */
	public void setSave(boolean save) {
		this.save = save;
	}

	/**
	 * @return the departmentId
	 */
	public long getDepartmentId() {
		return departmentId;
	}

	/**
	 * @param departmentId
	 *            the departmentId to set
	 */
	public void setDepartmentId(long departmentId) {
		this.departmentId = departmentId;
	}

	/**
	 * Only type is set. Every other field keeps its default: 0, null or false.
	 */
	public ContactHomeAdapterModel(int type) {
		super();
		this.type = type;
	}

	public ContactHomeAdapterModel(int type, String name, int imgRes) {
		super();
		this.type = type;
		this.name = name;
		this.imgRes = imgRes;
	}

	/**
	 * imgRes and the download fields keep their defaults in this form.
	 */
	public ContactHomeAdapterModel(int type, String name, String nodeCode, int companyId, int updateNum, boolean lock) {
		super();
		this.type = type;
		this.name = name;
		this.nodeCode = nodeCode;
		this.companyId = companyId;
		this.updateNum = updateNum;
		this.lock = lock;
		this.save = save;
	}

	/**
	 * Download progress, status, tip and msg are left out of this text.
	 */
	@Override
	public String toString() {
		return "ContactHomeAdapterModel [type=" + type + ", name=" + name + ", imgRes=" + imgRes + ", nodeCode="
				+ nodeCode + ", companyId=" + companyId + ", updateNum=" + updateNum + ", lock=" + lock + ", save="
				+ save + "]";
	}

}
