/*
 * Sends three micro-card requests (a scan upload, a QR-content lookup and a company switch list)
 * and reports each outcome to a UICallBack on the thread that called the method. Each method
 * builds a Handler on the calling thread, then registers and starts a worker thread. That worker
 * prepares a Looper, builds the JSON through toJson and getSignature, hands it to asyncHttpRequest
 * and runs Looper.loop so the response callbacks run on it. Those callbacks store the parsed data
 * in the shared fields result or switchs and send RESULT_CODE_SUCCESS or RESULT_CODE_FAIL to the
 * Handler, which reads the field when passing it on.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.CardQrcodeModel;
import cn.mellerex.btsp.enhanced.android.model.CardScanningModel;
import cn.mellerex.btsp.enhanced.android.model.CardScanningSwitch;
import cn.mellerex.btsp.enhanced.android.model.ResultModel;
import cn.mellerex.btsp.enhanced.android.util.L;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人账户——微名片扫一扫 http请求任务
 */

public class MicroCardTask extends BaseTask {

	/**
	 * Callback key used by both mircocardScanning and myQrcode, so a listener cannot tell those
	 * two replies apart by key alone.
	 */
	public static final String DATA_KEY_MICRO_SCANNING = "DATA_KEY_MICRO_SCANNING";
	public static final String DATA_KEY_MICRO_SWITCHS = "DATA_KEY_MICRO_SWITCHS";
	/**
	 * Shared by all three request methods; each run clears it to null first, and the Handlers read
	 * it only when their message arrives, so overlapping calls see whichever value was written
	 * last.
	 */
	public ResultModel result;
	/**
	 * Filled only by microcardCompanySwitches and handed to its callback; replaced with a fresh
	 * list on every successful response.
	 */
	List<CardScanningSwitch> switchs;
	String re = "";
	
	public MicroCardTask(Context context) {
		super(context);
	}

