/*
 * Runs the cluster requests against the server (query public or private clusters, update, delete
 * and add one), each on its own worker thread, and reports the outcome to a UICallBack on the
 * caller's thread. Every method takes the same path: a Handler bound to the calling thread, a
 * worker Thread registered with ThreadManager, a signed JSON body built from the first account
 * token, an asynchronous HTTP request whose callbacks run on the worker's own Looper, and a result
 * code posted back to the Handler. Update and add hand the parsed cluster back through the shared
 * clusterResult field rather than through the message.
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
import cn.mellerex.btsp.enhanced.android.model.MobileClusterModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 集群数据访问器
 */
public class ClusterTask extends BaseTask {

	/**
	 * Kept so the worker threads can pass it to asyncHttpRequest.
	 */
	private Context context;

	public ClusterTask(Context context) {
		super(context);
		this.context = context;

	}

	/**
	 * Set to the last parsed query list, or left null when the response has no objects array or
	 * parsing fails.
	 */
	private List<MobileClusterModel> clusterList;
	/**
	 * Cluster from the last update or add. The Handler reads it when the message arrives, so the
	 * callback sees whatever this field holds at that moment, shared by both operations.
	 */
	private MobileClusterModel clusterResult;

	public static final String DATA_KEY_QUERY_CLUSTERS = "QUERY_CLUSTERS";

	/**
	 * 查询公共集群的key值
	 */
	public static final String DATA_KEY_QUERY_CLUSTERS_PUBLIC = "DATA_KEY_QUERY_CLUSTERS_PUBLIC";
	/**
	 * 查询私有集群的key值
	 */
	public static final String DATA_KEY_QUERY_CLUSTERS_PRIVATE = "DATA_KEY_QUERY_CLUSTERS_PRIVATE";

	/**
	 * 查询公共集群
	 * 
	 * @param callBack
	 */
	public void queryClustersPublic(final UICallBack callBack) {
		queryClusters(MobileClusterModel.TYPE_PUBLIC, callBack);

	}

	/**
	 * 查询私有集群
	 * 
	 * @param callBack
	 */
	public void queryClustersPivate(final UICallBack callBack) {
		queryClusters(MobileClusterModel.TYPE_PRIVATE, callBack);

	}

