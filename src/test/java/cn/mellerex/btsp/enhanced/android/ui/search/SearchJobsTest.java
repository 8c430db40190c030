package cn.mellerex.btsp.enhanced.android.ui.search;

import static cn.mellerex.btsp.enhanced.android.Phone.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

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
import cn.mellerex.btsp.enhanced.android.model.ContactHomeAdapterModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.SearchHistoryModel;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.ui.contact.ContanctsDetaiActivity;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

/** Search: history, debounced search online or in the downloaded company DB, results open the contact or the number chooser. */
public class SearchJobsTest extends AppTestBase {
	Context app;
	SharedPreferencesUtils spu;

	@Before
	public void loggedIn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		spu = SharedPreferencesUtils.getInstance(app);
		spu.clearAllConfig();
		loginAs("13800000001");
		BTSPApplication.getInstance().getToken(true);
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.mainListView).findViewById(android.R.id.list);
	}

	/** The list's row view at position, laid out as on screen. */
	static View row(ListView lv, int position) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** Types a keyword and waits for the results the debounced search brings. */
	static ContactsModel search(Activity s, String keyword) throws Exception {
		type(s, R.id.editcname, keyword);
		waitFor("results for " + keyword, 20000, () -> list(s).getCount() > 0 && list(s).getItemAtPosition(0) instanceof ContactsModel);
		return (ContactsModel) list(s).getItemAtPosition(0);
	}

	@Test
	public void search_online_byName_resultOpensContact_thenHistory() throws Exception {
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals("搜索提示", ((SearchHistoryModel) list(s).getItemAtPosition(0)).getKeyword());
		assertEquals("李娜", search(s, "李娜").getName());
		row(list(s), 0).performClick();
		Intent detail = shadowOf(s).getNextStartedActivity();
		assertEquals(ContanctsDetaiActivity.class.getName(), detail.getComponent().getClassName());
		// the number chooser from the row's phone area: call the mobile, SMS the mobile
		row(list(s), 0).findViewById(R.id.laytel).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertEquals("13800000003", ((TextView) chooser.findViewById(R.id.txtmobile1)).getText().toString());
		chooser.findViewById(R.id.callmobile1).performClick();
		assertEquals("tel:13800000003", shadowOf(s).getNextStartedActivity().getDataString());
		row(list(s), 0).findViewById(R.id.laytel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txtsendmobile1).performClick();
		assertEquals("smsto:13800000003", shadowOf(s).getNextStartedActivity().getDataString());
		// the keyword is in the history the next search screen shows; tapping it searches again
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView history = list(again);
		int at = -1;
		for (int i = 0; i < history.getCount(); i++) if ("李娜".equals(((SearchHistoryModel) history.getItemAtPosition(i)).getKeyword())) at = i;
		history.performItemClick(row(history, at), at, at);
		waitFor("history search", 20000, () -> list(again).getItemAtPosition(0) instanceof ContactsModel);
		// a query with no match, then the box cleared: the history shows again
		TextView tips = (TextView) again.findViewById(R.id.search_tips);
		type(again, R.id.editcname, "查无此人");
		waitFor("no match", 20000, () -> tips.getVisibility() == View.VISIBLE && "找不到相关的联系人哦！".equals(tips.getText().toString()));
		type(again, R.id.editcname, "");
		assertEquals(View.GONE, tips.getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.mainListView).getVisibility());
	}

	@Test
	public void search_localDb_whenDownloaded_byDigitsAndLetters() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor("company rows", 20000, () -> companyRow(home, "示例科技有限公司") >= 0);
		row(list(home), companyRow(home, "示例科技有限公司")).findViewById(R.id.statusLayout).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		waitFor("size", 20000, () -> !((TextView) d.findViewById(R.id.sizeTxt)).getText().toString().contains("查询中"));
		d.findViewById(R.id.opt1Txt).performClick();
		waitFor("downloaded", 30000, () -> CacheConfig.dbIsDownload(app, "GZ", 20001));
		server.stop(); // from here on only the local DB can answer
		try {
			SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
			assertEquals("陈静", search(s, "13800000005").getName());
			assertEquals("陈静", search(s, "cj").getName());
		} finally {
			server = cn.mellerex.btsp.stub.StubServer.start(android.net.Uri.parse(System.getProperty("stub.server.url")).getPort(), "stubs/server/stub-data.json");
		}
	}

	@Test
	public void searchRules_minimumLengths_andLoginNeeded() throws Exception {
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
		for (String tooShort : new String[] { "13", "z" }) {
			type(s, R.id.editcname, tooShort);
			long t = System.currentTimeMillis();
			waitFor("debounce", 5000, () -> System.currentTimeMillis() - t > 3000);
			assertTrue(list(s).getItemAtPosition(0) instanceof SearchHistoryModel);
		}
		spu.setAuth(-1);
		type(s, R.id.editcname, "李娜");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	/** A keyword typed, then the screen left before its search delay ran out (on a phone without an SD card). */
	@Test
	public void leavingBeforeTheSearchDelayRunsNoSearch() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ActivityController<SearchActivity> s = Robolectric.buildActivity(SearchActivity.class).setup();
		TextView tips = (TextView) s.get().findViewById(R.id.search_tips);
		type(s.get(), R.id.editcname, "李娜");
		s.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNotEquals("搜索中，请稍候……", tips.getText().toString());
	}

	static int companyRow(Activity home, String name) {
		ListView lv = list(home);
		for (int i = 0; i < lv.getCount(); i++) {
			ContactHomeAdapterModel m = (ContactHomeAdapterModel) lv.getItemAtPosition(i);
			if (m.getType() == ContactHomeAdapterModel.TYPE_COMPANY && name.equals(m.getName())) return i;
		}
		return -1;
	}
}
