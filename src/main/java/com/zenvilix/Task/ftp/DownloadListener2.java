package com.zenvilix.Task.ftp;

/**
 * 下载、上传过程的日志回调。
 */
public interface DownloadListener2 {
	void log(String msg);
}
