package com.zenvilix.Task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FTP download settings. Each key accepts a mixed-case spelling first, then an upper-case one, and
 * the mixed-case spelling wins when both exist.
 */
public final class FtpDownloadTask extends TaskConfig {
    public String fileName;
    public String password;
    public int port;
    public String serverAddress;
    public String userName;

    public FtpDownloadTask(String config) {
        super(TaskType.FTP_D.name(), config);
        // With no config, only the 30 s timeout is set; the other fields stay null or 0.
        if (config == null) {
            this.timeoutMs = 30000;
        } else {
            JSONObject obj;
            try {
                obj = new JSONObject(config);
                // SrvAddr takes precedence over IP; if neither is present, serverAddress stays
                // null.
                if (obj.has("SrvAddr")) {
                    this.serverAddress = obj.getString("SrvAddr");
                } else if (obj.has("IP")) {
                    this.serverAddress = obj.getString("IP");
                }
                if (obj.has("Port")) {
                    this.port = obj.getInt("Port");
                } else if (obj.has("PORT")) {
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
                if (obj.has("FileName")) {
                    this.fileName = obj.getString("FileName");
                } else if (obj.has("FILENAME")) {
                    this.fileName = obj.getString("FILENAME");
                }
                if (obj.has("ThreadCount")) {
                    this.threadCount = obj.getInt("ThreadCount");
                } else if (obj.has("THREADCOUNT")) {
                    this.threadCount = obj.getInt("THREADCOUNT");
                }
            } catch (JSONException ex) {
                // A JSON error stops parsing at the failing key. Fields read before it keep their
                // values, and later ones stay null or 0.
                ex.printStackTrace();
            }
        }
    }
}
