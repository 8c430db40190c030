package com.zenvilix.Task.common;

/**
 * 测试过程的日志与事件回调。事件 9 上报数据链路事件，事件 11 按时间片 {start, end} 裁剪信号数据。
 */
public interface LogListener {
	void log(String msg);

	void onMessage(int what, Object obj);
}
