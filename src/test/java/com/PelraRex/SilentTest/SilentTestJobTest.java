package com.PelraRex.SilentTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.zenvilix.prefs.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import cn.mellerex.btsp.enhanced.android.AppTestBase;

/** The silent test: EventReceiver → TestStarter → SlientTestService, its daily alarm, the due test. */
public class SilentTestJobTest extends AppTestBase {

	@Test
	public void connectivityEventStartsServiceWhoseAlarmRunsTheDueTest() throws Exception {
		System.setProperty("baidu.location.province", "广东省");
		Application app = RuntimeEnvironment.getApplication();
		new EventReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		Intent[] started = new Intent[1];
		waitFor("service start", 10000, () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
		assertEquals("android.net.conn.CONNECTIVITY_CHANGE", started[0].getStringExtra("Silent_Action"));

		ServiceController<SlientTestService> service = Robolectric.buildService(SlientTestService.class, started[0]).create().startCommand(0, 1);
		// Seed schedule [{"hour":9,"id":0,"duration":1800000}]: one daily alarm, due within a day.
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertTrue(alarm.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime() <= AlarmManager.INTERVAL_DAY + 1800000);
		Intent due = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("SlientTestService.StartTest", due.getStringExtra("Silent_Action"));

		service.withIntent(due).startCommand(0, 2);
		waitFor("silent upload", 30000, () -> server.nettestUploads().size() == 1);
		JsonObject up = server.nettestUploads().get(0);
		assertEquals("eSilentTest", up.get("job").getAsString());
		JsonObject r = up.getAsJsonObject("result");
		assertEquals(1, r.getAsJsonArray("ping").size());
		assertEquals(1, r.getAsJsonArray("httpdwon").size());
		// The run is recorded under the task id, so a second alarm the same day does not run it again.
		assertNotNull(app.getSharedPreferences("SilentTest", Context.MODE_PRIVATE).getString("0", null));
	}

	@Test
	public void dueTestWaitsOutsideGuangdongAndRunsOncePerDay() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.setProperty("baidu.location.province", "北京市");
		Intent due = new Intent(app, SlientTestService.class).putExtra("Silent_Action", "SlientTestService.StartTest").putExtra("Silent_TaskID", 0);
		app.getSharedPreferences("SilentTest", Context.MODE_PRIVATE).edit().clear().commit();
		ServiceController<SlientTestService> first = Robolectric.buildService(SlientTestService.class, due).create().startCommand(0, 1);
		SlientTestService s = first.get();
		waitFor("location", 5000, () -> "北京市".equals(s.locationHelper.province));
		// Outside the province the test stays pending: no job is loaded.
		assertTrue(s.testPending);
		assertTrue(!s.silentTest.isRunning() && server.nettestUploads().isEmpty());
		first.destroy();
		// A run recorded an hour ago: the next alarm that day is skipped.
		PrefsUtil.putValue(app, "SilentTest", "0", (System.currentTimeMillis() - 3600000) + "", 82800000L);
		System.setProperty("baidu.location.province", "广东省");
		SlientTestService s2 = Robolectric.buildService(SlientTestService.class, due).create().startCommand(0, 1).get();
		waitFor("location", 5000, () -> "广东省".equals(s2.locationHelper.province));
		assertTrue(!s2.testPending && !s2.silentTest.isRunning());
	}
}
