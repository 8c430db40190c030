/*
 * Calls the sign endpoint for the first account token and reports the outcome under DATA_KEY_SIGN.
 * sign builds a Handler on the calling thread and starts a registered worker that prepares a
 * Looper, sends the request, and loops until a response callback quits the Looper. On success the
 * body, parsed by Gson as a JSON string, is stored in the result field, which the Handler passes
 * to the callback.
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
import cn.mellerex.btsp.enhanced.android.util.L;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class SignTask extends BaseTask {
	public  final static String DATA_KEY_SIGN = "sign";
	/**
	 * Shared between the response callback that writes it and the Handler that reads it; on
	 * failure the callback receives whatever value an earlier call left here, or null.
	 */
	private String result;
	
	public SignTask(Context context) {
		super(context);
	}

	/**
	 * 不带参数
	 * 
	 * @param callBack
	 */
	public void sign(final UICallBack callBack) {

		Handler  h = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				callBack.callBack(DATA_KEY_SIGN, msg.what, result);
				super.handleMessage(msg);
			}
		};
		
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				Looper.prepare();
				try {
					AccountTokenModel accountTokenModel = BTSPApplication.getInstance().getFirstAccountToken();
					// The request is built from the account token alone, with no separate
					// signature argument as in the other tasks.
					String request = toJsonWithArg(accountTokenModel);
					String url = URLConfig.URL_SIGN;
					L.d("mcm", "url=" + url + ", request=" + request);
					asyncHttpRequest(context, url, request, new AsyncHttpResponseHandler()
					{
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
						{
							// Quits the Looper of the thread running this callback, which lets the
							// Looper.loop in run return once the callback finishes.
							Looper.myLooper().quit();
							String response = new String(responseBody);
							L.i("mcm", "response=" + response);
							Gson gson = new Gson();
							try
							{
								// On a parse exception the outcome is RESULT_CODE_FAIL and result
								// keeps its previous value.
								result = gson.fromJson(response,String.class);	
								h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
							}
							catch(Exception e)
							{
								L.e("mcm", e.getMessage(), e);
								h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
							}		
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable)
						{
							Looper.myLooper().quit();
							L.i("mcm", "RESULT_CODE_FAIL");
							String response = new String(responseBody);
							L.i("mcm", "FAIL response=" + response);
							h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
						}
					});
					Looper.loop();
					ThreadManager.unregister(this);
				} catch (Exception e1) {
					L.i("mcm", e1.getStackTrace().toString());
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					ThreadManager.unregister(this);
					// Quitting before loop makes loop return at once, so the worker does not stay
					// blocked after a setup failure.
					Looper.myLooper().quit();
					Looper.loop();
				}
			}
		};
		ThreadManager.register(t);
		t.start();
	}

}
