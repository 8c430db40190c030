package com.zenvilix.Task.ftp;

import java.util.TimerTask;

/**
 * Upload timeout: aborts the current transfer and ends this test.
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
