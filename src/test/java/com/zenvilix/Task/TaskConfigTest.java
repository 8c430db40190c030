package com.zenvilix.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskConfigTest {
	@Test
	public void mixedCaseKeyWinsAndNullGivesDefaults() {
		PingTask p = new PingTask("{\"SrvAddr\":\"127.0.0.1\",\"DEST_ADDR\":\"10.0.0.1\",\"TestCount\":3,\"REPEATCOUNT\":9,\"TIMEOUT\":500,\"PACKAGE_SIZE\":64}");
		assertEquals("127.0.0.1", p.srvAddr);
		assertEquals(3, p.testCount);
		assertEquals(500, p.timeoutMs);
		assertEquals(64, p.pakSize);
		PingTask d = new PingTask(null);
		assertEquals(32, d.pakSize);
		assertTrue(d.checked);
	}
}
