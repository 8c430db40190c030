/*
 * Fetches the activity list for the first account token and hands it to a UICallBack under
 * DATA_KEY_QUERY_ACTIVITY. A Handler on the calling thread receives the outcome. A registered
 * worker prepares a Looper, sends the signed request through asyncHttpRequest and loops so the
 * response callbacks run there. The parsed list replaces the activityModels field, which the
 * Handler reads when its message arrives.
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
import cn.mellerex.btsp.enhanced.android.model.ActivityModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人账户活动列表http请求
 */

public class PersonalAccountTask extends BaseTask {
	private Context context;
	/**
	 * Starts as an empty list, so a failure before any parse gives the callback an empty list;
	 * after that it keeps the last parsed list, including on later failures.
	 */
	private List<ActivityModel> activityModels = new ArrayList<ActivityModel>();
    /**查询活动列表**/
    public  static final String DATA_KEY_QUERY_ACTIVITY = "query_activity";

	public PersonalAccountTask(Context context) {
		super(context);
		this.context = context;
	}

	/** 查询活动列表 **/
	public void queryActivityList(final UICallBack callBack){
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_QUERY_ACTIVITY, msg.what, activityModels);
				super.handleMessage(msg);
			};
		};
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					AccountTokenModel accountToken = BTSPApplication.getInstance().getFirstAccountToken();
					final String jsonStr = toJson(accountToken, URLConfig.MOBILE_QUERY_ACTIVITY_CMD, 1, Integer.MAX_VALUE, getSignature(accountToken));
					
					L.d("mcm", "url=" + URLConfig.URL_QUERY_ACTIVITY_LIST + ", request=" + jsonStr);
					
					asyncHttpRequest(context, URLConfig.URL_QUERY_ACTIVITY_LIST, jsonStr, new AsyncHttpResponseHandler() {
						public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
							String response = new String(responseBody);
							L.d("mcm", "onSuccess response=" + response);
							Gson gson = new Gson();
							try {
								JSONObject object = new JSONObject(response);
								// A missing or non-array "objects" gives null and ends in
								// RESULT_CODE_FAIL without changing activityModels.
								JSONArray jsonArray = object.optJSONArray("objects");
								if (jsonArray != null) {
									activityModels = gson.fromJson(jsonArray.toString(), new TypeToken<List<ActivityModel>>() {}.getType());
									// An empty array also counts as failure, so the callback gets
									// RESULT_CODE_FAIL together with the empty list just stored.
									if (activityModels != null && !Utils.collectionIsNullOrEmpty(activityModels)) {
										h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
									} else {
										h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
									}
								} else {
									h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();

								}

							} catch (JSONException e) {
								Looper.loop();
								e.printStackTrace();
								L.e("mcm", e.getMessage(), e);
								h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
							L.d("mcm", "RESULT_CODE_FAIL");
							try {
								String response = new String(responseBody);
								L.d("mcm", "FAIL response=" + response);
							} catch (Exception e) {
								e.printStackTrace();
								h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
								Looper.loop();
							}
							h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
						}
					});
				} catch (Exception e) {
					// Failures while reading the token, building the JSON or issuing the request
					// report RESULT_CODE_FAIL with the current activityModels.
					L.e("mcm", e.getMessage(), e);
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
				}
				// Reached on every outer path, so the thread leaves ThreadManager before it starts
				// looping; the loop is still needed for the response callbacks to run on this
				// worker.
				ThreadManager.unregister(this);
				Looper.loop();
			}
		};
		ThreadManager.register(t);
		t.start();
	}

}
