package com.zenvilix.Task;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaskInfo2 {
    public boolean checked = false;
    public String taskId;
    public String taskName;
    public String taskType;

    public TaskInfo2() {
    }

    public TaskInfo2(JSONObject obj) {
        try {
            this.taskId = obj.getString("taskID");
            this.taskType = obj.getString("taskType");
            // A plain "FTP" type is mapped to "FTP_D", so FTP tasks are treated as downloads.
            if (this.taskType.equals("FTP")) {
                this.taskType = "FTP_D";
            }
            if (obj.has("taskName")) {
                this.taskName = obj.getString("taskName");
            } else {
                this.taskName = "";
            }
            try {
                // A missing or non-boolean isChecked leaves the task unchecked instead of aborting
                // the parse.
                this.checked = obj.getBoolean("isChecked");
            } catch (Exception ex) {
                this.checked = false;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
