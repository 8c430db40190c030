/*
 * Sends correction reports and queries or settles pending corrections, each call on its own worker
 * thread. Every public method builds a signed JSON request from one or more account tokens, posts
 * it with asyncHttpRequest, and then runs a Looper on the worker so the response callbacks arrive
 * there. The callback turns the response into a result code, posts that code to a Handler created
 * on the calling thread, and quits the loop. The UICallBack therefore runs on the caller's thread.
 * It receives a data key, the code from msg.what, and, for all methods except correction, a data
 * object read from an instance field when the message is handled. Those fields, errorcorrections
 * and result, are shared by every call made on one instance.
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
import cn.mellerex.btsp.enhanced.android.model.CorrectionModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * 纠错处理
 */
public class CorrecttionTask extends BaseTask {
    /**
     * Key under which correction reports its outcome; for this key the callback's data is always
     * null.
     */
    public static final String DATA_KEY_CORRECTTION = "DATA_KEY_CORRECTTION";


    /** 发送纠错处理 */
    public static final String DATA_KEY_CORRECTTION_DIRECT = "DATA_KEY_CORRECTTION_DIRECT";

    /** 查询纠错 */
    public static final String DATA_KEY_QUERY_CORRECTTION = "DATA_KEY_QUERY_CORRECTTION";

    /**
     * 查询纠错
     */
    public static final String DATA_KEY_ERRORCORRECTION = "DATA_KEY_ERRORCORRECTION";

    /**
     * 纠错处理
     */
    public static final String DATA_KEY_DISPOSECORRECTION = "DATA_KEY_DISPOSECORRECTION";

    /**
     * Filled by the two query methods from the parsed response and handed to the callbacks of
     * those queries and of disposeCorrection. It is not cleared before a new request, so when
     * parsing throws, the callback sees the list left by an earlier call.
     */
    private List<CorrectionModel> errorcorrections;
    /**
     * Holds the last Boolean parsed by correctionDirectBoth or disposeCorrection. It is written on
     * the worker thread and read by the Handler on the caller's thread when the message is
     * handled.
     */
    private boolean result;

    public CorrecttionTask(Context context) {
        super(context);
    }

