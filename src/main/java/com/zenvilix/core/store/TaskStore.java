package com.zenvilix.core.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvilix.Task.TaskInfo2;
import com.zenvilix.Task.common.JobType;
import com.zenvilix.core.remote.RemoteClient;
import com.zenvilix.prefs.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A job's task list: cached for a day ("TaskList"/"job_<job type>"); when the cache is empty it is read from
 * the server, at most three times.
 */
public final class TaskStore {

	public static List<TaskInfo2> loadTaskInfos(Context context, JobType job) {
		SharedPreferences prefs = context.getSharedPreferences("TaskList", Context.MODE_PRIVATE);
		String key = "job_" + job.name();
		String list = PrefsUtil.getCachedValue(prefs, key);
		for (int retries = 3; list.length() == 0 && retries > 0; retries--) {
			list = RemoteClient.fetchTaskList(job);
			if (list.length() > 0) {
				SharedPreferences.Editor editor = prefs.edit();
				PrefsUtil.putCachedValue(editor, key, 86400000L, list);
				editor.commit();
			}
		}
		List<TaskInfo2> tasks = new ArrayList<TaskInfo2>();
		try {
			JSONArray array = new JSONArray(list.length() == 0 ? "[]" : list);
			for (int i = 0; i < array.length(); i++) {
				tasks.add(new TaskInfo2(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tasks;
	}
}
