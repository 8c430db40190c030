package cn.mellerex.btsp.enhanced.android.ui.login;

import static cn.mellerex.btsp.enhanced.android.Phone.draw;
import static cn.mellerex.btsp.enhanced.android.Phone.reach;
import static cn.mellerex.btsp.enhanced.android.Phone.tap;
import static cn.mellerex.btsp.enhanced.android.Phone.text;
import static cn.mellerex.btsp.enhanced.android.Phone.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.mellerex.btsp.enhanced.android.AppTestBase;
import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.Phone;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.dao.TokenDao;
import cn.mellerex.btsp.enhanced.android.request.AccountAuthTask;
import cn.mellerex.btsp.enhanced.android.request.SimCardTask;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.stub.StubServer;

/** Login jobs: first use, password login, visitor, return of a logged-in user, and their rules. */
public class LoginJobsTest extends AppTestBase {
	static final int[] Z = { 1, 2, 3, 5, 7, 8, 9 }, L = { 1, 4, 7, 8, 9 };
	Context app;
	SharedPreferencesUtils spu;
	boolean down;

	/** A phone as after install: nothing stored, no tokens loaded. */
	@Before
	public void freshPhone() {
		app = RuntimeEnvironment.getApplication();
		spu = SharedPreferencesUtils.getInstance(app);
		spu.clearAllConfig();
		BTSPApplication.setTokenList(null);
	}

	@After
	public void online() throws Exception {
		if (down) server = StubServer.start(Uri.parse(System.getProperty("stub.server.url")).getPort(), "stubs/server/stub-data.json");
	}

