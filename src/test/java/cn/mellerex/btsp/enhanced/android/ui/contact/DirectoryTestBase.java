package cn.mellerex.btsp.enhanced.android.ui.contact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.mellerex.btsp.enhanced.android.AppTestBase;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.action.DbUpdateManager;
import cn.mellerex.btsp.enhanced.android.model.ContactHomeAdapterModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.DepartmentModel;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;

/**
 * The directory jobs' common steps: a phone with its storage mounted, signed in as 张伟
 * (13800000001: admin of 20001 示例科技, member of 20002), the home screen on its Contacts tab, its
 * rows, the DB download a user starts from a company row, and a pull on a list.
 */
public abstract class DirectoryTestBase extends AppTestBase {
	static final String ZHANG = "13800000001", KEJI = "示例科技有限公司";
	Context ctx;
	org.robolectric.android.controller.ActivityController<HomeActivity> homeCtl;

	@Before
	public void signIn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ctx = RuntimeEnvironment.getApplication();
		loginAs(ZHANG);
	}

	/**
	 * The home screen once its Contacts tab shows its company rows (or the visitor's tip) and its
	 * refresh has ended (the rows first come from the stored tokens, then from the server's answer),
	 * the screens it opened on its own passed over.
	 */
	HomeActivity home() throws Exception {
		homeCtl = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity h = homeCtl.get();
		View refreshing = ((android.view.ViewGroup) h.findViewById(R.id.mainListView)).getChildAt(0);
		waitFor("company rows", 30000, () -> (find(h, ContactHomeAdapterModel.TYPE_COMPANY, null) >= 0 || find(h, ContactHomeAdapterModel.TYPE_VISITOR, null) >= 0) && refreshing.getVisibility() != View.VISIBLE);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
		return h;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.mainListView).findViewById(android.R.id.list);
	}

	/** Position of the first home row of this type (and company name), or -1. */
	static int find(Activity home, int type, String name) {
		ListView lv = list(home);
		for (int i = 0; i < lv.getCount(); i++) {
			ContactHomeAdapterModel m = (ContactHomeAdapterModel) lv.getItemAtPosition(i);
			if (m.getType() == type && (name == null || name.equals(m.getName()))) return i;
		}
		return -1;
	}

	/** The view of a list's row, scrolled into sight. */
	static View row(ListView lv, int position) {
		lv.setSelection(position);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	static View homeRow(Activity home, int type, String name) {
		return row(list(home), find(home, type, name));
	}

	/** Taps a row as a user does (the list's item click). */
	static void tapRow(ListView lv, int position) {
		View v = row(lv, position);
		lv.performItemClick(v, position, lv.getItemIdAtPosition(position));
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	boolean downloaded(int company, String node) {
		return CacheConfig.dbIsDownload(ctx, node, company);
	}

	/** Downloads a company's DB as a user does: its row's status area, then 立即下载, until 开始使用. */
	void download(Activity home, String companyName) throws Exception {
		homeRow(home, ContactHomeAdapterModel.TYPE_COMPANY, companyName).findViewById(R.id.statusLayout).performClick();
		Dialog d = dialog();
		waitFor("size", 20000, () -> !text(d, R.id.sizeTxt).contains("查询中"));
		d.findViewById(R.id.opt1Txt).performClick();
		waitFor("download and update", 30000, () -> text(d, R.id.opt1Txt).equals("开始使用"));
		d.findViewById(R.id.opt1Txt).performClick();
		settle();
	}

	/**
	 * Waits out the DB work a download leaves running: under Robolectric a broadcast's DownModel is
	 * the sender's object, not a copy, so the dialog reads "downloaded" once per progress broadcast
	 * and starts that many updates.
	 */
	static void settle() throws Exception {
		long[] busy = { System.currentTimeMillis() };
		waitFor("DB work done", 20000, () -> {
			if (!DbUpdateManager.getInstance(RuntimeEnvironment.getApplication()).isEmpty()) busy[0] = System.currentTimeMillis();
			return System.currentTimeMillis() - busy[0] > 1500;
		});
	}

	/** A finger pulling a list down from its top (or up from its end) past the refresh point. */
	static void pull(View v, boolean down) {
		ListView lv = (ListView) v.findViewById(android.R.id.list);
		row(lv, down ? 0 : lv.getCount() - 1);
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f, dy = down ? 400 : -400;
		float[] ys = { y, y + dy / 8, y + dy / 2, y + dy };
		for (int i = 0; i < 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 30, action, x, ys[Math.min(i, 3)], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	File dbFile(int company, String node) {
		return new File(CacheConfig.getDbFolder(ctx), CacheConfig.getDbFileName(node, company));
	}

	/** Runs the service of this class the app started last, as the system would. */
	static <T extends android.app.Service> T runService(Class<T> c) throws Exception {
		android.content.Intent[] i = new android.content.Intent[1];
		waitFor(c.getSimpleName(), 20000, () -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& c.getName().equals(i[0].getComponent().getClassName()));
		return Robolectric.buildService(c, i[0]).create().startCommand(0, 1).get();
	}

	/** The next intent the app started that names one of these screens or actions (others it started meanwhile are passed over). */
	static android.content.Intent startedIntent(String... what) throws Exception {
		android.content.Intent[] found = { null };
		waitFor(java.util.Arrays.toString(what), 20000, () -> {
			android.content.Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				for (String w : what)
					if (w.equals(i.getAction()) || i.getComponent() != null && w.equals(i.getComponent().getClassName())) {
						found[0] = i;
						return true;
					}
			return false;
		});
		return found[0];
	}

	/** The screen the app started next among these, created and shown as the system does. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> org.robolectric.android.controller.ActivityController<T> started(Class<?>... screens) throws Exception {
		String[] names = new String[screens.length];
		for (int i = 0; i < screens.length; i++) names[i] = screens[i].getName();
		android.content.Intent i = startedIntent(names);
		return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup();
	}

	/** The names a tree or member list shows, in order. */
	static String names(Activity a) {
		android.widget.ListAdapter adapter = list(a).getAdapter();
		List<String> n = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			if (o instanceof DepartmentModel) n.add(((DepartmentModel) o).getDepartmentName());
			else if (o instanceof ContactsModel) n.add(((ContactsModel) o).getName());
		}
		return n.toString();
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.pageTitleTxt)).getText().toString();
	}

	/** Taps a company row of the home screen (past the one-time tip) and returns the screen it opens. */
	static Activity openCompany(Activity h, String company) throws Exception {
		homeRow(h, ContactHomeAdapterModel.TYPE_COMPANY, company).findViewById(R.id.companyLayout).performClick();
		if (dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.confirmTxt) != null) {
			dialog().findViewById(R.id.confirmTxt).performClick();
			homeRow(h, ContactHomeAdapterModel.TYPE_COMPANY, company).findViewById(R.id.companyLayout).performClick();
		}
		return started(ContanctsTreeActivity.class, OrganizationTreeActivity.class).get();
	}

}
