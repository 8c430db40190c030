/*
 * Starts a multiparty call by sending the member's details and the receiver numbers to the server
 * on a worker thread, then reports the reply to a UICallBack on the calling thread. It follows the
 * same pattern as the other request tasks: a Handler on the caller's thread, a registered worker
 * Thread with its own Looper, a signed JSON request, and a result code posted back. The reply text
 * travels through the result field.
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
import cn.mellerex.btsp.enhanced.android.model.MeetFunMessageModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 多方通话数据访问器
 */
public class ConferenceCallTask extends BaseTask {

	/**
	 * Holds the last reply, with quotes turned into spaces. It starts empty and is passed to the
	 * callback for every result code, so a failure delivers the empty string or an earlier reply.
	 */
	private String result = "";
	private String TAG = "mcm";
	private SharedPreferencesUtils spu;

	public ConferenceCallTask(Context context) {
		super(context);
		this.spu = SharedPreferencesUtils.getInstance(context);
	}

	public static final String DATA_KEY_CONFERENCE_CALL = "CONFERENCE_CALL";

	/**
	 * 多方通话
	 * 
	 * @param recevices
	 *            接收方号码
	 * @param callBack
	 */
	public void conferenceCall(final String[] recevices, final UICallBack callBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_CONFERENCE_CALL, msg.what, result);
				super.handleMessage(msg);
			}
		};
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					AccountTokenModel accountToken = BTSPApplication.getInstance().getFirstAccountToken();
					L.i("mcm", "DATA_KEY_CONFERENCE_CALL accountToken " + accountToken.toString());
					// Identifies the caller: the assistant id and member id come from the account
					// token, and the phone number comes from stored preferences.
					MeetFunMessageModel mfmm = new MeetFunMessageModel();
					mfmm.setAssistantId(accountToken.getAssiCompanyId());
					mfmm.setMemberId(accountToken.getMemberId());
					mfmm.setMemberTel(spu.getMobile());
					L.d(TAG, "MemberTel=" + mfmm.getMemberTel());
					String jsonData = toJson(accountToken, URLConfig.MEETING_REQ_CMD, mfmm, recevices, getSignature(accountToken));
					L.d("mcm", "url=" + URLConfig.URL_MULTIPARTY_CALLS + ", request=" + jsonData);
					asyncHttpRequest(context, URLConfig.URL_MULTIPARTY_CALLS, jsonData, new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
							L.d("mcm", "RESULT_CODE_FAIL");
							// The try keeps an unreadable error body from stopping the fail
							// message and the looper quit below.
							try {
								String str = new String(response);
								L.d("mcm", "FAIL response=" + str);
							} catch (Exception e) {
								e.printStackTrace();
							}
							handler.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							// There is no onFinish override, so each callback quits the looper
							// itself. Both paths need this call, or run() never leaves
							// Looper.loop().
							Looper.myLooper().quit();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
							String str = new String(responseBytes);
							try {
								L.d(TAG, "多方通话result: " + str);
								if (!Utils.isEmpty(str)) {
									// A reply of "abc" wrapped in double quotes becomes " abc "
									// with spaces in place of the quotes. An empty reply is
									// reported as failure.
									result = str.replaceAll("\"", " ");
									handler.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
								} else {
									handler.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
								}
							} catch (Exception e) {
								e.printStackTrace();
								L.e(TAG, e.getMessage(), e);
								handler.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							}
							Looper.myLooper().quit();
						}
					});
					Looper.loop();
					ThreadManager.unregister(this);
				} catch (Exception e) {
					L.d(TAG, e.getMessage(), e);
					handler.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					ThreadManager.unregister(this);
					// The looper is quit before loop is called, so the loop returns immediately on
					// this error path.
					Looper.myLooper().quit();
					Looper.loop();// 进入loop中的循环，查看消息队列
				}

			}
		};
		ThreadManager.register(t);
		t.start();
	}

}
