/*
 * Accumulates throttled signal samples for one logging job and serializes them. collect builds a
 * CellKey and a SignalEntry for each accepted call, files the entry under the matching key in
 * entries, and updates the running gain and current sums. averageSignal and averageCurrent read
 * either those sums or the stored entries. The three-argument constructor creates the LogRecord
 * that start, stop, isExpired and toJson use, and start resets the sums and entries before a new
 * run. toJson emits the job row plus cell and signal rows linked by CellKey.key.
 */
package com.zenvilix.scan;

import android.content.Context;

import com.zenvilix.util.AppUtil;
import com.zenvilix.app.SignalSample;
import com.zenvilix.location.LocationInfo;
import com.zenvilix.report.LogRecord;
import com.zenvilix.Task.common.JobType;
import com.zenvilix.Task.common.TaskUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScanSession {
    private long lastTimestamp;
    private Context context;
    private SignalSample currentSample;
    private LogRecord job;
    private int minInterval;
    /**
     * Holds the last gain from SignalSample.deltaTo. It is kept across calls as the fallback when
     * a new delta is not positive.
     */
    private double previousSignal;
    private double currentSignal;
    private SignalSample previousSample;
    String idPrefix;
    String cellTag;
    private double sumGain;
    private int gainCount;
    private double sumCurrent;
    private int currentCount;
    /**
     * Maps each CellKey to a List of SignalEntry in arrival order. Pruning can leave a list empty
     * while its key remains.
     */
    public volatile Map entries;

    /**
     * Leaves context and job unset; only the three-argument constructor creates the LogRecord.
     */
    public ScanSession() {
        this.minInterval = 1000;
        this.idPrefix = "";
        this.lastTimestamp = 0;
        this.cellTag = null;
        this.sumGain = 0.0d;
        this.gainCount = 0;
        this.sumCurrent = 0.0d;
        this.currentCount = 0;
        this.entries = null;
        this.entries = new HashMap();
        this.previousSample = AppUtil.createSignalSample();
    }

    /**
     * minInterval is the minimum gap between samples in milliseconds. cellTag goes to the LogRecord,
     * while the field of that name stays null until start.
     */
    public ScanSession(Context context, int minInterval , String cellTag) {
        this.minInterval = 1000;
        this.idPrefix = "";
        this.lastTimestamp = 0;
        this.cellTag = null;
        this.sumGain = 0.0d;
        this.gainCount = 0;
        this.sumCurrent = 0.0d;
        this.currentCount = 0;
        this.entries = null;
        this.context = context;
        this.minInterval = minInterval;
        this.job = new LogRecord(context, JobType.eSignal, "", "", -99, cellTag);
        this.idPrefix = AppUtil.getIdPrefix();
        this.entries = new HashMap();
        this.previousSample = AppUtil.createSignalSample();
    }

    /**
     * averageType 1 averages the gain of every stored entry. Any other value uses the
     * running gain sum. Gives 0 when nothing was counted. For example, a sum of 3.0 over 2 counts
     * gives 1.5.
     */
    public final double averageSignal(int averageType) {
        double total = 0.0d;
        int count = 0;
        if (averageType == 1) {
            for (Map.Entry entry : (Set<Map.Entry>) this.entries.entrySet()) {
                List entryList = (List) entry.getValue();
                int i = 0;
                while (i < entryList.size()) {
                    total += ((SignalEntry) entryList.get(i)).gain;
                    i++;
                    count++;
                }
            }
        } else {
            total = this.sumGain;
            count = this.gainCount;
        }
        return TaskUtil.round(count > 0 ? total / count : 0.0d, 2);
    }

    public final void stop() {
        this.job.markSent();
    }

    /**
     * Ignores a null reader. A call arriving less than minInterval ms after the last accepted one
     * returns with no state change: with 1000 and a last sample at 5000, a call at 5600 is dropped
     * and one at 6000 is kept.
     */
    public final void collect(Context context, CellInfoReader reader, LocationInfo location, double gain, double current, long timeOffset) {
        if (reader != null) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - this.lastTimestamp < ((long) this.minInterval)) {
                return;
            }

            this.lastTimestamp = currentTime;
            CellKey cellKey = new CellKey(this, reader, location, this.lastTimestamp);
            this.currentSample = AppUtil.createSignalSample();
            this.currentSample = AppUtil.readSignalSample(this.context, this.currentSample);
            // Gain is the delta from the previous SignalSample to a fresh one, and a non-positive
            // delta reuses the previous gain. For example, a delta of 0 after an earlier 2.5
            // records 2.5 again and adds it to the sums.
            double storedGain = this.previousSignal;
            this.previousSignal = 0.0d;
            if (this.previousSample != null) {
                this.previousSignal = this.previousSample.deltaTo(this.currentSample);
            }
            if (this.previousSignal <= 0.0d) {
                this.previousSignal = storedGain;
            }

            if (this.previousSignal > 0.0d) {
                this.sumGain += this.previousSignal;
                this.gainCount++;
            }

            this.currentSignal = 0.0d;
            if (this.currentSample != null) {
                this.currentSignal = this.currentSample.getValue();
            }
            if (this.currentSignal > 0.0d) {
                this.sumCurrent += this.currentSignal;
                this.currentCount++;
            }

            // The new sample becomes the baseline for the next call's delta.
            this.previousSample = this.currentSample;
            // collect's gain and current arguments fill the last two constructor slots, which
            // SignalEntry stores as sampleLatitude and sampleLongitude.
            SignalEntry signalEntry = new SignalEntry(this,
                    context,
                    this.lastTimestamp,
                    reader,
                    location,
                    this.previousSignal,
                    this.currentSignal,
                    gain,
                    current);
            // Equal CellKeys share one list. On a match the new key is discarded, and the first
            // key, with its original stamp, stays in the map.
            if (!this.entries.containsKey(cellKey)) {
                List entryList = new ArrayList();
                entryList.add(signalEntry);
                this.entries.put(cellKey, entryList);
            } else {
                ((List) this.entries.get(cellKey)).add(signalEntry);
            }
            // Drop entries older than the given age
            if (timeOffset > 0) {
                // An entry is removed when its timestamp is more than timeOffset ms before now;
                // keys whose lists become empty are kept.
                for (Map.Entry entry : (Set<Map.Entry>) this.entries.entrySet()) {
                    entry.getKey();
                    Iterator it = ((List) entry.getValue()).iterator();
                    while (it.hasNext()) {
                        if (currentTime - ((SignalEntry) it.next()).timestamp > timeOffset) {
                            it.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the other session's sums and counts, then appends its entries key by key. When this
     * session lacks a key, the other session's List object itself is stored, so both sessions then
     * hold the same list.
     */
    public final void merge(ScanSession session) {
        if (session != null) {
            this.sumGain += session.sumGain;
            this.gainCount += session.gainCount;
            this.sumCurrent += session.sumCurrent;
            this.currentCount += session.currentCount;
            for (Map.Entry entry : (Set<Map.Entry>) session.entries.entrySet()) {
                CellKey cellKey = (CellKey) entry.getKey();
                List entryList = (List) entry.getValue();
                if (!this.entries.containsKey(cellKey)) {
                    this.entries.put(cellKey, entryList);
                } else {
                    int i = 0;
                    while (i < entryList.size()) {
                        ((List) this.entries.get(cellKey)).add((SignalEntry) entryList.get(i));
                        i++;
                    }
                }
            }
        }
    }

    /**
     * cellTag goes into the job's id, while taskName becomes the cellTag field that CellKey writes
     * into its JSON rows. Counters and entries are cleared so the averages cover only the new run.
     */
    public final void start(String cellTag, String taskName) {
        this.job.generateIdWithDetail(cellTag);
        this.job.refreshNetworkState();
        this.cellTag = taskName;
        this.sumGain = 0.0d;
        this.gainCount = 0;
        this.sumCurrent = 0.0d;
        this.currentCount = 0;
        this.entries.clear();
    }

    /**
     * Compares the millisecond difference between now and job.eventTime directly with the
     * argument.
     */
    public final boolean isExpired(double expireThresholdInSeconds) {
        return System.currentTimeMillis() - this.job.eventTime > expireThresholdInSeconds;
    }

    public final double averageCurrent(int averageType) {
        double total = 0.0d;
        int count = 0;
        if (averageType == 1) {
            for (Map.Entry entry : (Set<Map.Entry>) this.entries.entrySet()) {
                List entryList = (List) entry.getValue();
                int i = 0;
                while (i < entryList.size()) {
                    total += ((SignalEntry) entryList.get(i)).current;
                    i++;
                    count++;
                }
            }
        } else {
            total = this.sumCurrent;
            count = this.currentCount;
        }
        return TaskUtil.round(count > 0 ? total / count : 0.0d, 2);
    }

    /**
     * Returns a JSON object string with job, cell and signal keys. Each cell row carries
     * job.recordId and each signal row carries its CellKey key, so the rows can be joined. A
     * JSONException is printed, and whatever was put so far is still returned.
     */
    public final String toJson() {
        this.job.refreshBatteryLevel();
        JSONObject jsonObj = new JSONObject();
        JSONArray cellIds = new JSONArray();
        JSONArray signals = new JSONArray();

        for (Map.Entry entry : (Set<Map.Entry>) this.entries.entrySet()) {
            CellKey cellKey = (CellKey) entry.getKey();
            cellIds.put(cellKey.toJsonWithLocation(this.job.recordId));

            List entryList = (List) entry.getValue();
            for (int i = 0; i < entryList.size(); i++) {
                signals.put(((SignalEntry) entryList.get(i)).toJsonArray(cellKey.key));
            }
        }

        try {
            jsonObj.put("job", this.job.toJsonArray(null));
            jsonObj.put("cell", cellIds);
            jsonObj.put("signal", signals);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
