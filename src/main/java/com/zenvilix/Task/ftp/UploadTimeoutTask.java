package com.zenvilix.Task.ftp;

import java.util.TimerTask;

/**
 * 上传超时：中止当前传输并结束本次测试。
 */
final class UploadTimeoutTask extends TimerTask {
	private FtpUploader uploader;

	UploadTimeoutTask(FtpUploader uploader) {
		this.uploader = uploader;
	}

	@Override
	public final void run() {
		uploader.log("上传超时，结束测试");
		try {
			if (uploader.client != null) {
				uploader.client.abortCurrentDataTransfer(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		uploader.done = true;
	}
}
