package com.zenvilix.Task;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.zenvilix.Task.common.TaskState;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import cn.mellerex.btsp.enhanced.android.AppTestBase;

/** Runs one task as a job does: TaskBuilder makes the runner from its config, start() runs it to eComplete. */
public abstract class RunnerTestBase extends AppTestBase {
	protected Application app;

	@Before
	public void grantInternet() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
	}

	protected AbsTask run(String type, String config, long timeoutMs) throws Exception {
		TaskInfo2 info = new TaskInfo2(new JSONObject().put("taskID", type.toLowerCase()).put("taskType", type).put("taskName", type).put("isChecked", true));
		TaskBuilder builder = new TaskBuilder(app, info, config, false, false, false);
		builder.run();
		final AbsTask task = builder.task;
		task.start();
		waitFor(type + " run", timeoutMs, () -> task.state == TaskState.eComplete);
		return task;
	}
}