    /**
     * 发送纠错
     * @param accountToken
     * @param correction
     * @param callBack
     */
    public void correction(final AccountTokenModel accountToken, final CorrectionModel correction,
            final UICallBack callBack) {
        // Built here on the calling thread, so it binds to that thread's Looper and handleMessage,
        // and with it the UICallBack, runs there. The no-argument Handler constructor needs a
        // Looper on the current thread, so this method must be called from one, as the main thread
        // is.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only the result code is sent; a plain correction passes no data object.
                callBack.callBack(DATA_KEY_CORRECTTION, msg.what, null);
                super.handleMessage(msg);
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {

                // Must run before the response handler below is created, so that handler finds a
                // Looper on this worker and its callbacks are delivered through this thread's loop
                // rather than lost.
                Looper.prepare();
                try {
                    // The request is signed with the same token it carries; toJson and
                    // getSignature come from BaseTask.
                    String request = toJson(accountToken, URLConfig.MEMBER_CORRECTION_REQ_CMD, correction,
                            getSignature(accountToken));
                    L.d("mcm", "url=" + URLConfig.URL_SEND_CORRECTION
                            + ", request=" + request);
                    asyncHttpRequest(context, URLConfig.URL_SEND_CORRECTION,
                            request, new AsyncHttpResponseHandler() {

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                        byte[] responseBody, Throwable error) {
                                    L.d("mcm", "RESULT_CODE_FAIL");
                                    // responseBody can be null when no body arrived, and then new
                                    // String throws. The catch keeps this logging from stopping
                                    // the failure report below.
                                    try {
                                        String response = new String(responseBody);
                                        L.d("mcm", "FAIL response=" + response);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                                    // Quitting ends Looper.loop below, which lets the thread
                                    // unregister itself and finish. Without this call the worker
                                    // would stay blocked in the loop.
                                    Looper.myLooper().quit();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                        byte[] responseBody) {
                                    String response = new String(responseBody);
                                    Gson gson = new Gson();
                                    try {
                                        // A body of JSON null yields a null Integer, so intValue
                                        // throws and the catch reports failure.
                                        Integer integer = gson.fromJson(response, Integer.class);
                                        int result = integer.intValue();
                                        L.d("mcm", "response=" + response + "==result==" + result);
                                        // Any integer except -1 counts as success. For example, a
                                        // body of 5 or 0 reports success, while -1 reports
                                        // failure.
                                        if (result != -1) {
                                            h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
                                        } else {
                                            h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        L.e("mcm", e.getMessage(), e);
                                        h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                                    }
                                    // Runs whether parsing succeeded or threw, so the loop ends
                                    // after the single response.
                                    Looper.myLooper().quit();
                                }
                            });
                    // This blocks the thread and dispatches the response callbacks posted to its
                    // queue. The response callbacks quit the loop once the response is handled.
                    Looper.loop();
                    // Reached only after a callback has quit the loop; the thread then leaves
                    // ThreadManager and ends.
                    ThreadManager.unregister(this);
                } catch (Exception e) {
                    // This runs when building or sending the request throws, or when a callback
                    // run by the loop above throws. The caller gets -1 and the loop is quit, so
                    // the loop call below returns at once and the thread ends.
                    // Here this is the same thread object that register receives below.
                    L.e("mcm", e.getMessage(), e);
                    h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                    ThreadManager.unregister(this);
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }
        };
        // Registered before start, so the thread is already known to ThreadManager when run later
        // unregisters it.
        ThreadManager.register(t);
        t.start();
    }


    /**
     * 发送纠错
     * @param accountToken
     * @param correction
     * @param callBack
     */
    public void correctionDirectBoth(final AccountTokenModel accountToken, final CorrectionModel correction,
            final UICallBack callBack) {
        // Cleared before the request, so a failure or a body that cannot be read as a Boolean
        // reports false rather than an earlier call's outcome.
        result = false;
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Unlike correction, the parsed Boolean is passed as data. It is read from the
                // field when this message is handled.
                callBack.callBack(DATA_KEY_CORRECTTION_DIRECT, msg.what, result);
                super.handleMessage(msg);
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // Same shape as correction's request, but with a different command and an
                    // extra argument of 1 passed to toJson.
                    String request = toJson(accountToken, URLConfig.MOBILE_CORRECTION_DIRECTBOTH_CMD,
                            correction, 1,
                            getSignature(accountToken));
                    L.d("mcm", "url=" + URLConfig.URL_SEND_CORRECTION_DIRECT
                            + ", request=" + request);
                    asyncHttpRequest(context, URLConfig.URL_SEND_CORRECTION_DIRECT,
                            request, new AsyncHttpResponseHandler() {

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                        byte[] responseBody, Throwable error) {
                                    L.d("mcm", "RESULT_CODE_FAIL");
                                    try {
                                        String response = new String(responseBody);
                                        L.d("mcm", "FAIL response=" + response);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                                    Looper.myLooper().quit();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                        byte[] responseBody) {
                                    String response = new String(responseBody);
                                    Gson gson = new Gson();
                                    try {
                                        // Assigning to the primitive field unboxes the parsed
                                        // value. A JSON null body therefore throws here and is
                                        // reported as failure, with result still false from the
                                        // reset above. A body of true reports success and false
                                        // reports failure.
                                        result = gson.fromJson(response, Boolean.class);
                                        L.d("mcm", "response=" + response + "==result==" + result);
                                        if (result) {
                                            h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
                                        } else {
                                            h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        L.e("mcm", e.getMessage(), e);
                                        h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                                    }
                                    Looper.myLooper().quit();
                                }
                            });
                    // Blocks until onFailure or onSuccess quits the loop, in the same way as in
                    // correction.
                    Looper.loop();
                    ThreadManager.unregister(this);
                } catch (Exception e) {
                    L.e("mcm", e.getMessage(), e);
                    h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                    ThreadManager.unregister(this);
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }
        };
        ThreadManager.register(t);
        t.start();
    }


