/*
 * Carries one package download's identity (companyId, nodeCode), a STATUS_* code, a message and
 * the byte counts, and is sent as a Message object and as a broadcast extra. Its derived getters
 * turn the byte counts into rounded KB/MB figures, "x.xxM/y.yyM" text and a whole percent. Sizes
 * here use 1000 per unit, while DownFileThread's own status text uses 1024.
 */
package cn.mellerex.btsp.enhanced.android.util;

import android.util.Log;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * 下载处理实体model
 */
public class DownModel implements Serializable{
	public final static int STATUS_NOT_DOWNLOAD = 1;//未下载
	public final static int STATUS_DOWNLOADING = 2;//下载中
	public final static int STATUS_DOWNLOAD_SUCCESS = 3;//下载成功
	public final static int STATUS_DOWNLOAD_FAIL = 4;//下载失败
	public final static int STATUS_UPDATE_FAIL = 5;//更新失败
	public final static int STATUS_UPDATE_SUCCESS = 6;//更新成功
	public final static int STATUS_UPDATE_STATE = 7;//更新状态
	public final static int STATUS_DOWNLOAD_UPDATE_ING = 20;//更新下载中
	private int status;
	private String nodeCode;
	private int companyId;
	private String msg;
	
	/**已下载大小*/
	private int downloadSize;
	/**文件大小*/
	private int fileSize;
	
	public DownModel() {
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getNodeCode() {
		return nodeCode;
	}

	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public int getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int size) {
		this.fileSize = size;
	}
	
	/**
	 * Integer division happens before widening, so the result is truncated, e.g. 1,234,567 bytes
	 * gives 1234.0.
	 */
	public double getKBFileSize() {
		return fileSize / 1000;
	}
	
	public double getKBDownloadSize() {
		return downloadSize / 1000;
	}
	
	/**
	 * Rounds up to two decimals: 1234.0 KB gives ceil(123.4)/100 = 1.24.
	 */
	public double getMBFileSize() {
		return Math.ceil((getKBFileSize()/1000) * 100) / 100;
	}
	
	public double getMBDownloadSize() {
		return Math.ceil((getKBDownloadSize()/1000) * 100) / 100;
	}

	/**
	 * Float division, so 512,000 of 1,024,000 bytes gives 50. A fileSize of 0 gives NaN → 0 or
	 * Infinity → Integer.MAX_VALUE, and -1 gives a negative value.
	 */
	public int getProgress() {
		return (int) ((float) downloadSize / fileSize * 100);
	}
	
	/**
	 * For example, 1,234,567 of 2,000,000 bytes gives "1.24M/2.00M"; it logs both raw counts
	 * first, which getDownloadSizeStr2 does not.
	 */
	public String getDownloadSizeStr(){
		Log.i("downloader", "----down="+downloadSize+", size="+fileSize);
		DecimalFormat df = new DecimalFormat("0.00");
		return new StringBuilder().append(df.format(getMBDownloadSize())).append(
				"M").append("/").append(df.format(getMBFileSize())).append("M").toString();
	}
	
	public String getDownloadSizeStr2(){
		DecimalFormat df = new DecimalFormat("0.00");
		return new StringBuilder().append(df.format(getMBDownloadSize())).append(
				"M").append("/").append(df.format(getMBFileSize())).append("M").toString();
	}

}
