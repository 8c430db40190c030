package cn.mellerex.btsp.enhanced.android.ui.mine;

import static cn.mellerex.btsp.enhanced.android.ui.mine.MineJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import cn.mellerex.btsp.enhanced.android.AppTestBase;
import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.db.dao.DbUtil;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.DepartmentModel;
import cn.mellerex.btsp.enhanced.android.ui.webview.ShareClientActivity;
import cn.mellerex.btsp.enhanced.android.util.ConferenceHistoryUtils;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

public class SelectContactsJobsTest extends AppTestBase {
	/** The phone's own contacts: name, number pairs. */
	static void phoneContacts(String... nameNumber) {
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(p);
				for (int i = 0; i + 1 < nameNumber.length; i += 2) {
					Object[] row = new Object[p.length];
					for (int k = 0; k < p.length; k++)
						row[k] = p[k].equals("display_name") ? nameNumber[i] : p[k].equals("data1") ? nameNumber[i + 1] : p[k].equals("mimetype") ? "vnd.android.cursor.item/phone_v2" : p[k].equals("data2") ? ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE : i / 2 + 1;
					c.addRow(row);
				}
				return c;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
	}

	/** The list of the picker's fragment with that tag. */
	static ListView list(SelectContactsActivity2 pick, String tag) {
		return pick.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(android.R.id.list);
	}

	static ListView refreshable(SelectContactsActivity2 pick, String tag) {
		return ((PullToRefreshListView) pick.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.mainListView)).getRefreshableView();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickThenShareBySms() throws Exception {
		login("13800000001");
		phoneContacts("老同学", "139 1111 2222");
		DbUtil.countOftenContact(BTSPApplication.getInstance(),
				ModelChangeUtils.contactsEntityToContactsModel(ModelChangeUtils.memeberToContacts(CorrectionJobsTest.member(105))));
		ShareClientActivity share = Robolectric.buildActivity(ShareClientActivity.class).setup().get();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.tx_smsm).performClick();
		SelectContactsActivity2 pick = show(started(share, SelectContactsActivity2.class.getName()));
		TextView selected = pick.findViewById(R.id.view_selected);

		// manual numbers
		pick.findViewById(R.id.manual).performClick();
		idle();
		((EditText) pick.findViewById(R.id.number)).setText("13955556666");
		pick.findViewById(R.id.add_number).performClick();
		idle();
		assertEquals("已选(1/100)", selected.getText().toString());
		pick.findViewById(R.id.pageBackImg).performClick();
		idle();

		// the phone's contacts
		pick.findViewById(R.id.local_contacts).performClick();
		idle();
		ListView local = list(pick, "localContactsFragment");
		waitFor("local", 20000, () -> local.getAdapter() != null && local.getAdapter().getCount() == 1);
		tapRow(local, 0);
		idle();
		assertEquals("已选(2/100)", selected.getText().toString());
		pick.findViewById(R.id.pageBackImg).performClick();
		idle();

		// the enterprise tree: company → department → member
		pick.findViewById(R.id.enterprise_contacts).performClick();
		idle();
		ListView companies = list(pick, "cf");
		for (int i = 0; i < companies.getAdapter().getCount(); i++) {
			View row = companies.getAdapter().getView(i, null, companies);
			if (texts(row).contains("示例科技有限公司")) row.findViewById(R.id.companyLayout).performClick();
		}
		idle();
		ListView depts = refreshable(pick, "df");
		waitFor("departments", 20000, () -> CorrectionJobsTest.rowOf(depts, "研发部") >= 0);
		depts.getAdapter().getView(CorrectionJobsTest.rowOf(depts, "研发部"), null, depts).findViewById(R.id.laysum).performClick();
		idle();
		ListView members = refreshable(pick, "contactsFragment");
		waitFor("members", 20000, () -> rows(members).contains("李娜"));
		members.getAdapter().getView(0, null, members).performClick();
		idle();
		assertEquals("已选(3/100)", selected.getText().toString());

