/*
 * Fetches announcements for a phone number from the advert endpoint without blocking the caller.
 * queryAdverts builds a Handler on the calling thread, then starts a registered worker thread that
 * prepares its own Looper, serialises a ClientAdvertDTO with the application's first account token
 * and posts it asynchronously. The response callbacks run on the worker's looper. They parse the
 * JSON array body into the shared modelList, send a result code to the Handler and quit the looper
 * so the worker ends. The Handler then hands that code and modelList to the UICallBack under
 * DATA_KEY_QUERY_ADVERTS.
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
import cn.mellerex.btsp.enhanced.android.model.AdvertisementModel;
import cn.mellerex.btsp.enhanced.android.model.ClientAdvertDTO;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;

/**
 * 获取公告
 *
 */
public class AdvertismentTask extends BaseTask {

    public static final String DATA_KEY_QUERY_ADVERTS = "DATA_KEY_QUERY_ADVERTS";
    /**
     * Written by the worker's success callback and read later by the Handler on the calling
     * thread; one field is shared by all calls on this instance.
     */
    List<AdvertisementModel> modelList;

    public AdvertismentTask(Context context) {
        super(context);
    }

    public void queryAdverts(final String telNumber,
                             final int orderID, final byte platform, final byte size, final UICallBack callBack) {
        // Created with no Looper argument, so it binds to the calling thread; call queryAdverts
        // from a thread with a Looper, and the callback runs there. Codes passed on: 1 non-empty
        // list, -3 empty body or array, -1 failure or unparsable body.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The emptiness check here only chooses the log line; the result code the caller
                // gets in msg.what was already decided on the worker.
                if (!Utils.collectionIsNullOrEmpty(modelList)) {
                    L.i("mcm", "--queryAdverts--size=" + modelList.size());
                } else {
                    L.i("mcm", "--queryAdverts--null or empty");
                }
                callBack.callBack(DATA_KEY_QUERY_ADVERTS, msg.what, modelList);
            }
        };

        Thread t = new Thread() {
            @Override
            public void run() {
                // Gives this worker a message queue so the asynchronous response callbacks can be
                // delivered once Looper.loop runs below.
                Looper.prepare();

                String requestJson;
                try {
                    AccountTokenModel accountToken = BTSPApplication.getInstance().getFirstAccountToken();
                    ClientAdvertDTO dto = new ClientAdvertDTO(telNumber, orderID, platform, size);
                    requestJson = toJson(accountToken, dto);
                    L.i("mcm", "requestJson=" + URLConfig.URL_ADVERTISMENT_DATA + "///" + requestJson.toString());

                    // Failures in building the request, including the token lookup, toJson or
                    // StringEntity, fall to the outer catch, which reports failure and quits the
                    // looper.
                    StringEntity entity = new StringEntity(requestJson);
                    asyncHttpRequest(context,
                            URLConfig.URL_ADVERTISMENT_DATA, entity,
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode,
                                                      Header[] headers, byte[] responseBody,
                                                      Throwable error) {
                                    try {
                                        L.d("mcm", "RESULT_CODE_FAIL");
                                        // responseBody can be null here; new String then throws,
                                        // and the catch sends the same failure code, so the
                                        // Handler hears of the failure either way.
                                        String response = new String(
                                                responseBody);
                                        L.d("mcm", "FAIL response="
                                                + response);
                                        h.sendEmptyMessage(RESULT_CODE_FAIL);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        h.sendEmptyMessage(RESULT_CODE_FAIL);
                                    }
                                    // Quitting ends Looper.loop in run, which lets the worker
                                    // thread finish.
                                    Looper.myLooper().quit();
                                }

                                @Override
                                public void onSuccess(int statusCode,
                                                      Header[] headers, byte[] responseBody) {
                                    String response = new String(responseBody);
                                    L.d("mcm", "queryAdverts response="
                                            + response);
                                    Gson gson = new Gson();
                                    // Reset before parsing so that an empty body or a parse error
                                    // yields null rather than a list from an earlier call.
                                    modelList = null;
                                    try {
                                        if (!TextUtils.isEmpty(response)) {
                                            // The body must be a JSON array: "[]" parses to an
                                            // empty list and gives the no-data code, an empty body
                                            // skips parsing and also gives no-data, and a JSON
                                            // object or malformed text throws and gives the
                                            // failure code.
                                            JSONArray jsonArray = new JSONArray(response);
                                            if (jsonArray != null) {
                                                // 转成list
                                                modelList = gson.fromJson(jsonArray.toString(), new TypeToken<List<AdvertisementModel>>() {
                                                }.getType());
                                            }
                                        }
                                    } catch (Exception e) {
                                        L.e("mcm", e.getMessage(), e);
                                        h.sendEmptyMessage(RESULT_CODE_FAIL);
                                        Looper.myLooper().quit();
                                        // Returning here stops a second code from being sent after
                                        // the failure message.
                                        return;
                                    }
                                    if (!Utils.collectionIsNullOrEmpty(modelList)) {
                                        h.sendEmptyMessage(RESULT_CODE_SUCCESS);
                                    } else {
                                        h.sendEmptyMessage(RESULT_CODE_NO_DATA);
                                    }
                                    Looper.myLooper().quit();

                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                    Looper.myLooper().quit();
                }


                // The thread unregisters itself before the loop starts, so ThreadManager no longer
                // tracks it while it waits for the response.
                ThreadManager.unregister(this);
                // Blocks here running queued callbacks until the looper is quit by a response
                // callback or by the catch above.
                Looper.loop();
            }
        };
        // Registration comes before start, and run undoes it from inside the thread.
        ThreadManager.register(t);
        t.start();
    }
}
