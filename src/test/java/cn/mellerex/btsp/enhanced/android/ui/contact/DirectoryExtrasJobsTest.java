package cn.mellerex.btsp.enhanced.android.ui.contact;

import static cn.mellerex.btsp.enhanced.android.ui.contact.ClusterJobsTest.settle;
import static cn.mellerex.btsp.enhanced.android.ui.contact.LocalContactsJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.mellerex.btsp.enhanced.android.AppTestBase;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.AdvertisementModel;
import cn.mellerex.btsp.enhanced.android.model.ContactHomeAdapterModel;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.ui.webview.Test;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.db.entity.MobileBehaviorStatEntity;
import cn.mellerex.btsp.enhanced.android.db.task.MobileBehaviorStatDbTask;
import cn.mellerex.btsp.enhanced.android.request.PublicNumbersTask;

public class DirectoryExtrasJobsTest extends AppTestBase {

	/** The yellow pages fetched as the splash screen does at each start. */
	static void fetchYellowPages() throws Exception {
		int[] done = { 0 };
		new PublicNumbersTask(Robolectric.setupActivity(Activity.class)).updatePublicNumbers((k, r, d) -> done[0] = r);
		waitFor("yellow pages", 20000, () -> done[0] == 1);
	}

	/** Yellow pages: types with counts, the numbers of a type, a call or SMS to one. */
	@org.junit.Test
	public void yellowPages() throws Exception {
		loginAs("13800000001");
		fetchYellowPages();
		Activity types = openRow(ContactHomeAdapterModel.TYPE_OFTEN_CALL);
		ListView list = (ListView) types.findViewById(android.R.id.list);
		waitFor("types", 10000, () -> shown(list).contains("航空"));
		assertEquals("公共服务号码 | 银行 | (2) | 快递 | (2) | 航空 | (1)", shown(types.getWindow().getDecorView()));
		list.performItemClick(row(list, "快递"), 1, 0);
		Activity numbers = next();
		ListView items = (ListView) numbers.findViewById(android.R.id.list);
		waitFor("numbers", 10000, () -> shown(items).contains("中国邮政"));
		assertEquals("快递 | 顺丰速运 | 95338 | 中国邮政 | 11183 | 11185", shown(numbers.getWindow().getDecorView()));
		items.performItemClick(row(items, "中国邮政"), 1, 0);
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("[拨打 11183, 发短信 11183, 拨打 11185, 发短信 11185]", java.util.Arrays.toString(menu.getItems()));
		menu.clickOnItem(3);
		assertEquals("smsto:11185", shadowOf(numbers).getNextStartedActivity().getDataString());
	}

	/** A type whose numbers are gone (the list was refreshed meanwhile): the empty tip, not a blank or broken list. */
	@org.junit.Test
	public void yellowPagesTypeWithoutNumbers() throws Exception {
		Activity numbers = Robolectric.buildActivity(PublicServiceNumberActivity.class, new Intent().putExtra("type", "保险")).setup().get();
		waitFor("empty tip", 10000, () -> numbers.findViewById(R.id.empty_tips).isShown());
	}

	/** The seed with 25 more companies named 示例…: more results than one page (20). */
	static String manyCompanies() throws Exception {
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/stub-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
		for (int i = 1; i <= 25; i++)
			seed.getAsJsonArray("companies").add(JsonParser.parseString("{id:" + (30000 + i) + ",nodeCode:'SZ',nodeName:'深圳',name:'示例分公司" + i + "'}"));
		File f = File.createTempFile("stub-data", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	/** A finger pulling the list up from its end. */
	static void pullUp(View pull, ListView list) {
		list.setSelection(list.getCount() - 1);
		settle();
		float x = pull.getWidth() / 2f, y = pull.getHeight() * 0.8f;
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) pull.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 220, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/** Find a company by name, page after page, and apply to join it. */
	@org.junit.Test
	public void findAndJoinCompany() throws Exception {
		server = server.reset(manyCompanies());
		loginAs("13800000001");
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Activity search = tapRow(home, ContactHomeAdapterModel.TYPE_APPLICATION);
		assertTrue(DirectoryTestBase.find(home, ContactHomeAdapterModel.TYPE_APPLICATION, "搜索单位") >= 0); // the row is labelled as the screen it opens
		((EditText) search.findViewById(R.id.editcname)).setText("示例");
		View pull = search.findViewById(R.id.mainListView);
		ListView found = (ListView) pull.findViewById(android.R.id.list);
		waitFor("first page", 10000, () -> found.getAdapter() != null && found.getAdapter().getCount() == 20);
		pullUp(pull, found);
		waitFor("second page", 10000, () -> found.getAdapter().getCount() == 28);
		found.setSelection(0);
		settle();
		assertTrue(shown(found).startsWith("示例科技有限公司 | 示例物流有限公司 | 示例贸易有限公司 | 示例分公司1 |"));
		row(found, "示例物流有限公司").performClick();
		assertTrue(search.isFinishing());
		Activity apply = next();
		assertEquals("申请加入 | 申请加入示例物流有限公司的通讯录，请填写您的姓名以便确认。 | 手机号码： | 13800000001 | 提交申请", shown(apply.getWindow().getDecorView()));
		((EditText) apply.findViewById(R.id.editname)).setText("张伟");
		((EditText) apply.findViewById(R.id.editinfo)).setText("客服部新同事");
		tap(apply, R.id.btn_submit);
		waitFor("accepted", 10000, () -> ShadowDialog.getLatestDialog() != null && text(ShadowDialog.getLatestDialog(), R.id.contentTxt).startsWith("申请提交成功！"));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmTxt).performClick();
		assertTrue(apply.isFinishing());
	}

	/** The last dialog's text view of that id, or "" while none is shown. */
	static String dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() || d.findViewById(id) == null ? "" : text(d, id);
	}