	/** No network: the phone reports none and the server can't be reached. */
	void offline() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setActiveNetworkInfo(null);
		for (int t : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			cm.setNetworkInfo(t, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, t, 0, false, State.DISCONNECTED));
		server.stop();
		down = true;
	}

	/** The server-side gesture password of mobile, set through the app's own task; its device UUID. */
	static String setPassword(String mobile, String pattern) throws Exception {
		Object[] got = new Object[1];
		new AccountAuthTask(RuntimeEnvironment.getApplication()).setPwd201411(mobile, pattern, (k, r, d) -> got[0] = d);
		waitFor("password set", 20000, () -> got[0] != null);
		return got[0].toString();
	}

	/** A number logged in on this phone with gesture Z, as a previous run of the app left it. */
	void loggedInWithGesture(String mobile) throws Exception {
		loginAs(mobile);
		spu.setUUID(setPassword(mobile, "1235789"));
		spu.setGesture("1235789");
		spu.setFirstUseApp(false);
		spu.setPressHome(false);
		spu.setAuthLastTime(System.currentTimeMillis());
		BTSPApplication.setTokenList(null);
	}

	/** The code the server sent, arriving by SMS where the verify screen reads it. */
	void smsArrives(Activity verify, String mobile) throws Exception {
		waitFor("SMS code sent", 20000, () -> server.lastCode(mobile) != null);
		Phone.receiveSms("【总机】您本次登录的验证码是" + server.lastCode(mobile) + "，已成功接入。");
		waitFor("code read from SMS", 5000, () -> text(verify, R.id.check_code).equals(server.lastCode(mobile)));
	}

	@Test
	public void firstUse_confirmSimNumber_smsCode_newGesture_home() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567801");
		Phone.launch();
		waitFor("SIM number looked up", 20000, () -> !spu.getTempMobile().isEmpty());
		tap(reach(LoginIntroductionActivity.class), R.id.next);
		Activity choose = reach(NumberChooseActivity.class);
		assertTrue(text(choose, R.id.tips).contains("13800000001"));
		tap(choose, R.id.next);
		Activity verify = reach(VerifyCheckCodeActivity.class);
		smsArrives(verify, "13800000001");
		tap(verify, R.id.next);
		Activity create = reach(CreateGesturePasswordActivity.class);
		draw(create, Z);
		draw(create, Z);
		reach(HomeActivity.class);
		assertEquals(1, spu.getAuth());
		assertFalse(spu.isVisitor());
		assertEquals("1235789", spu.getGesture());
		assertFalse(spu.getUUID().isEmpty());
		assertEquals(2, BTSPApplication.getInstance().getToken(true).size());
	}

	/**
	 * The SIM query is made, as FlashActivity makes it, by a task nothing keeps: its answer, left
	 * waiting for the main thread through a collection, is still handled.
	 */
	@Test
	public void simAnswer_outlivesACollection() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567801");
		new SimCardTask(app).queryTelNumber4SimNumber();
		Thread.sleep(1000);
		System.gc();
		waitFor("SIM number looked up", 20000, () -> spu.getTempMobile().equals("13800000001"));
	}

	@Test
	public void passwordLogin_typedNumber_drawGesture_home() throws Exception {
		setPassword("13800000003", "14789");
		Phone.launch();
		tap(reach(LoginIntroductionActivity.class), R.id.next);
		Activity login = reach(MobileLoginActivity.class);
		type(login, R.id.mobile, "13800000003");
		tap(login, R.id.next);
		draw(reach(UnlockGesturePasswordActivity.class), L);
		reach(HomeActivity.class);
		assertEquals(1, spu.getAuth());
		assertEquals("14789", spu.getGesture());
		assertEquals(1, BTSPApplication.getInstance().getToken(true).size());
	}

	@Test
	public void visitor_onlyVisitorCompany_entersAsVisitor() throws Exception {
		Phone.launch();
		tap(reach(LoginIntroductionActivity.class), R.id.next);
		Activity login = reach(MobileLoginActivity.class);
		type(login, R.id.mobile, "19900000000");
		tap(login, R.id.next);
		Activity verify = reach(VerifyCheckCodeActivity.class);
		smsArrives(verify, "19900000000");
		tap(verify, R.id.next);
		Activity create = reach(CreateGesturePasswordActivity.class);
		draw(create, Z);
		draw(create, Z);
		Activity home = reach(HomeActivity.class);
		assertTrue(spu.isVisitor());
		assertEquals(10504444, new TokenDao(app).queryAll().get(0).assiCompanyId);
		assertTrue(Phone.screen(home).contains("您的号码尚未加入企业通讯录"));
	}

	@Test
	public void returningUser_offline_unlocksWithGesture() throws Exception {
		loggedInWithGesture("13800000001");
		offline();
		Phone.launch();
		draw(reach(UnlockGesturePasswordActivity.class), Z);
		reach(HomeActivity.class);
		assertEquals(1, spu.getAuth());
	}

	@Test
	public void fiveWrongGestures_lockTheNumber_forgotGestureGoesBackToSmsCode() throws Exception {
		loggedInWithGesture("13800000001");
		Activity unlock = Phone.show(new Intent(app, UnlockGesturePasswordActivity.class));
		for (int i = 0; i < 5; i++) draw(unlock, L);
		assertEquals("密码错误，还可以再输入0次", text(unlock, R.id.gesturepwd_unlock_text));
		assertTrue(spu.checkIsLockNumber("13800000001"));
		draw(unlock, Z);
		assertFalse(unlock.isFinishing());
		tap(unlock, R.id.reset_btn);
		Activity login = reach(MobileLoginActivity.class);
		assertFalse(spu.checkIsLockNumber("13800000001"));
		assertEquals(-1, spu.getAuth());
		type(login, R.id.mobile, "13800000001");
		tap(login, R.id.next);
		smsArrives(reach(VerifyCheckCodeActivity.class), "13800000001");
	}

	@Test
	public void changeGesture_oldThenNewTwice_logsInWithTheNewOne() throws Exception {
		loggedInWithGesture("13800000001");
		spu.setIsGestureLock("13800000001");
		tap(Phone.show(new Intent(app, UnlockGesturePasswordActivity.class)), R.id.right_btn);
		// Back there opens one unlock screen, from which the change starts again
		Activity reset = reach(ResetGesturePasswordActivity.class);
		reset.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		reset.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Activity unlock = reach(UnlockGesturePasswordActivity.class);
		assertNull(Phone.next());
		tap(unlock, R.id.right_btn);
		draw(reach(ResetGesturePasswordActivity.class), Z);
		Activity create = reach(CreateGesturePasswordActivity.class);
		draw(create, L);
		draw(create, L);
		reach(HomeActivity.class);
		assertEquals("14789", spu.getGesture());
		assertFalse(spu.checkIsLockNumber("13800000001"));
	}

	@Test
	public void expiredAfterThreeDaysOffline_logsOut() throws Exception {
		loggedInWithGesture("13800000001");
		spu.setAuthLastTime(System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
		spu.setPressHome(true);
		offline();
		Phone.show(new Intent(app, HomeActivity.class));
		waitFor("expiry prompt", 5000, () -> Phone.dialog().contains("三天未联网"));
		Phone.tapDialog(R.id.button1);
		reach(LoginIntroductionActivity.class);
		assertEquals(-1, spu.getAuth());
	}

	@Test
	public void reauth_logsOut_whenAnotherPhoneLoggedIn_orRightsChanged() throws Exception {
		loggedInWithGesture("13800000001");
		BTSPApplication.getInstance().setLockType(1);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// another phone logs in with this number; then Home goes to the background and comes back
		Object[] got = new Object[1];
		new AccountAuthTask(app).LoginByPSW("13800000001", "1235789", 2, (k, r, d) -> got[0] = d);
		waitFor("other phone", 20000, () -> got[0] != null);
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		waitFor("Home key", 5000, () -> spu.isPressHome());
		home.pause().stop().restart().start().resume();
		waitFor("other phone prompt", 20000, () -> Phone.dialog().contains("另一台手机"));
		Phone.tapDialog(R.id.button1);
		reach(LoginIntroductionActivity.class);
		// at the splash: a number that is in no company any more
		spu.setFirstUseApp(false);
		spu.setMobile("13900000009");
		spu.setAuth(1);
		Phone.launch();
		reach(HomeActivity.class);
		waitFor("rights prompt", 20000, () -> Phone.dialog().contains("单位权限已变化"));
		assertEquals(-1, spu.getAuth());
	}

	@Test
	public void numberAndSmsCodeRules() throws Exception {
		Activity login = Phone.show(new Intent(app, MobileLoginActivity.class));
		tap(login, R.id.next);
		assertTrue(Phone.dialog().contains("请先输入您要登录的手机号码"));
		type(login, R.id.mobile, "2380000000");
		tap(login, R.id.next);
		assertTrue(Phone.dialog().contains("请输入正确的手机号码"));
		type(login, R.id.mobile, "13800000002");
		tap(login, R.id.next);
		Activity verify = reach(VerifyCheckCodeActivity.class);
		waitFor("SMS code sent", 20000, () -> server.lastCode("13800000002") != null);
		waitFor("resend countdown", 3000, () -> text(verify, R.id.reget_check_code).endsWith("秒后重新获取"));
		String first = server.lastCode("13800000002");
		type(verify, R.id.check_code, first.equals("0000") ? "1111" : "0000");
		tap(verify, R.id.next);
		waitFor("wrong code", 20000, () -> text(verify, R.id.tips).equals(app.getString(R.string.login_fail_cause_by_wrong_check_code)));
		tap(verify, R.id.voice_check_code);
		assertEquals("tel:4000000000", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		// a number in no company gets a code, but the code gives no rights
		spu.setMobile("13900000009");
		spu.setAuth(-3);
		Activity other = Phone.show(new Intent(app, VerifyCheckCodeActivity.class));
		smsArrives(other, "13900000009");
		tap(other, R.id.next);
		waitFor("no rights", 20000, () -> text(other, R.id.tips).equals(app.getString(R.string.login_fail_cause_by_no_auth)));
	}
}
