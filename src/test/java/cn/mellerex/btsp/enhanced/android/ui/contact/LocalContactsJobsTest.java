package cn.mellerex.btsp.enhanced.android.ui.contact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.mellerex.btsp.enhanced.android.AppTestBase;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.ContactHomeAdapterModel;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;

public class LocalContactsJobsTest extends AppTestBase {

	/** The device's contacts: Robolectric has no contacts provider, so a small one over SQLite (contact id = raw contact id). */
	public static class Contacts extends ContentProvider {
		SQLiteDatabase db;

		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table raw_contacts(_id integer primary key autoincrement, contact_id integer, account_type, account_name, starred integer default 0)");
			db.execSQL("create table data(_id integer primary key autoincrement, raw_contact_id integer, mimetype, data1, data2, data15)");
			db.execSQL("create view v as select d.*, d.raw_contact_id contact_id, r.starred starred, 0 last_time_contacted, (select n.data1 from data n where n.raw_contact_id=d.raw_contact_id and n.mimetype='"
					+ StructuredName.CONTENT_ITEM_TYPE + "') display_name from data d join raw_contacts r on r._id=d.raw_contact_id");
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			if (u.getPath().equals("/data/phones")) s = "mimetype='" + Phone.CONTENT_ITEM_TYPE + "'" + (s == null ? "" : " and (" + s + ")");
			return db.query(u.getPath().startsWith("/data") ? "v" : "raw_contacts", p, s, a, null, null, o);
		}

		public Uri insert(Uri u, ContentValues v) {
			boolean data = u.getPath().startsWith("/data");
			long id = db.insert(data ? "data" : "raw_contacts", null, v);
			if (!data) db.execSQL("update raw_contacts set contact_id=_id where _id=" + id);
			return Uri.withAppendedPath(u, String.valueOf(id));
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return db.update("raw_contacts", v, s, a);
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public String getType(Uri u) {
			return null;
		}
	}

