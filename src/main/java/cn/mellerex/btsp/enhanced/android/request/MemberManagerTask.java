/*
 * Runs three member-management requests, one per method: add a member, delete a member, and ask
 * whether the account is an admin. Each runs on its own registered worker thread. Each method
 * builds a signed JSON body from the given account token and posts it. It keeps the worker's
 * Looper running until a reply callback quits it, then posts the result code to a Handler made on
 * the caller's thread, which forwards the code with that request's key. Parsed replies go into the
 * shared public result field, which each run clears first and each callback hands over as data, so
 * overlapping calls on one instance share it.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.MemberTelCompanyAll;
import cn.mellerex.btsp.enhanced.android.model.ResultModel;
import cn.mellerex.btsp.enhanced.android.util.L;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 成员管理接口
 */
public class MemberManagerTask extends BaseTask{
	
	/**添加成员Key*/
	public final static String DATA_KEY_ADD_MEMBER = "DATA_KEY_ADD_MEMBER";
	/**删除成员Key*/
	public final static String DATA_KEY_DELETE_MEMBER= "DATA_KEY_DELETE_MEMBER";
	/**是否是管理员Key*/
	public final static String DATA_KEY_IS_ADMIN= "DATA_KEY_IS_ADMIN";
	
	/**返回结果*/
	public ResultModel result;
	
	public MemberManagerTask(Context context) {
		super(context);
	}
	
