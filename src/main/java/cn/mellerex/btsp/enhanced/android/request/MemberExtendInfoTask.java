/*
 * Sends three member-profile requests for the first stored account: one reads status and mood for
 * a mobile number, and two update the current status or the current mood. The read posts from the
 * calling thread, and its reply callbacks call the UICallBack directly. Each update starts a
 * registered worker thread that prepares a Looper, posts the request, and loops until a reply
 * callback quits the loop. The update's result code goes to a Handler made on the caller's thread.
 * Every failure is reported as RESULT_CODE_FAIL with null data.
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
import cn.mellerex.btsp.enhanced.android.model.PersonalAccountModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员状态信息接口
 */
public class MemberExtendInfoTask extends BaseTask{
	/**获取状态和心情*/
	public static final String DATA_KEY_GET_STATUS_AND_MOOD = "GET_STATUS_AND_MOOD";
	/**更新状态*/
	public static final String DATA_KEY_UPDATE_STATUS = "UPDATE_STATUS";
	/**更新心情*/
	public static final String DATA_KEY_UPDATE_MOOD = "UPDATE_MOOD";
	public MemberExtendInfoTask(Context context) {
		super(context);
	}
	/**
	 * Holds the list parsed from the last status-and-mood reply that carried an objects array. It
	 * is overwritten by each such reply, even when the parsed list is empty, and it is the data
	 * passed to the success callback.
	 */
	private List<PersonalAccountModel> personalAccounts;

