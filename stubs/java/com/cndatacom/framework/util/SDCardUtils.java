// Stand-in for com.cndatacom.framework.util.SDCardUtils (cndatacom framework, not served).
package com.cndatacom.framework.util;

import android.os.Environment;

public class SDCardUtils {

	/** True when external storage is mounted read-write. */
	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
