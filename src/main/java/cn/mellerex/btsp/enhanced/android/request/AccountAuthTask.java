/*
 * Sends the account HTTP requests and reports each outcome through UICallBack, tagged with a
 * DATA_KEY_* string that names the request. The requests cover phone authentication and
 * verification codes, setting, checking, logging in with and changing a password, first-login
 * queries, the personal communications assistant login and the open-screen check.
 * accountAuth_v201206 and accountAuth_v201411 post straight from the calling thread. The other
 * request methods build and send on a worker thread registered with ThreadManager; that thread
 * prepares and runs its own Looper. A Handler created on the calling thread turns RESULT_CODE
 * messages into callbacks, reading results from instance fields that every call on the same
 * instance shares. Successful authentication, password setting and password login also store the
 * current time through SharedPreferencesUtils.setAuthLastTime.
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
import cn.mellerex.btsp.enhanced.android.model.GetongLoginResultModel;
import cn.mellerex.btsp.enhanced.android.model.OpenScreenModel;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.cndatacom.framework.util.DeviceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机登录凭证
 */
public class AccountAuthTask extends BaseTask {
    /**
     * Holds the parsed reply of LoginByPSW: the server's ok flag and the userUUID it returned. As
     * a non-static inner class, each instance keeps a reference to the AccountAuthTask that
     * created it.
     */
    public class MobileLoginValue implements Serializable {
        /**
         * Stays null unless LoginByPSW finds a non-empty userUUID in the response.
         */
        private String userUUID;
        /**
         * Defaults to false; LoginByPSW sets it with optBoolean, so a reply without "ok" also
         * gives false.
         */
        private boolean ok;

        public MobileLoginValue(byte[] t) {
            userUUID = t[0] + "";
            ok = Boolean.getBoolean(t[1] + "");
        }

        /**
         * LoginByPSW uses this constructor and then fills the fields through the setters after
         * parsing the JSON reply.
         */
        public MobileLoginValue() {

        }

        /**
         * Copies both fields directly from in, so in must not be null; the String is shared rather
         * than duplicated, which is harmless because Strings are immutable.
         */
        public MobileLoginValue(MobileLoginValue in) {
            this.userUUID = in.userUUID;
            this.ok = in.ok;
        }

        public String getUserUUID() {
            return userUUID;
        }

        public void setUserUUID(String userUUID) {
            this.userUUID = userUUID;
        }

        public boolean isOk() {
            return ok;
        }

        public void setOk(boolean ok) {
            this.ok = ok;
        }

    }

    // 用来标示是否可以跟新企业ID 的状态
    public static final String DATA_KEY_UPDATE_IS_SHOW_ENTERPRISE = "UPDATE_IS_SHOW_ENTERPRISE";

    /**
     * Every UICallBack call in this class passes one of these DATA_KEY_* strings as its first
     * argument, so the caller can tell which request a result belongs to. The accountAuth_*
     * methods choose between this key, DATA_KEY_GET_CHECKCODE and DATA_KEY_ACCOUNT_AUTH_COED_AUTH
     * according to cmd.
     */
    public static final String DATA_KEY_ACCOUNT_AUTH = "DATA_KEY_ACCOUNT_AUTH";

    public static final String DATA_KEY_LOGIN_BY_PSW = "DATA_KEY_LOGIN_BY_PSW";

    public static final String DATA_KEY_UPDATE_PSW = "DATA_KEY_UPDATE_PSW";

    public static final String DATA_KEY_IS_EXIST_NEWPSW = "DATA_KEY_IS_EXIST_NEWPSW";
    // 获取验证码
    public static final String DATA_KEY_GET_CHECKCODE = "DATA_KEY_GET_CHECKCODE";
    // 校验鉴权的时候 和验证码一起时候 的请求
    public static final String DATA_KEY_ACCOUNT_AUTH_COED_AUTH = "DATA_KEY_ACCOUNT_AUTH_COED_AUTH";
    /**
     * Key for setPwd201411 results; the callback's data is the userUUID field.
     */
    public static final String DATA_KEY_SET_PWD_201411 = "DATA_KEY_SET_PWD_201411";
    public static final String DATA_KEY_IS_FIRST_LOGIN = "DATA_KEY_IS_FIRST_LOGIN";
    /**
     * Key for loginToPersonalCommunicationsAssistant; unlike the password methods, its result code
     * is whatever msg.what the Handler receives.
     */
    public static final String DATA_KEY_GETONG_LOGIN_RESULT = "GETONG_LOGIN_RESULT";

    /**
     * Replaced by a new object each time a LoginByPSW response parses. The Handler reads this
     * field when the message arrives, so a failed call reports whatever an earlier call left here,
     * or null if none succeeded.
     */
    private MobileLoginValue mobileLoginValue;

