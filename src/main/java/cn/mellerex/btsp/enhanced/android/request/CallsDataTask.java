/*
 * Queries the device call log on a background thread and hands the resulting cursor back on the
 * caller's thread. Both queryCallsLog overloads build a selection from their filters, close any
 * cursor left by an earlier query, store the new one in the shared cursor field and post SUCCESS,
 * NO_DATA or FAIL to a Handler whose callback receives that field. The cursor stays owned by this
 * task and is closed when the next query on the same instance starts.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;

import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

public class CallsDataTask extends BaseTask {

	private String TAG = "mcm";
	public static final String DATA_KEY_CALLS_LOG = "CALLS_LOG";
	private Context context;
	/**
	 * The callback reads this field when its message is handled, not when it was posted, so a
	 * newer query on this instance can replace the cursor before an older message arrives.
	 */
	private Cursor cursor;
	
	public CallsDataTask(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * 通话记录
	 */
	public static final String[] CALL_LOG_PROJECTION = new String[] {
		CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION,
		CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME,
		CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.CACHED_NUMBER_LABEL};
	
	/**
	 * CallLog index
	 */
	public static final int _idIdx = 0;	
	/**
	 * These indexes are column positions in CALL_LOG_PROJECTION, so reordering that array means
	 * renumbering them.
	 */
	public static final int numberIdx = 1;	
	public static final int dateIdx = 2;	
	public static final int durationIdx = 3;	
	public static final int typeIdx = 4;	
	public static final int cachedNameIdx = 5;	
	public static final int cachedNumberTypeIdx = 6;	
	public static final int cachedNumberLabelIdx = 7;	

	/**
	 * 查询通话记录
	 * @param type
	 */
	public void queryCallsLog(final int type, final String number, final UICallBack callBack) {
		// A no-argument Handler binds to the calling thread's Looper, so this method must be
		// called on a thread that has one, and callBack runs on that thread.
		final Handler h = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_CALLS_LOG, msg.what, cursor);
				super.handleMessage(msg);
			}
		};

		Thread t = new Thread() {

			public void run() {
				Looper.prepare();
				// The looper is quit before any loop() call, so the later loop() calls return at
				// once instead of blocking this worker.
				Looper.myLooper().quit();
				try {
					StringBuilder sb = new StringBuilder();
					String[] selectionArgs = null;
					// Example: type=2 and number "10086" give the selection "type=2 and number=?"
					// with selectionArgs {"10086"}. When neither filter applies, a null selection
					// is passed and every row is returned.
					if(type > 0) {
						sb.append(CallLog.Calls.TYPE).append("=")
						.append(type);
					}
					if(!Utils.isEmpty(number)) {
						if(sb.length() > 0) {
							sb.append(" and ");
						}
						sb.append(CallLog.Calls.NUMBER).append("=?");
						selectionArgs = new String[] {number};
					}
					if(cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
					cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, 
							CALL_LOG_PROJECTION, sb.length()>0?sb.toString():null, 
									selectionArgs, CallLog.Calls.DEFAULT_SORT_ORDER);
					if(cursor != null) {
						L.d(TAG, "callsLog.cursor.count=" +cursor.getCount());
					}
					if(cursor != null && cursor.getCount() > 0) {
						h.sendEmptyMessage(RESULT_CODE_SUCCESS);
					} else {
						h.sendEmptyMessage(RESULT_CODE_NO_DATA);
					}
					Looper.loop();
				} catch (Exception e) {
					// Any exception, such as a SecurityException from query without call-log
					// permission, posts FAIL. The callback still receives the cursor field, which
					// may hold a cursor closed above.
					L.d("mcm", e.getMessage(), e);
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
				}
				ThreadManager.unregister(this);
				Looper.loop();
			};
		};

		ThreadManager.register(t);
		t.start();
	}
	
	
	/**
	 * 查询通话记录
	 * @param type
	 */
	public void queryCallsLog(final int type, final long time, final UICallBack callBack) {
		final Handler h = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_CALLS_LOG, msg.what, cursor);
				super.handleMessage(msg);
			}
		};

		Thread t = new Thread() {

			public void run() {
				Looper.prepare();
				Looper.myLooper().quit();
				try {
					StringBuilder sb = new StringBuilder();
					// Unlike the number overload, this one always adds a date filter, so the
					// selection is never null. Example: type=3 and time=1000 give "type=3 and
					// date>1000", and type 0 gives "date>1000". time must be in epoch
					// milliseconds, like the DATE column.
					if(type > 0) {
						sb.append(CallLog.Calls.TYPE).append("=")
						.append(type);
					}
					if(sb.length() > 0) {
						sb.append(" and ");
					}
					sb.append(CallLog.Calls.DATE).append(">").append(time);
					if(cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
					cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, 
							CALL_LOG_PROJECTION, sb.length()>0?sb.toString():null, 
									null, CallLog.Calls.DEFAULT_SORT_ORDER);
					if(cursor != null) {
						L.d(TAG, "callsLog.cursor.count=" +cursor.getCount());
					}
					if(cursor != null && cursor.getCount() > 0) {
						h.sendEmptyMessage(RESULT_CODE_SUCCESS);
					} else {
						h.sendEmptyMessage(RESULT_CODE_NO_DATA);
					}
					Looper.loop();
				} catch (Exception e) {
					L.d(TAG, e.getMessage(), e);
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
				}
				ThreadManager.unregister(this);
				Looper.loop();
			};
		};

		ThreadManager.register(t);
		t.start();
	}	
	
}
