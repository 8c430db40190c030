package cn.mellerex.btsp.enhanced.android.ui.contact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.Phone;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.dao.TokenDao;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.db.task.TokenDbTask;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.ContactHomeAdapterModel;
import cn.mellerex.btsp.enhanced.android.model.MemberTelCompanyAll;
import cn.mellerex.btsp.enhanced.android.request.AccountAuthTask;
import cn.mellerex.btsp.enhanced.android.request.MemberManagerTask;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

/** Contacts home rows, pull to refresh, the token store and visitor flag. */
public class ContactHomeJobsTest extends DirectoryTestBase {

	static String rows(HomeActivity h) {
		ListView lv = list(h);
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			ContactHomeAdapterModel m = (ContactHomeAdapterModel) lv.getItemAtPosition(i);
			t.add(m.getType() == ContactHomeAdapterModel.TYPE_COMPANY ? m.getName() : String.valueOf(m.getType()));
		}
		return t.toString();
	}

	static String status(HomeActivity h, String company) {
		return ((TextView) homeRow(h, ContactHomeAdapterModel.TYPE_COMPANY, company).findViewById(R.id.statusTxt)).getText().toString();
	}

	@Test
	public void homeRowsAndPullToRefreshReauthAndShowEachDownloadedCompanysUpdateRatio() throws Exception {
		HomeActivity h = home();
		assertEquals("[11, 8, 示例科技有限公司, 示例物流有限公司, 8, 13, 6, 3, 4, 10, 12]", rows(h));
		download(h, "示例科技有限公司");
		assertEquals(R.drawable.ic_cycle_blue, shadowOf(((ImageView) homeRow(h, ContactHomeAdapterModel.TYPE_COMPANY, "示例科技有限公司").findViewById(R.id.statusImg)).getDrawable()).getCreatedFromResId());

		// On the server: 示例科技 loses a member, and 孙强 (admin of 示例贸易) adds 张伟's number there.
		Object[] done = new Object[3];
		new MemberManagerTask(ctx).deleteMember(BTSPApplication.getInstance().getAccountToken("GZ", 20001), "105", (k, r, d) -> done[0] = r);
		new AccountAuthTask(ctx).accountAuth_v201206(99, "13800000008", "", "", (k, r, d) -> done[1] = d);
		waitFor("孙强's token", 20000, () -> done[0] != null && done[1] != null);
		AccountTokenModel sun = ((List<AccountTokenModel>) done[1]).get(0);
		new MemberManagerTask(ctx).addMember(sun, new MemberTelCompanyAll("", "", ZHANG, "", "张伟", "顾问", "", 3000), (k, r, d) -> done[2] = r);
		waitFor("member added", 20000, () -> done[2] != null);

		pull(h.findViewById(R.id.mainListView), true);
		waitFor("new company and ratio", 20000, () -> find(h, ContactHomeAdapterModel.TYPE_COMPANY, "示例贸易有限公司") >= 0 && status(h, "示例科技有限公司").equals("80%"));
		assertEquals("[11, 8, 示例科技有限公司, 示例物流有限公司, 示例贸易有限公司, 8, 13, 6, 3, 4, 10, 12]", rows(h));
		assertEquals(3, new TokenDao(ctx).queryAll().size());
		assertEquals(R.drawable.ic_cycle_red, shadowOf(((ImageView) homeRow(h, ContactHomeAdapterModel.TYPE_COMPANY, "示例科技有限公司").findViewById(R.id.statusImg)).getDrawable()).getCreatedFromResId());
		assertEquals("", status(h, "示例物流有限公司"));
	}

	@Test
	public void visitorGetsTheTipRowThatLeadsToFindingACompany() throws Exception {
		loginAs("19900000000");
		assertTrue(SharedPreferencesUtils.getInstance(ctx).isVisitor());
		HomeActivity h = home();
		assertEquals("[11, 7, 8, 13, 6, 10]", rows(h));
		homeRow(h, ContactHomeAdapterModel.TYPE_VISITOR, null).findViewById(R.id.searchTxt).performClick();
		assertNotNull(startedIntent(SearchCompanyActivity.class.getName()));
		// A name typed, then the screen left before its search delay ran out: no search runs.
		ActivityController<SearchCompanyActivity> s = Robolectric.buildActivity(SearchCompanyActivity.class).setup();
		TextView tips = (TextView) s.get().findViewById(R.id.search_tips);
		Phone.type(s.get(), R.id.editcname, "示例");
		s.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertNotEquals("搜索中，请稍候……", tips.getText().toString());
	}

	static TokenEntity token(String node, int company) {
		TokenEntity t = new TokenEntity();
		t.nodeCode = node;
		t.assiCompanyId = company;
		t.companyName = "c" + company;
		return t;
	}

	/** Stored tokens: one per (node, company), the first kept; the visitor flag follows what was stored. */
	@Test
	public void tokenStoreKeepsOneTokenPerCompanyAndSetsTheVisitorFlag() throws Exception {
		SharedPreferencesUtils spu = SharedPreferencesUtils.getInstance(ctx);
		Object[] got = new Object[1];
		new TokenDbTask(ctx).addAll(Arrays.asList(token("GZ", 1), token("SZ", 1), token("GZ", 1)), (k, r, d) -> got[0] = r);
		waitFor("stored", 20000, () -> got[0] != null);
		assertFalse(spu.isVisitor());
		got[0] = null;
		new TokenDbTask(ctx).queryAll((k, r, d) -> got[0] = d == null ? "null" : d);
		waitFor("read", 20000, () -> got[0] != null);
		assertEquals(2, ((List<?>) got[0]).size());
		assertFalse(spu.isVisitor());
		// With one company's advertisements turned off, each flag finds only its own tokens.
		TokenEntity off = token("SZ", 1);
		off.isShowAdvice = false;
		TokenDao dao = new TokenDao(ctx);
		dao.updateIsShowAdvice(off);
		assertEquals("GZ", dao.findByIsShow(true).get(0).nodeCode);
		assertEquals("SZ", dao.findByIsShow(false).get(0).nodeCode);
		assertEquals(1, dao.findByIsShow(false).size());
	}
}
