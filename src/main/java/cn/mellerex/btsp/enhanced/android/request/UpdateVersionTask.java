/*
 * Asks the server for the latest app version and for upgrade-scale settings, each on a short-lived
 * worker thread with its own Looper. Each public method first creates a Handler on the calling
 * thread. It then starts a registered thread that sends one asynchronous request, stores the
 * parsed response in a field and posts a result code to that Handler. The Handler passes the field
 * to the UICallBack. The worker quits its looper once the response is handled, so Looper.loop
 * returns and the thread ends.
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
import cn.mellerex.btsp.enhanced.android.model.PartAppUpgradeConfigModel;
import cn.mellerex.btsp.enhanced.android.model.PartAppUpgradeModel;
import cn.mellerex.btsp.enhanced.android.service.model.AppVersionModel;
import cn.mellerex.btsp.enhanced.android.util.L;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class UpdateVersionTask extends BaseTask {

    public final static String DATA_KEY_APP_VERSON_INFO = "DATA_KEY_APP_VERSON_INFO";
    public final static String DATA_KEY_APP_UPDATE_SCALE = "DATA_KEY_APP_UPDATE_SCALE";
    /**
     * Written on the worker thread before the result message is posted, then read by the
     * caller-thread Handler. If parsing throws, it keeps its previous value, which is delivered
     * alongside FAIL.
     */
    private AppVersionModel versionInfo;

    public UpdateVersionTask(Context context) {
        super(context);
    }

    public void requestVersionInfo(final UICallBack callBack) {
        // Bound to the calling thread's Looper, so that thread must have one, and the UICallBack
        // runs there.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                callBack.callBack(DATA_KEY_APP_VERSON_INFO, msg.what, versionInfo);
                super.handleMessage(msg);
            }
        };

        Thread t = new Thread() {

            public void run() {
                // The prepared Looper lets the response handler created on this thread deliver its
                // callbacks here, while Looper.loop below waits for them.
                Looper.prepare();//此行代码不能少
                final Looper looper = Looper.myLooper();
                try {
                    // Any app-name resource other than the two listed cases keeps the default
                    // "10".
                    String appId = "10";
                    switch (BTSPApplication.getInstance().getAppNameRes()) {
                        case R.string.app_name_standard:
                            appId = "10";
                            break;
                        case R.string.app_name_cmg:
                            appId = "9";
                            break;
                    }
                    String request = toJsonWithArg(appId);
                    L.d("mcm", "url=" + URLConfig.URL_GET_LAST_VERSION + ", request=" + request);
                    asyncHttpRequest(context, URLConfig.URL_GET_LAST_VERSION, request, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                            String response = new String(bytes);
                            L.d("mcm", "response=" + response);
                            Gson gson = new Gson();
                            try {
                                versionInfo = gson.fromJson(response, AppVersionModel.class);
                                if (versionInfo != null) {
                                    h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
                                } else {
                                    h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
                                }

                            } catch (Exception e) {
                                L.e("mcm", e.getMessage(), e);
                                h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                            }
                            // Quitting here makes the Looper.loop call at the end of run return,
                            // ending the thread.
                            looper.quit();


                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                            L.d("mcm", "RESULT_CODE_FAIL");
                            try {
                                String response = new String(bytes);
                                L.d("mcm", "FAIL response=" + response);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                            looper.quit();
                        }
                    });
                } catch (Exception e) {
                    L.d("mcm", e.getMessage(), e);
                    // When building or sending the request throws, quit is called before
                    // Looper.loop starts, so the loop returns at once.
                    h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                    looper.quit();
                }
                // The thread unregisters before entering its loop, so ThreadManager no longer
                // tracks it while it waits for the response.
                ThreadManager.unregister(this);
                Looper.loop();//监听请求消息
            }

        };

        ThreadManager.register(t);
        t.start();


    }
    /**
     * Shared between the worker, which assigns it from the response, and the caller-thread
     * Handler, which passes it to the callback.
     */
    private PartAppUpgradeModel partAppUpgradeModel;
    public void updateSacle(final PartAppUpgradeConfigModel config, final UICallBack callBack) {
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                callBack.callBack(DATA_KEY_APP_UPDATE_SCALE, msg.what, partAppUpgradeModel);
                super.handleMessage(msg);
            }
        };

        Thread t = new Thread() {

            public void run() {
                Looper.prepare();//此行代码不能少
                final Looper looper = Looper.myLooper();
                try {
                    // The request is built for the application's first account token and carries
                    // the given config.
                    AccountTokenModel token = BTSPApplication.getInstance().getFirstAccountToken();
                    String request = toJson(token,
                            URLConfig.CMD_PARTAPP_UPGRADECONFIG, config);
                    L.d("mcm", "url=" + URLConfig.URL_GET_UPDATE_SCALE + ", request=" + request);
                    asyncHttpRequest(context, URLConfig.URL_GET_UPDATE_SCALE, request, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                            String response = new String(bytes);
                            L.d("mcm", "updateSacle onSuccess response=" + response);
                            Gson gson = new Gson();
                            try {
                                partAppUpgradeModel = gson.fromJson(response, PartAppUpgradeModel.class);
                                L.i("mcm", "PartAppUpgradeModel=" + partAppUpgradeModel.toJsonString());
                                if (partAppUpgradeModel != null) {
                                    h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
                                } else {
                                    // A null parse result is reported as FAIL, while a parse
                                    // exception also lands in the catch as FAIL.
                                    h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                                }

                            } catch (Exception e) {
                                L.e("mcm", e.getMessage(), e);
                                h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                            }
                            looper.quit();

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                            L.d("mcm", "RESULT_CODE_FAIL");
                            try {
                                String response = new String(bytes);
                                L.d("mcm", "updateSacle FAIL response=" + response);
                                h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                            } catch (Exception e) {
                                e.printStackTrace();
                                h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                            }
                            // Every path through the failure callback sends FAIL and then quits
                            // the loop.
                            looper.quit();
                        }
                    });
                } catch (Exception e) {
                    L.d("mcm", e.getMessage(), e);
                    h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                    looper.quit();
                }

                // As in requestVersionInfo: unregister, then loop until a callback quits the
                // looper.
                ThreadManager.unregister(this);
                Looper.loop();
            }



        };

        ThreadManager.register(t);
        t.start();


    }
}
