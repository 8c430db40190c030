package cn.mellerex.btsp.enhanced.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.mellerex.btsp.stub.StubServer;

/**
 * Base of the app's tests: one stand-in server per JVM on a free port, the app pointed at it
 * through the stub.server.url setting, and a wait that runs the main looper while the app's
 * worker threads talk to the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StubServer server;

	static final String DATA = "stubs/server/stub-data.json";

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = StubServer.start(0, DATA);
			System.setProperty("stub.server.url", "http://127.0.0.1:" + server.port());
		}
	}

	/** Every test starts from the seed state. */
	@Before
	public void resetServer() throws Exception {
		server = server.reset(DATA);
	}

	/**
	 * Runs the main looper, its clock moving with real time, until cond holds; fails after
	 * timeoutMs.
	 */
	protected static void waitFor(String what, long timeoutMs, Callable<Boolean> cond) throws Exception {
		long start = System.currentTimeMillis(), last = start;
		while (true) {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			if (cond.call()) return;
			if (now - start > timeoutMs) Assert.fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}
}