    /**
     * 获取验证码 鉴权的接口
     */
    private static final int CMD_AUTH_GET_AUTH_CODE_REQ = 100;
    /**
     * Codes 99 and 101 both map to DATA_KEY_ACCOUNT_AUTH_COED_AUTH. That is the only key under
     * which an accountAuth_* response stores the auth time.
     */
    private static final int CMD_AUTH_NO_CODE_REQ = 99;
    private static final int CMD_AUTH_REQ = 101;
    /**
     * Codes 199–202 are sent in the request and are also the first part of the signature input.
     * For example, CMD_SET_PSW_CODE + telNum becomes "199" followed by the number, because int +
     * String concatenates.
     */
    private static final int CMD_SET_PSW_CODE = 199;
    private static final int CMD_LOGIN_BY_PSW_CODE = 200;
    private static final int CMD_UPDATE_PSW_CODE = 201;
    private static final int CMD_IS_EXIST_PSW_CODE = 202;
    /**
     * Result slot for setPwd201411, which resets it to "" on each call, and for UpDatePSW, which
     * does not reset it; each Handler reads it at delivery time.
     */
    private String userUUID;
    /**
     * Reset to false by isExistNewPSW, so a failed check reports false.
     */
    private boolean isSetPwd;
    /**
     * Boxed Boolean because Gson can return null for a JSON null body. It is never reset, so a
     * failed query reports the previous value.
     */
    private Boolean isFirst;
    /**
     * The response callbacks read this field rather than a local copy, so they see the value set
     * by the most recent accountAuth_* call on this instance.
     */
    private String dataKey;// 确定返回的在UIcallback 中使用的标记

    /**
     * These are the only type values LoginByPSW builds a request for; the chosen value is both
     * sent and appended to the signature input.
     */
    public static final int LOGIN_TYPE_NO_CHANGE_UUID = 1;
    public static final int LOGIN_TYPE_CHANGE_UUID = 2;

    /**
     * Reset to null by checkOpenScreen and filled from the parsed response; NO_DATA is reported
     * when it ends up null or empty.
     */
    List<OpenScreenModel> openList;

    public static final String DATA_KEY_CHECK_IS_OPEN_SCREEN = "DATA_KEY_CHECK_IS_OPEN_SCREEN";

    public static final String DATA_KEY_ADD_OR_UPDATE_TOKENS = "ADD_OR_UPDATE_TOKENS";

    public static final String DATA_KEY_FIND_ALL_TOKENS = "FIND_ALL_TOKENS";

    public static final String DATA_KEY_GET_FIRST_TOKEN = "GET_FIRST_TOKEN";

    private List<AccountTokenModel> accountTokens;// 查询出来所有的tokens

    /**
     * Filled by Gson in loginToPersonalCommunicationsAssistant and read by its Handler, both for
     * the callback and for storing set ids.
     */
    private GetongLoginResultModel getongLoginResult;// 喝个龙返回的数据

    public AccountAuthTask(Context context) {
        super(context);
    }

