// Stand-in for com.cndatacom.framework.util.NetworkUtils (cndatacom framework, not served):
// hands on to the project's NetIOUtils.
package com.cndatacom.framework.util;

import android.content.Context;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;

public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		return NetIOUtils.isNetworkAvailable(context);
	}

	public static boolean isWifiConnected(Context context) {
		return NetIOUtils.isWifiConnectioned(context);
	}
}
