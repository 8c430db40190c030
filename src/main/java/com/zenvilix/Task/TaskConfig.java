package com.zenvilix.Task;

import org.json.JSONObject;

/**
 * Base class for task settings parsed from JSON. Each setting accepts a mixed-case key first and
 * an upper-case key second.
 */
public abstract class TaskConfig {
    public boolean checked;
    public int testCount;
    public int timeoutMs;
    public int threadCount;

    public TaskConfig(String taskType, String taskConfig) {
        TaskType taskType1 = TaskType.eOther;
        try {
            if (taskType != null) {
                taskType1 = TaskType.valueOf(taskType);
            }
            if (taskConfig != null) {
                JSONObject obj = new JSONObject(taskConfig);
                // When both spellings are present, the mixed-case key wins. Absent keys leave the
                // field at 0 or false.
                if (obj.has("TestCount")) {
                    this.testCount = obj.getInt("TestCount");
                } else if (obj.has("REPEATCOUNT")) {
                    this.testCount = obj.getInt("REPEATCOUNT");
                }
                if (obj.has("TimeOut")) {
                    this.timeoutMs = obj.getInt("TimeOut");
                } else if (obj.has("TIMEOUT")) {
                    this.timeoutMs = obj.getInt("TIMEOUT");
                }
                if (obj.has("IsChecked")) {
                    this.checked = obj.getBoolean("IsChecked");
                } else if (obj.has("ISCHECKED")) {
                    this.checked = obj.getBoolean("ISCHECKED");
                }
            }
        } catch (Exception ex) {
            // Any failure, including an unknown type name in valueOf, ends parsing; fields already
            // read keep their values.
            taskType1 = TaskType.eOther;
            ex.printStackTrace();
        }
    }
}
