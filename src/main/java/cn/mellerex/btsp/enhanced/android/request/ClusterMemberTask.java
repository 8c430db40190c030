/*
 * Sends cluster membership commands to the server (query, add and remove), each from its own
 * worker thread, and reports the outcome on the caller's thread. Every method builds a signed
 * request from the first stored account token, a command constant and its payload, posts it with
 * asyncHttpRequest, and then runs the worker's Looper until the response handler's onFinish quits
 * it. onFailure and onSuccess post a SUCCESS, NO_DATA or FAIL code to a Handler created on the
 * calling thread. That Handler's callback receives clusterMemberList for the query and null for
 * add and remove.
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
import cn.mellerex.btsp.enhanced.android.model.ClusterMemberModel;
import cn.mellerex.btsp.enhanced.android.model.MobileClusterMemberModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClusterMemberTask extends BaseTask{
	public static final String DATA_KEY_QUERY_CLUSTER_MEMBERS = "QUERY_CLUSTER_MEMBERS";
	public static final String DATA_KEY_ADD_MEMBERS_TO_CLUSTER = "ADD_MEMBERS_TO_CLUSTER";
	public static final String DATA_KEY_DEL_CLUSTER_MEMBERS = "DEL_CLUSTER_MEMBERS";
	/**
	 * Filled only by queryClusterMembers and read on the caller's thread when its message is
	 * handled.
	 */
	private List<ClusterMemberModel> clusterMemberList;
	/**
	 * Status number decoded from the last remove response; 0 counts as success.
	 */
	private int result;
	private Context context;
	
	
	public ClusterMemberTask(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * 查询会议群成员
	 * @param clusterId 会议群编号
	 * @param callBack
	 */
	public void queryClusterMembers(final int clusterId, final UICallBack callBack) {
		// Cleared first so that a failed or empty query never hands the callback a list left by an
		// earlier query.
		clusterMemberList = null;
		// A no-argument Handler binds to the calling thread's Looper, so each method here must be
		// called on a thread that has one, and callBack runs on that thread.
		final Handler h = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_QUERY_CLUSTER_MEMBERS, msg.what, clusterMemberList);
				super.handleMessage(msg);
			}
		};

		Thread t = new Thread() {

			public void run() {
				Looper.prepare();
				try {
					AccountTokenModel accountToken = BTSPApplication.getInstance().getFirstAccountToken();
					MobileClusterMemberModel clusterMember = new MobileClusterMemberModel();
					clusterMember.setClusterId(clusterId);
					String signature = getSignature(accountToken);
					String request = toJson(accountToken, URLConfig.CMD_MOBILE_CLUSTER_MEMBER_QUERY_CMD, clusterMember, signature);
					
					L.d("mcm", "url=" + URLConfig.URL_QUERY_CLUSTER_MEMBER+", request="+request);
					asyncHttpRequest(context, URLConfig.URL_QUERY_CLUSTER_MEMBER, request, new AsyncHttpResponseHandler() {
						@Override
						public void onFinish() {
							Looper.myLooper().quit();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] btResponse, Throwable e) {
							L.i("mcm", "RESULT_CODE_FAIL");
							// btResponse can be null on failure, so it is mapped to an empty
							// string before logging.
							String response = btResponse == null ? "" : new String(btResponse);
							L.i("mcm", "FAIL response="+response);
							h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] btResponse) {
							String response = new String(btResponse);
							L.i("mcm", "response="+response);
							Gson gson = new Gson();
							
							try {
								JSONObject responseJSON = new JSONObject(response);
								// The members sit under the "objects" key. A reply with no such
								// key gives NO_DATA, {"objects":[]} decodes to an empty list and
								// also gives NO_DATA, and an array with one element gives SUCCESS.
								JSONArray jsonArray = responseJSON.optJSONArray("objects");
								if(jsonArray == null) {
									h.sendEmptyMessage(RESULT_CODE_NO_DATA);
								} else {
									if(jsonArray != null) {
										clusterMemberList = gson.fromJson(jsonArray.toString(),
												new TypeToken<List<ClusterMemberModel>>() {}.getType());
									}
									if (!Utils.collectionIsNullOrEmpty(clusterMemberList)) {
										L.i("mcm", "clusterList.size="+clusterMemberList.size());
										for (ClusterMemberModel model : clusterMemberList) {
											L.i("mcm", "model="+model.toString());
										}
										h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
									}  else {
										h.obtainMessage(RESULT_CODE_NO_DATA).sendToTarget();
									}
								}
							} catch (Exception e) {
								L.e("mcm", e.getMessage(), e);
								// Malformed JSON or a mapping error posts FAIL rather than
								// escaping the response handler.
								h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							}
						}
					});
					Looper.loop();
					// Reached only after loop() returns, which is after onFinish has quit the
					// looper.
					ThreadManager.unregister(this);
				} catch (Exception e) {
					e.printStackTrace();
					// A failure while building or sending the request posts FAIL. Quitting before
					// loop() makes loop() return at once so the worker can end.
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					ThreadManager.unregister(this);
					Looper.myLooper().quit();
					Looper.loop();
				}
			};
		};

		ThreadManager.register(t);
		t.start();
	}
	
	/**
	 * 向会议群添加成员
	 * @param clusterMemberArr
	 * @param callBack
	 */
	public void addMembersToCluster(final MobileClusterMemberModel[] clusterMemberArr, final UICallBack callBack) {
		final Handler h = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Adding reports only a result code, so the callback's data argument is null.
				callBack.callBack(DATA_KEY_ADD_MEMBERS_TO_CLUSTER, msg.what, null);
				super.handleMessage(msg);
			}
		};

		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				try {
					AccountTokenModel accountToken = BTSPApplication.getInstance().getFirstAccountToken();
					String signature = getSignature(accountToken);
					String request = toJson(accountToken, URLConfig.CMD_MOBILE_CLUSTER_MEMBER_ADD_CMD, clusterMemberArr, signature);
					
					L.d("mcm", "url=" + URLConfig.URL_ADD_CLUSTER_MEMBER+", addMembersToCluster request="+request);
					asyncHttpRequest(context, URLConfig.URL_ADD_CLUSTER_MEMBER, request, new AsyncHttpResponseHandler() {
						@Override
						public void onFinish() {
							Looper.myLooper().quit();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] btResponse, Throwable e) {
							L.i("mcm", "RESULT_CODE_FAIL");
							String response = btResponse == null ? "" : new String(btResponse);
							L.i("mcm", "FAIL response="+response);
							h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] btResponse) {
							String response = new String(btResponse);
							L.i("mcm", "addMembersToCluster response="+response);
							// Any response routed to onSuccess counts as success; the body is only
							// logged, not checked.
							h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
						}
					});
					Looper.loop();
					ThreadManager.unregister(this);
				} catch (Exception e) {
					e.printStackTrace();
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					ThreadManager.unregister(this);
					Looper.myLooper().quit();
					Looper.loop();
				}
			};
		};
		ThreadManager.register(t);
		t.start();
	}	
	
	/**
	 * 从会议群中移出成员
	 * @param clusterMemberIdArr
	 * @param callBack
	 */
	public void removeMembersToCluster(final int[] clusterMemberIdArr, final UICallBack callBack) {
		final Handler h = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_DEL_CLUSTER_MEMBERS, msg.what, null);
				super.handleMessage(msg);
			}
		};

		Thread t = new Thread() {

			public void run() {
				Looper.prepare();
				try {
					AccountTokenModel accountToken = BTSPApplication.getInstance().getFirstAccountToken();
					String signature = getSignature(accountToken);
					String request = toJson(accountToken, URLConfig.CMD_MOBILE_CLUSTER_MEMBER_DEL_CMD, clusterMemberIdArr, signature);
					
					L.d("mcm", "url=" + URLConfig.URL_DEL_CLUSTER_MEMBER+", request="+request);
					asyncHttpRequest(context, URLConfig.URL_DEL_CLUSTER_MEMBER, request, new AsyncHttpResponseHandler() {
						@Override
						public void onFinish() {
							Looper.myLooper().quit();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] btResponse, Throwable e) {
							L.i("mcm", "RESULT_CODE_FAIL");
							String response = btResponse == null ? "" : new String(btResponse);
							L.i("mcm", "FAIL response="+response);
							h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] btResponse) {
							String response = new String(btResponse);
							L.i("mcm", "response="+response);
							Gson gson = new Gson();
							// The body is read as a bare JSON integer. "0" gives SUCCESS, and any
							// other number, such as "1", gives FAIL.
							result = gson.fromJson(response, Integer.class);
							if (result == 0) {
								h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
							} else {
								h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							}
						}
					});
					Looper.loop();
					// Unregisters only after the looper has been quit by onFinish and loop() has
					// returned.
					ThreadManager.unregister(this);
				} catch (Exception e) {
					e.printStackTrace();
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					ThreadManager.unregister(this);
					Looper.myLooper().quit();
					Looper.loop();
				}
			};
		};

		ThreadManager.register(t);
		t.start();
	}	
	
}