	/**
	 * 获取用户当前状态和心情
	 * @param mobile
	 */
	public void getStatusAndMood(String mobile,final UICallBack callBack){
		
		// With no stored account token the call fails at once, on the caller's thread, and no
		// request is sent.
		final AccountTokenModel accountToken = BTSPApplication.getInstance()
				.getFirstAccountToken();
		if(accountToken == null){
			callBack.callBack(DATA_KEY_GET_STATUS_AND_MOOD, RESULT_CODE_FAIL, null);
			return;
		}
		String json = toJson(accountToken, URLConfig.CMD_GET_MOBILE_PERSONAL_INFO, mobile, getSignature(accountToken));
		L.d("mcm", "url="+URLConfig.URL_GET_MOBILE_PERSONAL_INFO);
		// No worker thread is started here, unlike the update methods, so the callbacks below
		// report straight to the UICallBack.
		asyncHttpRequest(context, URLConfig.URL_GET_MOBILE_PERSONAL_INFO, json, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				L.d("mcm", "response="+response);
				Gson gson = new Gson();
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The reply must be a JSON object whose objects array holds the accounts. A
					// missing array, an empty list, or a body that is not a JSON object (caught
					// below) all end in a fail callback with null data.
					JSONArray jsonArray = jsonObject.optJSONArray("objects");				
					if(jsonArray!=null){
						personalAccounts = gson.fromJson(jsonArray.toString(), new TypeToken<List<PersonalAccountModel>>(){}.getType());
						if(personalAccounts != null && !Utils.collectionIsNullOrEmpty(personalAccounts))
							callBack.callBack(DATA_KEY_GET_STATUS_AND_MOOD, RESULT_CODE_SUCCESS, personalAccounts);
						else
							callBack.callBack(DATA_KEY_GET_STATUS_AND_MOOD, RESULT_CODE_FAIL, null);
					}else{
						callBack.callBack(DATA_KEY_GET_STATUS_AND_MOOD, RESULT_CODE_FAIL, null);						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					L.e("mcm", e.getMessage(), e);
					callBack.callBack(DATA_KEY_GET_STATUS_AND_MOOD, RESULT_CODE_FAIL, null);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				L.d("mcm", "RESULT_CODE_FAIL");
				try {
					// The decode is guarded because new String(null) throws, and a missing body
					// must not stop the fail callback below.
					String response = new String(responseBody);
					L.d("mcm", "FAIL response="+response);
				}catch(Exception e){
					e.printStackTrace();
				}
				callBack.callBack(DATA_KEY_GET_STATUS_AND_MOOD, RESULT_CODE_FAIL, null);
			}
		});
	}
	
	/**
	 * 更新用户当前状态
	 * @param status
	 */
	public void updateStatus(final int status,final UICallBack callBack){
		L.d("mcm", "status=" + status);
		// The Handler is created on the calling thread, so it binds to that thread's Looper and
		// every callBack runs there, with msg.what carrying the result code. The caller therefore
		// needs a Looper, as the UI thread has.
		final Handler h = new Handler() {
			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_UPDATE_STATUS, msg.what, null);
				super.handleMessage(msg);
			}
		};
		Thread t = new Thread() {
			public void run() {
				// A Looper is prepared on this worker so the response handler created below has a
				// loop to run on. Looper.loop then blocks the worker until one of the callbacks
				// quits the loop.
				Looper.prepare();
				try {
					AccountTokenModel accountToken = BTSPApplication.getInstance()
							.getFirstAccountToken();
					// The int status is narrowed to a byte. For example, 1 stays 1, but 200
					// becomes -56, so only values from -128 to 127 pass unchanged.
					String json = toJson(accountToken, 166, (byte)status, null, getSignature(accountToken));
					
					L.d("mcm","url="+URLConfig.URL_UPDATE_PERSONAL_STATE);
					asyncHttpRequest(context, URLConfig.URL_UPDATE_PERSONAL_STATE, json, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String response = new String(responseBody);
							//response=0代表成功，其他代表失败
							Gson gson = new Gson();
							try {
								// An empty body makes Gson return null, and unboxing null into an
								// int throws. That case and any non-numeric body end in the catch
								// as a failure.
								int result = gson.fromJson(response, Integer.class);
								L.d("mcm", "response="+response+"=="+"result=="+result);
								if(result == 0){
									h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget() ;
								}else{
									h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
								}
							} catch (Exception e) {
								e.printStackTrace();
								L.e("mcm", e.getMessage(), e);
								h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							}
							// Quitting here lets Looper.loop below return, so the thread can
							// unregister and finish.
							Looper.myLooper().quit();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							L.d("mcm", "RESULT_CODE_FAIL");
							try {
								String response = new String(responseBody);
								L.d("mcm", "FAIL response="+response);
							}catch(Exception e){
								e.printStackTrace();
							}
							h.obtainMessage(RESULT_CODE_FAIL).sendToTarget() ;
							Looper.myLooper().quit();
						}
					});
					Looper.loop();
					ThreadManager.unregister(this);
				} catch (Exception e) {
					L.e("mcm", e.getMessage(), e);
					// If preparing or sending the request throws, the fail code is posted.
					// Quitting before looping makes the loop call return instead of blocking.
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					ThreadManager.unregister(this);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}
		};
		// The thread is registered before it starts, and run unregisters it after the loop ends,
		// on both the normal path and the exception path.
		ThreadManager.register(t);
		t.start();
	}

	/**
	 * 更新用户当前心情
	 */
	public void updateMood(final String mood,final UICallBack callBack){
		L.d("mcm", "心情="+mood);
		final Handler h = new Handler() {
			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_UPDATE_MOOD, msg.what, null);
				super.handleMessage(msg);
			}
		};
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				try {
					AccountTokenModel accountToken = BTSPApplication.getInstance()
							.getFirstAccountToken();
					// Mood updates send a fixed status byte of 0 and carry the mood text after it
					// passes through Utils.chinaToUnicode.
					String json = toJson(accountToken, 167, (byte)0, Utils.chinaToUnicode(mood), getSignature(accountToken));
					
					L.d("mcm","url="+URLConfig.URL_UPDATE_PERSONAL_MOOD);
					asyncHttpRequest(context, URLConfig.URL_UPDATE_PERSONAL_MOOD, json, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String response = new String(responseBody);
							//response=0代表成功，其他代表失败
							Gson gson = new Gson();
							try {
								int result = gson.fromJson(response, Integer.class);
								L.d("mcm", "response="+response+"=="+"result=="+result);
								if(result == 0){
									h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget() ;
								}else{
									h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
								}
							} catch (Exception e) {
								e.printStackTrace();
								L.e("mcm", e.getMessage(), e);
								h.obtainMessage(RESULT_CODE_FAIL).sendToTarget() ;
							}
							Looper.myLooper().quit();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							L.d("mcm", "RESULT_CODE_FAIL");
							try {
								String response = new String(responseBody);
								L.d("mcm", "FAIL response="+response);
							}catch(Exception e){
								e.printStackTrace();
							}
							h.obtainMessage(RESULT_CODE_FAIL).sendToTarget() ;
							Looper.myLooper().quit();
						}
					});
					Looper.loop();
					ThreadManager.unregister(this);
				} catch (Exception e) {
					L.d("mcm", e.getMessage(), e);
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					ThreadManager.unregister(this);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}
		};
		ThreadManager.register(t);
		t.start();
	}
}
