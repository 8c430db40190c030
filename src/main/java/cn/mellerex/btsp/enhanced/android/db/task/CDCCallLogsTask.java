/*
 * Loads the device call log on a worker thread and caches it so it can be grouped by number.
 * queryData either starts a query or hands back the cached DataHolder at once. queryCallsLog runs
 * the content-resolver query on a thread registered with ThreadManager. sortCallLogs turns each
 * row into a normalized CdcCallLog stored in the DataHolder, and a Handler made on the calling
 * thread then calls the callback. DataHolder.init filters those rows by call type and builds
 * per-number groups, so it is only useful once the query has finished.
 */
package cn.mellerex.btsp.enhanced.android.db.task;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;

import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * CDC通话记录查询任务
 */
public class CDCCallLogsTask {
	
	/**
	 * Holds the cursor from the latest query. A new query closes any cursor still open before
	 * replacing it, and sortCallLogs closes it after reading every row.
	 */
	Cursor cursor;
	
	public static final String[] CALL_LOG_PROJECTION = new String[] {
		CallLog.Calls._ID, // 0
		CallLog.Calls.NUMBER, // 1
		CallLog.Calls.DATE, // 2
		CallLog.Calls.DURATION,// 3
		CallLog.Calls.TYPE, // 4
		CallLog.Calls.CACHED_NAME, // 5
		CallLog.Calls.CACHED_NUMBER_TYPE, // 6
		CallLog.Calls.CACHED_NUMBER_LABEL // 7
	};
	/**
	 * Each index is the column's position in CALL_LOG_PROJECTION and also the slot in each
	 * String[] record that sortCallLogs builds, so reordering the projection means updating these
	 * too.
	 */
	public static final int _idIdx = 0;
	public static final int numberIdx = 1;
	public static final int dateIdx = 2;
	public static final int durationIdx = 3;
	public static final int typeIdx = 4;
	public static final int cachedNameIdx = 5;
	public static final int cachedNumberTypeIdx = 6;
	public static final int cachedNumberLabelIdx = 7;
	
	private CallsDataDBTask callsDataProvider;
	private CDCCallLogsTask instance = null;
	private DataHolder dataSet = null;
	private Context context;
	
	public CDCCallLogsTask(Context context){
		this.context = context;
		this.callsDataProvider = new CallsDataDBTask(context);
	}
	
	public void setDataSet(DataHolder dataSet) {
		this.dataSet = dataSet;
	}
	
    /**
     * The query runs only when no DataHolder exists yet. Later calls return the cached data
     * synchronously with code 0, so calls logged after the first query are not picked up.
     */
    public void queryData(UICallBack callBack) {
        if (dataSet == null) {
            dataSet = new DataHolder();
            queryCallsLog(0, null, callBack);
            L.e("wxz", "CDC Calllogs Provider开启查询");
        } else {
        	L.e("wxz", "CDC QueryData Calllogs Provider 返回数据");
            callBack.callBack("cdc_query", 0, dataSet);
        }
    }
	
