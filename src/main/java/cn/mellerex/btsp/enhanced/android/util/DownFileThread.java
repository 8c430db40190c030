/*
 * Downloads a zipped database package over HTTP on its own thread, unzips it into the folder given
 * by CacheConfig, and renames the extracted .db file to the name built from the URL's nodeCode and
 * assistantId. One DownModel instance carries progress and outcome through the whole run. It is
 * reported both as handler messages tagged with the DOWN_* codes (when a handler was supplied) and
 * as broadcasts through sendBroadcast. The url must contain assistantId= and nodeCode= parameters,
 * each followed by '&', because both name helpers parse them from it.
 */
package cn.mellerex.btsp.enhanced.android.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.model.ContactHomeAdapterModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsPackageMode;

import com.cndatacom.framework.util.CollectionUtils;
import com.cndatacom.framework.util.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 文件下载处理线程
 */
public class DownFileThread extends Thread {

	/**
	 * Values put in Message.what for the handler, so that it can tell which stage of run() a
	 * message reports.
	 */
	public final static int DOWN_INIT = 1;
	public final static int DOWN_UPDATE = 2;
	public final static int DOWN_FINISH = 3;
	public final static int DOWN_ERROR = 5;
	public final static int UNZIP_FINISH = 6;
	public final static int DB_OK = 7;
	public final static int QUERY_ROOT_DEPARTMENT = 8;
	/**
	 * 数据包下载初始化完了
	 */
	public final static int DOWN_INIT_FINISH = 10;

	/**
	 * The same instance goes into every message and broadcast, so a handler that reads msg.obj
	 * later sees the current values rather than a snapshot taken when the message was sent.
	 */
	private DownModel downModel;
	/**
	 * Last whole percent reported; a DOWN_UPDATE is sent only when getProgress() rises above it,
	 * so a download of known size sends at most about 100 updates.
	 */
	private int progress;
	private String status;

	private Handler handler;
	private String fileUrl;
	private Context context;
	/**
	 * Reused for each message; the catch blocks declare a local of the same name instead.
	 */
	Message msg;
	/** 保留两位小数 */
	private DecimalFormat df = new DecimalFormat("0.00");

	public DownFileThread(Context context, Handler handler, String dbDownloadUrl) {
		this.handler = handler;
		this.fileUrl = dbDownloadUrl;
		this.context = context;
		this.downModel = new DownModel();
		Log.i("downloader", "----download db ==downloadurl=" + dbDownloadUrl);
	}

	/**
	 * The handler field is never assigned here, so it stays null and progress is reported by
	 * broadcast only.
	 */
	public DownFileThread(Context context, ContactHomeAdapterModel comm, String dbDownloadUrl) {
		this.context = context;
		this.fileUrl = dbDownloadUrl;
		this.downModel = new DownModel();
		downModel.setCompanyId(comm.getCompanyId());
		downModel.setNodeCode(comm.getNodeCode());
		downModel.setStatus(DownModel.STATUS_NOT_DOWNLOAD);
		L.d("mcm", dbDownloadUrl + "");
	}

	public DownFileThread(Context context, ContactsPackageMode comm, String dbDownloadUrl) {
		this.handler = handler;
		this.context = context;
		this.fileUrl = dbDownloadUrl;
		this.downModel = new DownModel();
		downModel.setCompanyId(Integer.parseInt(comm.getCompanyId()));
		downModel.setNodeCode(comm.getNodeCode());
		downModel.setStatus(DownModel.STATUS_NOT_DOWNLOAD);
		L.d("mcm", dbDownloadUrl + "");
	}

	/**
	 * Cuts the value between '=' and the next '&' for each parameter, e.g.
	 * "...?assistantId=12&nodeCode=A1&t=1" gives assistantId "12" and nodeCode "A1". A missing
	 * parameter, or one that is last with no '&' after it, makes indexOf return -1 and substring
	 * throw StringIndexOutOfBoundsException.
	 */
	public String getDbFileName() {
		String assistantId = fileUrl.substring(fileUrl.indexOf("assistantId="));
		assistantId = assistantId.substring(assistantId.indexOf("=") + 1, assistantId.indexOf("&"));
		String nodeCode = fileUrl.substring(fileUrl.indexOf("nodeCode="));
		nodeCode = nodeCode.substring(nodeCode.indexOf("=") + 1, nodeCode.indexOf("&"));
		return CacheConfig.getDbFileName(nodeCode, assistantId);
	}

