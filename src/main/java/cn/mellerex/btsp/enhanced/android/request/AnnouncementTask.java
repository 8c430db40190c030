/*
 * Runs the notice, message and feedback requests, each on its own worker thread. Each thread
 * prepares a Looper, builds a JSON body, posts it through asyncHttpRequest and then loops until a
 * response callback quits the looper. Most operations hand their result code to a Handler created
 * on the calling thread, which passes a data key, the code and a value kept in an instance field
 * to the UICallBack. loadAdvice instead calls the callback straight from the response handler. The
 * list, token and result fields are written on the worker thread and read in the Handler, so
 * overlapping calls on one instance share them.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.FeedBackMessage;
import cn.mellerex.btsp.enhanced.android.model.NoticeAdvice;
import cn.mellerex.btsp.enhanced.android.model.NoticeMessage;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知公告列表加载任务
 *
 */
public class AnnouncementTask extends BaseTask {
	
    /**
     * Keys passed as the first argument of UICallBack.callBack so a listener can tell which
     * operation a result belongs to; each public operation uses exactly one of them.
     */
    public static String DATA_KEY_LOAD_ADVICE = "loadAdvice";
    public static String DATA_KEY_LOAD_MESSAGE = "loadMessage";
    public static String DATA_KEY_DELECT_MESSAGE = "delectMessage";
    public static String DATA_KEY_ADD_MESSAGE = "addMessage";
    public static String DATA_KEY_FEED_BACK = "FEED_BACK";
    public static String DATA_KEY_QUERY_FEEDBACK = "DATA_KEY_QUERY_FEEDBACK";
    
	/**
	 * Token of the first account, fetched again on the worker thread by newQueryFeedback20150125,
	 * loadMessage and sendFeedBack before their request bodies are built.
	 */
	private AccountTokenModel accountToken;
	/**
	 * List parsed by loadMessage; cleared at the start of each success callback and read later by
	 * the Handler, so it holds the latest response's list or null.
	 */
	private List<NoticeMessage> messageslist;
	/**
	 * List parsed by newQueryFeedback20150125, kept the same way as messageslist and read by its
	 * Handler when the result code arrives.
	 */
	private List<NoticeMessage> queryFeedBackList;
	/**
	 * Integer body of the delete reply, reset to 0 before each request and passed as the value to
	 * the delete callback.
	 */
	private int deleteResult;
	/**
	 * Value handed to the add callback by its Handler; run() sets it to 0 before each request.
	 */
	private int add;
	private Context context;
	/**
	 * Integer body of the feedback-save reply, passed as the value to the feedback callback.
	 */
	private int result;

