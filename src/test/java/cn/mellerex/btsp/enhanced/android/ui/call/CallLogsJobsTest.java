package cn.mellerex.btsp.enhanced.android.ui.call;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.mellerex.btsp.enhanced.android.AppTestBase;
import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.model.ContactsPackageMode;
import cn.mellerex.btsp.enhanced.android.ui.FlashActivity;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;

/** The Calls tab (call log by number, filters, T9 search, names, locations, dial pad) and the call detail. */
public class CallLogsJobsTest extends AppTestBase {

	/**
	 * The phone's own stores, which Robolectric lacks: its call log and its contacts' phone rows,
	 * SQLite tables named by the first path segment; a change notifies observers as the system's
	 * providers do.
	 */
	public static class Store extends ContentProvider {
		SQLiteDatabase db;

		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table calls(_id integer primary key autoincrement, number, date integer, duration integer, type integer, name, numbertype, numberlabel)");
			db.execSQL("create table data(_id integer primary key autoincrement, contact_id integer, raw_contact_id integer, display_name, last_time_contacted integer default 0, mimetype, data1, data2, starred integer default 0)");
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return db.query(u.getPathSegments().get(0), p, s, a, null, null, o);
		}

		public Uri insert(Uri u, ContentValues v) {
			long id = db.insert(u.getPathSegments().get(0), null, v);
			getContext().getContentResolver().notifyChange(u, null);
			return ContentUris.withAppendedId(u, id);
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public String getType(Uri u) {
			return null;
		}
	}

