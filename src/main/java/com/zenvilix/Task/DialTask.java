package com.zenvilix.Task;

import org.json.JSONException;
import org.json.JSONObject;

public final class DialTask extends TaskConfig {
    public DialTask(String config) {
        // TestCount, TimeOut and IsChecked are already applied by the superclass before this block
        // runs.
        super(TaskType.DIAL.name(), config);
        try {
            JSONObject obj = new JSONObject(config);
            obj.getString("DialNum");
            obj.getInt("DialTO");
            obj.getInt("RelTO");
            obj.getInt("TestCount");
        } catch (JSONException ex) {
        }
    }
}
