package cn.mellerex.btsp.enhanced.android.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Gson排除策略：跳过名称在给定列表中的字段。
 */
public class ExclusionKeys implements ExclusionStrategy {

	private final Set<String> keys;

	public ExclusionKeys(String[] keys) {
		this.keys = new HashSet<String>(Arrays.asList(keys));
	}

	@Override
	public boolean shouldSkipField(FieldAttributes f) {
		return keys.contains(f.getName());
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}
}
