/*
 * Uploads a list of behaviour statistics for the first account token and the stored mobile number,
 * and reports the server's integer reply to a UICallBack. A Handler made on the calling thread
 * receives the outcome. A registered worker thread prepares a Looper, builds the JSON with toJson,
 * hands it to asyncHttpRequest and then loops so the response callbacks run on that worker. The
 * parsed reply is kept in resultData, which the Handler passes on under DATA_KEY_BEHAVIOR_SAVE.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.MobileBehaviorStatModel;
import cn.mellerex.btsp.enhanced.android.util.L;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

/**
 * 保存统计信息
 *
 */
public class MobileBehaviorStatTask extends BaseTask {
	/**回调对象**/
    public  static final String DATA_KEY_BEHAVIOR_SAVE = "DATA_KEY_BEHAVIOR_SAVE";
    /**保存结果**/
    private int resultData;
    /**
     * The reply body is read as a bare JSON number, and 200 and 400 are the only values that
     * produce a message.
     */
    private static final int BEHAVIOR_SAVE_SUCCESSED = 200; //保存成功
    private static final int BEHAVIOR_SAVE_FAILED = 400; //保存失败
    
	public MobileBehaviorStatTask(Context context) {
		super(context);
	}
	
	/**
	 * 保存统计信息
	 * @param statList 统计信息列表
	 * @param callBack 回调接口
	 */
	public void saveBehaviorStat(final List<MobileBehaviorStatModel> statList, final UICallBack callBack) {
		// 接收请求结果的hander
		final Handler hander = new Handler() {
			public void handleMessage(Message msg) {
				// resultData is read when the message arrives, so after an early failure it still
				// holds 0 or the value from an earlier call.
				callBack.callBack(DATA_KEY_BEHAVIOR_SAVE, msg.what, resultData);
				super.handleMessage(msg);
			};
		};
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
	            try { 
	                AccountTokenModel token = BTSPApplication.getInstance().getFirstAccountToken();
	                String moblie = BTSPApplication.getInstance().getSharedPreferencesUtil().getMobile();
	                // Here toJson takes the token first and the command second, and no signature
	                // is passed.
	                String requestJson = toJson(token, URLConfig.CMD_MOBILE_BEHAVIOR_STAT, moblie, statList);
	                L.i("mcm", "URL== " + URLConfig.URL_BEHAVIOR_STAT + " requestJson = " + requestJson);
	           		asyncHttpRequest(context, URLConfig.URL_BEHAVIOR_STAT, requestJson, new AsyncHttpResponseHandler() {
	           					@Override
	           					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	           						String response = new String(responseBody);
	           						// An empty body fails at once and leaves resultData unchanged.
	           						if (TextUtils.isEmpty(response)) {
	           						
	           							hander.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
	           							return;
	           						}
	           						Gson gson = new Gson();
	           						L.i("mcm", "saveBehaviorStat SUCCESS response== " + response);
	           						try {
	           							// A body of "200" sends RESULT_CODE_SUCCESS and "400"
	           							// sends RESULT_CODE_FAIL. Any other number, such as "500",
	           							// sends nothing, so the callback is never called. A JSON
	           							// null throws when it is unboxed into the int field, and
	           							// the catch turns that into RESULT_CODE_FAIL.
	           							resultData = gson.fromJson(response, Integer.class);
	           							if (resultData == BEHAVIOR_SAVE_SUCCESSED) {
	           								hander.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
	           							} else if (resultData == BEHAVIOR_SAVE_FAILED) {
                                            hander.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                                        }
	           						} catch (Exception e) {
	           							e.printStackTrace();
	           							L.e("mcm", e.getMessage(), e);
	           							hander.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
	           						}
	           					}
	           					@Override
	           					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
	           						L.d("mcm", "saveBehaviorStat RESULT_CODE_FAIL");
	           						// Reading the body has its own try, so a body that cannot be
	           						// turned into a string still lets the failure message below be
	           						// sent.
	           						try {
	           							String response = new String(responseBody);
	           							L.d("mcm", "  FAIL response=" + response);
	           						} catch (Exception e) {
	           							e.printStackTrace();
	           						}
	           						hander.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
	           					}
	           				});
	            } catch (Exception e) {
                    e.printStackTrace();
                    hander.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                }
	            // Reached on both the normal and the exception path before looping; the loop still
	            // has to run for the response callbacks to reach this worker.
	            ThreadManager.unregister(this);
	            Looper.loop();
            }
		};
		ThreadManager.register(t);
        t.start();
	}

}