	/**
	 * 添加成员
	 * @param accountToken 登陆帐号
	 * @param model 将要添加的成员
	 * @param callBack 回调
	 */
	public void addMember(final AccountTokenModel accountToken, final MemberTelCompanyAll model,final UICallBack callBack){
		// The Handler is bound to the caller's Looper, so the callback runs on that thread. It
		// reads result when the message is handled, so it gets whatever the field holds at that
		// moment.
		final Handler h = new Handler() {
			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_ADD_MEMBER, msg.what, result);
				super.handleMessage(msg);
			}
		};
		Thread t = new Thread() {
			public void run() {
				// The field is cleared before the request, so a failure without a parsed reply
				// passes null rather than an earlier call's model. Another call on the same
				// instance can still overwrite it.
				result = null;
				Looper.prepare();
				// The Looper is captured here so the reply callbacks, which run later, can quit
				// this worker's loop and let Looper.loop return.
				final Looper looper = Looper.myLooper();
				try {
					accountToken.getAssiCompanyId();
					accountToken.getGroupId();
					// Add sends the whole member model, while delete and the admin check pass the
					// company and group ids separately.
					String json = toJson(URLConfig.CMD_MOBILE_ADD_MEMBER, accountToken, model, getSignature(accountToken));
					
					L.d("mcm","url="+URLConfig.URL_ADD_MEMBER);
					asyncHttpRequest(context, URLConfig.URL_ADD_MEMBER, json, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String response = new String(responseBody);
							L.i("mcm", "addMember onSuccess response="+response);
							Gson gson = new Gson();
							try {
								// Any reply that Gson turns into a non-null ResultModel counts as
								// success, whatever its fields hold. An empty body yields null and
								// a fail code, and malformed JSON throws and is caught as a
								// failure.
								result = gson.fromJson(response, new TypeToken<ResultModel>(){}.getType());
								if(result != null){
									h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget() ;
								} else {
									h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
								}
							} catch (Exception e) {
								L.e("mcm", e.getMessage(), e);
								h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							}
							looper.quit();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							L.i("mcm", "addMember RESULT_CODE_FAIL");
							try {
								// The decode is guarded because new String(null) throws, and the
								// fail message below must still be sent.
								String response = new String(responseBody);
								L.i("mcm", "FAIL response="+response);
							}catch(Exception e){
								e.printStackTrace();
							}
							h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							looper.quit();
						}
					});
					Looper.loop();
					ThreadManager.unregister(this);
				} catch (Exception e) {
					// This path covers any throw while building or sending the request, including
					// a null accountToken. After the fail code is posted, quitting before looping
					// makes Looper.loop return at once.
					L.e("mcm", e.getMessage(), e);
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					ThreadManager.unregister(this);
					looper.quit();
					Looper.loop();
				}
			}
		};
		// The thread is registered before it starts, and run unregisters it once the loop ends, on
		// either path.
		ThreadManager.register(t);
		t.start();
	}

	/**
	 * 删除成员
	 * @param accountToken
	 * @param memberId
	 * @param callBack
	 */
	public void deleteMember(final AccountTokenModel accountToken, final String memberId,final UICallBack callBack){
		final Handler h = new Handler() {
			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_DELETE_MEMBER, msg.what, result);
				super.handleMessage(msg);
			}
		};
		Thread t = new Thread() {
			public void run() {
				result = null;
				Looper.prepare();
				final Looper looper = Looper.myLooper();
				try {
					int assistanId = accountToken.getAssiCompanyId();
					int groupId = accountToken.getGroupId();
					// Delete sends the company and group ids read from the token, together with
					// the id of the member to remove.
					String json = toJson(URLConfig.CMD_MOBILE_DEL_MEMBER, accountToken, assistanId, groupId, memberId, getSignature(accountToken));
					
					L.d("mcm","url="+URLConfig.URL_DEL_MEMBER);
					asyncHttpRequest(context, URLConfig.URL_DEL_MEMBER, json, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String response = new String(responseBody);
							L.i("mcm", "deleteMember onSuccess response="+response);
							Gson gson = new Gson();
							try {
								// As with add, success means only that the reply parsed to a
								// non-null ResultModel.
								result = gson.fromJson(response, new TypeToken<ResultModel>(){}.getType());
								if(result != null){
									h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget() ;
								} else {
									h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
								}
							} catch (Exception e) {
								L.e("mcm", e.getMessage(), e);
								h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							}
							looper.quit();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							L.i("mcm", "deleteMember RESULT_CODE_FAIL");
							try {
								String response = new String(responseBody);
								L.i("mcm", "FAIL response="+response);
							}catch(Exception e){
								e.printStackTrace();
							}
							h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							looper.quit();
						}
					});
					Looper.loop();
					ThreadManager.unregister(this);
				} catch (Exception e) {
					L.e("mcm", e.getMessage(), e);
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					ThreadManager.unregister(this);
					looper.quit();
					Looper.loop();
				}
			}
		};
		ThreadManager.register(t);
		t.start();
	}

	/**
	 * 获取成员是否是管理员
	 * @param accountToken
	 * @param callBack
	 */
	public void isAdminMember(final AccountTokenModel accountToken,final UICallBack callBack){
		final Handler h = new Handler() {
			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_IS_ADMIN, msg.what, result);
				super.handleMessage(msg);
			}
		};
		Thread t = new Thread() {
			public void run() {
				result = null;
				Looper.prepare();
				final Looper looper = Looper.myLooper();
				try {
					int assistanId = accountToken.getAssiCompanyId();
					int groupId = accountToken.getGroupId();
					// The admin check sends only the token's company and group ids. The answer
					// stays inside result, which the callback passes to the caller.
					String json = toJson(URLConfig.CMD_MOBILE_IS_ADMIN, accountToken, assistanId, groupId, getSignature(accountToken));
					
					L.d("mcm","url="+URLConfig.URL_IS_ADMIN);
					asyncHttpRequest(context, URLConfig.URL_IS_ADMIN, json, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String response = new String(responseBody);
							L.i("mcm", "isAdminMember onSuccess response="+response);
							Gson gson = new Gson();
							try {
								result = gson.fromJson(response, new TypeToken<ResultModel>(){}.getType());
								if(result != null){
									h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget() ;
								} else {
									h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
								}
							} catch (Exception e) {
								L.e("mcm", e.getMessage(), e);
								h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							}
							looper.quit();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							L.i("mcm", "isAdminMember RESULT_CODE_FAIL");
							try {
								String response = new String(responseBody);
								L.i("mcm", "FAIL response="+response);
							}catch(Exception e){
								e.printStackTrace();
							}
							h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							looper.quit();
						}
					});
					// This call blocks the worker until onSuccess or onFailure quits the captured
					// looper.
					Looper.loop();
					ThreadManager.unregister(this);
				} catch (Exception e) {
					L.e("mcm", e.getMessage(), e);
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					ThreadManager.unregister(this);
					looper.quit();
					Looper.loop();
				}
			}
		};
		ThreadManager.register(t);
		t.start();
	}
}
