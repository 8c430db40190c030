package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.mellerex.btsp.enhanced.android.db.action.OnFinishedListener;
import cn.mellerex.btsp.enhanced.android.db.dto.RawResults;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.PhoneUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 号码归属地缓存：通过 NumberLocationBusiness 批量查询号段，按号段缓存城市。
 */
public class NumberLocationCache {

	/** 号段（手机前7位 / 固话3、4位区号） -> 城市 */
	private static final Map<String, String> locationMap = new ConcurrentHashMap<String, String>();
	private static NumberLocationBusiness business;

	/** 后台查询这些号码的归属地，完成后在主线程回调 onFinished(key) */
	public static void init(Context context, Set<String> numbers, final OnFinishedListener onFinishedListener,
			final String key) {
		final Context appContext = context.getApplicationContext();
		final Set<String> numberSet = new HashSet<String>();
		if (numbers != null) {
			for (String n : numbers) {
				if (n != null) numberSet.add(n);
			}
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					RawResults raw;
					synchronized (NumberLocationCache.class) {
						if (business == null) business = new NumberLocationBusiness(appContext);
						raw = business.queryNumberLocation(numberSet);
					}
					if (raw != null && raw.results != null) {
						for (String[] row : raw.results) {
							if (row.length > 1 && row[0] != null && row[1] != null) locationMap.put(row[0], row[1]);
						}
					}
				} catch (Exception e) {
					L.e("mcm", e.getMessage(), e);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (onFinishedListener != null) onFinishedListener.onFinished(key);
					}
				});
			}
		}).start();
	}

	/** 取号码归属地，规则与 NumberLocationBusiness 相同；未查到返回 null */
	public static String getNumberLocation(String number) {
		if (number == null) return null;
		if (number.startsWith("+86")) {
			number = number.replaceFirst("\\+86", "");
		}
		if (PhoneUtil.getMobileSP(number) > 0) {
			return locationMap.get(number.substring(0, 7));
		}
		if (number.startsWith("0") && number.length() >= 4) {
			String city = locationMap.get(number.substring(0, 3));
			return city != null ? city : locationMap.get(number.substring(0, 4));
		}
		return null;
	}
}
