package com.zenvilix.Task;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpUploadTask extends TaskConfig {
    public long fileSize;
    public String serverAddress;
    public HttpUploadTask(String config) {
        super(TaskType.HTTP_U.name(), config);
        // An empty address and a zero size remain when config is null or lacks these keys.
        this.serverAddress = "";
        this.fileSize = 0;
        if (config == null) {
            this.timeoutMs = 30000;
            this.testCount = 1;
        } else {
            try {
                JSONObject obj = new JSONObject(config);
                if (obj.has("SrvAddr")) {
                    this.serverAddress = obj.getString("SrvAddr");
                } else if (obj.has("SERVERPORT")) {
                    this.serverAddress = obj.getString("SERVERPORT");
                }
                if (obj.has("FileSize")) {
                    // FileSize is read as a string and parsed, so "1048576" works; the value must
                    // fit in an int.
                    this.fileSize = Integer.valueOf(obj.getString("FileSize"));
                } else if (obj.has("FILESIZE")) {
                    this.fileSize = Integer.valueOf(obj.getString("FILESIZE"));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

    }

    public final String getServerHost() {
        return AntennaInfo.getHost(this.serverAddress);
    }
}
