package cn.mellerex.btsp.enhanced.android.ui.contact;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import static org.robolectric.Shadows.shadowOf;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.Phone;
import cn.mellerex.btsp.enhanced.android.model.MemberTelCompanyAll;
import cn.mellerex.btsp.enhanced.android.request.MemberManagerTask;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.ContactHomeAdapterModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.DepartmentModel;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

/** Organisation tree and department members, online and from the DB; common departments. */
public class OrganizationJobsTest extends DirectoryTestBase {
	/** The row of a department in a tree screen. */
	static android.view.View deptRow(Activity tree, String name) {
		ListView lv = list(tree);
		for (int i = 0; i < lv.getCount(); i++)
			if (((DepartmentModel) lv.getItemAtPosition(i)).getDepartmentName().equals(name)) return row(lv, i);
		throw new AssertionError(name + " not in " + names(tree));
	}

	/** On the server, the admin 张伟 fills 市场部 (1003, 陈静 alone) with 21 more members. */
	void fillMarketing() throws Exception {
		int[] done = new int[1];
		for (int i = 10; i < 31; i++)
			new MemberManagerTask(ctx).addMember(BTSPApplication.getInstance().getAccountToken("GZ", 20001),
					new MemberTelCompanyAll("", "", "139000000" + i, "", "市场" + i, "专员", "", 1003), (k, r, d) -> done[0]++);
		waitFor("members added", 20000, () -> done[0] == 21);
	}

	/** Pages of 20 from a member list, pulled up until the department is complete. */
	static void pageThrough(Activity members) throws Exception {
		waitFor("first page", 20000, () -> list(members).getCount() == 20);
		pull(members.findViewById(R.id.mainListView), false);
		waitFor("second page", 20000, () -> list(members).getCount() == 22);
		pull(members.findViewById(R.id.mainListView), false);
		long t = System.currentTimeMillis();
		waitFor("no third page", 20000, () -> System.currentTimeMillis() - t > 1500);
		assertEquals(22, list(members).getCount());
		assertEquals("陈静", ((ContactsModel) list(members).getItemAtPosition(21)).getName());
	}

	@Test
	public void onlineTreeAndMembers() throws Exception {
		fillMarketing();
		SharedPreferencesUtils.getInstance(ctx).setFirstOpenCompany(true);
		SharedPreferencesUtils.getInstance(ctx).setFirstGotoCompany("20001", true);
		Activity members = openCompany(home(), KEJI);
		assertTrue(members instanceof ContanctsTreeActivity);
		waitFor("own department's members", 20000, () -> names(members).equals("[张伟, 王芳]") && title(members).equals("综合部"));
		waitFor("admin's add", 20000, () -> members.findViewById(R.id.adddImg).getVisibility() == android.view.View.VISIBLE);
		members.findViewById(R.id.layoutname).performClick();
		waitFor("by name", 20000, () -> names(members).equals("[王芳, 张伟]"));
		assertEquals("W", ((TextView) row(list(members), 0).findViewById(R.id.tv_alphabar)).getText().toString());

		members.findViewById(R.id.pageBackImg).performClick();
		Activity tree = started(OrganizationTreeActivity.class).get();
		waitFor("tree", 20000, () -> names(tree).equals("[示例科技有限公司, 综合部, 研发部, 市场部]"));
		deptRow(tree, "研发部").performClick();
		waitFor("研发部 open", 20000, () -> names(tree).equals("[示例科技有限公司, 综合部, 研发部, 移动开发组, 市场部]"));
		deptRow(tree, "示例科技有限公司").performClick();
		assertEquals("[示例科技有限公司]", names(tree));
		deptRow(tree, "示例科技有限公司").performClick();
		assertEquals("[示例科技有限公司, 综合部, 研发部, 市场部]", names(tree));
		deptRow(tree, "市场部").findViewById(R.id.laysum).performClick();
		pageThrough(started(ContanctsTreeActivity.class).get());
	}

	/** The downloaded company opened from Home: its tree, read from the DB, at the first level. */
	ActivityController<OrganizationTreeActivity> dbTree(HomeActivity h) throws Exception {
		download(h, KEJI);
		SharedPreferencesUtils.getInstance(ctx).setFirstOpenCompany(false);
		SharedPreferencesUtils.getInstance(ctx).setFirstGotoCompany("20001", false);
		homeRow(h, ContactHomeAdapterModel.TYPE_COMPANY, KEJI).findViewById(R.id.companyLayout).performClick();
		ActivityController<OrganizationTreeActivity> treeCtl = started(OrganizationTreeActivity.class);
		waitFor("tree from the DB", 20000, () -> names(treeCtl.get()).equals("[示例科技有限公司, 综合部, 研发部, 市场部]"));
		return treeCtl;
	}

	@Test
	public void dbTreeKeepsBreadcrumbsAndPagesMembers() throws Exception {
		fillMarketing();
		HomeActivity h = home();
		ActivityController<OrganizationTreeActivity> treeCtl = dbTree(h);
		Activity tree = treeCtl.get();
		deptRow(tree, "市场部").findViewById(R.id.laysum).performClick();
		assertTrue(Phone.screen(tree), Phone.screen(tree).startsWith("公司组织架构 | 示例科技有限公司 -  | 市场部 | 示例科技有限公司"));
		Activity members = started(ContanctsTreeActivity.class).get();
		assertEquals("市场部", title(members));
		pageThrough(members);
		// the tree opened again shows the path it was left at
		treeCtl.pause().stop().destroy();
		homeRow(h, ContactHomeAdapterModel.TYPE_COMPANY, KEJI).findViewById(R.id.companyLayout).performClick();
		Activity again = started(OrganizationTreeActivity.class).get();
		waitFor("tree again", 20000, () -> names(again).equals("[示例科技有限公司, 综合部, 研发部, 市场部]"));
		assertTrue(Phone.screen(again), Phone.screen(again).startsWith("公司组织架构 | 示例科技有限公司 -  | 市场部 | 示例科技有限公司"));
	}

