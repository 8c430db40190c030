package cn.mellerex.btsp.enhanced.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.ui.login.CreateGesturePasswordActivity;
import cn.mellerex.btsp.enhanced.android.ui.login.LoginIntroductionActivity;
import cn.mellerex.btsp.enhanced.android.ui.login.NumberChooseActivity;
import cn.mellerex.btsp.enhanced.android.ui.login.VerifyCheckCodeActivity;
import cn.mellerex.btsp.stub.StubServer;

/**
 * The start (README): runs the app in its host, Robolectric, against the stand-in server on
 * 127.0.0.1:18080 (or a free port): the launcher activity from the manifest, then each screen the
 * app starts, printed as it is reached, through a first use as a user goes through it: confirm the
 * number the SIM gives, read the SMS code, draw the new gesture twice, then the four Home tabs.
 * Run by: mvn -q test -Dtest=AppStart (its name keeps it out of the plain mvn test run).
 */
public class AppStart extends AppTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		try {
			server = StubServer.start(18080, DATA);
		} catch (IOException busy) {
			server = StubServer.start(0, DATA);
		}
		System.setProperty("stub.server.url", "http://127.0.0.1:" + server.port());
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		say("应用 " + app.getClass().getName() + "，服务器 " + System.getProperty("stub.server.url"));
		// the SIM in the phone: an IMSI the server maps to 13800000001
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567801");
		// the phone's storage card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Phone.print = true;
		Phone.launch();
		waitFor("本机号码", 20000, () -> !BTSPApplication.getInstance().getSharedPreferencesUtil().getTempMobile().isEmpty());
		Phone.tap(Phone.reach(LoginIntroductionActivity.class), R.id.next);
		Phone.tap(Phone.reach(NumberChooseActivity.class), R.id.next);
		Activity a = Phone.reach(VerifyCheckCodeActivity.class);
		String mobile = BTSPApplication.getInstance().getSharedPreferencesUtil().getMobile();
		waitFor("短信验证码", 20000, () -> server.lastCode(mobile) != null);
		String sms = "【总机】您本次登录的验证码是" + server.lastCode(mobile) + "，已成功接入。";
		say("收到短信：" + sms);
		Phone.receiveSms(sms);
		waitFor("验证码填入", 5000, () -> Phone.text(a, R.id.check_code).length() > 0);
		say("  " + Phone.screen(a));
		Phone.tap(a, R.id.next);
		Activity create = Phone.reach(CreateGesturePasswordActivity.class);
		for (int i = 0; i < 2; i++) {
			say("  " + Phone.text(create, R.id.gesturepwd_unlock_text) + "：画 Z 形 1-2-3-5-7-8-9");
			Phone.draw(create, 1, 2, 3, 5, 7, 8, 9);
		}
		Activity home = Phone.reach(HomeActivity.class);
		for (int tab : new int[] { R.id.exploreTxt, R.id.meTxt, R.id.phoneTxt, R.id.contactTxt }) {
			Phone.tap(home, tab);
			long t = System.currentTimeMillis();
			waitFor("标签页", 3000, () -> System.currentTimeMillis() - t > 1000);
			say("标签 " + Phone.text(home, tab) + "：" + Phone.screen(home));
		}
	}

	static void say(String s) {
		System.out.println("[app] " + s);
	}
}
