package com.zenvilix.Task;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppMonitorTask extends TaskConfig {
    public int topN = 10;
    public long interval;
    public AppMonitorTask(String config) {
        super(TaskType.AppMonitor.name(), config);
        // With no config, the superclass sets nothing, so the timeout is set here and topN stays
        // 10.
        if (config == null) {
            this.timeoutMs = 32000;
        } else {
            try {
                JSONObject obj = new JSONObject(config);
                // TopN is read as a string and parsed; if the key is missing, topN stays at 10.
                this.topN = Integer.valueOf(obj.getString("TopN"));
                this.interval = obj.getLong("Interval");
            } catch (JSONException ex) {
            }
        }
    }
}
