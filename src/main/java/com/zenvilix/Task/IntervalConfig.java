package com.zenvilix.Task;

import org.json.JSONException;
import org.json.JSONObject;

public final class IntervalConfig {
    public long interval;

    public IntervalConfig(String intervalConfig) {
        if(intervalConfig == null) {
            // With no config, the interval defaults to 16; a missing key leaves it at 0.
            this.interval = 16;
        } else {
            try {
                this.interval = Integer.valueOf(new JSONObject(intervalConfig).getString("interval"));
            } catch (JSONException ex) {
            }
        }
    }
}
