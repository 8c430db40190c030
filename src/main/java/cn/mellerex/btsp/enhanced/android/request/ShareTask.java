/*
 * Calls the share and referee endpoints for the first account token held by BTSPApplication. Each
 * public method pairs a Handler built on the calling thread with a registered worker Thread that
 * prepares a Looper, signs and sends a request through asyncHttpRequest, and then runs Looper.loop
 * until the response handler's onFinish quits it. The response handlers post only a result code to
 * the Handler. getRecommenderList also stores the parsed list in memberShareList, which its
 * Handler then hands to the callback.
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ShareTask extends BaseTask {

	public static String DATA_KEY_SHARE_NUMS = "SHARE_NUMS";
	public static String DATA_KEY_GET_RECOMMENDER_LIST = "GET_RECOMMENDER_LIST";
	public static String DATA_KEY_SUMIT_RECOMMENDER = "SUBMIT_RECOMMENDER";

	/**
	 * Written by getRecommenderList's response handler and read by its Handler on the calling
	 * thread; it keeps the last parsed list between calls on the same instance.
	 */
	private List<MemberShareModel> memberShareList;
	private ArrayList<MemberShareModel> recommenders;

	public ShareTask(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 *分享提交
	 * 
	 * @param phones
	 *            分享号码
	 * @param callBack
	 */
	public void shareNumbers(final String[] phones, final UICallBack callBack) {

		// Bound to the calling thread's Looper; the callback receives only the result code and no
		// data.
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (callBack != null) {
					callBack.callBack(DATA_KEY_SHARE_NUMS, msg.what, null);
				}
				super.handleMessage(msg);
			}
		};

		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				// Captured so that onFinish can quit this worker's Looper from inside the response
				// handler.
				final Looper looper = Looper.myLooper();
				try {
					AccountTokenModel accountTokenModel = BTSPApplication
							.getInstance().getFirstAccountToken();
					String signature = getSignature(accountTokenModel);
					// The command constant and the phone array go into the request along with the
					// account signature.
					String request = toJson(accountTokenModel, URLConfig.CMD_MOBILE_SAVE_ADDRESS_SHARE,
							phones, signature);
					String url = URLConfig.URL_SAVE_SHARE_RECORD;
					L.d("mcm", "url=" + url + ", request=" + request);
					asyncHttpRequest(context, url, request,
							new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable throwable) {
							L.d("mcm", "RESULT_CODE_FAIL");
							try {
								String response = new String(responseBody);
								L.d("mcm", "FAIL response=" + response);
							} catch (Exception e) {
								e.printStackTrace();
							}
							h.obtainMessage(
									RESULT_CODE_FAIL)
									.sendToTarget();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String response = new String(responseBody);
							Gson gson = new Gson();

							try {
								L.d("mcm",
										"shareNumbers response=" + response);
								L.d("mcm", "RESULT_CODE_SUCCESS");
								// The body must parse as a single integer; its value is only
								// logged, and any parse error turns the outcome into
								// RESULT_CODE_FAIL.
								int result = gson.fromJson(response,
										Integer.class);
								L.d("mcm", "shareNumbers==result=="
										+ result);
								h.obtainMessage(
										RESULT_CODE_SUCCESS)
										.sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
								L.e("mcm", e.getMessage(), e);
								h.obtainMessage(
										RESULT_CODE_FAIL)
										.sendToTarget();
							}
						}
						@Override
						public void onFinish() {
							// Quitting ends the Looper.loop below, so run can go on to unregister
							// the thread.
							looper.quit();
						}
					});
					// Blocks this worker until onFinish quits the Looper.
					Looper.loop();
					ThreadManager.unregister(this);
				} catch (Exception e) {
					L.d("mcm", e.getMessage(), e);
					h.obtainMessage(RESULT_CODE_FAIL)
					.sendToTarget();
					// This thread is unregistered here when setting up the request fails.
					ThreadManager.unregister(this);
					Looper.loop();
				}

			}
		};
		ThreadManager.register(t);
		t.start();

	}

	/**
	 * 获取老客推荐集列表
	 * 
	 * @param callBack
	 */
	public void getRecommenderList(
			final UICallBack callBack) {
		// Sends the memberShareList field rather than msg.obj, so each message carries whatever
		// list the field holds when the message is handled.
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (callBack != null) {
					callBack.callBack(DATA_KEY_GET_RECOMMENDER_LIST,
							msg.what, memberShareList);
				}
				super.handleMessage(msg);
			}

		};
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				final Looper looper = Looper.myLooper();
				try {
					AccountTokenModel accountTokenModel = BTSPApplication
							.getInstance().getFirstAccountToken();

					// Before any request is made, reports the list cached by an earlier call, or
					// RESULT_CODE_NO_DATA when there is none; the callback can therefore fire
					// twice per call, once here and once after the response.
					if (!Utils.collectionIsNullOrEmpty(memberShareList)) {
						h.obtainMessage(RESULT_CODE_SUCCESS)
								.sendToTarget();

					} else {
						h.obtainMessage(RESULT_CODE_NO_DATA)
								.sendToTarget();
					}
					String signature = getSignature(accountTokenModel);
					String request = toJson(accountTokenModel, signature);
					String url = URLConfig.URL_QUERY_REFEREES_LIST;
					L.d("mcm", "url=" + url + ", request=" + request);

					asyncHttpRequest(context, url, request,
							new AsyncHttpResponseHandler() {
								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable throwable) {
									L.d("mcm", "RESULT_CODE_FAIL");
									try {
										String response = new String(responseBody);
										L.d("mcm", "FAIL response="
												+ response);
									} catch (Exception e) {
										e.printStackTrace();
									}
									h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBody) {
									String response = new String(responseBody);
									L.d("mcm", "response=" + response);
									Gson gson = new Gson();

									// An empty body counts as failure; otherwise the body is
									// parsed as a JSON array of MemberShareModel, and a null or
									// empty result is also reported as RESULT_CODE_FAIL.
									if (response.equals("")) {
										h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
									} else {
										if (response != null) {
											Type type = new TypeToken<List<MemberShareModel>>() {
											}.getType();
											// Replaces the cached list even when parsing yields
											// null or an empty list, so the next call's early
											// report sees that value.
											memberShareList = gson.fromJson(
													response, type);
											if (memberShareList != null) {
												if (!Utils
														.collectionIsNullOrEmpty(memberShareList)) {
													h.obtainMessage(
															RESULT_CODE_SUCCESS)
															.sendToTarget();
												} else {
													h.obtainMessage(
															RESULT_CODE_FAIL)
															.sendToTarget();
												}
											} else {
												h.obtainMessage(
														RESULT_CODE_FAIL)
														.sendToTarget();
											}
										} else {
											h.obtainMessage(RESULT_CODE_FAIL)
													.sendToTarget();
										}
									}
								}
								@Override
								public void onFinish() {
									looper.quit();
								}
							});

				} catch (Exception e) {
					L.d("mcm", e.getMessage(), e);
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					// Quitting here makes the Looper.loop below return at once, so the unregister
					// after it still runs when setup fails.
					looper.quit();
				}
				// Unregistered once the loop ends, after the callbacks have run.
				Looper.loop();
				ThreadManager.unregister(this);
			}

		};
		ThreadManager.register(t);
		t.start();
	}

	/**
	 * 提交老客推荐集
	 *
	 * @param phone
	 * @param callBack
	 */
	public void submitRecommender(final String phone,
								  final UICallBack callBack) {
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (callBack != null) {
					callBack.callBack(DATA_KEY_SUMIT_RECOMMENDER, msg.what, null);
				}
				super.handleMessage(msg);
			}
		};

		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				final Looper looper = Looper.myLooper();
				try {
					AccountTokenModel accountTokenModel = BTSPApplication
							.getInstance().getFirstAccountToken();
					String signature = getSignature(accountTokenModel);
					// The request carries the single phone number plus the account signature.
					String request = toJson(accountTokenModel, phone,
							signature);
					String url = URLConfig.URL_SAVE_REFEREES_INFO;
					L.d("mcm", "url=" + url + ", request=" + request);
					asyncHttpRequest(context, url, request,
							new AsyncHttpResponseHandler() {
								@Override
								public void onFailure(int statusCode,
													  Header[] headers, byte[] responseBody,
													  Throwable throwable) {
									L.d("mcm", "RESULT_CODE_FAIL");
									try {
										String response = new String(responseBody);
										L.d("mcm", "FAIL response="
												+ response);
									} catch (Exception e) {
										e.printStackTrace();
									}
									h.obtainMessage(
											RESULT_CODE_FAIL)
											.sendToTarget();
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers,
													  byte[] responseBody) {
									String response = new String(responseBody);
									Gson gson = new Gson();

									try {
										int result = gson.fromJson(response,
												Integer.class);
										L.d("mcm", "response=" + response
												+ "==result==" + result);
										// Success needs an integer of at least 1: a body of 0
										// reports failure, while 1 or 3 report success.
										if (result >= 1) {
											h.obtainMessage(
													RESULT_CODE_SUCCESS)
													.sendToTarget();
										} else {
											h.obtainMessage(
													RESULT_CODE_FAIL)
													.sendToTarget();

										}
									} catch (Exception e) {
										e.printStackTrace();
										L.e("mcm", e.getMessage(), e);
										h.obtainMessage(
												RESULT_CODE_FAIL)
												.sendToTarget();
									}
								}
								@Override
								public void onFinish() {
									looper.quit();
								}
							});
					Looper.loop();
					ThreadManager.unregister(this);
				} catch (Exception e) {
					L.d("mcm", e.getMessage(), e);
					h.obtainMessage(RESULT_CODE_FAIL)
					.sendToTarget();
					ThreadManager.unregister(this);
					Looper.loop();
				}

			}
		};
		ThreadManager.register(t);
		t.start();

	}

}