    /**
     * 新查询纠错信息
     */
    public void newQueryCorrectionClient20150201(final UICallBack callBack) {
        // Passes the shared list field, read when this message is handled, which is after
        // onSuccess has assigned it.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                callBack.callBack(DATA_KEY_QUERY_CORRECTTION, msg.what, errorcorrections);
                super.handleMessage(msg);
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // Unlike the two send methods, the tokens come from the application rather
                    // than from the caller, and the whole list is signed together.
                    List<AccountTokenModel> accountTokens = BTSPApplication.getInstance().getAccountToken(false);
                    String request = toJson(accountTokens, URLConfig.MOBILE_NEW_QUERY_CORRECTION_CMD, 1, Integer.MAX_VALUE,
                            getSignature(accountTokens));
                    L.d("mcm", "url=" + URLConfig.URL_QUERY_CORRECTION_NEW_QEURY
                            + ", request=" + request);
                    asyncHttpRequest(context, URLConfig.URL_QUERY_CORRECTION_NEW_QEURY,
                            request, new AsyncHttpResponseHandler() {

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                        byte[] responseBody, Throwable error) {
                                    L.d("mcm", "RESULT_CODE_FAIL");
                                    try {
                                        String response = new String(responseBody);
                                        L.d("mcm", "FAIL response=" + response);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                                    Looper.myLooper().quit();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                        byte[] responseBody) {
                                    String response = new String(responseBody);
                                    L.i("mcm", "newQueryCorrectionClient20150201=" + response);
                                    Gson gson = new Gson();
                                    try {
                                        // Parsing into a JSONArray first rejects any body whose
                                        // top level is not an array. For example, {} throws
                                        // JSONException and ends in failure.
                                        JSONArray jsonArray = new JSONArray(response);
                                        if (jsonArray != null) {
                                            // Gson then maps each element to a CorrectionModel; an
                                            // empty array [] yields an empty list.
                                            errorcorrections = gson.fromJson(jsonArray.toString(),
                                                    new TypeToken<List<CorrectionModel>>() {
                                                    }.getType());
                                        }
                                        // An empty result is reported as no data rather than
                                        // failure, so callers can tell an empty list from an
                                        // error. errorcorrection reports the same case as failure.
                                        if (errorcorrections == null || Utils.collectionIsNullOrEmpty(errorcorrections)) {
                                            h.obtainMessage(RESULT_CODE_NO_DATA).sendToTarget();
                                        } else {
                                            h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        L.e("mcm", e.getMessage(), e);
                                        h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                                    }
                                    // Quits after any outcome of parsing, so this query's thread
                                    // always ends after one response.
                                    Looper.myLooper().quit();
                                }
                            });
                    Looper.loop();
                    ThreadManager.unregister(this);
                } catch (Exception e) {
                    L.e("mcm", e.getMessage(), e);
                    h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                    ThreadManager.unregister(this);
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }
        };
        ThreadManager.register(t);
        t.start();
    }

    /**
     * 查询纠错信息
     *
     * @param callBack
     */
    public void errorcorrection(final UICallBack callBack) {
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Passes the same shared list that newQueryCorrectionClient20150201 fills, so the
                // two queries overwrite each other's result on one instance.
                callBack.callBack(DATA_KEY_ERRORCORRECTION, msg.what, errorcorrections);
                super.handleMessage(msg);
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // Uses the same account tokens and signing as
                    // newQueryCorrectionClient20150201, but a different command and URL.
                    List<AccountTokenModel> accountTokens = BTSPApplication.getInstance().getAccountToken(false);
                    String request = toJson(accountTokens, 107, 1, Integer.MAX_VALUE,
                            getSignature(accountTokens));
                    L.d("mcm", "url=" + URLConfig.URL_QUERY_CORRECTION_ALL
                            + ", request=" + request);
                    asyncHttpRequest(context, URLConfig.URL_QUERY_CORRECTION_ALL,
                            request, new AsyncHttpResponseHandler() {

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                        byte[] responseBody, Throwable error) {
                                    L.d("mcm", "RESULT_CODE_FAIL");
                                    try {
                                        String response = new String(responseBody);
                                        L.d("mcm", "FAIL response=" + response);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                                    Looper.myLooper().quit();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                        byte[] responseBody) {
                                    String response = new String(responseBody);
                                    Gson gson = new Gson();
                                    try {
                                        JSONArray jsonArray = new JSONArray(response);
                                        if (jsonArray != null) {
                                            errorcorrections = gson.fromJson(jsonArray.toString(),
                                                    new TypeToken<List<CorrectionModel>>() {
                                                    }.getType());
                                        }
                                        // Here an empty array is reported as failure, not as no
                                        // data.
                                        if (errorcorrections == null || Utils.collectionIsNullOrEmpty(errorcorrections)) {
                                            h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                                        } else {
                                            h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        L.e("mcm", e.getMessage(), e);
                                        h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                                    }
                                    Looper.myLooper().quit();
                                }
                            });
                    Looper.loop();
                    ThreadManager.unregister(this);
                } catch (Exception e) {
                    L.e("mcm", e.getMessage(), e);
                    h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                    ThreadManager.unregister(this);
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }
        };
        ThreadManager.register(t);
        t.start();
    }

    /**
     * 纠错处理
     *
     * @param id 纠错ID
     * @param nodeCode ID
     * @param assiCompanyId ID
     * @param confirm 是否同意
     * @param callBack
     */
    public void disposeCorrection(final int id, final String nodeCode, final int assiCompanyId, final int confirm,
            final UICallBack callBack) {
        // Only decides which code onSuccess sends, because the callback below does not receive
        // this field.
        result = false;
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The data passed is the list field from the last query on this instance, or null
                // if none has run. The outcome of this call travels only in msg.what.
                callBack.callBack(DATA_KEY_DISPOSECORRECTION, msg.what, errorcorrections);
                super.handleMessage(msg);
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // The token is looked up by nodeCode and assiCompanyId, so the request is
                    // signed for that one account rather than for all accounts.
                    AccountTokenModel accountToken = BTSPApplication.getInstance()
                            .getAccountToken(nodeCode, assiCompanyId);
                    String request = toJson(accountToken, URLConfig.DISPOSE_CORRECTION_CMD, id, confirm,
                            getSignature(accountToken));
                    L.d("mcm", "url=" + URLConfig.URL_DISPOSE_CORRECTION
                            + ", request=" + request);
                    asyncHttpRequest(context, URLConfig.URL_DISPOSE_CORRECTION,
                            request, new AsyncHttpResponseHandler() {

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                        byte[] responseBody, Throwable error) {
                                    L.d("mcm", "RESULT_CODE_FAIL");
                                    try {
                                        String response = new String(responseBody);
                                        L.d("mcm", "FAIL response=" + response);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                                    Looper.myLooper().quit();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                        byte[] responseBody) {
                                    String response = new String(responseBody);
                                    Gson gson = new Gson();
                                    try {
                                        // As in correctionDirectBoth, true reports success, while
                                        // false or a JSON null body reports failure.
                                        result = gson.fromJson(response, Boolean.class);
                                        L.d("mcm", "response=" + response + "==result==" + result);
                                        if (result) {
                                            h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
                                        } else {
                                            h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        L.e("mcm", e.getMessage(), e);
                                        h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                                    }
                                    Looper.myLooper().quit();
                                }
                            });
                    Looper.loop();
                    ThreadManager.unregister(this);
                } catch (Exception e) {
                    L.e("mcm", e.getMessage(), e);
                    h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                    ThreadManager.unregister(this);
                    Looper.myLooper().quit();
                    // Same recovery as the other methods: after quit, this loop call returns at
                    // once and the thread ends.
                    Looper.loop();
                }
            }
        };
        ThreadManager.register(t);
        t.start();
    }
}
