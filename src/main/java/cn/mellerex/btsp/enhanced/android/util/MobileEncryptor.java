/*
 * Converts phone-number text between plain digits and commas and a string of two-character codes,
 * with both directions reading one static table. Null, blank or "null" input comes back unchanged.
 */
package cn.mellerex.btsp.enhanced.android.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class MobileEncryptor {
	/**
	 * The eleven values are all distinct, so each plain character has exactly one code.
	 */
	private static final Map<String, String>	map	= new HashMap<String, String>();

	static {
		map.put("M1", "0");
		map.put("q2", "1");
		map.put("D5", "2");
		map.put("G6", "3");
		map.put("S3", "4");
		map.put("E4", "5");
		map.put("M9", "6");
		map.put("K8", "7");
		map.put("V7", "8");
		map.put("B4", "9");
		map.put("H5", ",");
	}

	public static boolean isAllow(String str) {
		Pattern pattern = Pattern.compile("[0123456789,]*");
		return pattern.matcher(str).matches();
	}

	public static String getEncryptString(String str) {
		if (str == null || TextUtils.isEmpty(str.trim()) || "null".equalsIgnoreCase(str.trim())) {
			return str;
		}

		try {
			str = str.replaceAll("-", "");
			// Text with any character other than digits and commas is returned as it is; otherwise
			// "138-1" becomes "1381" and then "q2G6V7q2".
			if (!isAllow(str)) {
				return str;
			}
			char[] ss = str.toCharArray();
			StringBuffer sb = new StringBuffer();
			for (char s : ss) {
				sb.append(getKey(s));
			}
			str = sb.toString();

		} catch (Exception e) {
			L.e("mcm", e.getMessage(), e);
		}

		return str;
	}

	public static String getDecryptString(String str) {
		if (str == null || TextUtils.isEmpty(str.trim()) || "null".equalsIgnoreCase(str.trim())
				|| str.equals("无查看权限")) {
			return str;
		}
		try {
			str = str.replaceAll("-", "");
			// Text made only of digits and commas is taken as already plain and is returned with
			// its hyphens removed.
			if (isAllow(str)) {
				return str;
			}
			StringBuffer sb = new StringBuffer();
			// Reads pairs from the front of the string, so "q2V7B4" gives three pairs and decodes
			// to "189".
			int len = str.length() / 2;
			for (int i = 0; i < len; i++) {
				String key = str.substring(0, 2);
				sb.append(map.get(key));
				str = str.substring(2);
			}
			str = sb.toString();

		} catch (Exception e) {
			L.e("mcm", e.getMessage(), e);
		}
		return str;
	}

	/**
	 * Scans the table by value; a character with no entry is returned as itself.
	 */
	private static String getKey(char c) {
		Set<Map.Entry<String, String>> set = map.entrySet();
		for (Map.Entry<String, String> e : set) {
			if (e.getValue().equals(String.valueOf(c))) {
				return e.getKey();
			}
		}
		return String.valueOf(c);
	}

	public static void main(String[] args) {

		System.out.println(getEncryptString("189,28761213"));
	}
}
