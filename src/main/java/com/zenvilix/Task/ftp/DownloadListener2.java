package com.zenvilix.Task.ftp;

/**
 * Log callback of a download or upload.
 */
public interface DownloadListener2 {
	void log(String msg);
}