	@Before
	public void device() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** A contact saved on the device, as the phone's own contacts app would. */
	static void add(String name, String... numbers) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue("account_type", null).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", StructuredName.CONTENT_ITEM_TYPE).withValue("data1", name).build());
		for (String n : numbers)
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference("raw_contact_id", 0)
					.withValue("mimetype", Phone.CONTENT_ITEM_TYPE).withValue("data1", n).withValue("data2", Phone.TYPE_MOBILE).build());
		RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	/** Opens the Contacts tab row of the given type from the home screen, as a tap. */
	static Activity openRow(int type) throws Exception {
		return tapRow(Robolectric.buildActivity(HomeActivity.class).setup().get(), type);
	}

	static Activity tapRow(Activity home, int type) throws Exception {
		ListView rows = (ListView) home.findViewById(R.id.mainListView).findViewById(android.R.id.list);
		waitFor("home rows", 20000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 5);
		drain();
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (((ContactHomeAdapterModel) rows.getAdapter().getItem(i)).getType() == type) rows.performItemClick(null, i, 0);
		return next();
	}

	/** Forgets the screens started so far (e.g. a first-use tip over the home screen). */
	static void drain() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
	}

	/** The screen the app started last, created and shown (null if none). */
	static Activity next() throws Exception {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return i == null ? null : Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) if (shown(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		return null;
	}

	/** The texts a view shows, in layout order. */
	static String shown(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		String s = v instanceof TextView ? ((TextView) v).getText().toString() : "";
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			String c = shown(((ViewGroup) v).getChildAt(i));
			s += s.isEmpty() || c.isEmpty() ? c : " | " + c;
		}
		return s;
	}

	/** The device contacts list (the hidden search screen has a list too). */
	static ListView list(Activity local) {
		return (ListView) ((FragmentActivity) local).getSupportFragmentManager().findFragmentByTag("LocalContacts").getView().findViewById(android.R.id.list);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** A finger on a view: it must be on the screen. */
	static void tap(Activity a, int id) {
		assertTrue("shown: " + a.getResources().getResourceEntryName(id), a.findViewById(id).isShown());
		a.findViewById(id).performClick();
	}

	@Test
	public void deviceContacts() throws Exception {
		loginAs("13800000001");
		add("王小明", "13911112222");
		add("Alice", "020-1234 5678", "+8613322223333");
		add("李雷", "13544445555");
		Activity local = openRow(ContactHomeAdapterModel.TYPE_LOCAL_CONTACT);
		ListView list = list(local);
		waitFor("device contacts", 20000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		shadowOf(local.getMainLooper()).idle();
		assertEquals("手机里的联系人 | 备份到云端 | 从云端恢复 | A | Alice | L | 李雷 | W | 王小明", shown(local.getWindow().getDecorView()));
		// the letter index: a finger on W
		View index = local.findViewById(R.id.index_letter_list);
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, index.getHeight() * 23.5f / 27, 0));
		assertEquals("W", text(local, R.id.first_word_tips));
		assertEquals(2, list.getSelectedItemPosition());
		// search by number, written as the device does not store it
		tap(local, R.id.searchImg);
		View search = ((FragmentActivity) local).getSupportFragmentManager().findFragmentByTag("searchFragment").getView();
		((EditText) search.findViewById(R.id.editcname)).setText("13322223333");
		waitFor("search result", 10000, () -> shown(search).contains("Alice"));
		// the detail: numbers, call, SMS, edit, share; no favourite star for a device contact
		tap(local, R.id.pageBackImg);
		list.performItemClick(row(list, "王小明"), list.getPositionForView(row(list, "王小明")), 0);
		Activity detail = next();
		waitFor("detail", 10000, () -> text(detail, R.id.nameTxt_local).equals("王小明"));
		ListView numbers = (ListView) detail.findViewById(R.id.local_contact_numbers);
		shadowOf(detail.getMainLooper()).idle();
		numbers.getChildAt(0).findViewById(R.id.call).performClick();
		assertEquals("tel:13911112222", shadowOf(detail).getNextStartedActivity().getDataString());
		numbers.getChildAt(0).findViewById(R.id.sms).performClick();
		assertEquals("smsto:13911112222", shadowOf(detail).getNextStartedActivity().getDataString());
		tap(detail, R.id.editbug_local);
		assertEquals(Intent.ACTION_EDIT, shadowOf(detail).getNextStartedActivity().getAction());
		assertFalse(detail.findViewById(R.id.collectImg_local).isShown());
		tap(detail, R.id.shareContact_local);
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_select_two).performClick();
		assertTrue(((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString().contains("13911112222"));
		// back up, then restore on an empty device
		tap(local, R.id.up_load_btn);
		Dialog backup = ShadowDialog.getLatestDialog();
		backup.findViewById(R.id.opt1Txt).performClick();
		waitFor("backed up", 20000, () -> text(backup, R.id.tip1Txt).equals("备份成功"));
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		tap(local, R.id.down_load_btn);
		Dialog restore = ShadowDialog.getLatestDialog();
		restore.findViewById(R.id.opt1Txt).performClick();
		waitFor("restored", 20000, () -> text(restore, R.id.tip1Txt).equals("恢复备份成功"));
		ListView restored = list(local);
		waitFor("restored list", 20000, () -> restored.getAdapter() != null && restored.getAdapter().getCount() == 3);
		tap(local, R.id.searchImg);
		shadowOf(local.getMainLooper()).idle();
		assertTrue(search.findViewById(R.id.editcname).isShown());
	}

	/** Restore without a backup fails; a restore onto a device holding the same name offers a merge that adds the missing numbers. */
	@Test
	public void restoreRules() throws Exception {
		loginAs("13800000001");
		add("李雷", "13544445555");
		add("王小明", "13911112222");
		Activity local = openRow(ContactHomeAdapterModel.TYPE_LOCAL_CONTACT);
		tap(local, R.id.down_load_btn);
		Dialog none = ShadowDialog.getLatestDialog();
		none.findViewById(R.id.opt1Txt).performClick();
		waitFor("no backup", 20000, () -> text(none, R.id.tip1Txt).equals("网络不给力或尚未上传数据，恢复备份失败！"));
		none.dismiss();
		tap(local, R.id.up_load_btn);
		Dialog backup = ShadowDialog.getLatestDialog();
		backup.findViewById(R.id.opt1Txt).performClick();
		waitFor("backed up", 20000, () -> text(backup, R.id.tip1Txt).equals("备份成功"));
		backup.dismiss();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		add("李雷", "136-0000-0000");
		tap(local, R.id.down_load_btn);
		Dialog restore = ShadowDialog.getLatestDialog();
		restore.findViewById(R.id.opt1Txt).performClick();
		waitFor("merge offered", 20000, () -> text(restore, R.id.opt2Txt).equals("合并"));
		assertEquals("李雷 | 13544445555 | 李雷 | 136-0000-0000", shown(restore.findViewById(R.id.lv_list)));
		restore.findViewById(R.id.opt2Txt).performClick();
		waitFor("merged", 20000, () -> text(restore, R.id.tip1Txt).equals("恢复备份成功"));
		assertEquals("[李雷 13544445555, 李雷 136-0000-0000, 王小明 13911112222]", phoneRows());
	}

	/** A list with checkboxes (the picker's) made, then one without (the device contacts screen's): the first still shows its checkboxes. */
	@Test
	public void eachListKeepsItsCheckboxSetting() throws Exception {
		add("王小明", "13911112222");
		LocalContactsFragment picker = LocalContactsFragment.instantiate(true);
		LocalContactsFragment.instantiate(false);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commit();
		waitFor("device contacts", 20000, () -> ((ListView) picker.getView().findViewById(android.R.id.list)).getAdapter().getCount() == 1);
		ListView list = (ListView) picker.getView().findViewById(android.R.id.list);
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.check_box).getVisibility());
	}

	/** Name and number of each phone row on the device. */
	static String phoneRows() {
		List<String> rows = new ArrayList<String>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME + "," + Phone.NUMBER);
		while (c.moveToNext()) rows.add(c.getString(0) + " " + c.getString(1));
		c.close();
		return rows.toString();
	}
}