	/** No company found; the form's checks (name of 2 or more, information given); at most 3 applications a day. */
	@org.junit.Test
	public void searchAndApplyRules() throws Exception {
		loginAs("13800000003");
		Activity search = openRow(ContactHomeAdapterModel.TYPE_APPLICATION);
		((EditText) search.findViewById(R.id.editcname)).setText("不存在的单位");
		waitFor("no result", 10000, () -> text(search, R.id.search_tips).equals("找不到相关的单位哦！"));
		((EditText) search.findViewById(R.id.editcname)).setText("物流");
		ListView found = (ListView) search.findViewById(R.id.mainListView).findViewById(android.R.id.list);
		waitFor("found", 10000, () -> shown(found).equals("示例物流有限公司"));
		found.getChildAt(0).performClick();
		Activity apply = next();
		((EditText) apply.findViewById(R.id.editname)).setText("李");
		tap(apply, R.id.btn_submit);
		assertNull(ShadowDialog.getLatestDialog());
		((EditText) apply.findViewById(R.id.editname)).setText("李娜");
		tap(apply, R.id.btn_submit);
		assertEquals("请将申请信息填写完整", dialogText(R.id.messageTxt));
		((EditText) apply.findViewById(R.id.editinfo)).setText("客服部");
		for (int i = 1; i <= 3; i++) {
			tap(apply, R.id.btn_submit);
			waitFor("accepted " + i, 10000, () -> dialogText(R.id.contentTxt).startsWith("申请提交成功！"));
			ShadowDialog.getLatestDialog().dismiss();
		}
		tap(apply, R.id.btn_submit);
		waitFor("limit", 10000, () -> dialogText(R.id.messageTxt).equals("一天之内只可以申请3次加入企业"));
	}

