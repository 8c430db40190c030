// Stand-in for com.cndatacom.framework.CrashHandler (cndatacom framework, not served): an
// uncaught-exception handler; subclasses do their reporting in handlerException.
package com.cndatacom.framework;

import android.content.Context;
import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	protected Context context;
	private Thread.UncaughtExceptionHandler previousHandler;

	/** Keeps the context and installs this handler in front of the previous default one. */
	public void init(Context context) {
		this.context = context;
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (previousHandler instanceof CrashHandler) {
			// A second init (a new Application in the same process) replaces the earlier handler.
			previousHandler = ((CrashHandler) previousHandler).previousHandler;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void handlerException(Throwable ex) {
		Log.e("CrashHandler", "uncaught exception", ex);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			handlerException(ex);
		} catch (Throwable e) {
			Log.e("CrashHandler", "handlerException failed", e);
		}
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
