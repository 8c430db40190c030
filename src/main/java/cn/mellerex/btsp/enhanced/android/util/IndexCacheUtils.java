package cn.mellerex.btsp.enhanced.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.DepartmentModel;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Department index cache (stored locally per token): setIndex/getIndex hold the path of the last chosen
 * department (breadcrumbs); setIndexByToken/delIndexByToken/isQueryIndex/getIndexByToken hold the frequent
 * departments and their paths from the root.
 */
public class IndexCacheUtils {

	public static final String INDEX_ADD = "INDEX_ADD";
	public static final String INDEX_DELETE = "INDEX_DELETE";
	public static final String INDEX_QUERY = "INDEX_QUERY";

	/** A frequent department and its path */
	static class Entry {
		DepartmentModel department;
		List<DepartmentModel> path;
	}

	private static final Gson gson = new Gson();
	private static final Map<String, LinkedHashMap<Integer, Entry>> cache = new HashMap<String, LinkedHashMap<Integer, Entry>>();
	/** Paths just deleted, reused when renaming (delete then add, with no path given) */
	private static final Map<Integer, List<DepartmentModel>> removedPaths = new HashMap<Integer, List<DepartmentModel>>();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static SharedPreferences prefs() {
		return BTSPApplication.getInstance().getSharedPreferences("index_cache", Context.MODE_PRIVATE);
	}

	private static String tokenKey(TokenEntity token) {
		return token.nodeCode + "_" + token.assiCompanyId + "_" + token.memberId;
	}

	/** The path from the root department to model, taken from the shown list (following parentId upwards) */
	public static List<DepartmentModel> filterShowList(List<DepartmentModel> showList, DepartmentModel model) {
		List<DepartmentModel> path = new ArrayList<DepartmentModel>();
		if (model == null) return path;
		DepartmentModel cur = find(showList, model.getDepartmentId());
		if (cur == null) cur = model;
		while (cur != null && path.size() <= (showList == null ? 0 : showList.size())) {
			path.add(cur);
			DepartmentModel parent = find(showList, cur.getParentId());
			cur = parent == cur ? null : parent;
		}
		Collections.reverse(path);
		return path;
	}

	private static DepartmentModel find(List<DepartmentModel> list, int departmentId) {
		if (list == null) return null;
		for (DepartmentModel m : list) {
			if (m != null && m.getDepartmentId() == departmentId) return m;
		}
		return null;
	}

	/** Saves the path of the last chosen department */
	public static void setIndex(List<DepartmentModel> list, TokenEntity token) {
		if (token == null) return;
		prefs().edit().putString("index_" + tokenKey(token), gson.toJson(list)).commit();
	}

	public static List<DepartmentModel> getIndex(TokenEntity token) {
		List<DepartmentModel> list = null;
		if (token != null) {
			String json = prefs().getString("index_" + tokenKey(token), null);
			try {
				list = gson.fromJson(json, new TypeToken<List<DepartmentModel>>() {}.getType());
			} catch (Exception e) {
				L.e("mcm", e.getMessage(), e);
			}
		}
		return list == null ? new ArrayList<DepartmentModel>() : list;
	}

	private static synchronized LinkedHashMap<Integer, Entry> load(TokenEntity token) {
		String key = tokenKey(token);
		LinkedHashMap<Integer, Entry> map = cache.get(key);
		if (map == null) {
			map = new LinkedHashMap<Integer, Entry>();
			try {
				List<Entry> list = gson.fromJson(prefs().getString("often_" + key, null),
						new TypeToken<List<Entry>>() {}.getType());
				if (list != null) {
					for (Entry e : list) map.put(e.department.getDepartmentId(), e);
				}
			} catch (Exception e) {
				L.e("mcm", e.getMessage(), e);
			}
			cache.put(key, map);
		}
		return map;
	}

	private static synchronized boolean save(TokenEntity token, LinkedHashMap<Integer, Entry> map) {
		return prefs().edit().putString("often_" + tokenKey(token), gson.toJson(new ArrayList<Entry>(map.values()))).commit();
	}

	/** Frequent department -> path */
	public static synchronized Map<DepartmentModel, List<DepartmentModel>> getIndexByToken(TokenEntity token) {
		Map<DepartmentModel, List<DepartmentModel>> result = new LinkedHashMap<DepartmentModel, List<DepartmentModel>>();
		if (token == null) return result;
		for (Entry e : load(token).values()) {
			result.put(e.department, e.path);
		}
		return result;
	}

	/** Whether it is a frequent department; calls callBack with (INDEX_QUERY, 1, Boolean) when it is not null */
	public static boolean isQueryIndex(DepartmentModel model, TokenEntity token, UICallBack callBack) {
		boolean isIndex;
		synchronized (IndexCacheUtils.class) {
			isIndex = model != null && token != null && load(token).containsKey(model.getDepartmentId());
		}
		post(callBack, INDEX_QUERY, 1, isIndex);
		return isIndex;
	}

	/** Adds a frequent department; with an empty path the stored (or just deleted) path is reused */
	public static void setIndexByToken(Context context, List<DepartmentModel> path, DepartmentModel model,
			TokenEntity token, UICallBack callBack) {
		boolean ok = false;
		if (model != null && token != null) {
			synchronized (IndexCacheUtils.class) {
				LinkedHashMap<Integer, Entry> map = load(token);
				int id = model.getDepartmentId();
				Entry entry = new Entry();
				entry.department = model;
				entry.path = path;
				if (path == null) {
					Entry old = map.get(id);
					entry.path = old != null ? old.path : removedPaths.get(id);
				}
				if (entry.path == null) {
					entry.path = new ArrayList<DepartmentModel>(Collections.singletonList(model));
				}
				map.put(id, entry);
				ok = save(token, map);
			}
		}
		post(callBack, INDEX_ADD, ok ? 1 : -1, null);
	}

	/** Deletes frequent departments */
	public static void delIndexByToken(Context context, List<DepartmentModel> models, TokenEntity token,
			UICallBack callBack) {
		boolean ok = false;
		if (models != null && token != null) {
			synchronized (IndexCacheUtils.class) {
				LinkedHashMap<Integer, Entry> map = load(token);
				for (DepartmentModel m : models) {
					Entry old = map.remove(m.getDepartmentId());
					if (old != null) removedPaths.put(m.getDepartmentId(), old.path);
				}
				ok = save(token, map);
			}
		}
		post(callBack, INDEX_DELETE, ok ? 1 : -1, null);
	}

	private static void post(final UICallBack callBack, final String key, final int code, final Object data) {
		if (callBack == null) return;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.callBack(key, code, data);
			}
		});
	}
}
