/*
 * Fetches the splash screen background model on a worker thread and hands it to the UICallBack on
 * the thread that called queryFlashBackground. The worker prepares a Looper, sends the signed
 * request, and loops until the response callback has done three things: parsed the body into the
 * assiLogoCompany field, posted a result code to a Handler made on the caller's thread, and quit
 * the loop. The Handler then reads the field and passes it as the callback's data.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.AssiLogoCompanyModel;
import cn.mellerex.btsp.enhanced.android.util.L;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class FlashTask extends BaseTask {

	public static final String DATA_KEY_FLASH_BACKGROUND = "FLASH_BACKGROUND";
	/**
	 * Set by onSuccess on the worker and read by the Handler on the caller's thread. It keeps its
	 * previous value when a request fails.
	 */
	private AssiLogoCompanyModel assiLogoCompany;
	
	public FlashTask(Context context) {
		super(context);
	}
	
	/**
	 * 查询默认开机模型背景切换图片
	 * 
	 * @param callBack
	 */
	public void queryFlashBackground(final UICallBack callBack) {
		// Created on the calling thread, which must have a Looper, so the callback runs there.
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_FLASH_BACKGROUND, msg.what, assiLogoCompany);
				super.handleMessage(msg);
			}
		};
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
                    // Sent as 1 only when the application's name resource is app_name_cmg,
                    // otherwise as 0.
                    byte isHm = 0;
                    if (BTSPApplication.getInstance().getAppNameRes() == R.string.app_name_cmg) {
                        isHm = 1;
                    }
                    List<AccountTokenModel> accountTokens = BTSPApplication.getInstance().getAccountToken(false);
                    String request = toJson(accountTokens, URLConfig.CMD_MOBILE_GET_SPLASH_SCREEN, isHm, getSignature(accountTokens));
                    L.d("mcm", "url=" + URLConfig.URL_FLASH_DATA + ", request=" + request);
                    asyncHttpRequest(context, URLConfig.URL_FLASH_DATA, request, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            L.i("mcm", "queryFlashBackground RESULT_CODE_FAIL");
                            try {
                                String response = new String(responseBody);
                                L.i("mcm", "FAIL response=" + response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                            Looper.myLooper().quit();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String response = new String(responseBody);
                            L.i("mcm", "queryFlashBackground onSuccess response=" + response);
                            Gson gson = new Gson();
                            try {
                                // Gson returns null for a JSON null body without throwing, so that
                                // case still reports success with a null model. A malformed body
                                // throws and reports failure.
                                assiLogoCompany = gson.fromJson(response, new TypeToken<AssiLogoCompanyModel>() {
                                }.getType());
                                h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
                            } catch (Exception e) {
                                L.e("mcm", e.getMessage(), e);
                                h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                            }
                            Looper.myLooper().quit();
                        }
                    });
                    // Blocks until onFailure or onSuccess quits the loop; only then does the
                    // thread unregister and end.
                    Looper.loop();
                    ThreadManager.unregister(this);
				} catch (Exception e) {
					// This is also reached when a callback run by the loop above throws. In that
					// case -1 is reported and the loop is quit, so the call below returns at once.
					L.e("mcm", e.getMessage(), e);
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					ThreadManager.unregister(this);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}
		};
		// Registered before start, so run can unregister the same thread once the loop ends.
		ThreadManager.register(t);
		t.start();
	}
	
}
