package com.PelraRex.Object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.PelraRex.Object.TaskMsgCallBack.MsgJobResult;
import com.PelraRex.Object.TaskMsgCallBack.MsgTaskRetult;
import com.PelraRex.Object.TaskMsgCallBack.MsgType;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.mellerex.btsp.enhanced.android.AppTestBase;

/** The on-demand job as Home starts it: TaskTestObject.newInstance, Init, Start. */
public class OnDemandJobTest extends AppTestBase {
	final List<String> tasks = new ArrayList<String>(), states = new ArrayList<String>();
	volatile MsgJobResult job;

	@Test
	public void loadsRunsReportsAndUploadsTheJob() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		TaskTestObject o = TaskTestObject.newInstance(RuntimeEnvironment.getApplication(), new TaskMsgCallBack() {
			@Override
			public void onReceveMsg(MsgType type, Object obj) {
				if (type == MsgType.eTaskRet) {
					MsgTaskRetult t = (MsgTaskRetult) obj;
					tasks.add(t.m_taskType + " " + t.m_nSucCount + "/" + t.m_nTestCount + (t.m_lSumSize > 1000000 && t.m_dSpeedAvg > 100000 ? " speed" : ""));
				} else if (type == MsgType.eJobRet) {
					job = (MsgJobResult) obj;
				} else if (type == MsgType.eTestState) {
					synchronized (states) {
						states.add((String) obj);
					}
				}
			}
		});
		o.Init();
		assertTrue(o.Start());
		waitFor("job result", 30000, () -> job != null);
		// Seed eCQT: ping 127.0.0.1, the stand-in's small web page, a 6 MiB HTTP download at 2 MiB/s per thread.
		assertEquals("[PING 4/4, WEBSITE 1/1, HTTP_D 1/1 speed]", tasks.toString());
		assertTrue(job.getDownSpeedAvg() > 0 && job.getDownSpeedAvg() < 6e6);
		assertTrue(job.getTracSizeSum() > 6291456 && job.getTracSizeSum() < 6400000);
		waitFor("testing and complete states", 5000, () -> {
			synchronized (states) {
				return states.contains("eTesting") && states.contains("eComplete");
			}
		});
		List<JsonObject> ups = server.nettestUploads();
		assertEquals(1, ups.size());
		assertEquals("eCQT", ups.get(0).get("job").getAsString());
		JsonObject r = ups.get(0).getAsJsonObject("result");
		// One task row each, plus the download group's summary row.
		assertEquals(4, r.getAsJsonArray("task").size());
		JsonArray ping = r.getAsJsonArray("ping").get(0).getAsJsonArray();
		assertEquals("127.0.0.1 4 4", ping.get(1).getAsString() + " " + ping.get(6).getAsString() + " " + ping.get(7).getAsString());
		assertEquals(1, r.getAsJsonArray("web").size());
		assertEquals(1, r.getAsJsonArray("webrec").size());
		JsonArray down = r.getAsJsonArray("httpdwon").get(0).getAsJsonArray();
		assertEquals("6291456", down.get(13).getAsString());
		assertEquals(1, r.getAsJsonArray("netspeed").size());
	}
}
