package com.zenvilix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.PelraRex.Object.TaskMsgCallBack.MsgJobResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvilix.Task.AbsTask;
import com.zenvilix.Task.common.JobType;
import com.zenvilix.Task.common.TaskState;
import com.zenvilix.prefs.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.mellerex.btsp.enhanced.android.AppTestBase;

/** The rules a job rests on: cached configs, group keys and the speeds summed per group, completion on failure. */
public class JobRulesTest extends AppTestBase {
	Application app;
	final List<AbsTask> finished = new ArrayList<AbsTask>();
	volatile Object jobState;
	JobManager job;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		app.getSharedPreferences("TaskList", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** Puts a job's task list and each task's config in the prefs cache, as a fetch would have left them. */
	void cache(JobType type, String... idTypeConfig) throws Exception {
		JsonArray list = new JsonArray();
		for (int i = 0; i < idTypeConfig.length; i += 3) {
			JsonObject t = new JsonObject();
			t.addProperty("taskID", idTypeConfig[i]);
			t.addProperty("taskType", idTypeConfig[i + 1]);
			t.addProperty("isChecked", true);
			list.add(t);
			PrefsUtil.putValue(app, "TaskList", idTypeConfig[i], idTypeConfig[i + 2], 86400000L);
		}
		PrefsUtil.putValue(app, "TaskList", "job_" + type.name(), list.toString(), 86400000L);
	}

	/** Runs the job as its owners do: message 2 adds and starts the tasks, 3 hands over each finished task, 4 ends it. */
	void runJob(JobType type) throws Exception {
		job = new JobManager(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					job.addBusinessTasks();
					job.startAll();
				} else if (msg.what == 3) {
					finished.add((AbsTask) msg.obj);
				} else if (msg.what == 4) {
					jobState = msg.obj;
				}
			}
		}, type, "", "", -99);
		job.reloadTasks();
		waitFor("job end", 30000, () -> jobState != null);
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.port() + path;
	}

	@Test
	public void cachedConfigsRunAndOneHostMakesOneSpeedGroup() throws Exception {
		// None of these ids is known to the stand-in: every config must come from the cache.
		cache(JobType.eSpeedTest,
				"d1", "HTTP_D", "{\"URL\":\"" + url("/nettest/file?size=1000000&rate=1000000") + "\",\"ThreadCount\":1,\"TestCount\":1,\"TimeOut\":20000}",
				"d2", "HTTP_D", "{\"URL\":\"" + url("/nettest/file?size=2000000&rate=1000000") + "\",\"ThreadCount\":2,\"TestCount\":1,\"TimeOut\":20000}",
				"u1", "HTTP_U", "{\"SrvAddr\":\"" + url("/nettest/sink") + "\",\"FileSize\":\"1\",\"TestCount\":1,\"TimeOut\":20000}");
		runJob(JobType.eSpeedTest);
		assertEquals(3, finished.size());
		JsonObject r = server.nettestUploads().get(0).getAsJsonObject("result");
		assertEquals(2, r.getAsJsonArray("httpdwon").size());
		assertEquals(1, r.getAsJsonArray("httpup").size());
		// One group "eNetspeed:127.0.0.1": one summary row beside the three task rows, one speed record.
		assertEquals(4, r.getAsJsonArray("task").size());
		JsonArray speed = r.getAsJsonArray("netspeed").get(0).getAsJsonArray();
		assertEquals("NetSpeed_HTTP_", speed.get(0).getAsString().substring(0, 14));
		assertEquals("127.0.0.1", speed.get(2).getAsString());
		// Download rates are summed over both tasks' samples and divided by the sample count.
		double sum = 0;
		int samples = 0;
		for (AbsTask t : finished) {
			if (t.getTaskId().startsWith("d")) {
				sum += t.getReport().getAverage() * t.getReport().sampleCount;
				samples += t.getReport().sampleCount;
			}
		}
		assertTrue(samples >= 2);
		assertEquals(sum / samples, speed.get(5).getAsDouble(), 0.01);
		assertEquals("3000000", speed.get(7).getAsString());
	}

	@Test
	public void failingTaskCompletesAndTheJobGoesOn() throws Exception {
		// ThreadCount 0 makes the download throw mid-run; the task still ends eComplete.
		cache(JobType.eCQT,
				"bad", "HTTP_D", "{\"URL\":\"" + url("/nettest/file?size=1000") + "\",\"ThreadCount\":0,\"TestCount\":1,\"TimeOut\":5000}",
				"p", "PING", "{\"SrvAddr\":\"127.0.0.1\",\"PakSize\":32,\"TestCount\":1,\"TimeOut\":1000}");
		runJob(JobType.eCQT);
		assertEquals(TaskState.eComplete, jobState);
		assertEquals(2, finished.size());
		for (AbsTask t : finished) {
			assertEquals(TaskState.eComplete, t.state);
		}
		JsonObject r = server.nettestUploads().get(0).getAsJsonObject("result");
		assertEquals("0", r.getAsJsonArray("httpdwon").get(0).getAsJsonArray().get(8).getAsString());
		assertEquals(1, r.getAsJsonArray("ping").size());
	}

	@Test
	public void jobResultAveragesOnlyPositiveSpeedsAndFallsBackToWeb() {
		MsgJobResult r = new MsgJobResult();
		r.addWebSpeed(100);
		r.addWebSpeed(200);
		assertEquals(150, r.getDownSpeedAvg(), 0);
		r.addDownSpeed(0);
		r.addDownSpeed(400);
		r.addDownSpeed(800);
		r.addUpSpeed(-1);
		assertEquals(600, r.getDownSpeedAvg(), 0);
		assertEquals(800, r.getDownSpeedMax(), 0);
		assertEquals(0, r.getUpSpeedAvg(), 0);
	}
}
