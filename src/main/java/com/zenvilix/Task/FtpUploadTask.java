package com.zenvilix.Task;

import org.json.JSONException;
import org.json.JSONObject;

public final class FtpUploadTask extends TaskConfig {
    public long fileSize;
    public String password;
    /**
     * Defaults to 21, the standard FTP control port.
     */
    public int port = 21;
    public String serverAddress = "";
    public String userName;

    public FtpUploadTask(String config) {
        super(TaskType.FTP_U.name(), config);
        // With no config, the task uses a 30 s timeout and a single test run.
        if (config == null) {
            this.timeoutMs = 30000;
            this.testCount = 1;
        } else {
            try {
                JSONObject obj = new JSONObject(config);
                if (obj.has("SrvAddr")) {
                    this.serverAddress = obj.getString("SrvAddr");
                } else if (obj.has("IP")) {
                    this.serverAddress = obj.getString("IP");
                }
                if (obj.has("Port")) {
                    this.port = obj.getInt("Port");
                }
                // PORT is checked independently of Port, so when both exist PORT wins, unlike the
                // other keys.
                if (obj.has("PORT")) {
                    this.port = obj.getInt("PORT");
                }
                if (obj.has("UserName")) {
                    this.userName = obj.getString("UserName");
                } else if (obj.has("USERNAME")) {
                    this.userName = obj.getString("USERNAME");
                }
                if (obj.has("Pwd")) {
                    this.password = obj.getString("Pwd");
                } else if (obj.has("PASSWORD")) {
                    this.password = obj.getString("PASSWORD");
                }
                if (obj.has("FileSize")) {
                    // Read as an int and widened to long.
                    this.fileSize = obj.getInt("FileSize");
                } else if (obj.has("FILESIZE")) {
                    this.fileSize = obj.getInt("FILESIZE");
                }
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
}
