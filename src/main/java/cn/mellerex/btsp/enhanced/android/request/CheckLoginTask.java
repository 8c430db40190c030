/*
 * Asks the server which of a set of phone numbers belong to registered users and reports the
 * answer on the caller's thread. checkLogin signs a request with the first stored account token
 * and sends it with asyncHttpRequest from a worker thread running its own Looper. The JSON array
 * reply is decoded into memberShareList, and a SUCCESS, NO_DATA or FAIL code goes to a Handler
 * whose callback receives that list.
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
import cn.mellerex.btsp.enhanced.android.model.MemberShareModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * 是否登录
 *
 */
public class CheckLoginTask extends BaseTask {
	private String TAG = "mcm";
	public static final String DATA_KEY_CHECK_LOGIN = "CHECK_LOGIN";
	
	private Context context;
	/**
	 * Written on the worker and read by the Handler on the caller's thread. It is not cleared
	 * between calls, so a failed call still hands the callback the list from the previous one.
	 */
	private List<MemberShareModel> memberShareList;
	
	public CheckLoginTask(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * 根据多个手机号码查询是否登录。
	 * @param phoneArray
	 */
	public void checkLogin(final String[] phoneArray, final UICallBack callBack) {
		// Bound to the caller's Looper, so checkLogin must run on a thread that has one, and
		// callBack runs there.
		final Handler h = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_CHECK_LOGIN, msg.what, memberShareList);
				super.handleMessage(msg);
			}
		};

		Thread t = new Thread() {

			public void run() {
				Looper.prepare();
				try {
					AccountTokenModel accountToken = BTSPApplication.getInstance().getFirstAccountToken();
					String signature = getSignature(accountToken);
					String request = toJson(accountToken, phoneArray, signature);
					L.d(TAG, "url=" + URLConfig.URL_IS_USER_EXIST+", request="+request);
					asyncHttpRequest(context, URLConfig.URL_IS_USER_EXIST, request, new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] btResponse, Throwable e) {
							L.d(TAG, "RESULT_CODE_FAIL");
							// The finally block posts FAIL and quits the worker's looper even when
							// btResponse is null and building the string throws.
							try {
								String response = new String(btResponse);
								L.d(TAG, "FAIL response="+response);
							} catch (Exception e2) {
								e2.printStackTrace();
							} finally {
								h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
								Looper.myLooper().quit();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] btResponse) {
							String response = new String(btResponse);
							Gson gson = new Gson();
							try {
								L.i(TAG, "response="+response);
								JSONArray jsonArray = new JSONArray(response);
								if(jsonArray != null) {
									memberShareList = gson.fromJson(jsonArray.toString(), new TypeToken<List<MemberShareModel>>() {}.getType());
								}
								
								// A reply that decodes to an empty list, such as "[]", gives
								// NO_DATA. An array with entries gives SUCCESS.
								if(memberShareList != null && !Utils.collectionIsNullOrEmpty(memberShareList)) {
									h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
									Looper.myLooper().quit();
								} else {
									h.obtainMessage(RESULT_CODE_NO_DATA).sendToTarget();
									Looper.myLooper().quit();
								}
							} catch (Exception e) {
								e.printStackTrace();
								L.e(TAG, e.getMessage(), e);
								h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
								Looper.myLooper().quit();
							}
						}
					});
				} catch (Exception e) {
					L.d(TAG, e.getMessage(), e);
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					Looper.myLooper().quit();
				}
				ThreadManager.unregister(this);
				// loop() keeps the worker alive until a response callback quits the looper. If
				// building or sending the request threw, the looper was already quit, and this
				// returns at once.
				Looper.loop();
			};
		};

		ThreadManager.register(t);
		t.start();
	}	
}
