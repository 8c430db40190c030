/*
 * Receives uncaught exceptions once BTSPApplication calls init, logging each one and sending its
 * stack trace to MobclickAgent.
 */
package cn.mellerex.btsp.enhanced.android;

import cn.mellerex.btsp.enhanced.android.util.L;

import com.cndatacom.framework.CrashHandler;
import com.cndatacom.framework.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

public class BTSPCrashHandler extends CrashHandler{
	@Override
	public void handlerException(Throwable ex) {
		L.e("mcm", "app crash handler", ex);
		MobclickAgent.reportError(context, LogUtils.getExceptionStackTrace(ex, false));
	}
}