	/** The phone with its storage, call log and contacts, and a signed-in user (13800000001, 张伟 of 20001 and 20002). */
	public static void phone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Store.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(Store.class, ContactsContract.AUTHORITY);
		loginAs("13800000001");
	}

	/** A call the phone records in its call log. */
	public static void call(String number, int type, long minutesAgo) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, System.currentTimeMillis() - minutesAgo * 60000);
		v.put(CallLog.Calls.DURATION, 65);
		ctx().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	static void contact(int id, String name, String number) {
		ContentValues v = new ContentValues();
		v.put(Phone.CONTACT_ID, id);
		v.put(Phone.RAW_CONTACT_ID, id);
		v.put(Phone.DISPLAY_NAME, name);
		v.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, number);
		v.put(Phone.TYPE, Phone.TYPE_MOBILE);
		ctx().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
	}

	/** The company's DB downloaded as the manual update screen does it, through the app's download helper. */
	public static void downloadDb(int company) throws Exception {
		Object[] ready = new Object[1];
		BTSPApplication.contactsPackageHelper.init((k, r, d) -> ready[0] = k);
		waitFor("download sizes", 20000, () -> ready[0] != null);
		List<ContactsPackageMode> pick = new ArrayList<ContactsPackageMode>();
		for (ContactsPackageMode m : BTSPApplication.contactsPackageHelper.getContactsPackageModes()) {
			if (m.getCompanyId().equals(String.valueOf(company))) pick.add(m);
		}
		BTSPApplication.contactsPackageHelper.update(pick);
		waitFor("company DB", 30000, () -> CacheConfig.dbIsDownload(ctx(), pick.get(0).getNodeCode(), company));
	}

	/** The app as a user opens it: the splash screen, which installs the number-location DB, then Home. */
	public static HomeActivity open() throws Exception {
		Robolectric.buildActivity(FlashActivity.class).setup();
		waitFor("number locations", 20000, () -> new File(CacheConfig.getDbFolder(ctx()), "number_location.db").exists());
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** The next activity the app started that p accepts (others passed over), or null. */
	public static Intent started(Predicate<Intent> p) {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (p.test(i)) return i;
		}
		return null;
	}

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	@Before
	public void setUp() throws Exception {
		phone();
	}

	@Test
	public void callsTab() throws Exception {
		contact(1, "李雷", "13912345678");
		call("13800000002", CallLog.Calls.INCOMING_TYPE, 90);
		call("13912345678", CallLog.Calls.MISSED_TYPE, 60);
		call("02012345678", CallLog.Calls.OUTGOING_TYPE, 30);
		call("13800000002", CallLog.Calls.INCOMING_TYPE, 10);
		downloadDb(20001);
		HomeActivity home = open();
		home.findViewById(R.id.phoneTxt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView logs = (ExpandableListView) home.findViewById(R.id.call_logs);
		// One row per number, newest first: the colleague's name from the company DB, the device
		// contact's name, the locations from the number-location DB.
		waitFor("call log", 20000, () -> groups(logs).equals("王芳 2 北京;02012345678 1 广东 广州;李雷 1"));
		// A second tap on the tab folds or unfolds the dial pad.
		boolean pad = home.findViewById(R.id.dial_pad).isShown();
		home.findViewById(R.id.phoneTxt).performClick();
		assertEquals(!pad, home.findViewById(R.id.dial_pad).isShown());

		// Filters: missed calls only.
		home.findViewById(R.id.rb_type_missed).performClick();
		waitFor("missed", 5000, () -> groups(logs).startsWith("李雷 1") && logs.getExpandableListAdapter().getGroupCount() == 1);
		home.findViewById(R.id.rb_type_all).performClick();

		// A new call refreshes the list while it is shown.
		call("13800000005", CallLog.Calls.INCOMING_TYPE, 0);
		waitFor("new call", 20000, () -> groups(logs).startsWith("13800000005 1 北京;王芳 2"));

		// T9 over the call log and the contacts: 5-4-5-3 (l-i-l-e of "lilei") finds 李雷.
		assertEquals("李雷", t9(home, "5453"));

		// A number nobody has: the bar to save it or text it, and the call.
		home.findViewById(R.id.num_del).performLongClick();
		for (char c : "075512345".toCharArray()) home.findViewById(home.getResources().getIdentifier("num_" + c, "id", home.getPackageName())).performClick();
		waitFor("unknown number", 5000, () -> home.findViewById(R.id.strange_number_button_bar).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.num_call).performClick();
		assertEquals("tel:075512345", started(i -> Intent.ACTION_CALL.equals(i.getAction())).getData().toString());

		// The call detail of a row: its calls, the colleague's name, company and location.
		home.findViewById(R.id.num_del).performLongClick();
		ExpandableListAdapter a = logs.getExpandableListAdapter();
		View child = a.getChildView(1, 0, true, null, logs);
		child.findViewById(R.id.operation_detail).performClick();
		Intent detail = started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(CallLogsDetailActivity.class.getName()));
		assertEquals("13800000002", detail.getStringExtra("NUMBER"));
		Activity details = Robolectric.buildActivity(CallLogsDetailActivity.class, detail).setup().get();
		ListView calls = (ListView) details.findViewById(R.id.call_logs);
		waitFor("detail", 20000, () -> calls.getAdapter() != null && calls.getAdapter().getCount() == 3);
		assertEquals("王芳", ((TextView) details.findViewById(R.id.lable)).getText().toString());
		assertEquals("北京", ((TextView) details.findViewById(R.id.location)).getText().toString());
		assertEquals(1, ((ViewGroup) details.findViewById(R.id.org_info)).getChildCount());
	}

	@Test
	public void callLogRules() throws Exception {
		contact(2, "李雷", "13912345678");
		call("+86 138-0000-0002", CallLog.Calls.INCOMING_TYPE, 30);
		call("13800000002", CallLog.Calls.OUTGOING_TYPE, 20);
		call("未知", CallLog.Calls.MISSED_TYPE, 10);
		call("13300001111", CallLog.Calls.MISSED_TYPE, 40);
		HomeActivity home = open();
		home.findViewById(R.id.phoneTxt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// One number however the phone wrote it; a hidden caller by its label.
		ExpandableListView logs = (ExpandableListView) home.findViewById(R.id.call_logs);
		waitFor("call log", 20000, () -> groups(logs).equals("主叫被隐藏 1;13800000002 2 北京;13300001111 1"));

		// T9 by initials (5-5: l-l of 李雷) and by digits (1-1-1-1).
		assertEquals("李雷", t9(home, "55"));
		assertEquals("13300001111", t9(home, "1111"));

		// A number never called: the detail says so and closes.
		Activity detail = Robolectric.buildActivity(CallLogsDetailActivity.class, new Intent().putExtra("NUMBER", "13800000009")).setup().get();
		waitFor("no calls", 20000, () -> detail.isFinishing());
		assertEquals("您跟TA还没打过电话吧？", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyCallLog_dialSearchFindsContacts() throws Exception {
		contact(3, "李雷", "13912345678");
		HomeActivity home = open();
		home.findViewById(R.id.phoneTxt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No call recorded yet: the dial search still finds the phone's contacts.
		assertEquals("李雷", t9(home, "5453"));
	}

	/** What the dial search shows first for the digits typed on the pad. */
	static String t9(Activity home, String digits) throws Exception {
		home.findViewById(R.id.num_del).performLongClick();
		for (char c : digits.toCharArray()) home.findViewById(home.getResources().getIdentifier("num_" + c, "id", home.getPackageName())).performClick();
		ListView found = (ListView) home.findViewById(R.id.search_result);
		waitFor("search " + digits, 5000, () -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() == 1);
		View hit = found.getAdapter().getView(0, null, found);
		return hit.findViewById(R.id.name).getVisibility() == View.VISIBLE && ((TextView) hit.findViewById(R.id.name)).getText().length() > 0
				? ((TextView) hit.findViewById(R.id.name)).getText().toString() : ((TextView) hit.findViewById(R.id.number)).getText().toString();
	}

	/** Each group row's name, count and location, as shown. */
	static String groups(ExpandableListView list) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		if (a == null) return "";
		StringBuilder b = new StringBuilder();
		ViewGroup parent = new FrameLayout(list.getContext());
		for (int i = 0; i < a.getGroupCount(); i++) {
			View g = a.getGroupView(i, false, null, parent);
			TextView loc = (TextView) g.findViewById(R.id.location);
			b.append(i > 0 ? ";" : "").append(((TextView) g.findViewById(R.id.lable)).getText()).append(' ')
					.append(((TextView) g.findViewById(R.id.count)).getText()).append(loc.getVisibility() == View.VISIBLE ? " " + loc.getText() : "");
		}
		return b.toString();
	}
}
