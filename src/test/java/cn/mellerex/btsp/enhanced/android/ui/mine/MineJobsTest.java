package cn.mellerex.btsp.enhanced.android.ui.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.mellerex.btsp.enhanced.android.AppTestBase;
import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.ui.WebViewHolderActivity;
import cn.mellerex.btsp.enhanced.android.util.MobileEncryptor;

public class MineJobsTest extends AppTestBase {
	/** Signed in as mobile (the app's own login tasks, its token cache reloaded), the phone's SD card present. */
	public static void login(String mobile) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		loginAs(mobile);
		BTSPApplication.getInstance().getToken(true);
	}

	/** The last intent a started whose activity class or action is what, after waiting for it. */
	public static Intent started(Activity a, String what) throws Exception {
		Intent[] found = new Intent[1];
		waitFor(what, 20000, () -> {
			for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;)
				if (what.equals(i.getAction()) || i.getComponent() != null && i.getComponent().getClassName().equals(what)) found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	/** The last activity of class what that a started for a result. */
	public static ShadowActivity.IntentForResult forResult(Activity a, String what) {
		ShadowActivity.IntentForResult found = null;
		for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null;)
			if (i.intent.getComponent() != null && i.intent.getComponent().getClassName().equals(what) || what.equals(i.intent.getAction())) found = i;
		return found;
	}

	/** Shows the activity an intent starts, as the system would. */
	public static <T extends Activity> T show(Intent i) throws Exception {
		return (T) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	public static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Home, its Me tab shown: the list of the Me tab. */
	public static ListView meList(HomeActivity home) throws Exception {
		home.findViewById(R.id.meTxt).performClick();
		waitFor("me tab", 20000, () -> home.findViewById(R.id.lv_me_fragment) != null);
		return home.findViewById(R.id.lv_me_fragment);
	}

	/** The phone's call log: one call per number given, newest first. */
	static void callLog(String... numbers) {
		ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(p);
				for (int i = 0; i < numbers.length; i++)
					c.addRow(new Object[] { i + 1, numbers[i], System.currentTimeMillis() - i * 60000L, 30, CallLog.Calls.OUTGOING_TYPE, null, 0, null });
				return c;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
	}

	/** The texts of every row a list's adapter holds, laid out or not. */
	public static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) b.append(texts(list.getAdapter().getView(i, null, list)));
		return b.toString();
	}

	public static boolean dialogShows(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) if (texts(d.getWindow().getDecorView()).contains(text)) return true;
		return false;
	}

	public static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	@Test
	public void meTab() throws Exception {
		login("13800000001");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.meTxt).performClick();
		waitFor("two cards", 20000, () -> home.findViewById(R.id.pagerCard) != null && ((ViewPager) home.findViewById(R.id.pagerCard)).getAdapter() != null
				&& ((ViewPager) home.findViewById(R.id.pagerCard)).getAdapter().getCount() == 2);
		ViewPager pager = home.findViewById(R.id.pagerCard);
		File cards = new File(CacheConfig.geContactCardFolderPath(null));
		assertTrue(new File(cards, "20001_101.vcf").exists() && new File(cards, "20002_201.vcf").exists());

		// status and signature, shown once the server has saved them
		home.findViewById(R.id.layout_statu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_busy).performClick();
		waitFor("status", 20000, () -> "忙碌中".equals(((TextView) home.findViewById(R.id.statuTxt)).getText().toString()));
		home.findViewById(R.id.layout_mood).performClick();
		Dialog mood = ShadowDialog.getLatestDialog();
		((EditText) mood.findViewById(R.id.et_mood)).setText("今天开会");
		mood.findViewById(R.id.confirmTxt_mood).performClick();
		waitFor("mood", 20000, () -> "今天开会".equals(((TextView) home.findViewById(R.id.descriTxt)).getText().toString()));

		// avatar of the card of 示例科技 (member 101, not the first account's): picked from the gallery, cropped, uploaded for that member
		int keji = texts(pager.getChildAt(0)).contains("示例科技") ? 0 : 1;
		pager.setCurrentItem(keji, false);
		pager.getChildAt(keji).findViewById(R.id.face_mine).performClick();
		AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(pick.getListView()).performItemClick(1);
		ShadowActivity.IntentForResult gallery = forResult(home, Intent.ACTION_PICK);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File photo = new File(home.getFilesDir(), "photo.png");
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowActivity.IntentForResult crop = forResult(home, "com.android.camera.action.CROP");
		File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(photo.toPath(), cropped.toPath());
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, null);
		waitFor("upload", 20000, () -> dialogShows("头像上传成功"));
		try (InputStream in = new URL(System.getProperty("stub.server.url") + "/MemberLogoDownload?operate=downLoad&memberId=101").openStream()) {
			assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
		}

		// exchange card: SMS text, then the clipboard
		home.findViewById(R.id.btn_exchange_card).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sms).performClick();
		Intent sms = started(home, Intent.ACTION_SENDTO);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("姓名：张伟|手机：13800000001"));
		home.findViewById(R.id.btn_exchange_card).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_vcard).performClick();
		assertEquals(sms.getStringExtra("sms_body"), ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// and as a QR code: the vCard text, drawn by the chart service, decodes back from the screen
		home.findViewById(R.id.btn_exchange_card).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_qrcode).performClick();
		Intent qr = started(home, QrcodeActivity.class.getName());
		assertTrue(qr.getStringExtra("qrcode"), qr.getStringExtra("qrcode").startsWith("BEGIN:VCARD") && qr.getStringExtra("qrcode").contains("13800000001"));
		android.widget.ImageView code = ((QrcodeActivity) show(qr)).findViewById(R.id.qrcode);
		waitFor("QR code", 20000, () -> code.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) code.getDrawable()).getBitmap();
		int[] px = new int[shown.getWidth() * shown.getHeight()];
		shown.getPixels(px, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
		assertEquals(qr.getStringExtra("qrcode"), new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
				new com.google.zxing.RGBLuminanceSource(shown.getWidth(), shown.getHeight(), px)))).getText());

		// badges from the background checks
		home.sendBroadcast(new Intent("BROADCAST_ACTION_NEW_PERSON_NOTICE_COUNT").putExtra("count", 3));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView list = home.findViewById(R.id.lv_me_fragment);
		assertEquals("3", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.new_tips)).getText().toString());

		// edit card: not an OA member, so the card editor opens on this card
		home.findViewById(R.id.btn_edit_card).performClick();
		Intent edit = started(home, CorrectionActivity.class.getName());
		assertEquals("personCenter", edit.getStringExtra("correctionType"));
		assertEquals(edit.getIntExtra("CompanyId", 0) == 20001 ? 101 : 201, edit.getIntExtra("contactId", 0));
	}

	@Test
	public void activitiesReferralRewards() throws Exception {
		login("13800000001");
		callLog("13800000003", "13912345678", "13912345678", "13800000001", "95588");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView me = meList(home);

		tapRow(me, 0);
		MineActivityListActivity acts = show(started(home, MineActivityListActivity.class.getName()));
		ListView rows = acts.findViewById(R.id.lv_activity);
		waitFor("activities", 20000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		assertTrue(texts(rows.getAdapter().getView(0, null, rows)).startsWith("推荐有礼|"));
		tapRow(rows, 2);
		assertTrue(started(acts, WebViewHolderActivity.class.getName()).getStringExtra("url").endsWith("/static/page/activity2.html"));

		// refer a friend: recent numbers from the call log (not my own, not service numbers), shared one by one
		tapRow(rows, 0);
		ShareToRecentNumbersActivity share = show(started(acts, ShareToRecentNumbersActivity.class.getName()));
		ListView numbers = share.findViewById(R.id.lv_activity);
		waitFor("recent numbers", 20000, () -> numbers.getAdapter().getCount() == 2);
		int stranger = "13912345678".equals(((cn.mellerex.btsp.enhanced.android.db.dto.RecentNumber) numbers.getAdapter().getItem(0)).number) ? 0 : 1;
		numbers.getAdapter().getView(stranger, null, numbers).findViewById(R.id.share).performClick();
		Intent sms = started(share, Intent.ACTION_SENDTO);
		assertEquals("smsto:13912345678", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("张伟邀请您使用企业总机"));
		assertEquals(1, numbers.getAdapter().getCount());

		// my rewards: the gift page with the encoded mobile and a signature
		tapRow(me, 1);
		String url = started(home, WebViewHolderActivity.class.getName()).getStringExtra("url");
		assertTrue(url, url.startsWith(System.getProperty("stub.server.url") + "/static/shareActivities/index.html?mobile="
				+ MobileEncryptor.getEncryptString("13800000001") + "&timestamp="));
		assertTrue(url, url.matches(".*&sign=[0-9a-f]{32}"));
	}

	@Test
	public void noticesAndMessages() throws Exception {
		login("13800000001");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView me = meList(home);

		// notices: the page of every company shown; settings leave one out
		tapRow(me, 2);
		NoticeAdviceActivity notice = show(started(home, NoticeAdviceActivity.class.getName()));
		ShadowWebView page = shadowOf((android.webkit.WebView) notice.findViewById(R.id.webview));
		assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().matches(".*assiCompanyId=(20001,20002|20002,20001)&.*"));
		notice.findViewById(R.id.setting).performClick();
		ShadowActivity.IntentForResult set = forResult(notice, NoticeAdviceSettingActivity.class.getName());
		NoticeAdviceSettingActivity settings = show(set.intent);
		ListView companies = settings.findViewById(R.id.lv_enterprise);
		int first = companies.getAdapter() == null ? -1 : ((cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity) companies.getAdapter().getItem(0)).assiCompanyId;
		tapRow(companies, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		shadowOf(notice).receiveResult(set.intent, Activity.RESULT_OK, null);
		assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().contains("assiCompanyId=" + (first == 20001 ? 20002 : 20001) + "&"));

		// messages with the service desk: the welcome row while nothing was sent yet
		tapRow(me, 3);
		Intent toDesk = started(home, MessagesActivity.class.getName());
		MessagesActivity desk = show(toDesk);
		ListView thread = desk.findViewById(R.id.messages);
		waitFor("welcome row", 20000, () -> thread.getVisibility() == View.VISIBLE && thread.getAdapter().getCount() == 2);
		assertTrue(texts(thread.getAdapter().getView(1, null, thread)).contains("欢迎使用企业总机"));
		((EditText) desk.findViewById(R.id.et_feedback)).setText("找不到同事");
		desk.findViewById(R.id.btn_submit).performClick();
		assertTrue(dialogShows("请提供10-150字"));
		((EditText) desk.findViewById(R.id.et_feedback)).setText("通讯录里找不到新来的同事");
		desk.findViewById(R.id.btn_submit).performClick();
		waitFor("sent", 20000, () -> "意见反馈成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((EditText) desk.findViewById(R.id.et_feedback)).getText().toString());

		// the desk answers; the thread shows the answer and marks it read
		String id;
		try (InputStream in = new URL(System.getProperty("stub.server.url") + "/stub/reply?mobile=13800000001&text=%E5%B7%B2%E6%B7%BB%E5%8A%A0").openStream()) {
			id = new String(in.readAllBytes());
		}
		MessagesActivity again = show(toDesk);
		ListView thread2 = again.findViewById(R.id.messages);
		waitFor("answer", 20000, () -> thread2.getAdapter() != null && thread2.getAdapter().getCount() == 3);
		assertTrue(rows(thread2).contains("已添加"));
		assertTrue(cn.mellerex.btsp.enhanced.android.util.FileUtils.getReadMessageIds(again).contains(id));

		// three a day
		for (int i = 0; i < 3; i++) {
			((EditText) again.findViewById(R.id.et_feedback)).setText("第" + i + "条意见：希望增加分组功能");
			again.findViewById(R.id.btn_submit).performClick();
			String expect = i < 2 ? "意见反馈成功" : "提交反馈意见失败，感谢您对总机服务的支持，每天只能提交3条意见哦，明天再来吧。";
			waitFor("feedback " + i, 20000, () -> expect.equals(ShadowToast.getTextOfLatestToast()));
			ShadowToast.reset();
		}
	}

	@Test
	public void meTabRules() throws Exception {
		login("13800000006");
		org.robolectric.android.controller.ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		meList(home);
		waitFor("card", 20000, () -> ((ViewPager) home.findViewById(R.id.pagerCard)).getAdapter().getCount() == 1
				&& home.findViewById(R.id.layout_mood_status).getVisibility() == View.VISIBLE);

		// a card kept by the OA system is not edited here: its memo is shown instead
		home.findViewById(R.id.btn_edit_card).performClick();
		waitFor("OA memo", 20000, () -> dialogShows("该成员资料由OA系统维护"));
		for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null;)
			assertNotEquals(CorrectionActivity.class.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());

		// leaving and coming back to Home keeps one badge receiver
		c.pause().resume().pause().resume();
		int receivers = 0;
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.getBroadcastReceiver().getClass().getName().endsWith("MineFragment$Receiver")) receivers++;
		assertEquals(1, receivers);
	}

	@Test
	public void meTab_cardPositionSavedUnderAnEarlierAccount_actsOnTheCardShown() throws Exception {
		login("13800000006");
		// the card position saved while an earlier account showed two cards
		BTSPApplication.getInstance().getSharedPreferencesUtil().setSelectedCardPosition(1);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		meList(home);
		waitFor("card", 20000, () -> ((ViewPager) home.findViewById(R.id.pagerCard)).getAdapter().getCount() == 1
				&& home.findViewById(R.id.layout_mood_status).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.btn_edit_card).performClick();
		waitFor("OA memo", 20000, () -> dialogShows("该成员资料由OA系统维护"));
		home.findViewById(R.id.btn_exchange_card).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sms));
	}
}
