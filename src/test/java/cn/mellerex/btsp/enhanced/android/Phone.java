package cn.mellerex.btsp.enhanced.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.mellerex.btsp.enhanced.android.ui.LockPatternView;

/**
 * What a user does with the phone, for the start and the tests: opens the screens the app starts,
 * taps, types, draws gestures on a LockPatternView, receives an SMS, and reads what a screen shows.
 */
public final class Phone {
	static final Uri INBOX = Uri.parse("content://sms/inbox");
	static String smsBody;
	/** The screen shown last; print: the start prints each screen reached. */
	public static Activity current;
	public static boolean print;

	static Thread reaper;

	/**
	 * Host fixes for Robolectric's looper emulation, to be called before each test: a worker looper
	 * whose thread was interrupted (ThreadManager.clear does so at logout) spins there, where a
	 * phone's thread sleeps on, so such loopers are ended as they come; and a test's end is its app
	 * process's end, so the worker loopers the app's own threads left are ended (the framework's
	 * HandlerThreads stay).
	 */
	public static void quietLoopers() {
		endLoopers(true);
		if (reaper != null) return;
		reaper = new Thread(() -> {
			while (true) {
				endLoopers(false);
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		reaper.setDaemon(true);
		reaper.start();
	}

	static synchronized void endLoopers(boolean all) {
		for (Looper l : ShadowLooper.getAllLoopers())
			if (l != Looper.getMainLooper() && !(l.getThread() instanceof HandlerThread) && (all || l.getThread().isInterrupted())) l.quit();
	}

	/** Opens the launcher activity the manifest names, as tapping the app's icon does. */
	public static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		return shown(show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
	}

	/** Follows the screens the app starts until one of type c is shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T reach(Class<T> c) throws Exception {
		AppTestBase.waitFor(c.getSimpleName(), 30000, () -> {
			Activity a = next();
			if (a != null) shown(a);
			return c.isInstance(current);
		});
		return (T) current;
	}

	static Activity shown(Activity a) {
		current = a;
		if (print) System.out.println("[app] → " + a.getClass().getSimpleName() + "：" + screen(a));
		return a;
	}

	/** Creates and shows the next activity the app started (null if none; other apps' screens are passed over). */
	public static Activity next() throws Exception {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (i == null) return null;
		if (i.getComponent() == null) return next();
		return show(i);
	}

	public static Activity show(Intent i) throws Exception {
		Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	public static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Draws a gesture through cells 1-9 (row by row), as a finger on the gesture view would. */
	public static void draw(Activity a, int... cells) {
		LockPatternView v = (LockPatternView) a.findViewById(R.id.gesturepwd_unlock_lockview);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= cells.length; i++) {
			int c = cells[Math.min(i, cells.length - 1)] - 1, action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float x = v.getPaddingLeft() + (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) * (c % 3 * 2 + 1) / 6f;
			float y = v.getPaddingTop() + (v.getHeight() - v.getPaddingTop() - v.getPaddingBottom()) * (c / 3 * 2 + 1) / 6f;
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, action, x, y, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** An SMS arrives in the inbox, where the app's SMS observer reads it. */
	public static void receiveSms(String body) {
		ShadowContentResolver.registerProviderInternal("sms", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(new String[] { "body" });
				c.addRow(new Object[] { smsBody });
				return c;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		smsBody = body;
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(INBOX, null);
	}

	/** The texts of the dialog shown last ("" if none). */
	public static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) return "";
		StringBuilder b = new StringBuilder();
		texts(d.getWindow().getDecorView(), b);
		return b.toString();
	}

	public static void tapDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** The texts a screen shows, in layout order. */
	public static String screen(Activity a) {
		StringBuilder b = new StringBuilder();
		texts(a.getWindow().getDecorView(), b);
		return b.length() > 300 ? b.substring(0, 300) + "…" : b.toString();
	}

	static void texts(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(b.length() > 0 ? " | " : "").append(((TextView) v).getText());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
	}
}
