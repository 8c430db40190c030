// Stand-in for io.dcloud.common.util.Base64 (DCloud runtime, not rebuilt): hands on to
// android.util.Base64.
package io.dcloud.common.util;

public class Base64 {

	public String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