	/**
	 * 查询集群:公共还是私有
	 * 
	 * @param type
	 *            集群类型
	 * @param callBack
	 */
	public void queryClusters(final byte type, final UICallBack callBack) {
		// A Handler built with no Looper argument binds to the calling thread, so queryClusters
		// must be called from a thread with a Looper, such as the main thread. msg.obj is the list
		// for success and no data, and null for fail, so the callback gets null on failure.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				@SuppressWarnings("unchecked")
				List<MobileClusterModel> list = (List<MobileClusterModel>) msg.obj;
				// Any type other than TYPE_PUBLIC is reported under the private key.
				if (type == MobileClusterModel.TYPE_PUBLIC) {
					callBack.callBack(DATA_KEY_QUERY_CLUSTERS_PUBLIC, msg.what, list);
				} else {
					callBack.callBack(DATA_KEY_QUERY_CLUSTERS_PRIVATE, msg.what, list);
				}

				super.handleMessage(msg);
			}
		};
		Thread t = new Thread() {
			@Override
			public void run() {
				// Gives the worker a Looper, so the response handler created below delivers its
				// callbacks on this thread. Looper.loop() then blocks until onFinish quits it.
				Looper.prepare();

				try {
					AccountTokenModel accountToken = BTSPApplication.getInstance().getFirstAccountToken();
					// The body carries the account token, the command, the cluster type and a
					// signature computed from the same token.
					String jsonData = toJson(accountToken, URLConfig.CMD_MOBILE_QUERY_CLUSTER_BY_TYPE, type, getSignature(accountToken));
					L.d("mcm", "url=" + URLConfig.URL_CLUSTER_BY_TYPE + ", request=" + jsonData);
					asyncHttpRequest(context, URLConfig.URL_CLUSTER_BY_TYPE, jsonData, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] result) {
							try {
								String response = new String(result);
								L.i("mcm", "response=" + response);
								Gson gson = new Gson();
								// Cleared first, so a response without a usable list doesn't leave
								// the previous query's list behind.
								clusterList = null;

								JSONObject object = new JSONObject(response);
								JSONArray optJSONArray = object.optJSONArray("objects");
								// There are three outcomes. An objects array with two entries
								// gives success with two models. An empty array gives no data with
								// the empty list. A missing objects key gives fail with no list.
								if (optJSONArray != null) {
									List<MobileClusterModel> list = gson.fromJson(optJSONArray.toString(), new TypeToken<List<MobileClusterModel>>() {
									}.getType());
									clusterList = list;
									if (!Utils.collectionIsNullOrEmpty(list)) {
										L.i("mcm", "clusterList=" + list.toString());
										handler.obtainMessage(RESULT_CODE_SUCCESS, list).sendToTarget();
									} else {
										handler.obtainMessage(RESULT_CODE_NO_DATA, list).sendToTarget();
									}
								} else {
									handler.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
								}
							} catch (Exception e) {
								L.e("mcm", e.getMessage(), e);
								handler.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
							L.i("mcm", "RESULT_CODE_FAIL");
							String str = new String(response);
							L.i("mcm", "FAIL response=" + str);
							handler.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
						}

						@Override
						public void onFinish() {
							// Ends Looper.loop() in run, letting the thread unregister and finish.
							// Without this the worker would stay blocked in the loop.
							Looper.myLooper().quit();
						}

					});
					// Blocks here while the request runs. The callbacks above execute inside this
					// loop.
					Looper.loop();
					ThreadManager.unregister(this);
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					// this is the worker Thread that is registered before start() below.
					ThreadManager.unregister(this);
					// On this error path the looper is quit before loop is called, so the loop
					// returns at once instead of blocking.
					Looper.myLooper().quit();
					Looper.loop();// 进入loop中的循环，查看消息队列
				}

			}
		};
		// Registered before start(); the catch blocks unregister this same Thread object.
		ThreadManager.register(t);
		t.start();
	}

	public static final String DATA_KEY_UPDATE_CLUSTER = "UPDATE_CLUSTER";

	/**
	 * 修改集群
	 * 
	 * @param mcm
	 *            修改的数据
	 * @param callBack
	 */
	public void updateCluster(final MobileClusterModel mcm, final UICallBack callBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Passes clusterResult rather than msg.obj. The field is only reset inside
				// onSuccess, so after onFailure the callback receives whatever cluster an earlier
				// update or add left there.
				callBack.callBack(DATA_KEY_UPDATE_CLUSTER, msg.what, clusterResult);
				super.handleMessage(msg);
			}
		};
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {

					AccountTokenModel accountToken = BTSPApplication.getInstance().getFirstAccountToken();
					// Same signed envelope as the query, with the whole model as the payload.
					String jsonData = toJson(accountToken, URLConfig.CMD_MOBILE_UPDATE_CLUSTER, mcm, getSignature(accountToken));
					L.d("mcm", "url=" + URLConfig.URL_CLUSTER_UPDATE + ", request=" + jsonData);
					asyncHttpRequest(context, URLConfig.URL_CLUSTER_UPDATE, jsonData, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] result) {

							String response = new String(result);
							L.i("mcm", "response=" + response);
							Gson gson = new Gson();
							try {
								clusterResult = null;
								// The body is read as a single cluster. A parse that yields null
								// counts as failure, and malformed JSON lands in the catch as
								// failure.
								clusterResult = gson.fromJson(response, MobileClusterModel.class);
								if (clusterResult != null) {
									L.i("mcm", "clusterResult=" + clusterResult.toString());
									handler.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
								} else {
									handler.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
								}
							} catch (Exception e) {
								L.e("mcm", e.getMessage(), e);
								handler.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
							L.i("mcm", "RESULT_CODE_FAIL");
							String str = new String(response);
							L.i("mcm", "FAIL response=" + str);
							handler.obtainMessage(RESULT_CODE_FAIL).sendToTarget();

						}

						@Override
						public void onFinish() {
							Looper.myLooper().quit();
						}

					});
					Looper.loop();
					ThreadManager.unregister(this);
				} catch (Exception e) {
					// Any exception while building or sending the request ends here. The caller
					// gets a fail code and the thread cleans up without waiting for a response.
					e.printStackTrace();
					handler.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					ThreadManager.unregister(this);
					Looper.myLooper().quit();
					Looper.loop();// 进入loop中的循环，查看消息队列
				}

			}
		};
		ThreadManager.register(t);
		t.start();
	}

	public static final String DATA_KEY_DEL_CLUSTER = "DEL_CLUSTER";

	/**
	 * 删除集群
	 * 
	 * @param mcm
	 *            要删除集群的数据
	 * @param callBack
	 */
	public void delCluster(final MobileClusterModel mcm, final UICallBack callBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// No data travels back; only the result code tells the caller whether the delete
				// went through.
				callBack.callBack(DATA_KEY_DEL_CLUSTER, msg.what, null);
				super.handleMessage(msg);
			}
		};
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {

					AccountTokenModel accountToken = BTSPApplication.getInstance().getFirstAccountToken();
					// Only the cluster's id is sent, not the whole model.
					String jsonData = toJson(accountToken, URLConfig.CMD_MOBILE_DELETE_CLUSTER, mcm.getId(), getSignature(accountToken));
					L.d("mcm", "url=" + URLConfig.URL_CLUSTER_DELETE + ", request=" + jsonData);
					asyncHttpRequest(context, URLConfig.URL_CLUSTER_DELETE, jsonData, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] result) {
							String response = new String(result);
							L.i("mcm", "response=" + response);
							Gson gson = new Gson();
							try {
								// The server answers with a bare integer, and only 0 means
								// deleted. A body of "0" gives success and "1" gives fail. A
								// non-numeric body throws and is reported as fail.
								int returnResult = gson.fromJson(response, Integer.class);
								if (returnResult == 0) {
									handler.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
								} else {
									handler.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
								}
							} catch (Exception e) {
								L.e("mcm", e.getMessage(), e);
								handler.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
							L.i("mcm", "RESULT_CODE_FAIL");
							String str = new String(response);
							L.i("mcm", "FAIL response=" + str);
							handler.obtainMessage(RESULT_CODE_FAIL).sendToTarget();

						}

						@Override
						public void onFinish() {
							Looper.myLooper().quit();
						}

					});
					Looper.loop();
					ThreadManager.unregister(this);
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					ThreadManager.unregister(this);
					Looper.myLooper().quit();
					Looper.loop();// 进入loop中的循环，查看消息队列
				}

			}
		};
		ThreadManager.register(t);
		t.start();
	}

	public static final String DATA_KEY_ADD_CLUSTER = "ADD_CLUSTER";

	/**
	 * 新增集群
	 * 
	 * @param mcm
	 *            新增的数据
	 * @param callBack
	 */
	public void addCluster(final MobileClusterModel mcm, final UICallBack callBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Like updateCluster, this reads the shared clusterResult field at the moment the
				// message is handled.
				callBack.callBack(DATA_KEY_ADD_CLUSTER, msg.what, clusterResult);

				super.handleMessage(msg);
			}
		};
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					AccountTokenModel accountToken = BTSPApplication.getInstance().getFirstAccountToken();
					String jsonData = toJson(accountToken, URLConfig.CMD_MOBILE_ADD_CLUSTER, mcm, getSignature(accountToken));
					L.d("mcm", "url=" + URLConfig.URL_CLUSTER_ADD + ", request=" + jsonData);

					asyncHttpRequest(context, URLConfig.URL_CLUSTER_ADD, jsonData, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] result) {
							try {
								String response = new String(result);
								L.i("mcm", "response=" + response);
								Gson gson = new Gson();
								clusterResult = null;
								// The response is parsed as the created cluster. A null parse
								// result is reported as failure.
								clusterResult = gson.fromJson(response, MobileClusterModel.class);
								if (clusterResult != null) {
									handler.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
								} else {
									handler.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
								}
							} catch (Exception e) {
								L.e("mcm", e.getMessage(), e);
								handler.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
							L.i("mcm", "RESULT_CODE_FAIL");
							String str = new String(response);
							L.i("mcm", "FAIL response=" + str);
							handler.obtainMessage(RESULT_CODE_FAIL).sendToTarget();

						}

						@Override
						public void onFinish() {
							Looper.myLooper().quit();
						}

					});
					Looper.loop();
					ThreadManager.unregister(this);
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					ThreadManager.unregister(this);
					Looper.myLooper().quit();
					Looper.loop();// 进入loop中的循环，查看消息队列
				}

			}
		};
		ThreadManager.register(t);
		t.start();
	}
}
