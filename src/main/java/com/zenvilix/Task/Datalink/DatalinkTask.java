/*
 * Data-link task that keeps only the cell signal data falling inside the time slices it is sent.
 * Message 11 carries a [start, end] window. Signal entries in the scan session and samples in the
 * signal record that fall outside it are removed, and the surviving cell lists are merged into
 * entries. appendCellJson and appendSignalJson then serialise that map, while the metric and
 * report getters return fixed zeros or null.
 */
package com.zenvilix.Task.Datalink;

import android.content.Context;

import com.zenvilix.Task.AbsTask;
import com.zenvilix.Task.NetSpeedReport;
import com.zenvilix.Task.SignalSample;
import com.zenvilix.Task.TaskInfo2;
import com.zenvilix.Task.TaskType;
import com.zenvilix.scan.CellKey;
import com.zenvilix.scan.SignalEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class DatalinkTask extends AbsTask {

	/**
	 * Holds cell signals left after trimming. appendCellJson and appendSignalJson read from here.
	 */
	private volatile Map entries = new HashMap();

	public DatalinkTask(TaskType taskType, Context context, boolean headless, TaskInfo2 info,
                        boolean autoMode, boolean silentMode) {
		super(taskType, context, headless, info, autoMode, silentMode);
	}

	protected void runTest() {}

	@Override
	public final double getAverageSpeed() {
		return 0;
	}

	@Override
	public final double getAverageDelay() {
		return 0;
	}

	@Override
	public NetSpeedReport getReport() {
		return null;
	}

	@Override
	public final double getSuccessRate() {
		return 0;
	}

	@Override
	public String getGroupKey() {
		return null;
	}

	@Override
	public final String getTarget() {
		return null;
	}

	@Override
	public final JSONArray appendCellJson(JSONArray cells, boolean all) {
		// A null array is replaced by a new one; each cell key adds one JSON object that includes
		// location.
		if(cells == null)cells = new JSONArray();
		for(Map.Entry entry : (Set<Map.Entry>)entries.entrySet()){
			cells.put(((CellKey)entry.getKey()).toJsonWithLocation(location));
		}
		return cells;
	}

	@Override
	public final JSONArray appendSignalJson(JSONArray signals, boolean all) {
		if(signals == null)signals = new JSONArray();
		for(Map.Entry entry : (Set<Map.Entry>)entries.entrySet()){
			CellKey key = (CellKey)entry.getKey();
			List entrs = (List)entry.getValue();
			for(int i=0; i<entrs.size(); i++){
				SignalEntry en = (SignalEntry)entrs.get(i);
				// Adds one JSON array per signal entry, tagged with its cell's key field.
				signals.put(en.toJsonArray(key.key));
			}
		}
		return signals;
	}

	@Override
	public final JSONArray appendRecordJson(JSONArray records) {
		return null;
	}

	@Override
	public final JSONArray getResultJson() {
		return null;
	}

	@Override
	public final void onMessage(int what, Object obj) {
		switch (what) {
			// 按时间片裁剪信号数据
			case 11:
				// bounds holds an inclusive [start, end] range in milliseconds; entries outside it
				// are removed from the scan session's own lists.
				long[] bounds = (long[])obj;
				Map cells = scanSession.entries;
				for(Object k : cells.keySet()){
					List ents = (List)cells.get(k);
					for(int i=0; i<ents.size(); i++){
						SignalEntry en = (SignalEntry)ents.get(i);
						if(en.timestamp < bounds[0] ||
								en.timestamp > bounds[1]){
							// Stepping i back after a removal rechecks the element that shifted
							// into slot i; for example, timestamps [5, 20] with start 10 remove 5
							// and then test 20.
							ents.remove(i);
							i--;// List是线性数据结构
						}
					}
				}
				if(cells != null){
					// Copies, merges, then swaps the volatile reference, so readers never see a
					// half-updated map; keys in cells replace any earlier list stored for the same
					// key.
					Map merged = new HashMap(entries);
					merged.putAll(cells);
					entries = merged;
				}
				List sigs = signalRecord.samples;
				for(int i=0; i<sigs.size(); i++){
					long ts = ((SignalSample)sigs.get(i)).timestamp;
					if(ts < bounds[0] || ts > bounds[1]){
						sigs.remove(i);
						i--;// List是线性数据结构
					}
				}
				break;
			default:
				break;
		}
	}
}
