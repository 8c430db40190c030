/*
 * Queries the device call log on a worker thread and hands the cursor to a UICallBack on the
 * thread that made the call. Both queryCallsLog overloads build a selection, close the previous
 * cursor, and run the query sorted by date descending. Each then posts a BaseDbTask result code to
 * a Handler that passes the shared cursor field to the callback.
 */
package cn.mellerex.btsp.enhanced.android.db.task;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

/**
 * @Description: 通话记录查询类
 */
public class CallsDataDBTask  extends BaseDbTask{
	
    private String TAG ="mcm";
	/**
	 * Key sent with every callback from this class, so receivers can tell its results apart.
	 */
	public static final String DATA_KEY_CALLS_LOG ="CALLS_LOG"; //通话记录数据的查询

	public static final String[] CALL_LOG_PROJECTION = new String[] {
		Calls._ID, // 0
		Calls.NUMBER, // 1
		Calls.DATE, // 2
		Calls.DURATION,// 3
		Calls.TYPE, // 4
		Calls.CACHED_NAME, // 5
		Calls.CACHED_NUMBER_TYPE, // 6
		Calls.CACHED_NUMBER_LABEL // 7
	};
	public static final int _idIdx = 0;
	public static final int numberIdx = 1;
	public static final int dateIdx = 2;
	public static final int durationIdx = 3;
	public static final int typeIdx = 4;
	public static final int cachedNameIdx = 5;
	public static final int cachedNumberTypeIdx = 6;
	public static final int cachedNumberLabelIdx = 7;
	
	private Context context;
	/**
	 * Shared by both overloads, and each query closes the previous cursor. A caller must therefore
	 * finish with one cursor before starting another query on the same task.
	 */
	private Cursor cursor;
	
	public CallsDataDBTask(Context context){
		super(context);
		this.context = context;
	}
	
	/**
	 * 获取全部通话记录
	 * @param type 通话类型，[1呼入，2呼出，3未接]
	 * @param number
	 * @param callBack 
	 */
	public void queryCallsLog(final int type,final String number, final UICallBack callBack) {
		// Created on the calling thread, which therefore needs a Looper. It reads the cursor field
		// when the message is handled, not when it was posted.
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_CALLS_LOG , msg.what, cursor);
				super.handleMessage(msg);
			}
		};
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					StringBuilder where = new StringBuilder();
					String[] selectionArgs = null;
					if (type > 0) {
						where.append(Calls.TYPE).append("=").append(type);
					}
					if (!Utils.isEmpty(number)) {
						if (where.length() > 0) {
							where.append(" and ");
						}
						where.append(Calls.NUMBER).append("=?");
						selectionArgs = new String[] {number};
					}
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
                    cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                            CALL_LOG_PROJECTION,
                            where.length() > 0 ? where.toString() : null, selectionArgs,
                            Calls.DEFAULT_SORT_ORDER);
                    // DEFAULT_SORT_ORDER = "date DESC"; // 呼叫记录排序的方法: “日期倒序”
                    L.d(TAG, "callsLog.cursor.count=" + (cursor != null ? cursor.getCount() : 0));
					// Codes: SUCCESS when there is at least one row, NO_DATA for a null or empty
					// cursor, and FAIL from the catch block when an exception is thrown.
					if (cursor != null && cursor.getCount() > 0) {
						h.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
					} else {
						h.sendEmptyMessage(BaseDbTask.RESULT_CODE_NO_DATA);
					}
				} catch (Exception e) {
					L.d(TAG, e.getMessage(), e);
					h.obtainMessage(BaseDbTask.RESULT_CODE_FAIL).sendToTarget();
				}
				ThreadManager.unregister(this);
				// quit runs before loop, so loop returns at once and the thread ends.
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		ThreadManager.register(t);
		t.start();
	}
	
	/**
	 * 获取指定时间之后的通话记录
	 */
	public void queryCallsLog(final int type, final long time, final UICallBack callBack) {
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_CALLS_LOG , msg.what, cursor);
				super.handleMessage(msg);
			}
		};
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// The date filter is always added, so the selection is never empty. For
					// example, type 1 and time 1000 give "type=1 and date>1000", while type 0
					// gives "date>1000". time is compared with the stored DATE value in
					// milliseconds.
					StringBuilder where = new StringBuilder();
					if (type > 0) {
						where.append(Calls.TYPE).append("=").append(type);
					}
					if (where.length() > 0) {
						where.append(" and ");
					}
					where.append(Calls.DATE).append(">").append(time);
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
					cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
							CALL_LOG_PROJECTION,
							where.length() > 0 ? where.toString() : null, null,
							Calls.DEFAULT_SORT_ORDER);
					// DEFAULT_SORT_ORDER = "date DESC"; // 呼叫记录排序的方法: “日期倒序”
					L.d(TAG, "callsLog.cursor.count=" + (cursor != null ? cursor.getCount() : 0));
					if (cursor != null && cursor.getCount() > 0) {
						h.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
					} else {
						h.sendEmptyMessage(BaseDbTask.RESULT_CODE_NO_DATA);
					}
				} catch (Exception e) {
					L.d(TAG, e.getMessage(), e);
					h.obtainMessage(BaseDbTask.RESULT_CODE_FAIL).sendToTarget();
				}
				ThreadManager.unregister(this);
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		ThreadManager.register(t);
		t.start();
	}
	
	
}
