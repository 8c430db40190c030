package cn.mellerex.btsp.enhanced.android.ui;

import static cn.mellerex.btsp.enhanced.android.Phone.reach;
import static cn.mellerex.btsp.enhanced.android.Phone.tap;
import static cn.mellerex.btsp.enhanced.android.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.mellerex.btsp.enhanced.android.AppTestBase;
import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.Phone;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.request.ShareTask;
import cn.mellerex.btsp.enhanced.android.service.CheckAdviceService;
import cn.mellerex.btsp.enhanced.android.service.CheckCorrectionService;
import cn.mellerex.btsp.enhanced.android.service.CheckMessageService;
import cn.mellerex.btsp.enhanced.android.service.CheckVersionService;
import cn.mellerex.btsp.enhanced.android.ui.login.LoginIntroductionActivity;
import cn.mellerex.btsp.enhanced.android.ui.search.SearchActivity;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

/** Splash, Home and web page holder jobs. */
public class HomeJobsTest extends AppTestBase {
	Context app;
	SharedPreferencesUtils spu;

	@Before
	public void freshPhone() {
		app = RuntimeEnvironment.getApplication();
		spu = SharedPreferencesUtils.getInstance(app);
		spu.clearAllConfig();
	}

	/** Logged in on an earlier run: tokens saved, past the first use. */
	void loggedIn(String mobile) throws Exception {
		loginAs(mobile);
		BTSPApplication.getInstance().getToken(true);
		spu.setFirstUseApp(false);
		spu.setPressHome(false);
	}

	@Test
	public void splash_loggedIn_checksLocalDbs_showsFlash_opensHome() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		loggedIn("13800000001");
		Phone.launch();
		reach(HomeActivity.class);
		assertTrue(new File(CacheConfig.getDbFolder(app), "number_location.db").exists());
		waitFor("public numbers", 20000, () -> spu.getLastPublicNumbersUpdateTime() > 0);
		assertEquals(1, spu.getAuth());
	}

	@Test
	public void splash_leftBeforeTheFlashEnds_opensNothing() throws Exception {
		loggedIn("13800000001");
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<FlashActivity> splash = Robolectric.buildActivity(FlashActivity.class).setup();
		waitFor("flash timer", 30000, () -> Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> !before.contains(t) && t.getName().startsWith("Timer-")));
		splash.pause().stop().destroy();
		Thread.sleep(7000);
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i; (i = shadowOf((android.app.Application) app).getNextStartedActivity()) != null;)
			assertFalse(HomeActivity.class.getName().equals(i.getComponent().getClassName()));
	}

	@Test
	public void home_tabs_search_checks_flags_badges_doubleBackExit() throws Exception {
		loggedIn("13800000001");
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(app, HomeActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		int[] tabs = { R.id.exploreTxt, R.id.meTxt, R.id.phoneTxt, R.id.contactTxt };
		String[] titles = { "探索", "我的", "通话记录", "通讯录" };
		for (int i = 0; i < tabs.length; i++) {
			tap(home, tabs[i]);
			assertEquals(titles[i], text(home, R.id.pageTitleTxt));
		}
		tap(home, R.id.searchImg);
		assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		waitFor("open-screen and card-scan flags", 20000, () -> spu.isOpenCompanyScreen("20001") == 1 && "20001".equals(spu.getMicroCompanyId()));
		Set<String> started = new HashSet<String>();
		waitFor("periodic checks", 20000, () -> {
			for (Intent i; (i = shadowOf(home).getNextStartedService()) != null;) started.add(i.getComponent().getClassName());
			return started.size() == 4;
		});
		assertTrue(started.containsAll(Arrays.asList(CheckVersionService.class.getName(), CheckMessageService.class.getName(),
				CheckAdviceService.class.getName(), CheckCorrectionService.class.getName())));
		app.sendBroadcast(new Intent("BROADCAST_ACTION_NEW_PERSON_NOTICE_COUNT").putExtra("count", 2));
		waitFor("badge", 5000, () -> home.findViewById(R.id.me_new_tips).getVisibility() == View.VISIBLE);
		app.sendBroadcast(new Intent("BROADCAST_ACTION_NEW_PERSON_NOTICE_COUNT").putExtra("count", 0));
		waitFor("badge gone", 5000, () -> home.findViewById(R.id.me_new_tips).getVisibility() == View.GONE);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.press_again_exit)));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
		assertTrue(spu.isPressHome());
	}

	@Test
	public void home_recommenderPicker_submitsThePickedOne() throws Exception {
		for (String sharer : new String[] { "13800000002", "13800000003" }) {
			loginAs(sharer);
			BTSPApplication.getInstance().getToken(true);
			Object[] got = new Object[1];
			new ShareTask(app).shareNumbers(new String[] { "13800000004" }, (k, r, d) -> got[0] = r);
			waitFor("shared", 20000, () -> got[0] != null);
		}
		loggedIn("13800000004");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor("recommender dialog", 20000, () -> Phone.dialog().contains("选择推荐人"));
		Phone.tapDialog(R.id.select_recommender);
		// the picker lists both sharers; pick the second
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, list.getListView().getCount());
		shadowOf(list).clickOnItem(1);
		View picked = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("selectRecommenderDialog")).getView();
		assertEquals("13800000003", ((TextView) picked.findViewById(R.id.number)).getText().toString());
		picked.findViewById(R.id.submit).performClick();
		waitFor("submitted", 20000, () -> "推荐人提交成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void webPageHolder_showsTheAgreement() throws Exception {
		LoginIntroductionActivity intro = Robolectric.buildActivity(LoginIntroductionActivity.class).setup().get();
		tap(intro, R.id.agreement);
		WebViewHolderActivity web = (WebViewHolderActivity) Phone.next();
		assertEquals("用户协议", pageTitle(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl()));
		tap(web, R.id.back);
		assertTrue(web.isFinishing());
	}
}
