package cn.mellerex.btsp.enhanced.android.ui.explore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.mellerex.btsp.enhanced.android.AppTestBase;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.ui.call.CallLogsJobsTest;
import cn.mellerex.btsp.enhanced.android.ui.mine.SelectContactsActivity2;
import cn.mellerex.btsp.enhanced.android.ui.mine.SelectedContactsActivity;

/** The Explore tab's bulk SMS and conference-call history (add, list, reuse, delete). */
public class ExploreJobsTest extends AppTestBase {

	@Test
	public void bulkSmsHistory() throws Exception {
		loginAs("13800000001");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.exploreTxt).performClick();
		idle();
		home.findViewById(R.id.layout_bulk_sms).performClick();
		Activity list = history(AppConfig.OPERATION_TYPE_BULK_SMS);
		assertEquals("群发短信", ((TextView) list.findViewById(R.id.pageTitleTxt)).getText().toString());
		waitFor("empty history", 20000, () -> list.findViewById(R.id.empty_tips).getVisibility() == View.VISIBLE);

		// Add: the picker opens for up to 100 people (its own screens are the contact picker's job);
		// its 已选 shows the people picked by number, and the bulk SMS goes to them.
		list.findViewById(R.id.choose_contact).performClick();
		Intent pick = started(SelectContactsActivity2.class);
		assertEquals(AppConfig.OPERATION_TYPE_BULK_SMS, pick.getIntExtra("operationType", 0));
		assertEquals(100, pick.getIntExtra("maxCount", 0));
		Activity selected = selected(AppConfig.OPERATION_TYPE_BULK_SMS, "13800000002", "13912345678");
		selected.findViewById(R.id.action).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmTxt).performClick();
		Intent sms = CallLogsJobsTest.started(i -> Intent.ACTION_SENDTO.equals(i.getAction()));
		assertTrue(sms.getData().toString().matches("smsto:(13800000002.13912345678|13912345678.13800000002)"));
		waitFor("record written", 20000, () -> historyIds(AppConfig.OPERATION_TYPE_BULK_SMS).size() == 1);

		// List: the history shows it when the screen is opened again; the conference history does not.
		Activity again = open(AppConfig.OPERATION_TYPE_BULK_SMS);
		ListView rows = (ListView) again.findViewById(R.id.history_list);
		waitFor("history", 20000, () -> rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		String name = ((TextView) row.findViewById(R.id.conference_name)).getText().toString();
		assertTrue(name, name.contains("13800000002") && name.contains("13912345678"));
		Activity conference = open(AppConfig.OPERATION_TYPE_CONFERENCE_CALL);
		waitFor("no conference history", 20000, () -> conference.findViewById(R.id.empty_tips).getVisibility() == View.VISIBLE);

		// Reuse: the row reopens the chosen people under its name.
		row.performClick();
		Intent reuse = started(SelectedContactsActivity.class);
		assertEquals(name, reuse.getStringExtra("CONFERENCE_NAME"));
		assertEquals(2, ((java.util.Set<?>) reuse.getSerializableExtra("selectedItems")).size());

		// Delete: a long press offers this record or all; this record goes.
		row.performLongClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.layout_select_one).performClick();
		waitFor("deleted", 20000, () -> again.findViewById(R.id.empty_tips).getVisibility() == View.VISIBLE);
	}

	@Test
	public void historyRules() throws Exception {
		loginAs("13800000001");
		// The same people twice make one record; other people another.
		send(AppConfig.OPERATION_TYPE_BULK_SMS, "13800000002", "13800000003");
		send(AppConfig.OPERATION_TYPE_BULK_SMS, "13800000003", "13800000002");
		send(AppConfig.OPERATION_TYPE_BULK_SMS, "13800000004");
		waitFor("same people kept once", 20000, () -> historyIds(AppConfig.OPERATION_TYPE_BULK_SMS).size() == 2);
		Activity sms = open(AppConfig.OPERATION_TYPE_BULK_SMS);
		ListView rows = (ListView) sms.findViewById(R.id.history_list);
		waitFor("two records", 20000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);

		// A conference call needs a China Telecom number: this user's is not, so no call and no record.
		Activity call = selected(AppConfig.OPERATION_TYPE_CONFERENCE_CALL, "13800000002", "13800000003");
		call.findViewById(R.id.action).performClick();
		assertEquals("对不起，您不是中国电信用户，暂不能使用本功能", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTxt)).getText().toString());
		Activity conference = open(AppConfig.OPERATION_TYPE_CONFERENCE_CALL);
		waitFor("no conference history", 20000, () -> conference.findViewById(R.id.empty_tips).getVisibility() == View.VISIBLE);

		// 清空记录 empties this type's history.
		sms.findViewById(R.id.btn_clear).performClick();
		waitFor("cleared", 20000, () -> sms.findViewById(R.id.empty_tips).getVisibility() == View.VISIBLE);
	}

	/** The selected-people screen as the picker opens it, for operation type t. */
	static Activity selected(int t, String... numbers) {
		java.util.HashSet<java.io.Serializable> items = new java.util.HashSet<java.io.Serializable>(java.util.Arrays.asList(numbers));
		Intent i = new Intent().putExtra("selectedItems", items).putExtra("operationType", t).putExtra("maxCount", t == AppConfig.OPERATION_TYPE_BULK_SMS ? 100 : 5);
		return Robolectric.buildActivity(SelectedContactsActivity.class, i).setup().get();
	}

	/** A bulk SMS sent from the selected-people screen, then the user's pause until its record is written (in the background). */
	static void send(int t, String... numbers) throws Exception {
		java.util.Set<Integer> before = historyIds(t);
		selected(t, numbers).findViewById(R.id.action).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmTxt).performClick();
		waitFor("record written", 20000, () -> !before.containsAll(historyIds(t)));
	}

	/** The history screen the Explore tab started, for operation type t. */
	static Activity history(int t) throws Exception {
		Intent i = started(ConferenceHistroyListActivity.class);
		assertEquals(t, i.getIntExtra("operationType", 0));
		return Robolectric.buildActivity(ConferenceHistroyListActivity.class, i).setup().get();
	}

	static Activity open(int t) {
		return Robolectric.buildActivity(ConferenceHistroyListActivity.class, new Intent().putExtra("operationType", t)).setup().get();
	}

	static Intent started(Class<?> c) {
		return CallLogsJobsTest.started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
