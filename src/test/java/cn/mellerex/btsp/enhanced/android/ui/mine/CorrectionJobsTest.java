package cn.mellerex.btsp.enhanced.android.ui.mine;

import static cn.mellerex.btsp.enhanced.android.ui.mine.MineJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.mellerex.btsp.enhanced.android.AppTestBase;
import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.model.DepartmentModel;
import cn.mellerex.btsp.enhanced.android.model.MemberModel;
import cn.mellerex.btsp.enhanced.android.request.MemberTask;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.ui.login.VerifyCheckCodeActivity;

public class CorrectionJobsTest extends AppTestBase {
	/** The card editor as the contact details open it: edit, or report (read-only with check boxes). */
	static CorrectionActivity form(int contactId, boolean report) throws Exception {
		Intent i = new Intent().setClassName("cn.mellerex.btsp.enhanced.android", CorrectionActivity.class.getName()).putExtra("contactId", contactId)
				.putExtra("nodeCode", "GZ").putExtra("CompanyId", 20001).putExtra("correctionType", "personCenter").putExtra("IS_REPORT", report);
		return loaded(show(i));
	}

	static CorrectionActivity loaded(CorrectionActivity form) throws Exception {
		waitFor("member loaded", 20000, () -> text(form, R.id.name).length() > 0);
		return form;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static MemberModel member(int id) throws Exception {
		MemberModel[] got = new MemberModel[1];
		new MemberTask(BTSPApplication.getInstance()).getMember(BTSPApplication.getInstance().getAccountToken("GZ", 20001), "" + id, (k, r, d) -> got[0] = (MemberModel) d);
		waitFor("member " + id, 20000, () -> got[0] != null);
		return got[0];
	}

	/** The position of the department named so in a department list, or -1. */
	static int rowOf(ListView depts, String name) {
		for (int i = 0; depts.getAdapter() != null && i < depts.getAdapter().getCount(); i++)
			if (depts.getAdapter().getItem(i) instanceof DepartmentModel && name.equals(((DepartmentModel) depts.getAdapter().getItem(i)).getDepartmentName())) return i;
		return -1;
	}

	/** The received list's order rows (the list has a refresh header). */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	@Test
	public void reportReceiveFixAndRefuseLaunched() throws Exception {
		// a colleague reports two errors on 李娜's card
		login("13800000002");
		for (int box : new int[] { R.id.name_checkbox, R.id.postion_checkbox }) {
			CorrectionActivity report = form(103, true);
			assertFalse(report.findViewById(R.id.name).isEnabled());
			((CheckBox) report.findViewById(box)).setChecked(true);
			report.findViewById(R.id.commit).performClick();
			waitFor("report sent", 20000, report::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
		}

		// I receive them under Me → my corrections
		login("13800000003");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		tapRow(meList(home), 4);
		MyCorrectionOrderListActivity received = show(started(home, MyCorrectionOrderListActivity.class.getName()));
		ListView list = received.findViewById(R.id.messages);
		waitFor("received", 20000, () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
		assertTrue(texts(row(list, 0)).contains("王芳"));

		// don't fix the first: the server refuses it and the row goes
		row(list, 0).findViewById(R.id.correct_no).performClick();
		waitFor("refused", 20000, () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);

		// fix the other: my card opens in the editor
		row(list, 0).findViewById(R.id.correct_yes).performClick();
		Intent fixIntent = started(received, CorrectionActivity.class.getName());
		assertTrue(fixIntent.getIntExtra("CORRECTION_ID", 0) > 0);
		CorrectionActivity fix = loaded(show(fixIntent));
		assertEquals("李娜", text(fix, R.id.name));

		// department pick
		fix.findViewById(R.id.select_department).performClick();
		ShadowActivity.IntentForResult pickIntent = forResult(fix, SelectDepartmentActivity.class.getName());
		SelectDepartmentActivity pick = show(pickIntent.intent);
		ListView depts = ((PullToRefreshListView) pick.findViewById(R.id.mainListView)).getRefreshableView();
		waitFor("departments", 20000, () -> rowOf(depts, "市场部") >= 0);
		depts.getAdapter().getView(rowOf(depts, "市场部"), null, depts).findViewById(R.id.select_all).performClick();
		pick.findViewById(R.id.commit).performClick();
		shadowOf(fix).receiveResult(pickIntent.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("市场部", text(fix, R.id.select_department));

		// my own mobile changes only through an SMS code: cancelled, the old number comes back
		EditText mobile1 = fix.findViewById(R.id.mobile1);
		mobile1.setText("13300000009");
		mobile1.getOnFocusChangeListener().onFocusChange(mobile1, false);
		ShadowActivity.IntentForResult verify = forResult(fix, VerifyCheckCodeActivity.class.getName());
		assertEquals("13300000009", verify.intent.getStringExtra("mobileNumber"));
		shadowOf(fix).receiveResult(verify.intent, Activity.RESULT_CANCELED, null);
		assertEquals("13800000003", mobile1.getText().toString());

		// submit as myself (not an admin): applied at once, the card file rewritten
		((EditText) fix.findViewById(R.id.position)).setText("总裁");
		fix.findViewById(R.id.commit).performClick();
		waitFor("saved", 20000, fix::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(fix).getResultCode());
		assertEquals("总裁", member(103).getDuty());
		assertEquals(1003, member(103).getGroupId());
		assertTrue(new String(Files.readAllBytes(new File(CacheConfig.geContactCardFolderPath(null), "20001_103.vcf").toPath()), "UTF-8").contains("总裁"));

		// back in the list: the order is handled
		shadowOf(received).receiveResult(fixIntent, Activity.RESULT_OK, null);
		waitFor("handled", 20000, () -> rows(list).contains("已处理") && rows(list).contains("已拒绝"));

		// launched list: my own edit, applied
		received.findViewById(R.id.btn_submit).performClick();
		MyLaunchCorrectionActivity launched = show(started(received, MyLaunchCorrectionActivity.class.getName()));
		ListView mine = launched.findViewById(R.id.messages);
		waitFor("launched", 20000, () -> rows(mine).contains("审核已通过"));
	}

	@Test
	public void formRules() throws Exception {
		login("13800000002");
		// no such member: the dialog says so, and confirming closes the form
		Intent none = new Intent().setClassName("cn.mellerex.btsp.enhanced.android", CorrectionActivity.class.getName()).putExtra("contactId", 999)
				.putExtra("nodeCode", "GZ").putExtra("CompanyId", 20001);
		CorrectionActivity lost = show(none);
		waitFor("not found", 20000, () -> dialogShows("没有找到联系人信息。"));
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirmTxt).performClick();
		assertTrue(lost.isFinishing());

		// checks before sending: a name, and some change
		CorrectionActivity form = form(103, false);
		form.findViewById(R.id.commit).performClick();
		assertEquals("请先编辑修改后再提交，谢谢！  ", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.name)).setText("");
		form.findViewById(R.id.commit).performClick();
		assertEquals("姓名不能为空！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		// not an admin, not my card: an order for the member, nothing applied yet
		((EditText) form.findViewById(R.id.name)).setText("李娜");
		((EditText) form.findViewById(R.id.position)).setText("研发总监");
		form.findViewById(R.id.commit).performClick();
		waitFor("order sent", 20000, form::isFinishing);
		assertEquals("研发经理", member(103).getDuty());

		// an admin's edit of another's card applies at once
		login("13800000001");
		CorrectionActivity admin = form(103, false);
		java.lang.reflect.Field isAdmin = CorrectionActivity.class.getDeclaredField("isAdministrater");
		isAdmin.setAccessible(true);
		waitFor("admin check", 20000, () -> isAdmin.getBoolean(admin));
		((EditText) admin.findViewById(R.id.position)).setText("研发总监");
		admin.findViewById(R.id.commit).performClick();
		waitFor("applied", 20000, admin::isFinishing);
		assertEquals("研发总监", member(103).getDuty());
	}

	@Test
	public void listRules() throws Exception {
		// a colleague's report on my card, refused: the handled row, recycled for a pending one, offers both buttons again
		login("13800000002");
		for (int i = 0; i < 2; i++) {
			CorrectionActivity report = form(103, true);
			((CheckBox) report.findViewById(R.id.name_checkbox)).setChecked(true);
			report.findViewById(R.id.commit).performClick();
			waitFor("report sent", 20000, report::isFinishing);
		}
		// nothing launched by 李娜 yet: the launched list says so
		login("13800000003");
		MyLaunchCorrectionActivity launched = Robolectric.buildActivity(MyLaunchCorrectionActivity.class).setup().get();
		waitFor("empty tips", 20000, () -> launched.findViewById(R.id.empty_tips).getVisibility() == View.VISIBLE);

		MyCorrectionOrderListActivity received = Robolectric.buildActivity(MyCorrectionOrderListActivity.class).setup().get();
		ListView list = received.findViewById(R.id.messages);
		waitFor("received", 20000, () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
		row(list, 0).findViewById(R.id.correct_no).performClick();
		waitFor("refused", 20000, () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
		// opened again: one refused, one pending
		MyCorrectionOrderListActivity again = Robolectric.buildActivity(MyCorrectionOrderListActivity.class).setup().get();
		ListView list2 = again.findViewById(R.id.messages);
		waitFor("both", 20000, () -> list2.getAdapter() != null && list2.getAdapter().getCount() - list2.getHeaderViewsCount() == 2);
		int h = list2.getHeaderViewsCount(), refused = texts(row(list2, 0)).contains("已拒绝") ? 0 : 1;
		View recycled = list2.getAdapter().getView(h + refused, null, list2);
		assertEquals(View.INVISIBLE, recycled.findViewById(R.id.correct_no).getVisibility());
		View pending = list2.getAdapter().getView(h + 1 - refused, recycled, list2);
		assertEquals(View.VISIBLE, pending.findViewById(R.id.correct_no).getVisibility());
		assertEquals(((TextView) pending.findViewById(R.id.correct_no)).getCurrentTextColor(), ((TextView) pending.findViewById(R.id.correct_yes)).getCurrentTextColor());
	}
}