		// search in the enterprise
		pick.findViewById(R.id.searchImg).performClick();
		idle();
		((EditText) pick.getSupportFragmentManager().findFragmentByTag("sf").getView().findViewById(R.id.editcname)).setText("王芳");
		ListView found = refreshable(pick, "sf");
		waitFor("search", 20000, () -> rows(found).contains("行政主管"));
		found.getAdapter().getView(0, null, found).performClick();
		idle();
		assertEquals("已选(4/100)", selected.getText().toString());

		// often contacted (陈静 was called from the app before)
		pick.findViewById(R.id.pageBackImg).performClick();
		pick.findViewById(R.id.pageBackImg).performClick();
		idle();
		pick.findViewById(R.id.clusters).performClick();
		idle();
		ListView often = refreshable(pick, "oftenContactsFragment");
		waitFor("often", 20000, () -> rows(often).contains("陈静"));
		for (int i = 0; i < often.getAdapter().getCount(); i++)
			if (often.getAdapter().getItem(i) instanceof ContactsModel) often.getAdapter().getView(i, null, often).performClick();
		idle();
		assertEquals("已选(5/100)", selected.getText().toString());

		// the selected: share the app to all five by one SMS
		selected.performClick();
		SelectedContactsActivity chosen = show(forResult(pick, SelectedContactsActivity.class.getName()).intent);
		assertEquals("分享(5/100)", ((TextView) chosen.findViewById(R.id.action)).getText().toString());
		chosen.findViewById(R.id.action).performClick();
		Intent sms = started(chosen, Intent.ACTION_SENDTO);
		assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("13955556666", "13911112222", "13800000003", "13800000002", "13800000005")),
				new java.util.HashSet<>(java.util.Arrays.asList(sms.getData().getSchemeSpecificPart().split(cn.mellerex.btsp.enhanced.android.util.Utils.getSmsSeparator()))));
		assertTrue(sms.getStringExtra("sms_body").startsWith("张伟邀请您使用企业总机"));
	}

	/** The selected-contacts screen as the picker opens it. */
	static SelectedContactsActivity selected(int operationType, int maxCount, String... numbers) throws Exception {
		Intent i = new Intent().setClassName("cn.mellerex.btsp.enhanced.android", SelectedContactsActivity.class.getName())
				.putExtra("selectedItems", new HashSet<Serializable>(Arrays.asList(numbers))).putExtra("operationType", operationType).putExtra("maxCount", maxCount);
		return show(i);
	}

	static Set<String> smsTo(Intent sms) {
		return new HashSet<>(Arrays.asList(sms.getData().getSchemeSpecificPart().split(Utils.getSmsSeparator())));
	}

	@Test
	public void bulkSmsTemplatesConferenceReturn() throws Exception {
		login("13800000001");
		Set<String> two = new HashSet<>(Arrays.asList("13955556666", "13800000003"));

		// bulk SMS: after the billing note, one SMS to both; kept in the history
		SelectedContactsActivity bulk = selected(AppConfig.OPERATION_TYPE_BULK_SMS, 100, "13955556666", "13800000003");
		bulk.findViewById(R.id.action).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmTxt).performClick();
		assertEquals(two, smsTo(started(bulk, Intent.ACTION_SENDTO)));
		Object[] history = new Object[1];
		waitFor("history", 20000, () -> {
			new ConferenceHistoryUtils(bulk).loadConferenceHistory(2, (k, r, d) -> history[0] = d);
			idle();
			return history[0] instanceof List && ((List<?>) history[0]).size() == 1;
		});

		// or from a template: all templates, then one type; the chosen one is the SMS body
		bulk.findViewById(R.id.sms_template).performClick();
		SmsTemplatesActivity templates = show(started(bulk, SmsTemplatesActivity.class.getName()));
		ListView rows = templates.findViewById(R.id.sms_template_list);
		waitFor("templates", 20000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);
		templates.findViewById(R.id.sms_template_type).performClick();
		android.app.AlertDialog types = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(types.getListView()).performItemClick(2);
		waitFor("one type", 20000, () -> rows.getAdapter().getCount() == 2);
		tapRow(rows, 1);
		templates.findViewById(R.id.send).performClick();
		Intent sms = started(templates, Intent.ACTION_SENDTO);
		assertEquals(two, smsTo(sms));
		assertEquals("本周五下班前请提交周报。", sms.getStringExtra("sms_body"));

		// conference calls (up to the picker's 5 people) are for China Telecom numbers only
		SelectedContactsActivity conference = selected(AppConfig.OPERATION_TYPE_CONFERENCE_CALL, 5, "13955556666", "13911112222", "13800000003", "13800000002", "13800000005");
		conference.findViewById(R.id.action).performClick();
		assertTrue(dialogShows("对不起，您不是中国电信用户"));
		// the operator adds 138 to the telecom prefixes (online parameter phoneSP)
		ApplicationInfo app = shadowOf(conference.getPackageManager()).getInternalMutablePackageInfo(conference.getPackageName()).applicationInfo;
		app.metaData.putString("phoneSP", "|(138)");
		conference.findViewById(R.id.action).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor("conference", 20000, () -> dialogShows("多方通话已发起，共6方"));
		// one number only: an ordinary call
		SelectedContactsActivity one = selected(AppConfig.OPERATION_TYPE_CONFERENCE_CALL, 5, "13800000003");
		one.findViewById(R.id.action).performClick();
		assertEquals("tel:13800000003", started(one, Intent.ACTION_CALL).getDataString());
		app.metaData.remove("phoneSP");

		// over the limit, nothing is done; return selection hands the set back
		SelectedContactsActivity limited = selected(AppConfig.OPERATION_TYPE_SHARE, 1, "13955556666", "13800000003");
		limited.findViewById(R.id.action).performClick();
		assertTrue(dialogShows("最多只能选1人哦！"));
		SelectedContactsActivity back = selected(AppConfig.OPERATION_TYPE_SELECT_CONTACTS, 0, "13955556666", "13800000003");
		back.findViewById(R.id.action).performClick();
		assertTrue(back.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
		assertEquals(two, new HashSet<>((Collection<?>) shadowOf(back).getResultIntent().getSerializableExtra("selectedItems")));
	}

	@Test
	public void deletingTheLastNumberTakesItOffTheList() throws Exception {
		SelectContactsActivity2 pick = Robolectric.buildActivity(SelectContactsActivity2.class,
				new Intent().putExtra("operationType", AppConfig.OPERATION_TYPE_SHARE).putExtra("maxCount", 100)).setup().get();
		pick.findViewById(R.id.manual).performClick();
		idle();
		((EditText) pick.findViewById(R.id.number)).setText("13955556666");
		pick.findViewById(R.id.add_number).performClick();
		idle();
		ListView numbers = list(pick, "manualFragment");
		assertEquals(1, numbers.getAdapter().getCount());
		numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.delete).performClick();
		idle();
		assertEquals(View.GONE, pick.findViewById(R.id.button_bar).getVisibility());
		assertEquals(0, numbers.getAdapter().getCount());
	}

	@Test
	public void pickerWithoutLoginHasNoSearch() throws Exception {
		SharedPreferencesUtils.getInstance(BTSPApplication.getInstance()).setAuth(-1);
		phoneContacts("老同学", "13911112222");
		SelectContactsActivity2 pick = Robolectric.buildActivity(SelectContactsActivity2.class,
				new Intent().putExtra("operationType", AppConfig.OPERATION_TYPE_SHARE).putExtra("maxCount", 100)).setup().get();
		assertEquals(View.GONE, pick.findViewById(R.id.enterprise_contacts).getVisibility());
		pick.findViewById(R.id.local_contacts).performClick();
		idle();
		assertNotEquals(View.VISIBLE, pick.findViewById(R.id.searchImg).getVisibility());
	}
}
