/*
 * Sends three kinds of communication-assistant requests to the server and reports each outcome to
 * a UICallBack. Each public method creates a Handler on the calling thread, then registers and
 * starts a worker thread. The worker prepares its own Looper, builds a signed JSON body from the
 * first account token, sends it with asyncHttpRequest, then loops so the response handler created
 * on that thread can receive its callbacks. A reply whose state is exactly "Y" becomes
 * RESULT_CODE_SUCCESS; a failure callback, a non-"Y" state or an exception caught in the worker
 * becomes RESULT_CODE_FAIL. The parsed reply is stored in an instance field that the Handler reads
 * when it forwards the code, and politelyHookCall and callForward share getongCommonResult.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.GetongCallforwardResultModel;
import cn.mellerex.btsp.enhanced.android.model.GetongCommonResultModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.PhoneUtil;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 个人通信助手任务
 */
public class PersonalCommunicationsAssistantTask extends BaseTask{

	/**
	 * 婉拒来电
	 */
	public static final String DATA_KEY_POLITELY_HOOK_CALL = "POLITELY_HOOK_CALL";

	/**
	 * 来电呼转
	 */
	public static final String DATA_KEY_CALL_FORWARD = "CALL_FORWARD";

	/**
	 * 短信接听未接电话记录
	 */
	public static final String DATA_KEY_SMS_RECEIVE_MISS_CALL = "SMS_RECEIVE_MISS_CALL";

	/**
	 * 查询来电呼转状态
	 */
	public static final String DATA_KEY_QUERY_CALL_FORWARD = "QUERY_CALL_FORWARD";

	/**
	 * 接听业务
	 */
	public static final String DATA_KEY_ACCEPT_BUSINESS = "ACCEPT_BUSINESS";

	private SharedPreferencesUtils spu;

	private Context context;

	private String result;
	
	/**
	 * Last reply parsed by politelyHookCall or callForward. The Handler reads it when the message
	 * is delivered, so a failure before parsing passes null or an earlier call's reply.
	 */
	private GetongCommonResultModel getongCommonResult;

	/**
	 * Last reply parsed by queryCallForward, handed to the callback the same way as
	 * getongCommonResult.
	 */
	private GetongCallforwardResultModel getongCallforwardResult;
	
	public PersonalCommunicationsAssistantTask(Context context) {

		super(context);
		
		this.spu = BTSPApplication.getInstance().getSharedPreferencesUtil();
		
		this.context = context;
	}

