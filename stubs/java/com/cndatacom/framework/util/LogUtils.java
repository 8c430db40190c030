// Stand-in for com.cndatacom.framework.util.LogUtils (cndatacom framework, not served): a
// throwable's stack trace as text.
package com.cndatacom.framework.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtils {

	/** The full stack trace (with causes); with html, lines are joined by "<br/>". */
	public static String getExceptionStackTrace(Throwable ex, boolean html) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.flush();
		String trace = sw.toString();
		return html ? trace.replace(System.getProperty("line.separator"), "<br/>") : trace;
	}
}
