// Stand-in for com.cndatacom.framework.util.DateUtils (cndatacom framework, not served): hands on
// to the project's TimeUtil.formatDate.
package com.cndatacom.framework.util;

import java.util.Date;

import cn.mellerex.btsp.enhanced.android.util.TimeUtil;

public class DateUtils {

	public static String formatDate(Date date, String dateFormat) {
		return TimeUtil.formatDate(date, dateFormat);
	}
}
