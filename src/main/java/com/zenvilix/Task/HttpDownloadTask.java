package com.zenvilix.Task;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpDownloadTask extends TaskConfig {
    public String url = "";

    public HttpDownloadTask(String config) {
        super(TaskType.HTTP_D.name(), config);
        // With no config, the task uses a 30 s timeout and a single test run.
        if (config == null) {
            this.timeoutMs = 30000;
            this.testCount = 1;
        } else {
            try {
                JSONObject obj = new JSONObject(config);
                // URL takes precedence over SERVERFILE; if neither is present, url stays empty.
                if (obj.has("URL")) {
                    this.url = obj.getString("URL");
                } else if (obj.has("SERVERFILE")) {
                    this.url = obj.getString("SERVERFILE");
                }
                // If neither spelling is present, threadCount stays 0.
                if (obj.has("ThreadCount")) {
                    this.threadCount = obj.getInt("ThreadCount");
                } else if (obj.has("THREADCOUNT")) {
                    this.threadCount = obj.getInt("THREADCOUNT");
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    public final String getUrlHost() {
        return AntennaInfo.getHost(this.url);
    }
}