	/**
	 * Parses the url the same way as getDbFileName; the example url above gives
	 * "cndatacom_A1_12_". The same prefix is passed to unZip and used to pick out the extracted
	 * .db file.
	 */
	public String getUnZipDbFileNamePrefix() {
		String assistantId = fileUrl.substring(fileUrl.indexOf("assistantId="));
		assistantId = assistantId.substring(assistantId.indexOf("=") + 1, assistantId.indexOf("&"));
		String nodeCode = fileUrl.substring(fileUrl.indexOf("nodeCode="));
		nodeCode = nodeCode.substring(nodeCode.indexOf("=") + 1, nodeCode.indexOf("&"));

		return "cndatacom_" + nodeCode + "_" + assistantId + "_";
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {

			// Pairs with Looper.loop() at the end of run(); the looper is quit just before that
			// loop, so the thread ends after the download.
			Looper.prepare();
			// Both counters are reset before DOWN_INIT so that a reused model reports no stale
			// sizes.
			downModel.setDownloadSize(0);
			downModel.setFileSize(0);
			if (handler != null) {
				msg = handler.obtainMessage();
				msg.obj = downModel;
				msg.what = DOWN_INIT;
				handler.sendMessage(msg);
			}
			CacheConfig config = new CacheConfig();
			// This folder is both where the zip is saved and where it is unpacked.
			File tempFolder = new File(config.getDbFolder(context));

			// 判断SD卡
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

				/*
				 * 拼装文件url
				 */
				File zipFile = null;
				String fileName = "";
				L.i("mcm", "fileUrl==" + fileUrl);
				URL url = new URL(fileUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				conn.connect();

				L.i("mcm", "conn==" + "getResponseMessage" + conn.getResponseMessage());
				L.i("mcm", "conn==" + "getURL" + conn.getURL());
				String contentDisposition = conn.getHeaderField("Content-Disposition");
				if (!CollectionUtils.isEmpty(contentDisposition)) {
					L.i("mcm", "fileName==" + contentDisposition);
				} else {
					L.i("mcm", "fileName==empty");
				}
				if (!CollectionUtils.isEmpty(contentDisposition)) {
					// Keeps everything after the last "filename=" up to the end of the header.
					fileName = contentDisposition.substring(contentDisposition.lastIndexOf("filename=") + "filename=".length(),
							contentDisposition.length());
					// Drops any directory part so that the file lands directly in tempFolder, e.g.
					// "a/b\\c.zip" becomes "c.zip".
					fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
					if (CollectionUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
						fileName = CacheConfig.getUserDbName(context) + ".zip";
						L.e("mcm", "文件名获取失败，保存为" + fileName);
					}
				} else {
					fileName = CacheConfig.getUserDbName(context) + ".zip";
					L.e("mcm", "文件名获取失败，保存为" + fileName);
				}
				zipFile = new File(tempFolder, fileName);

				// The folder is created only after the connection is open, and before the response
				// code is checked.
				if (!tempFolder.exists()) {
					boolean mkdirsResult = tempFolder.mkdirs();
					Log.d("downloader", "mkdirs " + tempFolder.getPath() + " mkdirsResult=" + mkdirsResult);
					if (!mkdirsResult) {
						status = "下载失败，原因： " + tempFolder.getPath() + " 创建失败";
						downModel.setStatus(DownModel.STATUS_DOWNLOAD_FAIL);
						downModel.setMsg(status);
						sendBroadcast(context,downModel);
						if(handler!=null){
							msg = handler.obtainMessage();
							msg.obj = downModel;
							msg.what = DOWN_ERROR;
							handler.sendMessage(msg);
						}
						
						return;
					}
				}

				L.d("mcm", "ResponseCode=" + conn.getResponseCode());
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
					L.d("mcm", "file size=" + conn.getContentLength());
					downModel.setFileSize(conn.getContentLength());

					// Fails here only when the length is unknown and there is also no stream; an
					// unknown length alone still goes on, with size-only updates.
					if (downModel.getFileSize() <= 0 && is == null) {
						status = "下载失败，原因： stream is null";
						downModel.setStatus(DownModel.STATUS_DOWNLOAD_FAIL);
						downModel.setMsg(status);
						sendBroadcast(context,downModel);
						if(handler!=null){
							msg = handler.obtainMessage();
							msg.obj = downModel;
							msg.what = DOWN_ERROR;
							handler.sendMessage(msg);
						}
						return;
					}

					L.d("mcm", "zipFile=" + zipFile.getAbsolutePath() + ", fileName=" + fileName);
					fos = new FileOutputStream(zipFile.getPath());

					byte[] buf = new byte[1024];
					if(handler!=null){
						msg = handler.obtainMessage();
						msg.obj = downModel;
						msg.what = DOWN_INIT_FINISH;
						handler.sendMessage(msg);
					}

					// 下载过程进度记录
					progress = 0;
					// Reads 1024-byte chunks until read() returns -1; every chunk is written
					// before the counters are updated.
					do {
						// 循环读取流
						int numRead = is.read(buf);
						if (numRead == -1) {
							break;
						}
						fos.write(buf, 0, numRead);
						downModel.setDownloadSize(downModel.getDownloadSize() + numRead);
						// getContentLength() returns -1 when the server sends no length, and then
						// no percent can be computed. Example: after 1,572,864 bytes the text
						// reads "已下载1.50MB".
						if (downModel.getFileSize() <= 0) {
							// 文件大小未知时每读一块都发出已下载大小通知，然后继续读取
							status = "已下载" + df.format(downModel.getDownloadSize() / 1024.0 / 1024) + "MB";
							downModel.setStatus(DownModel.STATUS_DOWNLOADING);
							downModel.setMsg(status);
							sendBroadcast(context,downModel);
							if(handler!=null){
								msg = handler.obtainMessage();
								msg.obj = downModel;
								msg.what = DOWN_UPDATE;
								handler.sendMessage(msg);
							}
							continue;
						}

						// Reached only when the file size is positive, so getProgress() never
						// divides by zero here.
						if (downModel.getProgress() > progress) {
							progress = downModel.getProgress();
							downModel.setStatus(DownModel.STATUS_DOWNLOADING);
							downModel.setMsg(status);
							sendBroadcast(context,downModel);
							if(handler!=null){
								msg = handler.obtainMessage();
								msg.obj = downModel;
								msg.what = DOWN_UPDATE;
								handler.sendMessage(msg);
							}
							
						}
					} while (true);
					try {
						// 关闭流
						is.close();
					} catch (Exception ex) {
						L.e("mcm", ex.getMessage(), ex);
					}
					try {
						fos.close();
					} catch (Exception ex) {
						L.e("mcm", ex.getMessage(), ex);
					}
					downModel.setDownloadSize(downModel.getFileSize());
					downModel.setMsg(status);
					if(handler!=null){
						msg = handler.obtainMessage();
						msg.obj = downModel;
						msg.what = DOWN_FINISH;
						handler.sendMessage(msg);
					}

					// 解压数据包
					ZipUtils.unZip(zipFile, tempFolder.getPath(), getUnZipDbFileNamePrefix());
					zipFile.delete();
					L.i("mcm", "unZip dir=" + tempFolder.getPath());

					status = "数据包解压成功，正在删除临时文件，请稍候";
					if(handler!=null){
						msg = handler.obtainMessage();
						downModel.setMsg(status);
						msg.obj = downModel;
						msg.what = UNZIP_FINISH;
						handler.sendMessage(msg);
					}

					// 找出解压出的db文件，并重命名为getDbFileName()的文件名
					File[] unzipFiles = tempFolder.listFiles(new FilenameFilter() {
						
						@Override
						public boolean accept(File dir, String filename) {
							Log.d("downloader", "filename=" + filename);
							return filename.startsWith(getUnZipDbFileNamePrefix()) && filename.endsWith(".db");
						}
					});
					if (unzipFiles.length > 0) {
						File btspDb = unzipFiles[0];
						// 先删除已有的同名db文件
						File oldBtspDb = new File(tempFolder, getDbFileName());
						if (oldBtspDb.exists()) {
							oldBtspDb.delete();
						}

						// 再重命名解压出的db文件
						btspDb.renameTo(new File(tempFolder, getDbFileName()));
						// 删除目录（目录非空时不会删除）
						if (tempFolder.exists()) {
							tempFolder.delete();
						}

						status = "数据包下载完成";
						// 发送成功通知
						downModel.setStatus(DownModel.STATUS_DOWNLOAD_SUCCESS);
						downModel.setMsg(status);
						sendBroadcast(context,downModel);
						if(handler!=null){
							msg = handler.obtainMessage();
							downModel.setMsg(status);
							msg.obj = downModel;
							msg.what = DB_OK;
							handler.sendMessage(msg);
						}
						
					} else {
						status = "数据包异常，原因：没有找到数据库文件。";
						downModel.setStatus(DownModel.STATUS_DOWNLOAD_FAIL);
						downModel.setMsg(status);
						sendBroadcast(context,downModel);
						if(handler!=null){
							msg = handler.obtainMessage();
							downModel.setMsg(status);
							msg.obj = downModel;
							msg.what = DOWN_ERROR;
							handler.sendMessage(msg);
						}
						
					}
				} else {
					status = "下载失败，原因：服务器响应失败，代码：" + conn.getResponseCode();
					downModel.setStatus(DownModel.STATUS_DOWNLOAD_FAIL);
					downModel.setMsg(status);
					sendBroadcast(context,downModel);
					if(handler!=null){
						msg = handler.obtainMessage();
						downModel.setMsg(status);
						msg.obj = downModel;
						msg.what = DOWN_ERROR;
						handler.sendMessage(msg);
					}
					
				}
				
				if (tempFolder.exists()) {
					tempFolder.delete();
				}
			} else {
				status = "下载失败,原因：SD卡已被卸载";
				downModel.setStatus(DownModel.STATUS_DOWNLOAD_FAIL);
				downModel.setMsg(status);
				sendBroadcast(context,downModel);
				if(handler!=null){
					msg = handler.obtainMessage();
					downModel.setMsg(status);
					msg.obj = downModel;
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
				}
				
			}

		} catch (IOException e) {
			Log.e("downloader", e.getMessage(), e);
			status = "压缩包解压失败！";
			downModel.setStatus(DownModel.STATUS_DOWNLOAD_FAIL);
			downModel.setMsg(status);
			sendBroadcast(context,downModel);
			if(handler!=null){
				Message msg = handler.obtainMessage();
				downModel.setMsg(status);
				msg.obj = downModel;
				msg.what = DOWN_ERROR;
				handler.sendMessage(msg);
			}
			
		} catch (Exception e) {
			Log.e("downloader", e.getMessage(), e);
			// An exception with no message, such as some timeouts, gets a generic network-failure
			// text.
			if (CollectionUtils.isEmpty(e.getMessage())) {
				status = "下载失败，因网络原因下载失败。";
			} else {
				status = "下载失败，" + e.getMessage();
			}
			downModel.setStatus(DownModel.STATUS_DOWNLOAD_FAIL);
			downModel.setMsg(status);
			sendBroadcast(context,downModel);
			if(handler!=null){
				Message msg = handler.obtainMessage();
				downModel.setMsg(status);
				msg.obj = downModel;
				msg.what = DOWN_ERROR;
				handler.sendMessage(msg);
			}
			
		} finally {
			// An error while reading leaves the streams open; they are closed here on every path.
			try {
				if (is != null) is.close();
			} catch (Exception ex) {
			}
			try {
				if (fos != null) fos.close();
			} catch (Exception ex) {
			}
			if (conn != null) conn.disconnect();
		}
		// Quitting first makes the loop() call below return at once, so run() ends instead of
		// waiting on the message queue.
		Looper.myLooper().quit();
		Looper.loop();
	}
	
	/**
	 * 发出下载进度通知广播
	 */
	public static void sendBroadcast(Context context,DownModel downModel){
		// putExtra with a Serializable is why DownModel implements Serializable; receivers filter
		// on this action and read the model from the "data" extra.
		Intent intent = new Intent();
		intent.setAction("cn.mellerex.btsp.enhanced.android.downloaddb");
		intent.putExtra("data", downModel);
		context.sendBroadcast(intent);
	}
}
