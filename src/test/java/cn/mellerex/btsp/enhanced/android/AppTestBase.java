package cn.mellerex.btsp.enhanced.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.mellerex.btsp.enhanced.android.db.dao.ConferenceHistoryDao;
import cn.mellerex.btsp.enhanced.android.db.entity.ConferenceHistoryEntity;
import cn.mellerex.btsp.enhanced.android.db.task.TokenDbTask;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.request.AccountAuthTask;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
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

	/**
	 * Every test starts from the seed state, with the previous test's app worker loopers ended
	 * (see Phone.quietLoopers).
	 */
	@Before
	public void resetServer() throws Exception {
		server = server.reset(DATA);
		Phone.quietLoopers();
	}

	/**
	 * Runs the main looper, its clock moving with real time, until cond holds (a condition that
	 * meets a null is not yet met); fails after timeoutMs. It turns often, as a phone's main
	 * thread does.
	 */
	protected static void waitFor(String what, long timeoutMs, Callable<Boolean> cond) throws Exception {
		long start = System.currentTimeMillis(), last = start;
		while (true) {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			NullPointerException notYet = null;
			try {
				if (cond.call()) return;
			} catch (NullPointerException e) {
				notYet = e; // a view or adapter the condition reads is not there yet
			}
			if (now - start > timeoutMs) throw new AssertionError("timed out waiting for " + what, notYet);
			Thread.sleep(1);
		}
	}

	/** The title of the page the stand-in serves at url, which must be on this test's server (a free port, not the manifest's 18080). */
	protected static String pageTitle(String url) throws Exception {
		assertTrue(url, url.startsWith(System.getProperty("stub.server.url") + "/"));
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), "UTF-8");
			return page.substring(page.indexOf("<title>") + 7, page.indexOf("</title>"));
		}
	}

	/** Ids of the conference history records of type t in the app's database (written in the background). */
	protected static Set<Integer> historyIds(int t) {
		Set<Integer> ids = new HashSet<Integer>();
		ConferenceHistoryDao dao = new ConferenceHistoryDao(RuntimeEnvironment.getApplication());
		for (ConferenceHistoryEntity e : dao.queryByType(t)) ids.add(e.getId());
		dao.close();
		return ids;
	}

	/**
	 * The logged-in state the app stores, reached through its own tasks as FlashActivity does:
	 * auth 99 for the number, its tokens saved and reloaded, then the auth flag (and the
	 * introduction seen).
	 */
	@SuppressWarnings("unchecked")
	protected static void loginAs(String mobile) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		SharedPreferencesUtils.getInstance(ctx).setMobile(mobile);
		Object[] got = new Object[2];
		new AccountAuthTask(ctx).accountAuth_v201411(99, mobile, "", "", (k, r, d) -> got[0] = d);
		waitFor("tokens", 20000, () -> got[0] != null);
		new TokenDbTask(ctx).addAll(ModelChangeUtils.accountTokenToTokenList((List<AccountTokenModel>) got[0]), (k, r, d) -> got[1] = r);
		waitFor("tokens saved", 20000, () -> got[1] != null);
		BTSPApplication.getInstance().getAccountToken(true);
		BTSPApplication.getInstance().getToken(true);
		SharedPreferencesUtils.getInstance(ctx).setAuth(1);
		SharedPreferencesUtils.getInstance(ctx).setFirstUseApp(false);
	}
}