	public AnnouncementTask(Context context) {
		super(context);
		this.context = context;
	}
	/**
	 *	查询反馈列表
	 */
	public void newQueryFeedback20150125(final UICallBack callBack, final byte replyStatus) {
		L.d("mcm","newQueryFeedback20150125");
		// new Handler() binds to the looper of the calling thread, so the callback runs there and
		// this method must be called from a thread that has a Looper, such as the main thread.
		final Handler h = new Handler() {

			public void handleMessage(Message msg) {
				if(queryFeedBackList != null){
					L.i("mcm","--newQueryFeedback20150125--size=" + queryFeedBackList.size());
				}else{
					L.i("mcm","--newQueryFeedback20150125--null"); 
				}
				// msg.what carries the result code chosen in the response handler; the list is
				// read from the field at delivery time, not at send time.
				callBack.callBack(DATA_KEY_QUERY_FEEDBACK, msg.what, queryFeedBackList);
			}

		};

		Thread t = new Thread() {
			public void run() {
				// Prepared before the response handler is constructed, so the loopj handler binds
				// to this thread's looper and its callbacks are dispatched only once Looper.loop()
				// below is running.
				Looper.prepare();
				try {					
					accountToken = BTSPApplication.getInstance()
							.getFirstAccountToken();
					// The request carries the reply status, the fixed values 1 and 30, and a
					// signature computed from the same account token.
					String requestJson = toJson(accountToken, URLConfig.CMD_MOBILE_NewQueryFeedback, replyStatus, 1, 30,
							getSignature(accountToken));
					L.i("mcm", "requestJson="+URLConfig.URL_QUERY_FEEDBACK+"///" + requestJson.toString());
					// The check time is stored before the request is sent, so it changes even when
					// the request later fails.
					SharedPreferencesUtils.getInstance(context).setLastMessageCheckTime(System.currentTimeMillis());
					StringEntity entity = new StringEntity(requestJson);
					
					asyncHttpRequest(context, URLConfig.URL_QUERY_FEEDBACK, entity,
							new AsyncHttpResponseHandler() {

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBytes, Throwable throwable) {
									// quit() only ends the loop after this callback returns, so
									// the logging and the FAIL message below still run.
									Looper.myLooper().quit();
									try
									{
									L.d(
											"mcm",
											"RESULT_CODE_FAIL");

									// If responseBytes is null the String constructor throws; the
									// catch sends the same FAIL code, so exactly one message is
									// posted either way.
									String response = new String(responseBytes);
									L.d("mcm","FAIL response="+response);

									h.sendEmptyMessage(RESULT_CODE_FAIL);
									}
									catch(Exception e)
									{
										e.printStackTrace();
										h.sendEmptyMessage(RESULT_CODE_FAIL);
									}
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBytes) {
									String response = new String(responseBytes);
									L.d("mcm","response="+response);
									Gson gson = new Gson();
									queryFeedBackList = null;
									// Quitting before parsing is harmless because the loop stops
									// only after this callback finishes and its message has been
									// posted.
									Looper.myLooper().quit();
									try {
										if (!TextUtils.isEmpty(response)) {
											JSONArray jsonArray = new JSONArray(response);
											
											if (jsonArray != null) {
												queryFeedBackList = gson
													.fromJson(jsonArray.toString(),
															new TypeToken<List<NoticeMessage>>() {}.getType());
											}
										}
									} catch (Exception e) {
										// A body that is not a JSON array ends here with FAIL and
										// skips the count check below.
										L.e("mcm", e.getMessage(),
												e);
										h.sendEmptyMessage(RESULT_CODE_FAIL);
										return;
									}
									// An empty body or an empty array yields NO_DATA rather than
									// FAIL; for example "[]" parses to an empty list and takes the
									// else branch.
									if (queryFeedBackList != null
											&& !Utils.collectionIsNullOrEmpty(queryFeedBackList)) {
										L.d("mcm", "反馈消息数量:"
												+ queryFeedBackList.size());
										h.sendEmptyMessage(RESULT_CODE_SUCCESS);
									} else {
										h.sendEmptyMessage(RESULT_CODE_NO_DATA);
									}
								}
							});

				} catch (Exception e) {
					// Reached when fetching the token or building the request or entity throws;
					// quitting before loop() lets loop() return at once after the FAIL message is
					// queued.
					e.printStackTrace();
					L.e("mcm", "loadmessage");
					h.sendEmptyMessage(RESULT_CODE_FAIL);
					Looper.myLooper().quit();
				}
				ThreadManager.unregister(this);
				// loop() blocks until the looper is quit by a response callback or the catch above,
				// so unregister has to be called before this line.
				Looper.loop();

			}
		};
		// Registered before start, so ThreadManager already tracks the thread when run() begins.
		ThreadManager.register(t);
		t.start();

	}
	/**
	 * Same thread, looper and Handler pattern as newQueryFeedback20150125, but the body carries
	 * the type codes instead of a reply status, and an empty result is reported as FAIL instead of
	 * NO_DATA.
	 */
	public void loadMessage(final byte[] types,final UICallBack callBack) {
		L.d("mcm","loadMessage");
		final Handler h = new Handler() {

			public void handleMessage(Message msg) {
				if(messageslist != null){
					L.i("mcm","--loadMessage--size=" + messageslist.size());
				}else{
					L.i("mcm","--loadMessage--null"); 
				}
				callBack.callBack(DATA_KEY_LOAD_MESSAGE, msg.what, messageslist);
			}

		};

		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				try {					
					accountToken = BTSPApplication.getInstance()
							.getFirstAccountToken();
					String requestJson = toJson(accountToken, types, 1, 30);
					SharedPreferencesUtils.getInstance(context).setLastMessageCheckTime(System.currentTimeMillis());
					StringEntity entity = new StringEntity(requestJson);
					
					asyncHttpRequest(context, URLConfig.URL_LOAD_MESSAGE, entity,
							new AsyncHttpResponseHandler() {

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBytes, Throwable throwable) {
									Looper.myLooper().quit();
									try
									{
									L.d(
											"mcm",
											"RESULT_CODE_FAIL");

									String response = new String(responseBytes);
									L.d("mcm","FAIL response="+response);

									h.sendEmptyMessage(RESULT_CODE_FAIL);
									}
									catch(Exception e)
									{
										e.printStackTrace();
										h.sendEmptyMessage(RESULT_CODE_FAIL);
									}
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBytes) {
									String response = new String(responseBytes);
									L.d("mcm","response="+response);
									Gson gson = new Gson();
									// Reset before parsing so a failed parse leaves null for the
									// Handler instead of an earlier list.
									messageslist = null;
									Looper.myLooper().quit();
									try {
										if(!TextUtils.isEmpty(response)){
										JSONArray jsonArray = new JSONArray(
												response);
										if (jsonArray != null) {
											messageslist = gson
													.fromJson(jsonArray.toString(),
															new TypeToken<List<NoticeMessage>>() {}.getType());
										}
									}
									// On a null or empty list get(0) throws; the catch below only
									// logs it, so the count check that follows still picks the
									// code.
									L.d("mcm","message0="+messageslist.get(0));
									} catch (Exception e) {
										L.e("mcm", e.getMessage(),
												e);
									}
									// Null and empty lists both give FAIL, so the code alone does
									// not separate an empty result from an error.
									if (messageslist != null
											&& !Utils.collectionIsNullOrEmpty(messageslist)) {
										L.d("mcm", "消息数量:"
												+ messageslist.size());
										h.sendEmptyMessage(RESULT_CODE_SUCCESS);
									} else {
										h.sendEmptyMessage(RESULT_CODE_FAIL);
									}
								}
							});

				} catch (Exception e) {
					e.printStackTrace();
					L.e("mcm", "loadmessage");
					h.sendEmptyMessage(RESULT_CODE_FAIL);
					Looper.myLooper().quit();
				}
				ThreadManager.unregister(this);
				Looper.loop();

			}
		};
		ThreadManager.register(t);
		t.start();

	}
	/**
	 * Sends the serialized NoticeMessage to the delete endpoint and reports the server's integer
	 * reply through deleteResult.
	 */
	public void delectMessage(final UICallBack callBack,final NoticeMessage noticeMessage) {
		L.d("mcm","deleteMessage");
		final Handler h = new Handler() {

			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_DELECT_MESSAGE, msg.what, deleteResult);
			}

		};

		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				// Built before the try, so an exception from toJsonWithArg ends the thread before
				// any request, callback or loop.
				String requestJson = toJsonWithArg(noticeMessage);
				L.d("mcm", "deleteMessage" + "===requestJson===" + requestJson);
				// Reset so every delete starts from 0 rather than from the previous call's reply.
				deleteResult = 0;
				try {					
					StringEntity entity = new StringEntity(requestJson);
					
					asyncHttpRequest(context, URLConfig.URL_DELETE_MESSAGE, entity,
							new AsyncHttpResponseHandler() {

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBytes, Throwable throwable) {
									try
									{
									L.d(
											"mcm",
											"RESULT_CODE_FAIL");
									Looper.myLooper().quit();
									String response = new String(responseBytes);
									L.d("mcm","FAIL response="+response);

									h.sendEmptyMessage(RESULT_CODE_FAIL);
									}
									catch(Exception e)
									{
										e.printStackTrace();
										h.sendEmptyMessage(RESULT_CODE_FAIL);
									}
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBytes) {
									String response = new String(responseBytes);
									L.d("mcm","response="+response);
									
									// The server answers with a bare integer. 0 means the message
									// was deleted, and any other value is reported as -1. The raw
									// value is still passed to the callback through deleteResult.
									Looper.myLooper().quit();
									try {
										// A body such as "" or "ok" throws NumberFormatException
										// and reports FAIL, with deleteResult still at the 0 set
										// before the request.
										deleteResult  = Integer.parseInt(response);
									} catch (NumberFormatException e) {
										h.sendEmptyMessage(RESULT_CODE_FAIL);
										return;
									}
									if (deleteResult == 0) {
										h.sendEmptyMessage(RESULT_CODE_SUCCESS);
									} else {
										h.sendEmptyMessage(RESULT_CODE_FAIL);
									}
								}
							});

				} catch (Exception e) {
					e.printStackTrace();
					L.e("mcm", "deletemessage");
					h.sendEmptyMessage(RESULT_CODE_FAIL);
					Looper.myLooper().quit();
				}
				ThreadManager.unregister(this);
				Looper.loop();

			}
		};
		ThreadManager.register(t);
		t.start();

	}
	
	
	/**
	 * Posts the serialized NoticeMessage to the add endpoint; the reply is read as an integer
	 * where 0 means the add succeeded.
	 */
	public void addMessage(final UICallBack callBack,final NoticeMessage noticeMessage) {
		L.d("mcm","addMessage");
		final Handler h = new Handler() {

			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_ADD_MESSAGE, msg.what, add);
			}

		};

		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				String requestJson = toJsonWithArg(noticeMessage);
				L.d("mcm", "addMessage" + "===requestJson===" + requestJson);
				add = 0;
				try {					
					StringEntity entity = new StringEntity(requestJson);
					
					asyncHttpRequest(context, URLConfig.URL_ADD_MESSAGE, entity,
							new AsyncHttpResponseHandler() {

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBytes, Throwable throwable) {
									try
									{
									L.d(
											"mcm",
											"RESULT_CODE_FAIL");

									Looper.myLooper().quit();
										String response = new String(responseBytes);
									L.d("mcm","FAIL response="+response);

									h.sendEmptyMessage(RESULT_CODE_FAIL);
									}
									catch(Exception e)
									{
										e.printStackTrace();
										h.sendEmptyMessage(RESULT_CODE_FAIL);
									}
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBytes) {
									String response = new String(responseBytes);
									
									Looper.myLooper().quit();
									// An empty body reports FAIL without parsing; otherwise "0"
									// gives SUCCESS and a reply such as "2" gives FAIL.
									if(!TextUtils.isEmpty(response)){
									L.d("mcm","response="+response);
									int add = Integer.parseInt(response);
									if (add == 0) {
										h.sendEmptyMessage(RESULT_CODE_SUCCESS);
									} else {
										h.sendEmptyMessage(RESULT_CODE_FAIL);
									}
									
								}else{
									h.sendEmptyMessage(RESULT_CODE_FAIL);
								}
								}
							});

				} catch (Exception e) {
					e.printStackTrace();
					L.e("mcm", "addmessage");
					h.sendEmptyMessage(RESULT_CODE_FAIL);
					Looper.myLooper().quit();
				}
				ThreadManager.unregister(this);
				Looper.loop();

			}
		};
		ThreadManager.register(t);
		t.start();

	}	
	/**
	 * 加载通知公告列表
	 * 
	 * @param accountTokens
	 * @param callBack
	 */
	public void loadAdvice(final List<AccountTokenModel> accountTokens,final int page,final int pageSize,final UICallBack callBack) 
	{		
		// Delegates with a null time, which the full overload turns into an empty time string in
		// the request.
		loadAdvice(accountTokens,null,page,pageSize,callBack);
	}
	
	/**
	 * Creates no Handler: the callback is called directly from the response handler, so it runs on
	 * this worker thread rather than the caller's.
	 */
	public void loadAdvice(final List<AccountTokenModel> accountTokens,final Date time,final int page,final int pageSize,final UICallBack callBack) 
	{
		L.d("mcm","loadAdvice");
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				String timeStr = "";
				// A null time leaves timeStr empty; otherwise the date is formatted with the
				// pattern yyyy-MM-dd HH:mm:ss, seconds included.
				if(time != null)
				{
					timeStr = Utils.formatDate(time, "yyyy-MM-dd HH:mm:ss");
				}
				L.d("mcm","timeStr="+timeStr);
				// The signature is computed over the whole token list, and the caller's page and
				// page size go into the body unchanged.
				String requestJson = toJson(accountTokens,timeStr, URLConfig.CMD_MOBILE_QUERY_ALL_NOTICES, page, pageSize,getSignature(accountTokens));
				L.d("mcm", "loadAdvice requestJson=" + requestJson);
				try {
					
					StringEntity entity = new StringEntity(requestJson);
					
					asyncHttpRequest(context, URLConfig.URL_LOAD_ADVICE, entity,
							new AsyncHttpResponseHandler() {

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBytes, Throwable throwable) {
									L.d(
											"mcm",
											"RESULT_CODE_FAIL");
									Looper.myLooper().quit();
									try
									{
									String response = new String(responseBytes);
									L.d("mcm","FAIL response="+response);

									callBack.callBack(DATA_KEY_LOAD_ADVICE, RESULT_CODE_FAIL , null);
									}
									catch(Exception e)
									{
										e.printStackTrace();
										callBack.callBack(DATA_KEY_LOAD_ADVICE, RESULT_CODE_FAIL , null);
									}
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBytes) {
									// Quitting first does not cut the callback short; the loop
									// stops only once this method returns.
									Looper.myLooper().quit();
									try
									{
									String response = new String(responseBytes);
									if(!TextUtils.isEmpty(response))
									{
									L.d("mcm","loadAdvice response="+response);									
									Gson gson = new Gson();
									// The body must be a JSON object whose objects array holds the
									// notices; a missing or non-array objects field reports FAIL
									// with a null list.
									JSONObject data = new JSONObject(
												response);
										JSONArray jsonArray = data.optJSONArray("objects");
										if (jsonArray != null) 
										{
											List<NoticeAdvice> noticelist = gson
													.fromJson(jsonArray.toString(),
															new TypeToken<List<NoticeAdvice>>() {}.getType());
											// An objects array of [] still reports SUCCESS, with
											// an empty list as the value.
											callBack.callBack(DATA_KEY_LOAD_ADVICE, RESULT_CODE_SUCCESS , noticelist);
										}
										else
										{
											callBack.callBack(DATA_KEY_LOAD_ADVICE, RESULT_CODE_FAIL , null);
										} 
									}
									else
									{
										callBack.callBack(DATA_KEY_LOAD_ADVICE, RESULT_CODE_FAIL , null);
									}
									}
									catch(Exception e)
									{
										// A parse failure is logged and reported to the callback
										// as -1 with a null list.
										e.printStackTrace();
										callBack.callBack(DATA_KEY_LOAD_ADVICE, RESULT_CODE_FAIL , null);
									}
								}
							});

				} catch (Exception e) {
					// An exception while building or sending the request is only logged, and
					// no callback follows.
					e.printStackTrace();
					L.e("mcm", "loadAdvice");
					Looper.myLooper().quit();
				}
				ThreadManager.unregister(this);
				Looper.loop();

			}
		};
		ThreadManager.register(t);
		t.start();		
	}

	/**
	 * Fills the feedback with the first account's identifiers and a fixed title, then saves it and
	 * reports the server's integer reply through result.
	 */
	public void sendFeedBack(final FeedBackMessage FeedBackMeeeage,
			final UICallBack callBack) {
		// Runs on the calling thread's looper; after invoking the callback it passes the message
		// on to the default handleMessage.
		final Handler h = new Handler() {

			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_FEED_BACK, msg.what, result);
				super.handleMessage(msg);
			}

		};

		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				// These steps run before the try, so a null token makes the thread end with an
				// exception, with no callback and no loop.
				accountToken = BTSPApplication.getInstance()
						.getFirstAccountToken();
				
				FeedBackMeeeage.setAssiId(accountToken.getAssiCompanyId());
				FeedBackMeeeage.setMemberId(accountToken.getMemberId());
				// The auth account is stored twice: as the bytes of its string in the platform
				// default charset, and as the separate string from getAuthAccountStr.
				FeedBackMeeeage.setAuthAccount(accountToken.getAuthAccount().getBytes());
				FeedBackMeeeage.setAuthAccountStr(accountToken.getAuthAccountStr());
				FeedBackMeeeage.setTitle("意见反馈");
				String requestJson = toJson(accountToken, URLConfig.MOBILE_SAVE_FEEDBACK, FeedBackMeeeage,
						getSignature(accountToken));
				L.d("mcm", "requestJson=" + requestJson);
				try {
					
					StringEntity entity = new StringEntity(requestJson);

					asyncHttpRequest(context, URLConfig.URL_SAVE_FEED_BACK,
							entity, new AsyncHttpResponseHandler() {

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBytes, Throwable throwable) {
									try
									{
									L.d(
											"mcm",
											" DATA_KEY_FEED_BACK RESULT_CODE_FAIL");
									Looper.myLooper().quit();
									String response = new String(responseBytes);
									L.d("mcm","DATA_KEY_FEED_BACK FAIL response="+response);

									h.sendEmptyMessage(RESULT_CODE_FAIL);
									}
									catch(Exception e)
									{
										e.printStackTrace();
										h.sendEmptyMessage(RESULT_CODE_FAIL);
									}

								}

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBytes) {
									String response = new String(responseBytes);
									Looper.myLooper().quit();
									if(!TextUtils.isEmpty(response))
									{
									L.d("mcm","response="+response);
								   result = Integer.parseInt(response);
								   // Any non-negative reply counts as success, so "0" and "15"
								   // both give SUCCESS while "-1" gives FAIL; the parsed number
								   // reaches the callback through result.
								   if (result >= 0) {
										h.sendEmptyMessage(RESULT_CODE_SUCCESS);
									} else {
										h.sendEmptyMessage(RESULT_CODE_FAIL);
									}
								}else{
									h.sendEmptyMessage(RESULT_CODE_FAIL);
								}
								}

							});

				} catch (Exception e) {
					// Covers failures while building the entity or starting the request; quitting
					// before loop() lets the thread finish once the FAIL message is queued.
					L.d("mcm", e.getMessage(), e);
					h.sendEmptyMessage(RESULT_CODE_FAIL);
					Looper.myLooper().quit();
				}
				ThreadManager.unregister(this);
				Looper.loop();

			}
		};
		ThreadManager.register(t);
		t.start();

	}
}