	/**
	 * 婉拒来电
	 * @param type
	 * @param callBack
	 */
	public void politelyHookCall(final int type, UICallBack callBack) {
		// Handler() with no Looper argument binds to the calling thread's Looper. This method must
		// therefore be called from a thread that has one, and the callback runs there, not on the
		// worker.
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what is RESULT_CODE_SUCCESS or RESULT_CODE_FAIL, and the model is read from
				// the field at delivery time.
				callBack.callBack(DATA_KEY_POLITELY_HOOK_CALL, msg.what, getongCommonResult);
				super.handleMessage(msg);
			}
		};
		
		Thread t = new Thread() {

			@Override
			public void run() {
				// Gives the worker a message queue so the AsyncHttpResponseHandler created below
				// is bound to this thread. Looper.loop then keeps the thread alive to receive
				// onSuccess or onFailure.
				Looper.prepare();
				
				try {
					AccountTokenModel accountToken = BTSPApplication.getInstance().getFirstAccountToken();
					
					// After the token come the IMSI, the literal "S", the type as a decimal string
					// (for example 2 becomes "2"), the literal "A" and a signature computed from
					// the same token, in this fixed order.
					String requestJson = toJson(accountToken, PhoneUtil.getImsi(context), "S", String.valueOf(type), "A", getSignature(accountToken));
					L.i("mcm", "requestJson=" + requestJson + "URL" +URLConfig.URL_COMMUNICATION_ASSISTANT_POLITEOFF);
					
					asyncHttpRequest(context,URLConfig.URL_COMMUNICATION_ASSISTANT_POLITEOFF,
							requestJson, new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
							L.i("mcm", "--politelyHookCall--onFailure");
							// The body is read only for logging. A null body throws here and is
							// caught, and the outcome sent is RESULT_CODE_FAIL either way.
							try {
								String content = new String(responseBody);
								L.i("mcm", "content=" + content);
							} catch (Exception e) {
								e.printStackTrace();
								h.sendEmptyMessage(RESULT_CODE_FAIL);
							}
							h.sendEmptyMessage(RESULT_CODE_FAIL);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							
							String result = new String(responseBody);
							
							Gson gson = new Gson();
							getongCommonResult = gson.fromJson(result, new TypeToken<GetongCommonResultModel>() {
							}.getType());
							
							// The comparison is exact and case-sensitive, so "y", "N" or a missing
							// state all report RESULT_CODE_FAIL.
							if ("Y".equals(getongCommonResult.getState()))
								h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
							else h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
						}

					});
					
					Looper.loop();
				} catch (Exception e) {
					L.d("mcm", e.getMessage(),e);
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					// Inside run, this is the anonymous Thread t, so the object registered before
					// start is the one removed.
					ThreadManager.unregister(this);
					Looper.loop();
				}
			}
		};

		// The thread is registered before start(), so an unregister from run() always comes after it.
		ThreadManager.register(t);
		t.start();
	}

	/**
	 * 查询来电呼转状态
	 * @param callBack
	 */
	public void queryCallForward(UICallBack callBack) {
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_QUERY_CALL_FORWARD, msg.what,getongCallforwardResult);
				super.handleMessage(msg);
			}
		};

		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				
				try {
					AccountTokenModel accountToken = BTSPApplication.getInstance().getFirstAccountToken();
					
					// The query body carries only the token, the literal "A" and the signature.
					String requestJson = toJson(accountToken, "A",getSignature(accountToken));
					L.i("mcm", "requestJson=" + requestJson + "URL" +URLConfig.URL_COMMUNICATION_ASSISTANT_SHOWCALLFORWARD);
					
					asyncHttpRequest(context,URLConfig.URL_COMMUNICATION_ASSISTANT_SHOWCALLFORWARD,
							requestJson, new AsyncHttpResponseHandler() {
								
						@Override
						public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
							L.i("mcm", "--SHOWCALLFORWARD--onFailure");
							try {
								String content = new String(responseBody);
								L.i("mcm", "content=" + content);
							} catch (Exception e) {
								e.printStackTrace();
								h.sendEmptyMessage(RESULT_CODE_FAIL);
							}
							h.sendEmptyMessage(RESULT_CODE_FAIL);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							// A malformed JSON reply raises JsonSyntaxException, which is turned
							// into RESULT_CODE_FAIL below.
							try {
								L.i("mcm", "--SHOWCALLFORWARD--onSuccess");
								
								String result = new String(responseBody);
								
								L.i("mcm", "--result--onSuccess==" + result);
								Gson gson = new Gson();
								getongCallforwardResult = gson.fromJson(result, new TypeToken<GetongCallforwardResultModel>() {
								}.getType());
								
								if ("Y".equals(getongCallforwardResult.getState()))
									h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
								else h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							}
						}

					});
					
					Looper.loop();
				} catch (Exception e) {
					L.d("mcm", e.getMessage(),e);
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					ThreadManager.unregister(this);
					Looper.loop();
				}
			}
		};

		ThreadManager.register(t);
		t.start();
	}

	/**
	 * 来电呼转
	 * @param operationType
	 * @param type
	 * @param number
	 * @param callBack
	 */
	public void callForward(final String operationType,final String type,final String number,UICallBack callBack) {
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_CALL_FORWARD, msg.what, getongCommonResult);
				super.handleMessage(msg);
			}
		};

		Thread t = new Thread() {

			@Override
			public void run() {
				Looper.prepare();
				
				try {
					AccountTokenModel accountToken = BTSPApplication.getInstance().getFirstAccountToken();
					
					// The number goes before operationType and type, unlike the method's parameter
					// order. For example, callForward("1", "2", "100", cb) sends 100, 1, 2, "A"
					// and the signature after the token.
					String requestJson = toJson(accountToken, number,operationType,type,"A",getSignature(accountToken));
					L.i("mcm", "requestJson=" + requestJson + "URL" +URLConfig.URL_COMMUNICATION_ASSISTANT_SHOWCALLCONFIG);
					
					asyncHttpRequest(context,URLConfig.URL_COMMUNICATION_ASSISTANT_SHOWCALLCONFIG,
							requestJson, new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
							L.i("mcm", "--SHOWCALLCONFIG--onFailure");
							try {
								String content = new String(responseBody);
								L.i("mcm", "content=" + content);
							} catch (Exception e) {
								e.printStackTrace();
								h.sendEmptyMessage(RESULT_CODE_FAIL);
							}
							h.sendEmptyMessage(RESULT_CODE_FAIL);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								String result = new String(responseBody);
									
								Gson gson = new Gson();
								// This writes the same field that politelyHookCall uses. When the
								// two methods overlap, each callback reads whichever reply was
								// written last.
								getongCommonResult = gson.fromJson(result, new TypeToken<GetongCommonResultModel>() {
								}.getType());
								
								if ("Y".equals(getongCommonResult.getState()))
									h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
								else h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
								
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							}
						}

					});
					
					Looper.loop();
				} catch (Exception e) {
					L.d("mcm", e.getMessage(),e);
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					ThreadManager.unregister(this);
					Looper.loop();
				}
			}
		};

		ThreadManager.register(t);
		t.start();
	}
}