	/** 微名片扫描上传 **/
	public void mircocardScanning(final AccountTokenModel token, final CardScanningModel card, final UICallBack callBack) {
		// 接收请求结果的handler
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs on the thread that called the request method, whose Looper the no-argument
				// Handler took, so that thread must have a Looper (the main thread does).
				callBack.callBack(DATA_KEY_MICRO_SCANNING, msg.what, result);
				super.handleMessage(msg);
			};
		};
		Thread t = new Thread() {
			@Override
			public void run() {
				// Cleared before the request so every failure path hands null to the callback
				// rather than an earlier reply.
				result = null;
				// The AsyncHttpResponseHandler below is created on this worker and delivers
				// onSuccess and onFailure through this worker's Looper, so it has to be prepared
				// first.
				Looper.prepare();
				try {
					// 将人名、公司名进行UTF-8编码
					token.setCompanyName(URLEncoder.encode(token.getCompanyName(), "UTF-8"));
					// Encoding writes back into the caller's token, so passing the same token
					// object again encodes it a second time (a space becomes + and then %2B); a
					// null name or company name throws here and ends in RESULT_CODE_FAIL through
					// the catch.
					token.setName(URLEncoder.encode(token.getName(), "UTF-8"));

					String requestJson = toJson(URLConfig.CMD_MICRO_SCANNING, token, card, getSignature(token));
					
					L.d("mcm", "url=" + URLConfig.URL_MICRO_SCANNING + ", request=" + requestJson);
					asyncHttpRequest(context, URLConfig.URL_MICRO_SCANNING, requestJson, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String response = new String(responseBody);
							L.i("mcm", "weiwei onSuccess response=" + response);
							// Toast can be shown from this worker only because the worker has a
							// prepared Looper.
							Toast.makeText(context, response, Toast.LENGTH_LONG).show();
							Gson gson = new Gson();
							// 解析返回的JSON
							try {
								// Gson returns null for an empty body, which the check below turns
								// into RESULT_CODE_FAIL; malformed JSON throws and lands in the
								// catch.
								result = gson.fromJson(response, new TypeToken<ResultModel>() {}.getType());
								if (result != null) {
									h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
								} else {
									h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
								}
							} catch (Exception e) {
								L.e("mcm", e.getMessage(), e);
								h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
							L.i("mcm", "addMember RESULT_CODE_FAIL");
							String response = new String(responseBody);
							L.i("mcm", "FAIL response=" + response);
							Toast.makeText(context, response, Toast.LENGTH_LONG).show();
							h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
						}
					});
					// Blocks this worker to dispatch the response callbacks; the thread stays in
					// this loop after the reply has been handled.
					Looper.loop();
				} catch (Exception e) {
					L.e("mcm", e.getMessage(), e);
					// Any exception while encoding, building the JSON or issuing the request
					// reports RESULT_CODE_FAIL with result still null.
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					ThreadManager.unregister(this);
					Looper.loop();
				}
			}
		};
		// The thread is registered before it is started.
		ThreadManager.register(t);
		t.start();
	}


	/** 我用于扫描的二维码内容地址 **/
	public void myQrcode(final AccountTokenModel token, final UICallBack callBack) {
		// 接收请求结果的handler
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Uses the same key and the same shared result field as the scan upload, so the
				// callback receives the ResultModel parsed from the QR-content reply.
				callBack.callBack(DATA_KEY_MICRO_SCANNING, msg.what, result);
				super.handleMessage(msg);
			};
		};
		Thread t = new Thread() {
			@Override
			public void run() {
				result = null;
				Looper.prepare();
				try {
					// 将人名、公司名进行UTF-8编码
					token.setCompanyName(URLEncoder.encode(token.getCompanyName(), "UTF-8"));
					token.setName(URLEncoder.encode(token.getName(), "UTF-8"));
					// The encoded values are overwritten at once, so the request always carries an
					// empty name and company name, and the caller's token keeps those empty values
					// afterwards; a null name still throws in the encoding above.
					token.setCompanyName("");
					token.setName("");
					// 扫一扫获取二维码内容请求对象
					CardQrcodeModel card = new CardQrcodeModel();
					// The request card uses a fixed key and user id set here, not values taken
					// from token.
					card.setKey("YOUR_CARD_KEY");
					card.setUserId("11285470");

					// Uses the literal command 400 instead of a URLConfig constant; getSignature
					// receives the token after its names were cleared.
					String requestJson = toJson(400, token, card, getSignature(token));
					L.d("mcm", "url=" + URLConfig.URL_MICRO_Qrcard + ", request=" + requestJson);
					asyncHttpRequest(context, URLConfig.URL_MICRO_Qrcard, requestJson, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String response = new String(responseBody);
							L.i("mcm", "weiwei onSuccess response=" + response);
							Toast.makeText(context, response, Toast.LENGTH_LONG).show();
							Gson gson = new Gson();
							// 解析返回的JSON
							try {
								result = gson.fromJson(response, new TypeToken<ResultModel>() {}.getType());
								if (result != null) {
									h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
								} else {
									h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
								}
							} catch (Exception e) {
								L.e("mcm", e.getMessage(), e);
								h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
							L.i("mcm", "addMember RESULT_CODE_FAIL");
							String response = new String(responseBody);
							L.i("mcm", "FAIL response=" + response);
							Toast.makeText(context, response, Toast.LENGTH_LONG).show();
							h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
						}
					});
					Looper.loop();
				} catch (Exception e) {
					L.e("mcm", e.getMessage(), e);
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
	 * 获取企业的微名片开关列表
	 * @param callBack
	 */
	public void microcardCompanySwitches(final UICallBack callBack) {
		// 接收请求结果的handler
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Hands over switchs, not result: after a successful response it is the list built
				// in onSuccess, and before any response it is whatever an earlier call left,
				// possibly null.
				callBack.callBack(DATA_KEY_MICRO_SWITCHS, msg.what, switchs);
				super.handleMessage(msg);
			};
		};
		Thread t = new Thread() {
			@Override
			public void run() {
				// Resets result, which this method's callback never reads; switchs keeps its old
				// value until a response arrives.
				result = null;
				Looper.prepare();
				try {
					// Sends the whole account-token list from the application, fetched with the
					// flag false, and signs that list.
					List<AccountTokenModel> tokens = BTSPApplication.getInstance().getAccountToken(false);
					String requestJson = toJson(400, tokens, getSignature(tokens));
					
					L.d("mcm", "url=" + URLConfig.URL_MICRO_SWITCH + ", request=" + requestJson);
					asyncHttpRequest(context, URLConfig.URL_MICRO_SWITCH, requestJson, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String response = new String(responseBody);
							L.i("mcm", "weiwei microcardCompanySwitches onSuccess response=" + response);
							switchs = new ArrayList<CardScanningSwitch>();
							try {
								JSONObject obj = new JSONObject(response);
								// optJSONArray gives null when "object" is missing or not an
								// array; the length call then throws into the catch and leaves
								// switchs empty.
								JSONArray array = obj.optJSONArray("object");
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonobj = array.getJSONObject(i);
									CardScanningSwitch cardSwitch = new CardScanningSwitch();
									// optInt and optBoolean fall back to 0 and false when a field
									// is missing, so an incomplete entry still becomes a switch.
									cardSwitch.setId(jsonobj.optInt("id"));
									cardSwitch.setStasus(jsonobj.optBoolean("stasus"));
									switchs.add(cardSwitch);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// switchs was assigned a new list above, so this check always passes:
							// a body that fails to parse still reports RESULT_CODE_SUCCESS with
							// the entries read before the error, for example an empty list for a
							// reply without "object".
							if (switchs != null) {
								h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
							} else {
								h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
							L.i("mcm", "microcardCompanySwitches RESULT_CODE_FAIL");
							String response = new String(responseBody);
							L.i("mcm", "FAIL response=" + response);
							Toast.makeText(context, response, Toast.LENGTH_LONG).show();
							h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
						}
					});
					Looper.loop();
				} catch (Exception e) {
					L.e("mcm", e.getMessage(), e);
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
