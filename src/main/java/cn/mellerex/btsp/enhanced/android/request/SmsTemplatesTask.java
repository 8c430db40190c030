/*
 * Fetches SMS template types and the templates of one type from the server, and reports each
 * result to a UICallBack through a Handler on the calling thread. Template types are cached in the
 * BTSPApplication singleton after a successful fetch, so later calls skip the network; templates
 * are fetched on every call. Each request runs on a new thread, registered with ThreadManager,
 * that prepares its own Looper and loops until the response handler's onFinish quits it. Parsed
 * lists are kept in instance fields that the Handler reads, so overlapping calls on one instance
 * share those fields.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.SmsTempleModel;
import cn.mellerex.btsp.enhanced.android.model.SmsTempleTypeModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SmsTemplatesTask extends BaseTask {
	private AccountTokenModel accountToken;
	private String TAG = "mcm";
	private List<SmsTempleTypeModel> smsTemplateTypePageDTO;
	private List<SmsTempleModel> smsTemplatePageDTO;
	private Context context;
	/**
	 * These keys are passed as dataKey so one callback can tell which query produced the data.
	 */
	public static final String DATA_KEY_SMS_TEMPLATE_TYPE = "SMS_TEMPLATE_TYPE";
	public static final String DATA_KEY_SMS_TEMPLATES = "SMS_TEMPLATES";
	public SmsTemplatesTask(Context context) {
		super(context);
		this.context = context;
	}
	public void querySmsTemplateTypes(final UICallBack callBack) {
		// A Handler built with no Looper argument binds to the calling thread's Looper, so this
		// method must be called from a thread that has one; the callback then runs on that thread.
		final Handler h = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (RESULT_CODE_SUCCESS == msg.what) {
					BTSPApplication.getInstance().setSmsTemplateTypePageDTO(smsTemplateTypePageDTO);
				}
				// The callback gets the field whatever the result code, so on failure data may be
				// null or a list left by an earlier call.
				callBack.callBack(DATA_KEY_SMS_TEMPLATE_TYPE, msg.what, smsTemplateTypePageDTO);
				super.handleMessage(msg);
			}
		};
		BTSPApplication.getInstance().getSmsTemplateTypePageDTO();
		//精品短信模板类型数据
		if(BTSPApplication.getInstance().getSmsTemplateTypePageDTO() != null){
			//如果缓存中有数据
			smsTemplateTypePageDTO = BTSPApplication.getInstance().getSmsTemplateTypePageDTO();
			// A cache hit still goes through the Handler, so the callback runs later on the
			// caller's thread, never inside this call.
			h.sendEmptyMessage(RESULT_CODE_SUCCESS);
		}else{
			//如果缓存中没有数据
			Thread t = new Thread() {
				public void run() {
					// Gives the worker thread a Looper, so the response handler created below is
					// tied to this thread and the loop at the end of the try has something to run.
					Looper.prepare();
					try {
						accountToken = BTSPApplication.getInstance().getFirstAccountToken();
						String request = toJson(accountToken, URLConfig.CMD_ASSISTANT_SMS_TYPE_QUERY_REQ_CMD);
						L.d(TAG, "url=122, request=" + request);
						asyncHttpRequest(context, URLConfig.URL_GET_ALL_SMS_TMPLE_TYPE, request, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								String response = new String(responseBody);
								L.d(TAG, "response=" + response);
								Gson gson = new Gson();
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(response);
									JSONArray arr = jsonObject.optJSONArray("objects");
									// A response without an "objects" array counts as failure.
									if(arr != null){
										smsTemplateTypePageDTO = gson.fromJson(arr.toString(), new TypeToken<List<SmsTempleTypeModel>>() {}.getType());
										// An empty array also fails: for "objects":[] the list has
										// no elements and RESULT_CODE_FAIL is sent.
										if (smsTemplateTypePageDTO != null && !Utils.collectionIsNullOrEmpty(smsTemplateTypePageDTO)) {
											h.sendEmptyMessage(RESULT_CODE_SUCCESS);
										} else {
											h.sendEmptyMessage(RESULT_CODE_FAIL);
										}
									}else{
										h.sendEmptyMessage(RESULT_CODE_FAIL);
									}
									
								}catch (Exception e) {
									L.e(TAG, e.getMessage(), e);
									h.sendEmptyMessage(RESULT_CODE_FAIL);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								L.d(TAG, "RESULT_CODE_FAIL");
								String response = responseBody == null ? null : new String(responseBody);
								L.d(TAG, "FAIL response=" + response);
								h.sendEmptyMessage(RESULT_CODE_FAIL);

							}

							@Override
							public void onFinish() {
								// Ends the loop started below so run can continue to unregister
								// the thread.
								Looper.myLooper().quit();
							}
						});
						// Blocks this worker thread until onFinish quits the loop.
						Looper.loop();
					} catch (Exception ex) {
						L.d(TAG, ex.getMessage(), ex);
						// Any exception while building or sending the request reports failure and
						// stops the loop, so no callback is lost.
						h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
						Looper.myLooper().quit();
					}
					// Unregisters only after the loop has ended, so ThreadManager tracks the
					// thread for the whole request.
					ThreadManager.unregister(this);
					Looper.loop();
				}
			};
			ThreadManager.register(t);
			t.start();
		}
	}

	/**
	 * Requests one page of templates of the given type; templateType, page and pageSize are passed
	 * unchanged into the request JSON and the result is never cached.
	 */
	public void querySmsTemplateByType(int templateType, int page,int pageSize, final UICallBack callBack) {
		final Handler h = new Handler() {
			public void handleMessage(android.os.Message msg) {
				callBack.callBack(DATA_KEY_SMS_TEMPLATES, msg.what, smsTemplatePageDTO);
				super.handleMessage(msg);
			}
		};
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				try {
					accountToken = BTSPApplication.getInstance().getFirstAccountToken();
					String request = toJson(accountToken, URLConfig.CMD_ASSISTANT_SMS_TEMPLE_QUERY_REQ_CMD, templateType, page, pageSize);
					L.d(TAG, "url=" + URLConfig.URL_GET_SMS_TMPLE_BY_TYPE + ", request=" + request);
					asyncHttpRequest(context, URLConfig.URL_GET_SMS_TMPLE_BY_TYPE, request, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String response = new String(responseBody);
							L.d(TAG, "response=" + response);
							Gson gson = new Gson();
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(response);
								JSONArray arr = jsonObject.optJSONArray("objects");
								if(arr != null){
									// Overwrites the shared field, so the Handler reports
									// whichever response was parsed last.
									smsTemplatePageDTO = gson.fromJson(arr.toString(), new TypeToken<List<SmsTempleModel>>() {}.getType());
									if (smsTemplatePageDTO != null && !Utils.collectionIsNullOrEmpty(smsTemplatePageDTO)) {
										h.sendEmptyMessage(RESULT_CODE_SUCCESS);
									} else {
										h.sendEmptyMessage(RESULT_CODE_FAIL);
									}
								}else{
									h.sendEmptyMessage(RESULT_CODE_FAIL);
								}
								
							}catch (Exception e) {
								L.e(TAG, e.getMessage(), e);
								h.sendEmptyMessage(RESULT_CODE_FAIL);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							L.d(TAG, "RESULT_CODE_FAIL");
							String response = responseBody == null ? null : new String(responseBody);
							L.d(TAG, "FAIL response=" + response);
							h.sendEmptyMessage(RESULT_CODE_FAIL);
						}

						@Override
						public void onFinish() {
							// Quits the loop below, as in querySmsTemplateTypes.
							Looper.myLooper().quit();
						}
					});
					Looper.loop();
				} catch (Exception ex) {
					L.d(TAG, ex.getMessage(), ex);
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					Looper.myLooper().quit();
				}
				ThreadManager.unregister(this);
				Looper.loop();
			}
		};
		// Registered before start so the thread is tracked even if it finishes at once.
		ThreadManager.register(t);
		t.start();
	}
}
