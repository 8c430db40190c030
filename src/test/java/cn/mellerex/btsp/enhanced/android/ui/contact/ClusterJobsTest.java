package cn.mellerex.btsp.enhanced.android.ui.contact;

import static cn.mellerex.btsp.enhanced.android.ui.contact.LocalContactsJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.time.Duration;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.mellerex.btsp.enhanced.android.AppTestBase;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.model.ContactHomeAdapterModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.ui.explore.ConferenceHistroyListActivity;

public class ClusterJobsTest extends AppTestBase {

	static Dialog name(String name) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.confirmTxt_mood).performClick(); // an empty name is refused with a message
		assertEquals("请输入群组的名称。", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTxt)).getText().toString());
		((EditText) d.findViewById(R.id.et_name)).setText(name);
		d.findViewById(R.id.confirmTxt_mood).performClick();
		return d;
	}

	/** The group screen the list has opened (for a result). */
	static Intent startedForResult(Activity from) throws Exception {
		Intent[] found = { null };
		waitFor("group opened", 20000, () -> {
			ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
			if (r != null && r.intent.getComponent().getClassName().equals(ClusterDetailActivity.class.getName())) found[0] = r.intent;
			return found[0] != null;
		});
		drain();
		return found[0];
	}

	/** Lets the screen redraw (a frame passes). */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static void choose(int option) {
		ShadowDialog.getLatestDialog().findViewById(option).performClick();
	}

	/** A view of the app's message dialog now shown (null if none is). */
	static View message(Activity a, int id) {
		shadowOf(a.getMainLooper()).idle();
		DialogFragment f = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("messageDialogFragment");
		return f == null || f.getDialog() == null ? null : f.getDialog().findViewById(id);
	}

	/** Public and private lists; create (opens the new group), rename and dissolve from the list. */
	@Test
	public void myGroups() throws Exception {
		loginAs("13800000003");
		Activity types = openRow(ContactHomeAdapterModel.TYPE_MY_GROUP);
		ListView groups = (ListView) types.findViewById(android.R.id.list);
		waitFor("groups", 20000, () -> shown(groups).contains("公司管理层"));
		assertEquals("我的群组 | 公共群组 | 公司管理层 | 4 | 创建群组", shown(types.getWindow().getDecorView()));
		tap(types, R.id.btn_create);
		name("项目组");
		Intent opened = startedForResult(types);
		Activity detail = Robolectric.buildActivity(ClusterDetailActivity.class, opened).setup().get();
		assertEquals("项目组", text(detail, R.id.tx_group_name));
		detail.finish();
		shadowOf(types).receiveResult(opened, Activity.RESULT_CANCELED, null);
		waitFor("private list", 20000, () -> shown(groups).contains("我的群组 | 项目组"));
		row(groups, "项目组").performLongClick();
		choose(R.id.layout_select_one);
		name("研发项目组");
		waitFor("renamed", 20000, () -> shown(groups).contains("我的群组 | 研发项目组"));
		row(groups, "研发项目组").performLongClick();
		choose(R.id.layout_select_two);
		waitFor("dissolved", 20000, () -> shown(groups).equals("公共群组 | 公司管理层 | 4"));
	}

	/** Renamed twice on the group page: the second rename is sent as well. */
	@Test
	public void groupRenamedTwiceOnItsPage() throws Exception {
		loginAs("13800000003");
		Activity types = openRow(ContactHomeAdapterModel.TYPE_MY_GROUP);
		tap(types, R.id.btn_create);
		name("项目组");
		Activity detail = Robolectric.buildActivity(ClusterDetailActivity.class, startedForResult(types)).setup().get();
		for (String renamed : new String[] { "研发组", "测试组" }) {
			tap(detail, R.id.group_name_layout);
			name(renamed);
			waitFor("renamed " + renamed, 20000, () -> renamed.equals(text(detail, R.id.tx_group_name)));
		}
	}

	/** Group detail: members added and removed, bulk SMS and a conference call, each saved to its history. */
	@Test
	public void groupDetail() throws Exception {
		loginAs("13800000003");
		// the operator's setting (online parameter) that counts this number as a telecom user
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putString("phoneSP", "|(138)");
		Activity types = openRow(ContactHomeAdapterModel.TYPE_MY_GROUP);
		tap(types, R.id.btn_create);
		name("项目组");
		Activity detail = Robolectric.buildActivity(ClusterDetailActivity.class, startedForResult(types)).setup().get();
		ListView members = (ListView) detail.findViewById(android.R.id.list);
		waitFor("empty group", 20000, () -> "该群组还没有成员哦。".equals(ShadowToast.getTextOfLatestToast()));
		// add: a colleague from the directory and a typed number, as the picker returns them
		tap(detail, R.id.btn_create);
		choose(R.id.layout_select_one);
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(AppConfig.OPERATION_TYPE_SELECT_CONTACTS, pick.getIntExtra("operationType", 0));
		ContactsModel colleague = new ContactsModel();
		colleague.setContactId(104);
		colleague.setCompanyID(20001);
		colleague.setNodeCode("GZ");
		colleague.setName("刘洋");
		HashSet<Serializable> picked = new HashSet<Serializable>();
		picked.add(colleague);
		picked.add("13912345678");
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectedItems", picked));
		waitFor("members", 20000, () -> shown(members).contains("刘洋") && shown(members).contains("外部成员"));
		// bulk SMS to every member
		tap(detail, R.id.bulk_sms);
		tap(detail, R.id.start_bulk_sms);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmTxt).performClick();
		String to = shadowOf(detail).getNextStartedActivity().getDataString();
		assertTrue(to, to.equals("smsto:13800000004;13912345678") || to.equals("smsto:13912345678;13800000004"));
		tap(detail, R.id.cancel);
		// a conference call with both
		tap(detail, R.id.conference_call);
		settle();
		row(members, "刘洋").findViewById(R.id.select).performClick();
		row(members, "外部成员").findViewById(R.id.select).performClick();
		tap(detail, R.id.start_conference_call);
		message(detail, R.id.button1).performClick();
		waitFor("call started", 20000, () -> message(detail, R.id.content) != null && shown(message(detail, R.id.content)).startsWith("多方通话已发起，共3方"));
		message(detail, R.id.button1).performClick();
		tap(detail, R.id.cancel);
		// remove the typed number
		tap(detail, R.id.btn_create);
		choose(R.id.layout_select_two);
		settle();
		row(members, "外部成员").findViewById(R.id.select).performClick();
		tap(detail, R.id.remove_members);
		waitFor("removed", 20000, () -> !shown(members).contains("外部成员") && shown(members).contains("刘洋"));
		// both saved to their histories, as the Explore tab lists them
		for (int type : new int[] { AppConfig.OPERATION_TYPE_BULK_SMS, AppConfig.OPERATION_TYPE_CONFERENCE_CALL }) {
			Activity history = Robolectric.buildActivity(ConferenceHistroyListActivity.class, new Intent().putExtra("operationType", type)).setup().get();
			ListView list = (ListView) history.findViewById(R.id.history_list);
			waitFor("history " + type, 10000, () -> shown(list).contains("刘洋") && shown(list).contains("13912345678"));
			assertTrue(shown(list), shown(list).matches("(刘洋,13912345678|13912345678,刘洋) \\| [^|]*"));
		}
	}

	/** A public group: not editable by a member, a member who left shown as such, calls only for telecom users, one history record per group of people, deleted from the history screen. */
	@Test
	public void publicGroupRules() throws Exception {
		loginAs("13800000003");
		Activity types = openRow(ContactHomeAdapterModel.TYPE_MY_GROUP);
		ListView groups = (ListView) types.findViewById(android.R.id.list);
		waitFor("groups", 20000, () -> shown(groups).contains("公司管理层"));
		row(groups, "公司管理层").performClick();
		Activity detail = Robolectric.buildActivity(ClusterDetailActivity.class, startedForResult(types)).setup().get();
		ListView members = (ListView) detail.findViewById(android.R.id.list);
		waitFor("members", 20000, () -> shown(members).contains("李娜"));
		members.setSelection(3);
		settle();
		assertTrue(shown(members).endsWith("李娜 | 研发部 | 13800000003 | 拨打 | 已删除 | 拨打"));
		members.setSelection(0);
		settle();
		assertFalse(detail.findViewById(R.id.btn_create).isShown());
		tap(detail, R.id.conference_call);
		settle();
		row(members, "张伟").findViewById(R.id.select).performClick();
		tap(detail, R.id.start_conference_call);
		assertEquals("对不起，您不是中国电信的用户，暂不能使用本功能", ShadowToast.getTextOfLatestToast());
		tap(detail, R.id.cancel);
		for (int i = 0; i < 2; i++) {
			java.util.Set<Integer> before = historyIds(AppConfig.OPERATION_TYPE_BULK_SMS);
			tap(detail, R.id.bulk_sms);
			tap(detail, R.id.start_bulk_sms);
			ShadowDialog.getLatestDialog().findViewById(R.id.confirmTxt).performClick();
			tap(detail, R.id.cancel);
			// The new record is written and the same people's earlier one deleted, in the background.
			waitFor("record written", 10000, () -> historyIds(AppConfig.OPERATION_TYPE_BULK_SMS).size() == 1 && !before.containsAll(historyIds(AppConfig.OPERATION_TYPE_BULK_SMS)));
		}
		Activity history = Robolectric.buildActivity(ConferenceHistroyListActivity.class, new Intent().putExtra("operationType", AppConfig.OPERATION_TYPE_BULK_SMS)).setup().get();
		ListView list = (ListView) history.findViewById(R.id.history_list);
		waitFor("history", 10000, () -> shown(list).contains("张伟"));
		settle();
		assertEquals(1, list.getAdapter().getCount());
		row(list, "张伟").performLongClick();
		choose(R.id.layout_select_one);
		waitFor("history deleted", 10000, () -> history.findViewById(R.id.empty_tips).isShown());
	}
}
