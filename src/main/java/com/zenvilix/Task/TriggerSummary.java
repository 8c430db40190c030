/*
 * Counts trigger reasons, namely no-connection alarms and 3G/4G-to-2G fallbacks, and keeps
 * NetworkInfo snapshots. summarize tallies the snapshots by type and subtype into three slots, and
 * appendTo writes the counters and slots into a JSONArray, so summarize has to run first. merge
 * adds another summary's counters and snapshots, but not its slots.
 */
package com.zenvilix.Task;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvilix.Task.netmonitor.TriggerReason;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;

/**
 * <b>功能说明</b>
 * <p/>
 * 〈触发统计〉
 */
public final class TriggerSummary {

	private boolean hasAlarm = false;
	private int alarmCount = 0;
	private boolean hasFallback = false;
	private int fallbackCount = 0;

	private int failCount;
	private int infoCount;
	private SlotInfo[] slots = {new SlotInfo(this),new SlotInfo(this),new SlotInfo(this)};

	private List<NetworkInfo> networkInfos = new ArrayList<NetworkInfo>();

	/**
	 * Writes 6 counter columns, then 4 columns for each of the 3 slots, for 18 in all.
	 */
	public final JSONArray appendTo(JSONArray array,int type,String name){
		array.put(alarmCount+"");
		array.put(fallbackCount+"");
		array.put(type+"");
		array.put(name);
		array.put(failCount+"");
		array.put(infoCount+"");

		for(int i=0;i<slots.length;i++)
		{
			array.put(slots[i].name);
			array.put(slots[i].type+"");
			array.put(slots[i].subtype+"");
			array.put(slots[i].count+"");
		}
		return array;
	}

	/**
	 * Null snapshots count as failures. For example, two LTE snapshots, one WiFi snapshot and one
	 * null give infoCount 3, failCount 1, and two keys with counts 2 and 1.
	 */
	protected final void summarize() {
		infoCount = 0;
		failCount = 0;
		Hashtable<String, Integer> summaryTable = new Hashtable<String, Integer>();
		Hashtable<String, String> summaryTableName = new Hashtable<String, String>();
		for (NetworkInfo networkInfo : networkInfos) {
			if (networkInfo != null) {
				infoCount++;
				String key = networkInfo.getType() + "_" + networkInfo.getSubtype();
				if (summaryTable.containsKey(key)) {
					int count = summaryTable.get(key) + 1;
					summaryTable.remove(key);
					summaryTable.put(key, count);
				} else {
					summaryTable.put(key, 1);
					// A name is chosen only when a key is first seen.
					switch (networkInfo.getType()) {
						// Other types are named by their subtype name.
						case ConnectivityManager.TYPE_WIFI:
							summaryTableName.put(key, "WiFi");
							break;
						default:
							summaryTableName.put(key, networkInfo.getSubtypeName());
							break;
					}   	
				}
			} else {
				failCount++;
			}
		}

		// 最多保留3种网络类型
		while (summaryTable.size() > 3) {
			String leastKey = "";
			for (String key : summaryTable.keySet()) {
				if (summaryTable.get(key) < 9999) {
					leastKey = key;
				}
			}
			summaryTable.remove(leastKey);
		}

		// Slot order follows the Hashtable's key order, not the order the snapshots were added,
		// and slots past the key count keep their earlier values.
		String[] placeKeyArr = new String[summaryTable.size()];
		summaryTable.keySet().toArray(placeKeyArr);
		for (int i = 0; i < placeKeyArr.length && i < slots.length; i++) {
			slots[i].name = summaryTableName.get(placeKeyArr[i]);
			try {
				slots[i].type = Integer.parseInt(placeKeyArr[i].split("_")[0]);
				slots[i].subtype = Integer.parseInt(placeKeyArr[i].split("_")[1]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}     
			slots[i].count = summaryTable.get(placeKeyArr[i]);
		}
	}

	/**
	 * 添加当前网络状态
	 * @param networkInfo
	 */
	public final void addNetworkInfo(NetworkInfo networkInfo) {
		networkInfos.add(networkInfo);
	}

	/**
	 * Null and any other reason are ignored.
	 */
	public final void addTrigger(TriggerReason triggerReason) {
		if (triggerReason != null) {
			switch (triggerReason) {
				case NetworkNoConnection:
					hasAlarm = true;
					alarmCount++;
					break;
				case Fallback3Gto2G:
				case Fallback4Gto2G:
					hasFallback = true;
					fallbackCount++;
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Because summarize recounts infoCount and failCount from the snapshot list, a later summarize
	 * replaces these merged sums.
	 */
	public final void merge(TriggerSummary another)
	{
		if (another != null) {
			if (another.hasAlarm) {
				hasAlarm = true;
			}
			alarmCount += another.alarmCount;
			if (another.hasFallback) {
				hasFallback = true;
			}
			fallbackCount += another.fallbackCount;
			failCount += another.failCount;
			infoCount += another.infoCount;
			networkInfos.addAll(another.networkInfos);
		}
	}

}
