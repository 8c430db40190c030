/*
 * Looks up a phone number for the device's SIM and saves it through SharedPreferencesUtils as the
 * temporary mobile. queryTelNumber4SimNumber sends the value from DeviceUtils.getImsi as the raw
 * request body. On success it stores the response if it is a number and an empty string otherwise;
 * nothing is returned or reported to a caller.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;
import android.text.TextUtils;

import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.cndatacom.framework.util.DeviceUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class SimCardTask extends BaseTask {

	public static final String DATA_KEY_QUERY_TELNUMBER_4SIMNUMBER = "DATA_KEY_QUERY_TELNUMBER_4SIMNUMBER";

	
	public SimCardTask(Context context) {
		super(context);
	}

	/**
	 * 无卡账号 获得手机号码
	 */
	public void queryTelNumber4SimNumber() {
		String simCardNumber = DeviceUtils.getImsi(context);

		// With a null value no request is sent and the stored temporary mobile stays as it was.
		if (simCardNumber != null) {
			String request = simCardNumber;
			String url = URLConfig.URL_QUERY_TELNUMBER_4SIMNUMBER;
			
			try {
				asyncHttpRequest(context,url,request,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						String response = new String(responseBody);
						if (!TextUtils.isEmpty(response)) {
							// Strips double quotes, so a JSON string body of 123 in quotes becomes
							// the bare 123 before the number check.
							response = response.replaceAll("\"", "");
						}
						if (Utils.isNumber(response)) {
							L.d("mcm", "queryTelNumber4SimNumber response=" + response);
							SharedPreferencesUtils.getInstance(context)
									.setTempMobile(response);
							} else {
							// A non-numeric or empty response replaces any number stored earlier
							// with an empty string.
							SharedPreferencesUtils.getInstance(context).setTempMobile("");
		
						}
						L.i("mcm","queryTelNumber4SimNumber ok = "+ SharedPreferencesUtils.getInstance(context).getTempMobile());
					}
	
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable throwable) {
						L.d("mcm", "RESULT_CODE_FAIL");
						L.i("mcm","queryTelNumber4SimNumber faile");
	
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
