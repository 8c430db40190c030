package com.zenvilix.Task.common;

/**
 * Log and event callbacks of a test run. Event 9 reports a datalink event; event 11 trims the signal data to
 * the time slice {start, end}.
 */
public interface LogListener {
	void log(String msg);

	void onMessage(int what, Object obj);
}
