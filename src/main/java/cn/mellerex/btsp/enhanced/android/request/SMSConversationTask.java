/*
 * Reads SMS data from the platform's telephony content providers on worker threads and hands the
 * resulting Cursor back through a Handler. queryConversationList fetches the conversation summary
 * list through getThreadMessageList, and queryConversation fetches every message of one thread in
 * date order. Each query builds its Handler on the calling thread, so the UICallBack runs there,
 * while a registered worker Thread runs the query and posts a result code together with the
 * cursor. The ContentResolver used by getThreadMessageList sits in a static field shared by all
 * instances.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Telephony.Threads;

import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.util.L;

@SuppressLint("NewApi")
public class SMSConversationTask extends BaseTask {
	
	public static final String DATA_KEY_CONVERSATION_LIST = "CONVERSATION_LIST";
	public static final String DATA_KEY_CONVERSATION = "CONVERSATION";
	 /**
	  * Filled lazily by the first instance that calls getThreadMessageList and then reused by
	  * every later instance, whatever Context that instance holds.
	  */
	 private static ContentResolver contentResolver;
	/**
	 * Adds simple=true as a query parameter on the threads URI; the projection below names the
	 * columns read from it.
	 */
	private static final Uri sAllThreadsUri =  // 全部会话Uri
	        Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
    private static final String[] ALL_THREADS_PROJECTION = {//查询的列
        Threads._ID, Threads.DATE, Threads.MESSAGE_COUNT, Threads.RECIPIENT_IDS,
        Threads.SNIPPET, Threads.SNIPPET_CHARSET, Threads.READ, Threads.ERROR,
        Threads.HAS_ATTACHMENT
    };
    /**
     * Columns requested from the SMS provider for one conversation; thread_id is also the column
     * that the selection in queryConversation filters on.
     */
    private static final String[] THREADS_PROJECTION = {//查询的列
    	"_id", "thread_id", "address",
        "date", "read", "status", "type","body"
    };
    
    private final Uri SMS_URI_ALL   = Uri.parse("content://sms/");  //查询全部
    /**
     * Not used by the queries; each query hands its own cursor to its handler in the message, and
     * this class never closes it.
     */
    private Cursor cursor;
    
    private String TAG="mcm";
	private Context context;

	public SMSConversationTask(Context context) {
		super(context);
		this.context = context;
	}


    
  //获取所有的对话列表
    public Cursor getThreadMessageList() {
        // The resolver is looked up only once; later calls skip this even when made from another
        // instance.
        if (contentResolver == null) {
            contentResolver = context.getContentResolver();
        }
        // Runs synchronously with no selection or sort order; queryConversationList calls it from
        // its worker thread rather than from the caller's thread.
        Cursor cursor = contentResolver.query(
                sAllThreadsUri, ALL_THREADS_PROJECTION, null, null, null);
        return cursor;
    }
	
    /**
     * 查询对话列表
     */
    public void queryConversationList(final UICallBack callBack) {

		// Created without a Looper argument, so it binds to the calling thread's Looper and
		// callBack runs on that thread, not on the worker.
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
					// msg.what is 1 when rows were found, -3 when the cursor is null or empty, and
					// -1 on error.
					callBack.callBack(DATA_KEY_CONVERSATION_LIST, msg.what, msg.obj);
					super.handleMessage(msg);
			};
		};
		
        Thread t = new Thread() {
            public void run() {
                // Gives this worker a Looper of its own.
                Looper.prepare();
                Cursor cursor = null;
                try {
                	 cursor=getThreadMessageList();
                	 // A null cursor and a cursor with zero rows both count as no data; the
                	 // cursor, possibly null, is still passed in msg.obj.
                	 if(cursor!=null&&cursor.getCount()>0){
                	 		h.obtainMessage(RESULT_CODE_SUCCESS, cursor).sendToTarget();
                	 }else{
 					h.obtainMessage(RESULT_CODE_NO_DATA, cursor).sendToTarget();
                 }
                } catch (Exception e) {
                	L.d(TAG, e.getMessage(), e);
                	// If the query itself threw, the cursor sent here is still null.
                	h.obtainMessage(RESULT_CODE_FAIL, cursor).sendToTarget();
                }
                
                // `this` is the anonymous Thread that was registered before start().
                ThreadManager.unregister(this);
            }
        };
        // Registered before start so that the unregister at the end of run matches an earlier
        // register.
        ThreadManager.register(t);
        t.start();
    }

    
	/**
	 * 查询某个对话详情
	 * @param callBack
	 */
	public void queryConversation(final long threadId,final UICallBack callBack) {
		
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
					callBack.callBack(DATA_KEY_CONVERSATION, msg.what, msg.obj);
					super.handleMessage(msg);
			};
		};
		
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                Cursor cursor = null;
                try {
					ContentResolver contentResolver = context.getContentResolver();
					// Selects rows whose thread_id equals threadId, e.g. threadId 42 becomes the
					// argument "42", sorted oldest first by date.
					cursor = contentResolver.query(SMS_URI_ALL, THREADS_PROJECTION, "thread_id=?", new String[]{String.valueOf(threadId)}, "date asc");
	                 if(cursor!=null&&cursor.getCount()>0){
	             		h.obtainMessage(RESULT_CODE_SUCCESS, cursor).sendToTarget();
	            	 }else{
					h.obtainMessage(RESULT_CODE_NO_DATA, cursor).sendToTarget();
	             }
                } catch (Exception e) {
                	L.d(TAG, e.getMessage(), e);
                	h.obtainMessage(RESULT_CODE_FAIL, cursor).sendToTarget();
                }
                
                // Same unregister step as the list query; `this` is the worker Thread itself.
                ThreadManager.unregister(this);
            }
        };
        ThreadManager.register(t);
        t.start();

	}
	
}
