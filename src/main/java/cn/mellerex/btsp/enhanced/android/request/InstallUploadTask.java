/*
 * Reports an installation to the server and records the device's unique id locally once the server
 * accepts it. mobileInstallNew gathers device and version details, posts them through
 * asyncHttpRequest, and reports the result under DATA_KEY_MOBILE_INSTALL_NEW.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

import com.cndatacom.framework.util.DeviceUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 安装上报
 */
public class InstallUploadTask extends BaseTask {

    public static final String DATA_KEY_MOBILE_INSTALL_NEW = "DATA_KEY_MOBILE_INSTALL_NEW";

    public InstallUploadTask(Context context) {
        super(context);
    }

    /**
     * 安装上报
     */
    public void mobileInstallNew(final UICallBack uicallbackExcuter) {
        final String uuid = DeviceUtils.getDeviceUniqueId(context);
        // Without a device id nothing is sent and the callback is never invoked, so the caller
        // gets no result in this case.
        if (TextUtils.isEmpty(uuid)) {
            return;
        }

        String imsi = DeviceUtils.getImsi(context);
        String imei = DeviceUtils.getDeviceId(context);
        String osVer = Build.VERSION.RELEASE;
        String clientVer = BTSPApplication.getInstance().getFullVersionName();
        String model = DeviceUtils.getModel();
        // IMSI and IMEI are joined with an underscore into one field. The unique id itself is not
        // in the body; it is only stored after success.
        String request = toJson(URLConfig.CMD_MOBILE_INSTALL_NEW, imsi + "_" + imei, osVer, clientVer, model);
        L.d("mcm", "url=" + URLConfig.URL_MOBILE_INSTALL_NEW + ", request=" + request);
        asyncHttpRequest(context, URLConfig.URL_MOBILE_INSTALL_NEW, request, new AsyncHttpResponseHandler() {
            // Only a successful request stores the UUID, and it is stored before the callback
            // fires. A failure leaves nothing stored.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //保存到本地
                SharedPreferencesUtils.getInstance(InstallUploadTask.this.context).setUUID(uuid);
                uicallbackExcuter.callBack(DATA_KEY_MOBILE_INSTALL_NEW, RESULT_CODE_SUCCESS, null);
                String response = new String(responseBody);
                L.d("mcm", "response=" + response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                uicallbackExcuter.callBack(DATA_KEY_MOBILE_INSTALL_NEW, RESULT_CODE_FAIL, null);
                L.d("mcm", "RESULT_CODE_FAIL");
            }
        });
    }
}
