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
 * Number-location cache: looks up number prefixes in bulk through NumberLocationBusiness and caches the city
 * per prefix.
 */
public class NumberLocationCache {

	/** Number prefix (first 7 digits of a mobile / 3- or 4-digit landline area code) -> city */
	private static final Map<String, String> locationMap = new ConcurrentHashMap<String, String>();
	private static NumberLocationBusiness business;

	/** Looks up these numbers' locations in the background, then calls onFinished(key) on the main thread */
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

	/** A number's location, by the same rules as NumberLocationBusiness; null when not found */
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
