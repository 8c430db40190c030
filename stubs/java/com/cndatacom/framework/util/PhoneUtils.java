// Stand-in for com.cndatacom.framework.util.PhoneUtils (cndatacom framework, not served): hands on
// to the project's AppUtils.callPhone.
package com.cndatacom.framework.util;

import android.content.Context;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;

public class PhoneUtils {

	public static void callPhone(Context context, String mobile, String fromWhere) {
		AppUtils.callPhone(context, mobile, fromWhere);
	}
}
