package cn.mellerex.btsp.enhanced.android.ui.more;

import static cn.mellerex.btsp.enhanced.android.ui.mine.MineJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.mellerex.btsp.enhanced.android.AppTestBase;
import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.request.AccountAuthTask;
import cn.mellerex.btsp.enhanced.android.request.PersonalCommunicationsAssistantTask;
import cn.mellerex.btsp.enhanced.android.service.CheckVersionService;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.ui.WebViewHolderActivity;
import cn.mellerex.btsp.enhanced.android.ui.contact.DirectoryExtrasJobsTest;
import cn.mellerex.btsp.enhanced.android.ui.login.LoginIntroductionActivity;
import cn.mellerex.btsp.enhanced.android.ui.mine.ExchangeClientDialogFragment2;
import cn.mellerex.btsp.enhanced.android.ui.mine.MessagesActivity;
import cn.mellerex.btsp.enhanced.android.ui.webview.ShareClientActivity;
import cn.mellerex.btsp.enhanced.android.util.NotAutoDeleteShareUtil;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

public class MoreJobsTest extends AppTestBase {
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Me → more settings, after the Me tab has signed in to the call-forwarding service. */
	static MoreActivity more(HomeActivity home, SharedPreferencesUtils spu) throws Exception {
		android.widget.ListView me = meList(home);
		waitFor("call service sign-in", 20000, () -> spu.getPCASetId(spu.getMobile()) > 0);
		tapRow(me, 5);
		return show(started(home, MoreActivity.class.getName()));
	}

	@Test
	public void moreSettings() throws Exception {
		login("13800000001");
		SharedPreferencesUtils spu = SharedPreferencesUtils.getInstance(BTSPApplication.getInstance());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		MoreActivity more = more(home, spu);
		assertEquals(View.VISIBLE, more.findViewById(R.id.layout_more_missed_call).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.layout_more_business_situation).getVisibility());

		// missed-call forwarding: set when busy, shown from the server, then cancelled
		more.findViewById(R.id.layout_more_missed_call).performClick();
		MoreMissedCallActivity forward = show(started(more, MoreMissedCallActivity.class.getName()));
		CheckBox busy = forward.findViewById(R.id.cb_busying);
		forward.findViewById(R.id.layout_busying).performClick();
		((EditText) forward.findViewById(R.id.et_submit)).setText("13800000002");
		forward.findViewById(R.id.btn_submit).performClick();
		waitFor("forwarding set", 20000, () -> busy.isChecked() && "13800000002".equals(text(forward, R.id.tv_busying)));
		forward.findViewById(R.id.layout_busying).performClick();
		waitFor("forwarding cancelled", 20000, () -> !busy.isChecked() && "设置成功！".equals(ShadowToast.getTextOfLatestToast()));

		// contacts auto-update settings; the manual update screen
		more.findViewById(R.id.layout_update_set).performClick();
		DbUpdateSetActivity auto = show(started(more, DbUpdateSetActivity.class.getName()));
		boolean wifi = NotAutoDeleteShareUtil.getInstance(auto).getIsDbAutoUpdateViaWifi("13800000001");
		auto.findViewById(R.id.switch_wifi).performClick();
		assertEquals(!wifi, NotAutoDeleteShareUtil.getInstance(auto).getIsDbAutoUpdateViaWifi("13800000001"));
		more.findViewById(R.id.layout_man_update).performClick();
		started(more, DownCompanyContactsActivity.class.getName());

		// switches, and the pop-up guide through to its last step's feedback
		more.findViewById(R.id.layout_more_switch).performClick();
		MoreSwitchActivity switches = show(started(more, MoreSwitchActivity.class.getName()));
		boolean incoming = spu.getIsShowIncomingCallCard(), vibra = spu.getIsMessageVibra();
		switches.findViewById(R.id.switch_incoming).performClick();
		switches.findViewById(R.id.switch_message_vibra).performClick();
		assertEquals(!incoming, spu.getIsShowIncomingCallCard());
		assertEquals(!vibra, spu.getIsMessageVibra());
		switches.findViewById(R.id.layout_screen_popup_help).performClick();
		assertEquals("弹屏帮助", pageTitle(started(switches, WebViewHolderActivity.class.getName()).getStringExtra("url")));
		switches.findViewById(R.id.layout_screen_popup).performClick();
		PopWindowsHelpActivity guide = show(started(switches, PopWindowsHelpActivity.class.getName()));
		for (int i = 0; i < 3; i++) {
			guide.findViewById(R.id.opt2Txt).performClick();
			idle();
		}
		assertEquals("反馈问题", text(guide, R.id.opt1Txt));
		waitFor("cards loaded", 20000, () -> {
			guide.findViewById(R.id.opt1Txt).performClick();
			return guide.isFinishing();
		});
		started(guide, MessagesActivity.class.getName());