    /**
     * 手机鉴权接口
     * 
     * @param cmd 命令
     * @param loginNumber 登陆号码
     * @param userUUID 用户唯一号，没有穿null
     * @param checkCode 验证码
     * @param callBack
     */
    public void accountAuth_v201206(int cmd, String loginNumber, String userUUID, String checkCode, final UICallBack callBack) {
        // Falls back to DATA_KEY_ACCOUNT_AUTH for any cmd other than 99, 100 or 101.
        dataKey = DATA_KEY_ACCOUNT_AUTH;
        // For example, cmd=100 reports under DATA_KEY_GET_CHECKCODE, cmd=99 or 101 under
        // DATA_KEY_ACCOUNT_AUTH_COED_AUTH, and cmd=5 under DATA_KEY_ACCOUNT_AUTH.
        if (cmd == CMD_AUTH_GET_AUTH_CODE_REQ) {// 获取验证码 只有当cmd=100 的时候
            dataKey = DATA_KEY_GET_CHECKCODE;
        } else if (cmd == CMD_AUTH_REQ || cmd == CMD_AUTH_NO_CODE_REQ) {
            dataKey = DATA_KEY_ACCOUNT_AUTH_COED_AUTH;
        }

        int enterpriseId = BTSPApplication.getInstance().getVistorEnterpriseId();
         String versionCode = BTSPApplication.getInstance().getFullVersionName();
         String model = DeviceUtils.getModel();
        long timestamp = System.currentTimeMillis();

        getTimestampStr(timestamp);
        String signature = "";
        // The signature input is plain string concatenation, with checkCode appended only when
        // present. For cmd=101, loginNumber "123" and checkCode "4567" the input is "1011234567";
        // with no code it is "101123".
        if (TextUtils.isEmpty(checkCode)) {
            signature = getSignature(cmd + loginNumber);
        } else {
            signature = getSignature(cmd + loginNumber + checkCode);
        }

        if (TextUtils.isEmpty(loginNumber)) {
            callBack.callBack(dataKey, RESULT_CODE_FAIL, null);
        } else if (enterpriseId == 0) {
            callBack.callBack(dataKey, RESULT_CODE_FAIL, null);
        }

        // checkCode goes into the request even when empty, matching the shorter signature input
        // chosen above.
        String requestStr = toJson(cmd, loginNumber, "", checkCode, versionCode, model, userUUID, signature);

        L.d("mcm", "url=" + URLConfig.URL_ACCOUNT_AUTH_V201206 + ", request=" + requestStr);

        try {
            // No worker thread or Handler is used here, so the callback is invoked from wherever
            // the response handler delivers its result.
            asyncHttpRequest(context, URLConfig.URL_ACCOUNT_AUTH_V201206, requestStr, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The failure callback fires before the body is looked at; when the body is
                    // null, nothing else happens.
                    callBack.callBack(dataKey, RESULT_CODE_FAIL, null);
                    if (responseBody != null) {
                        String response = new String(responseBody);
                        L.d("mcm", "accountAuth_v201206 RESULT_CODE_FAIL response" + response);
                        L.d("mcm", "accountAuth_v201206 RESULT_CODE_FAIL", error);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // new String(byte[]) decodes with the platform default charset.
                    String response = new String(responseBody);
                    L.d("mcm", "accountAuth_v201206 response" + response);
                    if (!TextUtils.isEmpty(response)) {
                        L.d("mcm", "response=" + response);
                        Gson gson = new Gson();
                        List<AccountTokenModel> result = null;
                        // A JsonSyntaxException leaves result null, which is reported below as
                        // RESULT_CODE_FAIL.
                        try {
                            result = gson.fromJson(response, new TypeToken<List<AccountTokenModel>>() {
                            }.getType());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                        // The auth time is stored whenever the key is COED_AUTH and the body is
                        // non-empty, before result is checked, so even a body that fails to parse
                        // updates it.
                        if (dataKey.equals(DATA_KEY_ACCOUNT_AUTH_COED_AUTH)) {// 鉴权成功后 返回的是所有的鉴权结果
                                                                              // 这个时候
                                                                              // 在成功回调的时候 进行时间的保存
                            L.i("mcm", "设置鉴权时间");
                            SharedPreferencesUtils.getInstance(context).setAuthLastTime(System.currentTimeMillis());
                        }

                        // A JSON literal null or a syntax error both leave result null and report
                        // failure; an empty array "[]" still reports success with an empty list.
                        if (result != null) {
                            callBack.callBack(dataKey, RESULT_CODE_SUCCESS, result);
                        } else {
                            callBack.callBack(dataKey, RESULT_CODE_FAIL, null);
                        }
                    } else {
                        callBack.callBack(dataKey, RESULT_CODE_FAIL, null);
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while sending the request reach this block; errors inside the
            // response callbacks are handled there.
            e.printStackTrace();
            callBack.callBack(dataKey, RESULT_CODE_FAIL, null);
        }
    }
    
    public void accountAuth(int cmd, String loginNumber, String userUUID, final UICallBack callBack) {

    }

    /**
     * Follows the same flow as accountAuth_v201206 against URL_ACCOUNT_AUTH_V201411, with an
     * AppUtils.checkIsFirstLogin call before the request is built.
     */
    public void accountAuth_v201411(int cmd, String loginNumber, String userUUID, String checkCode, final UICallBack callBack) {
        dataKey = DATA_KEY_ACCOUNT_AUTH;
        if (cmd == CMD_AUTH_GET_AUTH_CODE_REQ) {// 获取验证码 只有当cmd=100 的时候
            dataKey = DATA_KEY_GET_CHECKCODE;
        } else if (cmd == CMD_AUTH_REQ || cmd == CMD_AUTH_NO_CODE_REQ) {
            dataKey = DATA_KEY_ACCOUNT_AUTH_COED_AUTH;
        }

        // The return value, if any, is not used by this method.
        AppUtils.checkIsFirstLogin(context);

        int enterpriseId = BTSPApplication.getInstance().getVistorEnterpriseId();
         String versionCode = BTSPApplication.getInstance().getFullVersionName();
         String model = DeviceUtils.getModel();
        long timestamp = System.currentTimeMillis();

        getTimestampStr(timestamp);
        String signature = "";
        if (TextUtils.isEmpty(checkCode)) {
            signature = getSignature(cmd + loginNumber);
        } else {
            signature = getSignature(cmd + loginNumber + checkCode);
        }

        if (TextUtils.isEmpty(loginNumber)) {
            callBack.callBack(dataKey, RESULT_CODE_FAIL, null);
        } else if (enterpriseId == 0) {
            callBack.callBack(dataKey, RESULT_CODE_FAIL, null);
        }

        String requestStr = toJson(cmd, loginNumber, "", checkCode, versionCode, model, userUUID, signature);

        L.d("mcm", "url=" + URLConfig.URL_ACCOUNT_AUTH_V201411 + ", request=" + requestStr);

        try {
            asyncHttpRequest(context, URLConfig.URL_ACCOUNT_AUTH_V201411, requestStr, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
                    callBack.callBack(dataKey, RESULT_CODE_FAIL, null);
                    if (responseBody != null) {
                        String response = new String(responseBody);
                        L.d("mcm", "accountAuth_v201411 onFailure response=" + response);
                        L.d("mcm", "accountAuth_v201411 RESULT_CODE_FAIL", error);
                    }
                }

                @Override
                public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                    // new String(byte[]) decodes with the platform default charset.
                    String response = new String(responseBody);

                    if (!TextUtils.isEmpty(response)) {
                        L.d("mcm", "response=" + response);
                        Gson gson = new Gson();
                        List<AccountTokenModel> result = null;
                        try {
                            result = gson.fromJson(response, new TypeToken<List<AccountTokenModel>>() {
                            }.getType());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                        if (dataKey.equals(DATA_KEY_ACCOUNT_AUTH_COED_AUTH)) {// 鉴权成功后 返回的是所有的鉴权结果
                                                                              // 这个时候
                                                                              // 在成功回调的时候 进行时间的保存
                            L.i("mcm", "设置鉴权时间");
                            SharedPreferencesUtils.getInstance(context).setAuthLastTime(System.currentTimeMillis());
                        }
                        // Unlike the 201206 variant, this reports RESULT_CODE_SUCCESS even when
                        // parsing left result null, so callers must check the list for null.
                        callBack.callBack(dataKey, RESULT_CODE_SUCCESS, result);
                    } else {
                        callBack.callBack(dataKey, RESULT_CODE_FAIL, null);
                    }
                }// onSuccess

            });
        } catch (Exception e) {
            e.printStackTrace();
            callBack.callBack(dataKey, RESULT_CODE_FAIL, null);
        }
    }

    /**
     * Posts telNum and psw to URL_SET_PSW and reports the server's reply body as the userUUID
     * under DATA_KEY_SET_PWD_201411.
     */
    public void setPwd201411(final String telNum, final String psw, final UICallBack callBack) {
        // Cleared so that a failure does not report a UUID left over from an earlier call.
        userUUID = "";
        // new Handler() binds to the Looper of the thread calling setPwd201411. That thread must
        // therefore already have a Looper, such as the main thread, and the callback runs there.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RESULT_CODE_SUCCESS:
                        callBack.callBack(DATA_KEY_SET_PWD_201411, RESULT_CODE_SUCCESS, userUUID);
                        break;
                    default:
                        callBack.callBack(DATA_KEY_SET_PWD_201411, RESULT_CODE_FAIL, userUUID);
                        break;
                }
            }
        };
        // The request is built and sent on this worker thread; results return to the caller only
        // through h.
        Thread t = new Thread() {
            @Override
            public void run() {
                // Gives the worker thread a message queue for the response handler created below;
                // Looper.loop afterwards blocks this thread while it processes that queue.
                Looper.prepare();
                try {

                    // The signature input is "199" + telNum + psw; for telNum "123" and psw "abc"
                    // it is "199123abc".
                    String requestStr = toJson(new AccountTokenModel(), CMD_SET_PSW_CODE, telNum, psw
                            , getSignature(new AccountTokenModel(), CMD_SET_PSW_CODE + telNum + psw));
                    // The single-argument StringEntity encodes with ISO-8859-1. If encoding fails,
                    // entity stays null and is still passed on.
                    StringEntity entity = null;
                    try {
                        entity = new StringEntity(requestStr);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    L.i("mcm", "url=" + URLConfig.URL_SET_PSW);

                    asyncHttpRequest(context, URLConfig.URL_SET_PSW, entity, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            L.i("mcm", "--getMember--onFailure");
                            try {
                                String result = new String(responseBody);
                                L.i("mcm", "content=" + result);

                            } catch (Exception e) {
                                e.printStackTrace();
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }

                            h.sendEmptyMessage(RESULT_CODE_FAIL);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                // The whole reply body is taken as the userUUID, so an empty body
                                // is still reported as success, with an empty string.
                                userUUID = new String(responseBody);

                                L.i("mcm", " statusCode=" + statusCode + ", content=" + userUUID);

                            } catch (Exception e) {
                                e.printStackTrace();
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }

                            h.sendEmptyMessage(RESULT_CODE_SUCCESS);

                            L.i("mcm", "设置鉴权时间");
                            // This runs on the worker thread after the success message is queued,
                            // so the caller's callback may run before the auth time is stored.
                            SharedPreferencesUtils.getInstance(context).setAuthLastTime(System.currentTimeMillis());
                        }// onSuccess
                    });
                    // Blocks this thread while it dispatches the response callbacks posted to its
                    // queue.
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                    // After a setup error the failure is queued to the caller's Handler, and the
                    // thread leaves ThreadManager before entering its loop.
                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                    ThreadManager.unregister(this);
                    Looper.loop();
                }
            }
        };
        // Each method registers its thread before starting it.
        ThreadManager.register(t);
        t.start();
    }
    
  
    /**
     * Asks URL_IS_EXIST_PSW whether tleNum already has a password and reports the answer as a
     * boolean under DATA_KEY_IS_EXIST_NEWPSW.
     */
    public void isExistNewPSW(final String tleNum, final UICallBack callBack) {
        // Reset so that a failed request reports false, not a previous answer.
        isSetPwd = false;
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RESULT_CODE_SUCCESS:
                        callBack.callBack(DATA_KEY_IS_EXIST_NEWPSW, RESULT_CODE_SUCCESS, isSetPwd);
                        break;
                    default:
                        callBack.callBack(DATA_KEY_IS_EXIST_NEWPSW, RESULT_CODE_FAIL, isSetPwd);
                        break;
                }
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    AccountTokenModel accountTokenModel = new AccountTokenModel();

                    // This request signs only the number, using the one-argument getSignature,
                    // with no command code prefixed.
                    String requestStr = toJson(accountTokenModel, CMD_IS_EXIST_PSW_CODE, tleNum
                            , getSignature(tleNum));
                    StringEntity entity = null;
                    try {
                        entity = new StringEntity(requestStr);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    L.i("mcm", "url=" + URLConfig.URL_IS_EXIST_PSW + ", requestStr=" + requestStr);

                    asyncHttpRequest(context, URLConfig.URL_IS_EXIST_PSW, entity, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            L.i("mcm", "--getMember--onFailure");
                            String result = new String(responseBody);
                            L.i("mcm", " content=" + result);
                            h.sendEmptyMessage(RESULT_CODE_FAIL);

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                String result = new String(responseBody);
                                if (!TextUtils.isEmpty(result)) {
                                    L.i("mcm", " statusCode=" + statusCode + ", content=" + result);
                                    // parseBoolean ignores case: "true" or "TRUE" give true, while
                                    // "1" or "yes" give false, and any of them still reports
                                    // success.
                                    isSetPwd = Boolean.parseBoolean(result);
                                    h.sendEmptyMessage(RESULT_CODE_SUCCESS);
                                } else {
                                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }

                        }// onSuccess
                    });
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                    ThreadManager.unregister(this);
                    Looper.loop();
                }
            }
        };
        ThreadManager.register(t);
        t.start();
    }
    
    /**
     * Logs in with number and password at URL_LOGIN_BY_PSW and reports a MobileLoginValue under
     * DATA_KEY_LOGIN_BY_PSW.
     */
    public void LoginByPSW(final String telNum, final String psw, final int type, final UICallBack callBack) {

        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RESULT_CODE_SUCCESS:
                        callBack.callBack(DATA_KEY_LOGIN_BY_PSW, RESULT_CODE_SUCCESS, mobileLoginValue);
                        break;
                    default:
                        callBack.callBack(DATA_KEY_LOGIN_BY_PSW, RESULT_CODE_FAIL, mobileLoginValue);
                        break;
                }
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    String requestStr = "";
                    // For any type other than 1 or 2, requestStr stays the empty string that is
                    // sent below.
                    if (type == LOGIN_TYPE_NO_CHANGE_UUID || type == LOGIN_TYPE_CHANGE_UUID) {
                        // The signature input is "200" + telNum + psw + type; for "123", "abc" and
                        // type 1 it is "200123abc1".
                        requestStr = toJson(new AccountTokenModel(), CMD_LOGIN_BY_PSW_CODE, telNum, psw
                                , type, getSignature(new AccountTokenModel(), CMD_LOGIN_BY_PSW_CODE + telNum + psw + type));
                    } else {
                        L.i("mcm", "AccountAuthTask.LoginByPSW() login type is wrong");
                    }

                    StringEntity entity = null;
                    try {
                        entity = new StringEntity(requestStr);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    L.i("mcm", "url=" + URLConfig.URL_LOGIN_BY_PSW);

                    asyncHttpRequest(context, URLConfig.URL_LOGIN_BY_PSW, entity, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            L.i("mcm", "--getMember--onFailure");
                            try {
                                String result = new String(responseBody);
                                L.i("mcm", " content=" + result);
                                h.sendEmptyMessage(RESULT_CODE_FAIL);

                            } catch (Exception e) {
                                e.printStackTrace();
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                String result = new String(responseBody);
                                if (!TextUtils.isEmpty(result)) {
                                    L.i("mcm", " statusCode=" + statusCode + ", content=" + result);
                                    // A body that is not a JSON object throws JSONException, which
                                    // the catch below turns into RESULT_CODE_FAIL.
                                    JSONObject jsonObj = new JSONObject(result);
                                    mobileLoginValue = new MobileLoginValue();
                                    mobileLoginValue.setOk(jsonObj.optBoolean("ok"));

                                    String temp = jsonObj.optString("userUUID");
                                    // The auth time is stored only when a UUID came back. For
                                    // example, {"ok":true} leaves userUUID null and stores
                                    // nothing.
                                    if (!(TextUtils.isEmpty(temp))) {
                                        mobileLoginValue.setUserUUID(jsonObj.optString("userUUID"));
                                        L.i("mcm", "设置鉴权时间");
                                        SharedPreferencesUtils.getInstance(context).setAuthLastTime(System.currentTimeMillis());
                                    }
                                    // Success here means only that the reply parsed; callers must
                                    // read isOk and getUserUUID to know whether the login was
                                    // accepted.
                                    h.sendEmptyMessage(RESULT_CODE_SUCCESS);

                                } else {
                                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }

                        }// onSuccess
                    });
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                    ThreadManager.unregister(this);
                    Looper.loop();
                }
            }
        };
        ThreadManager.register(t);
        t.start();
    }

    /**
     * 修改密码接口
     *
     * @param telNum
     * @param oldPsw
     * @param newPsw
     * @param callBack
     */
    public void UpDatePSW(final String telNum, final String oldPsw, final String newPsw, final UICallBack callBack) {

        // userUUID is not reset in this method, so a failure reports whatever value an earlier
        // call left in it.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RESULT_CODE_SUCCESS:
                        callBack.callBack(DATA_KEY_UPDATE_PSW, RESULT_CODE_SUCCESS, userUUID);
                        break;
                    default:
                        callBack.callBack(DATA_KEY_UPDATE_PSW, RESULT_CODE_FAIL, userUUID);
                        break;
                }
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // The signature input is "201" + telNum + oldPsw + newPsw; for "123", "a" and
                    // "b" it is "201123ab".
                    String requestStr = toJson(new AccountTokenModel(), CMD_UPDATE_PSW_CODE, telNum, oldPsw, newPsw
                            , getSignature(new AccountTokenModel(), CMD_UPDATE_PSW_CODE + telNum + oldPsw + newPsw));
                    StringEntity entity = null;
                    try {
                        entity = new StringEntity(requestStr);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    L.i("mcm", "url=" + URLConfig.URL_UPDATE_PSW);

                    asyncHttpRequest(context, URLConfig.URL_UPDATE_PSW, entity, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            L.i("mcm", "--getMember--onFailure");
                            h.sendEmptyMessage(RESULT_CODE_FAIL);

                            try {
                                String result = new String(responseBody);
                                L.i("mcm", " content=" + result);

                            } catch (Exception e) {
                                e.printStackTrace();
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                String result = new String(responseBody);
                                if (!TextUtils.isEmpty(result)) {
                                    L.i("mcm", " statusCode=" + statusCode + ", content=" + result);
                                    // A non-empty reply body is stored whole as the userUUID
                                    // passed to the callback.
                                    userUUID = result;
                                    h.sendEmptyMessage(RESULT_CODE_SUCCESS);
                                } else {
                                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }

                        }// onSuccess
                    });
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                    ThreadManager.unregister(this);
                    Looper.loop();
                }
            }
        };
        ThreadManager.register(t);
        t.start();
    }

    /**
     * 查询当前登录号码是否首次登录
     * 
     * @param callBack
     */
    public void isFirstLogin(final UICallBack callBack) {

        // Same Handler pattern as the password methods; the callback carries the isFirst field,
        // which may be null.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RESULT_CODE_SUCCESS:
                        callBack.callBack(DATA_KEY_IS_FIRST_LOGIN, RESULT_CODE_SUCCESS, isFirst);
                        break;
                    default:
                        callBack.callBack(DATA_KEY_IS_FIRST_LOGIN, RESULT_CODE_FAIL, isFirst);
                        break;
                }
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // The number checked is the mobile stored in SharedPreferencesUtils, not an
                    // argument.
                    BTSPApplication appApplication = BTSPApplication.getInstance();
                    SharedPreferencesUtils msharedPreferencesUtil = appApplication.getSharedPreferencesUtil();
                    String mobileNum = msharedPreferencesUtil.getMobile();

                    // The request is built from the number alone; no signature is computed on this
                    // path.
                    String requestStr = toJsonWithArg(mobileNum);
                    StringEntity entity = null;
                    try {
                        entity = new StringEntity(requestStr);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    L.i("mcm", "isFirstLogin url=" + URLConfig.URL_IS_FIRST_LOGIN + ", requestStr=" + requestStr);

                    asyncHttpRequest(context, URLConfig.URL_IS_FIRST_LOGIN, entity, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            L.i("mcm", "-- --onFailure");
                            h.sendEmptyMessage(RESULT_CODE_FAIL);

                            try {
                                String result = new String(responseBody);
                                L.i("mcm", " content=" + result);

                            } catch (Exception e) {
                                e.printStackTrace();
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                String result = new String(responseBody);

                                if (!TextUtils.isEmpty(result)) {
                                    Gson gson = new Gson();
                                    L.i("mcm", " content=" + result);
                                    // Gson reads a JSON boolean: "true" gives TRUE. The body
                                    // "null" gives null and is still reported as success, while a
                                    // non-boolean body throws and reports failure.
                                    isFirst = gson.fromJson(result, Boolean.class);
                                    h.sendEmptyMessage(RESULT_CODE_SUCCESS);
                                } else {
                                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }

                        }// onSuccess
                    });
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                    ThreadManager.unregister(this);
                    Looper.loop();
                }
            }
        };
        ThreadManager.register(t);
        t.start();
    }

    /**
     * 查询指定号码是否首次登录
     * 
     * @param number
     * @param callBack
     */
    public void isFirstLogin(final String number, final UICallBack callBack) {

        // Same flow as isFirstLogin(UICallBack), but checks the given number instead of the stored
        // mobile, and writes the same isFirst field.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RESULT_CODE_SUCCESS:
                        callBack.callBack(DATA_KEY_IS_FIRST_LOGIN, RESULT_CODE_SUCCESS, isFirst);
                        break;
                    default:
                        callBack.callBack(DATA_KEY_IS_FIRST_LOGIN, RESULT_CODE_FAIL, isFirst);
                        break;
                }
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {

                    // The request carries only number; as in the other overload, no signature is
                    // computed.
                    String requestStr = toJsonWithArg(number);
                    StringEntity entity = null;
                    try {
                        entity = new StringEntity(requestStr);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    L.i("mcm", "url=" + URLConfig.URL_IS_FIRST_LOGIN + ", requestStr=" + requestStr);

                    asyncHttpRequest(context, URLConfig.URL_IS_FIRST_LOGIN, entity, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            L.i("mcm", "-- --onFailure");
                            h.sendEmptyMessage(RESULT_CODE_FAIL);

                            try {
                                String result = new String(responseBody);
                                L.i("mcm", " content=" + result);

                            } catch (Exception e) {
                                e.printStackTrace();
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                String result = new String(responseBody);

                                if (!TextUtils.isEmpty(result)) {
                                    Gson gson = new Gson();
                                    L.i("mcm", " content=" + result);
                                    // "true" gives TRUE and "null" gives null with success, as in
                                    // the other overload.
                                    isFirst = gson.fromJson(result, Boolean.class);
                                    h.sendEmptyMessage(RESULT_CODE_SUCCESS);
                                } else {
                                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }

                        }// onSuccess
                    });
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                    ThreadManager.unregister(this);
                    Looper.loop();
                }
            }
        };
        ThreadManager.register(t);
        t.start();
    }

    /**
     * 登录个人通信助手
     * 
     * @param callBack 回调
     * @param imsi1 sim卡1 的imsi，有无传null
     * @param imsi2 sim卡2 的imsi，有无传null
     */
    public void loginToPersonalCommunicationsAssistant(final String imsi1, final String imsi2, final UICallBack callBack) {
        L.i("luohf", "loginToPersonalCommunicationsAssistant() == start====");
        // The Handler passes msg.what straight through as the result code. It calls callBack
        // before storing set ids, so the callback runs before SharedPreferencesUtils is updated.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                callBack.callBack(DATA_KEY_GETONG_LOGIN_RESULT, msg.what, getongLoginResult);
                L.i("mcm", "getongLoginResult() == result===="
                        + String.valueOf(getongLoginResult));

                SharedPreferencesUtils spu = BTSPApplication.getInstance().getSharedPreferencesUtil();
                if (msg.what == RESULT_CODE_SUCCESS) {
                    // Each part of a successful reply stores its setid under its own key:
                    // loginNumber under the stored mobile, localNumber under imsi1 and
                    // localNumber2 under imsi2. A part is skipped when it is null, its state
                    // equals "F", its setid fails Utils.isNumber, or (for the local numbers) its
                    // imsi is empty.
                    if (getongLoginResult.getLoginNumber() != null && !"F".equals(getongLoginResult.getLoginNumber().getState()) && Utils.isNumber(getongLoginResult.getLoginNumber().getSetid())) {
                        spu.setPCASetId(spu.getMobile(), getongLoginResult.getLoginNumber().getSetid());
                    }
                    // The setid for SIM 1 is stored under imsi1 itself, so an empty imsi1 skips
                    // the store even when the reply has a local number.
                    if (getongLoginResult.getLocalNumber() != null && !Utils.isEmpty(imsi1) && !"F".equals(getongLoginResult.getLocalNumber().getState())  && Utils.isNumber(getongLoginResult.getLocalNumber().getSetid())) {
                        spu.setPCASetId(imsi1, getongLoginResult.getLocalNumber().getSetid());
                    }
                    // Same rule as for imsi1, applied to the second SIM and localNumber2.
                    if (getongLoginResult.getLocalNumber2() != null && !Utils.isEmpty(imsi2) && !"F".equals(getongLoginResult.getLocalNumber2().getState())  && Utils.isNumber(getongLoginResult.getLocalNumber2().getSetid())) {
                        spu.setPCASetId(imsi2, getongLoginResult.getLocalNumber2().getSetid());
                    }
                }
                super.handleMessage(msg);
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    L.d("mcm", "loginToPersonalCommunicationsAssistant imsi1:" + imsi1
                            + " imsi2:" + imsi2);
                    // The request is signed with the first stored account token, fetched on the
                    // worker thread.
                    AccountTokenModel accountTokenModel = BTSPApplication.getInstance().getFirstAccountToken(true);
                    String requestJson = toJson(accountTokenModel, imsi1, null, "3", "A", getSignature(accountTokenModel));

                    L.i("mcm", "loginToPersonalCommunicationsAssistant requestJson==" + requestJson + "==URL=="
                            + URLConfig.URL_COMMUNICATION_ASSISTANT_LOGIN);

                    // This try block has no loop call of its own; control falls through to the
                    // unregister and loop after the catch.
                    asyncHttpRequest(context, URLConfig.URL_COMMUNICATION_ASSISTANT_LOGIN, requestJson, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
                            L.i("mcm", "--loginToPersonalCommunicationsAssistant--onFailure");
                            try {
                                String result = new String(responseBody);
                                L.i("mcm", "loginToPersonalCommunicationsAssistant  content=" + result);

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The finally block queues exactly one failure, even if reading
                                // the body throws.
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }
                        }

                        @Override
                        public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                            try {
                                L.i("mcm", "--loginToPersonalCommunicationsAssistant--onSuccess");
                                String result = new String(responseBody);
                                if (!TextUtils.isEmpty(result)) {
                                    L.i("mcm", "loginToPersonalCommunicationsAssistant statusCode=" + statusCode
                                            + ", content=" + result);
                                    Gson gson = new Gson();
                                    // A body such as "null" makes Gson return null, which is
                                    // reported as failure below.
                                    getongLoginResult = gson.fromJson(result, GetongLoginResultModel.class);
                                    if (getongLoginResult != null) {
                                        h.sendEmptyMessage(RESULT_CODE_SUCCESS);
                                        Looper.loop();
                                    } else {
                                        h.sendEmptyMessage(RESULT_CODE_FAIL);
                                        Looper.loop();
                                    }
                                } else {
                                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }
                        }
                    });

                } catch (Exception e) {
                    L.d("mcm", e.getMessage(), e);
                    // Equivalent to h.sendEmptyMessage(RESULT_CODE_FAIL).
                    h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                }

                // Reached both after a normal send and after a setup error, so this thread leaves
                // ThreadManager before it starts dispatching responses.
                ThreadManager.unregister(this);
                Looper.loop();
            }
        };
        ThreadManager.register(t);
        t.start();

    }

    /**
     * 查询是否开机屏
     */
    public void checkOpenScreen(final UICallBack callBack) {
        // Cleared so that a failed check reports null, not the list from an earlier call.
        openList = null;
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.what is RESULT_CODE_SUCCESS, RESULT_CODE_NO_DATA or RESULT_CODE_FAIL, and is
                // passed on unchanged together with openList.
                callBack.callBack(DATA_KEY_CHECK_IS_OPEN_SCREEN, msg.what, openList);
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // All stored account tokens are sent, and the signature is computed over the
                    // whole list.
                    List<AccountTokenModel> accountTokenModelList = BTSPApplication.getInstance().getAccountToken(false);
                    String requestStr = toJson(URLConfig.CMD_MOBILE_IS_OPENSCREEN_REQ, accountTokenModelList, getSignature(accountTokenModelList));
                    StringEntity entity = null;
                    try {
                        entity = new StringEntity(requestStr);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    L.i("mcm", "url=" + URLConfig.URL_CHECK_OPEN_SCREEN + ", requestStr=" + requestStr);

                    asyncHttpRequest(context, URLConfig.URL_CHECK_OPEN_SCREEN, entity, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            L.i("mcm", "URL_CHECK_OPEN_SCREEN -- --onFailure");
                            h.sendEmptyMessage(RESULT_CODE_FAIL);

                            try {
                                String result = new String(responseBody);
                                L.i("mcm", " content=" + result);

                            } catch (Exception e) {
                                e.printStackTrace();
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                String result = new String(responseBody);

                                if (!TextUtils.isEmpty(result)) {
                                    Gson gson = new Gson();
                                    L.i("mcm", "URL_CHECK_OPEN_SCREEN content=" + result);
                                    // Parsing into JSONArray first makes a non-array body, such as
                                    // an object, throw JSONException and report failure. Gson then
                                    // converts the array text.
                                    JSONArray jsonArr = new JSONArray(result);
                                    openList = gson.fromJson(jsonArr.toString(), new TypeToken<List<OpenScreenModel>>() {
                                    }.getType());

                                    // For example, "[]" gives an empty list and
                                    // RESULT_CODE_NO_DATA, while a one-element array gives
                                    // RESULT_CODE_SUCCESS.
                                    if (Utils.collectionIsNullOrEmpty(openList)) {// 如果是一个空值的时候
                                        h.sendEmptyMessage(RESULT_CODE_NO_DATA);
                                    } else {
                                        h.sendEmptyMessage(RESULT_CODE_SUCCESS);
                                    }

                                } else {
                                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }

                        }// onSuccess
                    });
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                    ThreadManager.unregister(this);
                    Looper.loop();
                }
            }
        };
        ThreadManager.register(t);
        t.start();
    }

}