	/**
	 * 获取全部通话记录
	 * @param type 通话类型，[1呼入，2呼出，3未接]
	 * @param number
	 */
	public void queryCallsLog(final int type, final String number, final UICallBack callBack) {
		// Binds to the calling thread's Looper, so the caller needs one and the callback runs
		// there. It ignores msg.what and always reports code 0 with the shared dataSet.
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				callBack.callBack("cdc_query", 0, dataSet);
				super.handleMessage(msg);
			}
		};
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// Builds the selection. For example, type 2 with a non-empty number gives
					// "type=2 and number=?" with the number as the argument, while type 0 and no
					// number give a null selection, which loads every row.
					StringBuilder where = new StringBuilder();
					String[] selectionArgs = null;
					if (type > 0) {
						where.append(CallLog.Calls.TYPE).append("=").append(type);
					}
					if (!Utils.isEmpty(number)) {
						if (where.length() > 0) {
							where.append(" and ");
						}
						where.append(CallLog.Calls.NUMBER).append("=?");
						selectionArgs = new String[] {number};
					}
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
                    cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                            CALL_LOG_PROJECTION,
                            where.length() > 0 ? where.toString() : null, selectionArgs,
                            CallLog.Calls.DEFAULT_SORT_ORDER);
                    // DEFAULT_SORT_ORDER = "date DESC"; // 呼叫记录排序的方法: “日期倒序”
                    L.d("luohf", "callsLog.cursor.count=" + (cursor != null ? cursor.getCount() : "null"));
					if (cursor != null && cursor.getCount() > 0) {
					    if (cursor == null) {
					        h.sendEmptyMessage(1);
					        return;
					    }
					    L.e("wxz", "CDC Calllogs Provider 处理查询数据");
					    // Fills dataSet before the message is posted, so the handler sees the
					    // finished list.
					    sortCallLogs(cursor);
					    L.e("wxz", "CDC  Calllogs Provider 查询数据库 返回数据");
					    h.sendEmptyMessage(200);
					} else {
					    h.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					L.d("luohf", e.getMessage(), e);
					h.obtainMessage(1).sendToTarget();
				}
				ThreadManager.unregister(this);
			}
		};
		ThreadManager.register(t);
		t.start();
	}
	
	/**
	 * Reads rows in cursor order, which is newest first under the default sort. The rows go into a
	 * fresh list that replaces dataSet's list, and the cursor is closed afterwards.
	 */
	private void sortCallLogs(final Cursor cursor) {
        List<CdcCallLog> cdcCallLogs = new ArrayList<CdcCallLog>();
        while (cursor.moveToNext()) {
            // 取出当前游标得到的信息
            String[] callLog = new String[CallsDataDBTask.CALL_LOG_PROJECTION.length];
            callLog[_idIdx] = cursor.getString(_idIdx);
            callLog[numberIdx] = cursor.getString(numberIdx);
            // Normalizes the number: "+86 138-0000-0000" loses its spaces and dashes to become
            // "+8613800000000", then loses its prefix to become "13800000000". A "0086" prefix is
            // stripped the same way, so both forms share one group key.
            callLog[numberIdx] = callLog[numberIdx].replaceAll(" ", "").replaceAll("-", "");
            if (callLog[numberIdx].startsWith("+86")) {
            	callLog[numberIdx] = callLog[numberIdx].replaceFirst("\\+86", "");
            } else if (callLog[numberIdx].startsWith("0086")) {
                callLog[numberIdx] = callLog[numberIdx].replaceFirst("0086", "");
            }
            // A number equal to this literal string is stored as "-1".
            if ("未知".equals(callLog[numberIdx])) {
            	callLog[numberIdx] = "-1";
            }
            callLog[dateIdx] = cursor.getString(dateIdx);
            callLog[durationIdx] = cursor.getString(durationIdx);
            callLog[typeIdx] = cursor.getString(typeIdx);
            callLog[cachedNameIdx] = cursor.getString(cachedNameIdx);
            callLog[cachedNumberTypeIdx] = cursor.getString(cachedNumberTypeIdx);
            callLog[cachedNumberLabelIdx] = cursor.getString(cachedNumberLabelIdx);
            // 设置近期通话列表项的数据
            CdcCallLog clog = new CdcCallLog();
            clog.callLog = callLog;
            clog.type = Integer.parseInt(callLog[typeIdx]);
            cdcCallLogs.add(clog);
        }
        cursor.close();
        dataSet.orignalCallLogs = cdcCallLogs;
	}
	
	private class CdcCallLog {
	    String[] callLog;
	    int type;
	}

    /**
     * Holds the loaded rows plus a view of them grouped by number. init rebuilds the view for one
     * type, and the getters return the live collections rather than copies.
     */
    public class DataHolder implements Serializable {
        private static final long serialVersionUID = 1L;

        private List<CdcCallLog> orignalCallLogs = new ArrayList<CdcCallLog>();

        private List<String[]> callLogsGroups = new ArrayList<String[]>();
        private Map<String, List<String[]>> callLogChildrenMap = new HashMap<String, List<String[]>>();
        private Map<String, NameNumberPair> callLogNameNumberPairs = new HashMap<String, NameNumberPair>();
        private Set<String> numbers = new HashSet<String>();

        /**
         * -1 means no view has been built yet, so the first init call always builds one.
         */
        private int currentType = -1;
        public void init(int type) {
            L.e("wxz", "通话记录 DataHolder type == " + type);
            L.e("wxz", "通话记录 DataHolder currentType == " + currentType);
            // Asking again for the same type keeps the existing groups, so rows loaded after the
            // last build stay hidden until a different type is requested.
            if (type == currentType) {
                L.e("wxz", "通话记录 DataHolder type == currentType  返回");
                return;
            }
            currentType = type;
            callLogsGroups.clear();
            callLogChildrenMap.clear();
            callLogNameNumberPairs.clear();
            numbers.clear();
            List<String[]> callLogs = null;
            if (orignalCallLogs != null && orignalCallLogs.size() > 0) {
                // Scans at most the first 200 rows, whether they match or not. With type 3 and
                // only 5 missed calls among those 200 rows, the view holds just those 5.
                for (int i = 0; i < orignalCallLogs.size() && i < 200; i++) {
                    CdcCallLog callLog = orignalCallLogs.get(i);
                    // 0为全部
                    if (currentType == 0 || type == callLog.type) {
                        // The first row seen for a number, the newest under date-descending order,
                        // becomes the group entry and gets a NameNumberPair that uses the number
                        // as both name and number. Later rows only join its child list. For
                        // example, rows A, B, A with type 0 give groups [A, B], with two children
                        // under A and one under B.
                        if (callLogChildrenMap.containsKey(callLog.callLog[1])) {
                            callLogs = callLogChildrenMap.get(callLog.callLog[1]);
                        } else {
                            callLogsGroups.add(callLog.callLog);
                            callLogs = new ArrayList<String[]>();
                            callLogNameNumberPairs.put(callLog.callLog[1], new NameNumberPair(
                                    callLog.callLog[1], Collections.EMPTY_SET,
                                    Collections.EMPTY_SET, callLog.callLog[1]));
                        }
                        callLogs.add(callLog.callLog);
                        callLogChildrenMap.put(callLog.callLog[1], callLogs);
                        numbers.add(callLog.callLog[1]);
                    }
                }
            }
            
        }

        public List<String[]> getCallLogsGroups() {
            return callLogsGroups;
        }

        public Map<String, List<String[]>> getCallLogChildrenMap() {
            return callLogChildrenMap;
        }

        public void setCallLogChildrenMap(Map<String, List<String[]>> callLogChildrenMap) {
            this.callLogChildrenMap = callLogChildrenMap;
        }

        public Map<String, NameNumberPair> getCallLogNameNumberPairs() {
            return callLogNameNumberPairs;
        }

        public void setCallLogNameNumberPairs(Map<String, NameNumberPair> callLogNameNumberPairs) {
            this.callLogNameNumberPairs = callLogNameNumberPairs;
        }

        public Set<String> getNumbers() {
            return numbers;
        }

        public void setNumbers(Set<String> numbers) {
            this.numbers = numbers;
        }

    }

}
