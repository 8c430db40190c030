package cn.mellerex.btsp.enhanced.android.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.mellerex.btsp.enhanced.android.AppTestBase;
import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.ui.call.CallLogsJobsTest;
import cn.mellerex.btsp.enhanced.android.model.FeedBackMessage;
import cn.mellerex.btsp.enhanced.android.request.AccountAuthTask;
import cn.mellerex.btsp.enhanced.android.request.AnnouncementTask;
import cn.mellerex.btsp.enhanced.android.util.PhoneUtil;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

/**
 * The call card on incoming and outgoing calls, and Home's background checks. The phone is
 * set to Chinese: its SQLite LOCALIZED collation then orders the accounts by pinyin, so the first
 * account (which the messages use) is the same whether read from the DB or from the server.
 */
@Config(qualifiers = "zh-rCN")
public class BackgroundJobsTest extends AppTestBase {

	@Test
	public void callCard() throws Exception {
		CallLogsJobsTest.phone();
		CallLogsJobsTest.downloadDb(20002);
		// The number registered with the personal assistant, as the Me tab does on opening (its plan allows polite hang-up).
		Context app = BTSPApplication.getInstance();
		new AccountAuthTask(app).loginToPersonalCommunicationsAssistant(PhoneUtil.getImsi(app), null, (k, r, d) -> { });
		waitFor("assistant plan", 20000, () -> SharedPreferencesUtils.getInstance(app).getPCASetId("13800000001") == 21);

		// A colleague rings: the card shows who it is.
		View card = ring(TelephonyManager.CALL_STATE_RINGING, "13800000007");
		assertEquals("赵敏 客服主管 客服部 示例物流有限公司", text(card, R.id.name) + " " + text(card, R.id.position) + " "
				+ text(card, R.id.department) + " " + text(card, R.id.company));

		// Polite hang-up: the reasons, then one of them. TelecomManager.endCall has no effect under
		// Robolectric (it reports false); the reason goes to the server.
		card.findViewById(R.id.politely_hook_call).performClick();
		GridView reasons = (GridView) card.findViewById(R.id.politely_hook_call_options);
		assertEquals(View.VISIBLE, reasons.getVisibility());
		reasons.getAdapter().getView(2, null, reasons).findViewById(R.id.icon).performClick();
		waitFor("polite hang-up", 20000, () -> server.politeOffs().contains("13800000001 3"));

		// The call ends: the card goes and the receiver stops the service.
		ring(TelephonyManager.CALL_STATE_IDLE, null);
		assertNull(card(app));
		assertEquals(ContactCardInCallingService.class.getName(), shadowOf(BTSPApplication.getInstance()).getNextStoppedService().getComponent().getClassName());
		service.destroy();

		// An outgoing call to a colleague shows the card too, without polite hang-up.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "13800000007"));
		shadowOf(Looper.getMainLooper()).idle();
		View out = show(app);
		assertEquals("赵敏", text(out, R.id.name));
		assertEquals(View.GONE, out.findViewById(R.id.politely_hook_call).getVisibility());
		ring(TelephonyManager.CALL_STATE_IDLE, null);
		assertNull(card(app));
		service.destroy();
	}

	@Test
	public void callCardRules() throws Exception {
		CallLogsJobsTest.phone();
		CallLogsJobsTest.downloadDb(20001);
		// Home fetches which companies turned the card off; the rings wait for its network test to end, whose
		// threads would race Robolectric's telephony listeners.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		SharedPreferencesUtils spu = SharedPreferencesUtils.getInstance(home);
		waitFor("company card settings", 30000, () -> spu.isOpenCompanyScreen("20001") == 1 && server.nettestUploads().size() > 0);
		// The conference service's numbers get their own card, without a lookup.
		assertEquals("多方通话", text(ring(TelephonyManager.CALL_STATE_RINGING, "118114"), R.id.name));
		ring(TelephonyManager.CALL_STATE_IDLE, null);
		service.destroy();
		// A colleague whose company turned the card off, and a number in no company: no card.
		for (String number : new String[] { "13800000002", "13912345678" }) {
			state(TelephonyManager.CALL_STATE_RINGING, number);
			ContactCardInCallingService s = Robolectric.buildService(ContactCardInCallingService.class, UpdateJobsTest.nextService(ContactCardInCallingService.class)).create().startCommand(0, 1).get();
			waitFor("no card for " + number, 20000, () -> shadowOf(s).isStoppedBySelf());
			assertNull(card(home));
		}
		// Cards switched off for incoming calls: the receiver starts nothing.
		spu.setIsShowIncomingCallCard(false);
		state(TelephonyManager.CALL_STATE_RINGING, "13800000007");
		assertNull(UpdateJobsTest.nextService(ContactCardInCallingService.class));
	}

