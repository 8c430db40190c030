/*
 * Orders app JSON objects by received bytes, largest first, for AppTrafficCollector's top-N cut.
 */
package com.zenvilix.Task.appmonitor;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

final class TrafficComparator implements Comparator<Object>{
	
	TrafficComparator(AppTrafficCollector outer) {
	}

	@Override
	public final int compare(Object lhs, Object rhs) {
		return TrafficComparator.compareTraffic((JSONObject)lhs, (JSONObject)rhs);
	}
	
	private static int compareTraffic(JSONObject leftOBj, JSONObject RightObj) {
		long traffic_LL = 0l;
		long traffic_LR;
		try {
			// If a key is missing, the right side counts as 0, and the left side too when its own
			// TracDown is absent.
			traffic_LL = leftOBj.getLong("TracDown");
			traffic_LR = RightObj.getLong("TracDown");
		} catch (JSONException e) {
			e.printStackTrace();
			traffic_LR = 0l;
		}
		// Only the sign of the difference is returned; for example, left 500 and right 200 give
		// -1, so left sorts first.
		long resTraffic = traffic_LL-traffic_LR;
		if (resTraffic > 0)
			return -1;
		else if (resTraffic < 0)
			return 1;
		else
			return 0;
	}

}