	/** The card row opens the business-card page; the advert row opens its page, shared to WeChat. */
	@org.junit.Test
	public void cardAndAdvert() throws Exception {
		loginAs("13800000001");
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor("card switch", 20000, () -> SharedPreferencesUtils.getInstance(home).getMicroCompanyId().equals("20001"));
		Activity card = tapRow(home, ContactHomeAdapterModel.TYPE_CARD);
		assertEquals(Test.class, card.getClass());
		assertEquals(Test.CARD_URL, shadowOf((WebView) card.findViewById(R.id.webview)).getLastLoadedUrl());
		assertNotNull(shadowOf((WebView) card.findViewById(R.id.webview)).getJavascriptInterface("nativeBridge"));
		ListView rows = (ListView) home.findViewById(R.id.mainListView).findViewById(android.R.id.list);
		waitFor("advert shown", 20000, () -> rows.getChildAt(0).findViewById(R.id.logo_ad).isShown());
		drain();
		rows.getChildAt(0).findViewById(R.id.logo_ad).performClick();
		Activity page = next();
		assertEquals("企业通讯录新版上线", text(page, R.id.title));
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/static/page/advert1.html"));
		tap(page, R.id.btn_share);
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_friend).performClick();
		waitFor("shared", 20000, () -> ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(l -> l.msg.contains("scene=0 title=企业通讯录新版上线 url=http")));
		shareThreadsEnd(WeChatShareDialogFragment.class);
		// closed with ✕, the advert leaves no band on Home shown again
		rows.getChildAt(0).findViewById(R.id.clear).performClick();
		Activity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView rows2 = (ListView) again.findViewById(R.id.mainListView).findViewById(android.R.id.list);
		waitFor("home again", 20000, () -> rows2.getChildAt(0).findViewById(R.id.clear) != null);
		assertEquals(0, rows2.getChildAt(0).getHeight());
	}

	/** An advert whose small picture is no image is still shared, without a thumbnail. */
	@org.junit.Test
	public void advertSharedWhenItsPictureIsNoImage() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // undecodable data gives null, as on a phone
		String page = System.getProperty("stub.server.url") + "/static/page/advert1.html";
		AdvertisementModel ad = new Gson().fromJson("{\"title\":\"企业通讯录新版上线\",\"smallPicURL\":\"" + page + "\",\"extend\":\"" + page + "\"}", AdvertisementModel.class);
		Activity advert = Robolectric.buildActivity(AdverstimentActivity.class, new Intent().putExtra("ADVERISTMENT", ad)).setup().get();
		tap(advert, R.id.btn_share);
		settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_friend_circle).performClick();
		waitFor("shared", 20000, () -> ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(l -> l.msg.contains("scene=1 title=企业通讯录新版上线 url=" + page)));
		shareThreadsEnd(WeChatShareDialogFragment.class);
	}

	/** The share's worker threads (anonymous classes of the dialog) end once the share is sent. */
	public static void shareThreadsEnd(Class<?> dialog) throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(dialog.getName() + "$")) {
				t.join(10000);
				assertFalse(t + " still runs", t.isAlive());
			}
	}

	/** Without the card switch of any of the user's companies, the card row only says so. */
	@org.junit.Test
	public void cardWithoutSwitch() throws Exception {
		loginAs("13800000008");
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor("card switch asked", 20000, () -> SharedPreferencesUtils.getInstance(home).getMicroCompanyId() != null);
		assertNull(tapRow(home, ContactHomeAdapterModel.TYPE_CARD));
		assertEquals(home.getString(R.string.card_failed), ShadowToast.getTextOfLatestToast());
	}

	/** What the device has queued for upload: "code description" of each behaviour recorded. */
	@SuppressWarnings("unchecked")
	static List<String> queued() throws Exception {
		List<String> rows = new ArrayList<String>();
		Object[] got = { null };
		new MobileBehaviorStatDbTask(RuntimeEnvironment.getApplication()).queryAll((k, r, d) -> got[0] = d);
		waitFor("queue read", 10000, () -> got[0] != null);
		for (MobileBehaviorStatEntity e : (List<MobileBehaviorStatEntity>) got[0]) rows.add(e.getCode() + " " + URLDecoder.decode(e.getCodeDesc(), "UTF-8"));
		return rows;
	}

	/** Behaviour is queued on the device as it happens, and uploaded at a start once a week has passed. */
	@org.junit.Test
	public void behaviourStats() throws Exception {
		loginAs("13800000001");
		SharedPreferencesUtils spu = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
		spu.setSendStatLastTime(System.currentTimeMillis());
		Robolectric.setupContentProvider(LocalContactsJobsTest.Contacts.class, ContactsContract.AUTHORITY);
		add("王小明", "13911112222");
		Activity local = openRow(ContactHomeAdapterModel.TYPE_LOCAL_CONTACT);
		ListView list = list(local);
		waitFor("device contacts", 20000, () -> row(list, "王小明") != null);
		list.performItemClick(row(list, "王小明"), 0, 0);
		Activity detail = next();
		waitFor("detail", 10000, () -> text(detail, R.id.nameTxt_local).equals("王小明"));
		settle();
		((ListView) detail.findViewById(R.id.local_contact_numbers)).getChildAt(0).findViewById(R.id.call).performClick();
		waitFor("queued", 10000, () -> queued().containsAll(Arrays.asList("MODULE 手机通讯录列表", "MAKE_CALL 联系人详情")));
		assertTrue(server.behaviourStats().isEmpty());
		spu.setSendStatLastTime(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
		Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor("uploaded", 20000, () -> server.behaviourStats().size() >= 2 && queued().isEmpty());
		assertTrue(server.behaviourStats().toString(), server.behaviourStats().stream().anyMatch(o -> o.get("code").getAsString().equals("MAKE_CALL")));
		assertTrue(System.currentTimeMillis() - spu.getSendStatLastTime() < 60000);
	}
}
