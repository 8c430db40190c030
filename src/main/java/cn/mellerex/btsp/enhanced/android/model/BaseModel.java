/*
 * Base class for the models: its Jackson annotations skip unknown JSON properties on read and drop
 * null references on write. toJsonString serializes the whole object, and toJsonObject reparses
 * that text into an org.json JSONObject. Both methods return null when conversion fails. NON_NULL
 * omits only null references, so primitive fields such as an int 0 are still written.
 */
package cn.mellerex.btsp.enhanced.android.model;

import cn.mellerex.btsp.enhanced.android.util.L;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.json.JSONObject;

/**
 * 所有Model的基类
 */
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class BaseModel implements Serializable {

	public String toJsonString() {
		L.i("luohf", "---toJsonString---");
		// A new ObjectMapper is built on every call; no mapper state is kept between calls.
		ObjectMapper objectMapper = new ObjectMapper();
		String jsonStr = null;
		try {
			jsonStr = objectMapper.writeValueAsString(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	/**
	 * Depends on toJsonString; when that returns null, the call on the string throws, the catch
	 * absorbs it, and null is returned.
	 */
	public JSONObject toJsonObject() {
		JSONObject jsonObject = null;
		try {
			String json = toJsonString();
			L.e("json", "json=" + json);
			json.replace("null", "");
			L.e("json", "json=" + json);
			jsonObject = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
