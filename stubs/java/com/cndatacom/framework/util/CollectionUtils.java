// Stand-in for com.cndatacom.framework.util.CollectionUtils (cndatacom framework, not served):
// the members the app calls; those the project's Utils also has are handed on to it.
package com.cndatacom.framework.util;

import java.util.Collection;

import cn.mellerex.btsp.enhanced.android.util.Utils;

public class CollectionUtils {

	public static boolean isEmpty(String str) {
		return Utils.isEmpty(str);
	}

	public static boolean collectionIsNullOrEmpty(Collection<?> c) {
		return Utils.collectionIsNullOrEmpty(c);
	}

	public static String returnNotNull(String str) {
		return Utils.returnNotNull(str);
	}

	public static boolean isNumber(String str) {
		return Utils.isNumber(str);
	}

	public static String array2String(Object[] array, String separator) {
		return Utils.array2String(array, separator);
	}

	public static String[] copyof(String[] array, int length) {
		return Utils.copyof(array, length);
	}

	public static String sortKey2Num(String sortKey) {
		return Utils.sortKey2Num(sortKey);
	}

	/** True when the text is only latin letters (a pinyin search). */
	public static boolean isLetters(String str) {
		return str != null && str.matches("[a-zA-Z]+");
	}
}