		// app recommendation, business situation (company 20001 qualifies), help
		more.findViewById(R.id.layout_more_app_recommend).performClick();
		assertEquals("应用推荐", pageTitle(started(more, WebViewHolderActivity.class.getName()).getStringExtra("url")));
		more.findViewById(R.id.layout_more_business_situation).performClick();
		BusinessSituationActivity business = show(started(more, BusinessSituationActivity.class.getName()));
		business.findViewById(R.id.show_business_count).performClick();
		TableLayout counts = business.findViewById(R.id.tablelayout_business_count);
		waitFor("business count", 20000, () -> texts(counts).contains("GZ|3|") && texts(counts).contains("SZ|1|"));
		business.findViewById(R.id.show_new_customers).performClick();
		waitFor("new customers", 20000, () -> texts(business.findViewById(R.id.tablelayout_new_customers)).contains("示例贸易有限公司"));
		more.findViewById(R.id.layout_more_android_help).performClick();
		assertEquals("使用帮助", pageTitle(started(more, WebViewHolderActivity.class.getName()).getStringExtra("url")));

		// share: the share dialog; WeChat sends and its thread ends; "more" hands the text to the system chooser, and closing the dialog closes the screen
		more.findViewById(R.id.layout_more_share).performClick();
		ShareClientActivity share = show(started(more, ShareClientActivity.class.getName()));
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.tx_wechat).performClick();
		waitFor("shared to WeChat", 20000, () -> ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(l -> l.msg.contains("scene=0 title=")));
		DirectoryExtrasJobsTest.shareThreadsEnd(ExchangeClientDialogFragment2.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.tx_more).performClick();
		idle();
		Intent chooser = started(share, Intent.ACTION_CHOOSER);
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("张伟邀请您使用企业总机"));
		assertTrue(share.isFinishing());

		// about: function intro, agreement, check update, the new-version dot
		more.findViewById(R.id.layout_more_about).performClick();
		MoreAboutActivity about = show(started(more, MoreAboutActivity.class.getName()));
		about.findViewById(R.id.layout_function_intro).performClick();
		assertTrue(started(about, WebViewHolderActivity.class.getName()).getStringExtra("url").endsWith("/static/shareActivities/functionIntro.html"));
		about.findViewById(R.id.tv_rule).performClick();
		assertEquals("用户协议", pageTitle(started(about, WebViewHolderActivity.class.getName()).getStringExtra("url")));
		about.findViewById(R.id.layout_check_update).performClick();
		assertEquals(CheckVersionService.class.getName(), shadowOf(about).getNextStartedService().getComponent().getClassName());
		about.sendBroadcast(new Intent("BROADCAST_ACTION_REFRESH_NEW_VERSION_TIPS").putExtra("isNew", true));
		idle();
		assertEquals(View.VISIBLE, about.findViewById(R.id.new_tips).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.about_new_tips).getVisibility());

		// logout: confirmed, the account is signed out and the login introduction shown
		more.findViewById(R.id.btn_logout).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertNotEquals(1, spu.getAuth());
		started(more, LoginIntroductionActivity.class.getName());
		assertTrue(more.isFinishing());
	}

	@Test
	public void moreRules() throws Exception {
		// signed in to 20002 only: no business situation; the call service gives the number no plan, so forwarding
		// and polite hang-up are refused
		login("13800000007");
		SharedPreferencesUtils spu = SharedPreferencesUtils.getInstance(BTSPApplication.getInstance());
		int[] got = { 0, 0 };
		new AccountAuthTask(BTSPApplication.getInstance()).loginToPersonalCommunicationsAssistant(null, null, (k, r, d) -> got[0] = r);
		new PersonalCommunicationsAssistantTask(BTSPApplication.getInstance()).politelyHookCall(3, (k, r, d) -> got[1] = r);
		waitFor("call service answers", 20000, () -> got[0] == 1 && got[1] == -1);
		assertEquals(0, spu.getPCASetId("13800000007"));
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals(View.GONE, more.findViewById(R.id.layout_more_business_situation).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.layout_more_missed_call).getVisibility());
		MoreMissedCallActivity forward = Robolectric.buildActivity(MoreMissedCallActivity.class).setup().get();
		forward.findViewById(R.id.layout_unconditional).performClick();
		idle();
		assertTrue(dialogShows("您尚未开通个人通信助理业务"));

		// with it, forwarding to one's own number is refused before anything is sent
		spu.setPCASetId("13800000007", "101");
		forward.findViewById(R.id.layout_unconditional).performClick();
		((EditText) forward.findViewById(R.id.et_submit)).setText("13800000007");
		forward.findViewById(R.id.btn_submit).performClick();
		assertEquals("不能呼转本机号码", ShadowToast.getTextOfLatestToast());

		// signed out: only the general rows, and no logout
		spu.setAuth(0);
		MoreActivity out = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals(View.GONE, out.findViewById(R.id.layout_more_part1).getVisibility());
		assertEquals(View.GONE, out.findViewById(R.id.btn_logout).getVisibility());
		assertEquals(View.VISIBLE, out.findViewById(R.id.layout_more_part3).getVisibility());
	}
}
