// Stand-in for com.cndatacom.framework.util.MD5 (cndatacom framework, not served): MD5 as lowercase hex.
package com.cndatacom.framework.util;

import java.security.MessageDigest;

public class MD5 {

	public static String crypt(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
