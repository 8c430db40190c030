// Stand-in for io.dcloud.common.util.JSUtil (DCloud runtime, not rebuilt): a value written as a
// JavaScript literal for the page.
package io.dcloud.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSUtil {

	public static String wrapJsVar(String value) {
		return value == null ? "null" : JSONObject.quote(value);
	}

	public static String wrapJsVar(JSONObject value) {
		return String.valueOf(value);
	}

	public static String wrapJsVar(JSONArray value) {
		return String.valueOf(value);
	}
}