	static String common(Activity add) {
		ListView lv = (ListView) add.findViewById(R.id.list_company);
		List<String> n = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			android.view.View r = row(lv, i);
			n.add(((TextView) r.findViewById(r.findViewById(R.id.nameTxt).getVisibility() == android.view.View.VISIBLE ? R.id.nameTxt : R.id.nicknameTxt)).getText().toString());
		}
		return n.toString();
	}

	@Test
	public void commonDepartmentsAddRenameJumpAndDelete() throws Exception {
		HomeActivity h = home();
		ActivityController<OrganizationTreeActivity> treeCtl = dbTree(h);
		Activity tree = treeCtl.get();
		// long press a department: 添加常用部门
		deptRow(tree, "研发部").performLongClick();
		dialog().findViewById(R.id.layout_select_one).performClick();
		tree.findViewById(R.id.adddImg).performClick();
		ActivityController<AddCommonDepartmentActivity> addCtl = started(AddCommonDepartmentActivity.class);
		Activity add = addCtl.get();
		assertEquals("[研发部]", common(add));
		// rename
		row((ListView) add.findViewById(R.id.list_company), 0).findViewById(R.id.btn_pen).performClick();
		((android.widget.EditText) dialog().findViewById(R.id.et_mood)).setText("研发中心");
		dialog().findViewById(R.id.confirmTxt_mood).performClick();
		waitFor("renamed", 20000, () -> common(add).equals("[研发中心]"));
		// add through the department picker
		add.findViewById(R.id.adddImg).performClick();
		dialog().findViewById(R.id.layout_select_one).performClick();
		addCtl.pause();
		ActivityController<Activity> pickCtl = started(cn.mellerex.btsp.enhanced.android.ui.mine.SelectDepartmentActivity.class);
		Activity pick = pickCtl.get();
		waitFor("picker tree", 20000, () -> names(pick).contains("市场部"));
		deptRow(pick, "市场部").findViewById(R.id.select_all).performClick();
		pick.findViewById(R.id.tx_btn).performClick();
		assertTrue(pick.isFinishing());
		pickCtl.pause().stop().destroy();
		addCtl.resume();
		assertEquals("[研发中心, 市场部]", common(add));
		// jump to a common department: the tree (singleTask) gets its path
		row((ListView) add.findViewById(R.id.list_company), 0).performClick();
		assertTrue(add.isFinishing());
		treeCtl.newIntent(startedIntent(OrganizationTreeActivity.class.getName()));
		waitFor("path opened", 20000, () -> names(tree).equals("[示例科技有限公司, 综合部, 研发部, 移动开发组, 市场部]"));
		assertTrue(Phone.screen(tree), Phone.screen(tree).startsWith("公司组织架构 | 示例科技有限公司 -  | 研发部 | 示例科技有限公司"));
		// delete: 研发中心 first (its reused row then shows 市场部 by its own name), then all
		tree.findViewById(R.id.adddImg).performClick();
		Activity add2 = started(AddCommonDepartmentActivity.class).get();
		add2.findViewById(R.id.adddImg).performClick();
		dialog().findViewById(R.id.layout_select_two).performClick();
		row((ListView) add2.findViewById(R.id.list_company), 0).findViewById(R.id.select_all).performClick();
		add2.findViewById(R.id.btn_del).performClick();
		assertEquals("[市场部]", common(add2));
		add2.findViewById(R.id.adddImg).performClick();
		dialog().findViewById(R.id.layout_select_two).performClick();
		add2.findViewById(R.id.select).performClick();
		add2.findViewById(R.id.btn_del).performClick();
		assertEquals("[]", common(add2));
		assertEquals(android.view.View.VISIBLE, add2.findViewById(R.id.btn_add).getVisibility());
	}

	@Test
	public void commonDepartments_untickedAfterSelectAll_isKept() throws Exception {
		HomeActivity h = home();
		Activity tree = dbTree(h).get();
		for (String d : new String[] { "研发部", "市场部" }) {
			deptRow(tree, d).performLongClick();
			dialog().findViewById(R.id.layout_select_one).performClick();
		}
		tree.findViewById(R.id.adddImg).performClick();
		Activity add = started(AddCommonDepartmentActivity.class).get();
		assertEquals("[研发部, 市场部]", common(add));
		// delete mode: tick 研发部, select all, then untick 研发部: only 市场部 goes
		add.findViewById(R.id.adddImg).performClick();
		dialog().findViewById(R.id.layout_select_two).performClick();
		row((ListView) add.findViewById(R.id.list_company), 0).findViewById(R.id.select_all).performClick();
		add.findViewById(R.id.select).performClick();
		row((ListView) add.findViewById(R.id.list_company), 0).findViewById(R.id.select_all).performClick();
		add.findViewById(R.id.btn_del).performClick();
		assertEquals("[研发部]", common(add));
	}
}