	@Test
	public void homeChecks() throws Exception {
		loginAs("13800000001");
		// Vibration on for new notices only (the switches screen's settings).
		SharedPreferencesUtils.getInstance(BTSPApplication.getInstance()).setIsMessageVibra(false);
		SharedPreferencesUtils.getInstance(BTSPApplication.getInstance()).setIsAdviceVibra(true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Robolectric lists no running tasks; the app's Home is in front, as Home's timer checks.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = home.getComponentName();
		shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		// The user writes to the service desk (as the messages screen sends it), and the desk answers.
		FeedBackMessage feedback = new FeedBackMessage();
		feedback.setStatus(0);
		feedback.setContent(Utils.chinaToUnicode("怎样下载通讯录？"));
		Object[] sent = new Object[1];
		new AnnouncementTask(BTSPApplication.getInstance()).sendFeedBack(feedback, (k, r, d) -> sent[0] = r);
		waitFor("feedback", 20000, () -> sent[0] != null);
		new URL(System.getProperty("stub.server.url") + "/stub/reply?mobile=13800000001&text=" + URLEncoder.encode("在通讯录页点下载", "UTF-8")).openStream().close();
		// Ten seconds after Home opens, its timer starts the three checks; each asks the server, then
		// broadcasts its count to Home's badge and stops.
		Map<String, Intent> started = new HashMap<String, Intent>();
		waitFor("checks started", 20000, () -> started(started).size() == 3);
		for (Class<? extends Service> c : Arrays.asList(CheckMessageService.class, CheckAdviceService.class, CheckCorrectionService.class)) {
			Service s = Robolectric.buildService(c, started.get(c.getName())).create().startCommand(0, 1).get();
			waitFor(c.getSimpleName(), 20000, () -> shadowOf(s).isStoppedBySelf());
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 3 0", home.getLastMessageNewCount() + " " + home.getLastNoticeNewCount() + " " + home.getLastCorrectionNewCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.me_new_tips).getVisibility());
		assertEquals(300, shadowOf((Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// Corrections are checked once a day: the next start of Home checks messages and notices only.
		started.clear();
		Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor("checks started again", 20000, () -> started(started).size() == 2);
		assertFalse(started(started).containsKey(CheckCorrectionService.class.getName()));
	}

	/** The services started so far, by class name, added to into. */
	static Map<String, Intent> started(Map<String, Intent> into) {
		for (Intent i; (i = shadowOf(BTSPApplication.getInstance()).getNextStartedService()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().matches(".*\\.Check(Message|Advice|Correction)Service")) into.put(i.getComponent().getClassName(), i);
		}
		return into;
	}

	static ServiceController<ContactCardInCallingService> service;

	/** The phone's call state changes, as the system broadcasts it; for a ringing call, the card shown. */
	static View ring(int state, String number) throws Exception {
		state(state, number);
		return state == TelephonyManager.CALL_STATE_RINGING ? show(BTSPApplication.getInstance()) : null;
	}

	static void state(int state, String number) {
		Context app = BTSPApplication.getInstance();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
		Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		if (number != null) i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		app.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the card service the receiver started, and waits for its floating card. */
	static View show(Context app) throws Exception {
		Intent start = UpdateJobsTest.nextService(ContactCardInCallingService.class);
		service = Robolectric.buildService(ContactCardInCallingService.class, start).create().startCommand(0, 1);
		View[] card = new View[1];
		waitFor("call card", 20000, () -> (card[0] = card(app)) != null && text(card[0], R.id.name).length() > 0);
		return card[0];
	}

	/** The floating card in the window manager, or null. */
	static View card(Context c) {
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(c.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v.findViewById(R.id.contact_card_container) != null) return v;
		}
		return null;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
