/*
 * Queries the server for a download key and for database sizes, with one request per call. No
 * worker thread or Handler is used. Each method builds the JSON request, calls asyncHttpRequest
 * and invokes the UICallBack directly from the response handler, on whatever thread that handler
 * delivers to. The two size queries send the same command to the same URL. They differ only in how
 * many tokens they send and in how they read the "objects" array of the reply.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;
import android.text.TextUtils;

import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.DbInfoMode;
import cn.mellerex.btsp.enhanced.android.util.L;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库信息查询
 */
public class DbInfoTask extends BaseTask {
    public static final String DATA_KEY_GET_DOWNLOAD_KEY = "DATA_KEY_GET_DOWNLOAD_KEY";

    /** 查询当前数据库大小 */
    public static final String DATA_KEY_QUERY_DB_SIZE = "DATA_KEY_QUERY_DB_SIZE";

    /** 查询所有数据库大小 */
    public static final String DATA_KEY_QUERY_ALL_DB_SIZE = "DATA_KEY_QUERY_ALL_DB_SIZE";

    /** 查询群成员数目 */
    public static final String DATA_KEY_QUERY_MEMBER_COUNTS = "DATA_KEY_QUERY_MEMBER_COUNTS";

    public DbInfoTask(Context context) {
        super(context);
    }

    /**
     * 取得下载URL KEY
     *
     * @param accountToken
     * @param callBack
     */
    public void getDownloadKey(final AccountTokenModel accountToken, final UICallBack callBack) {
        // This request carries no signature, unlike the size queries.
        String request = toJson(accountToken, URLConfig.CMD_GET_DOWNLOAD_KEY_REQ);
        L.d("mcm", "url=" + URLConfig.URL_GET_DOWNLOAD_KEY + ", request=" + request);
        asyncHttpRequest(context, URLConfig.URL_GET_DOWNLOAD_KEY, request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                L.d("mcm", "response=" + response);
                // An empty body produces no callback at all, so the caller receives neither
                // success nor failure in that case.
                if (!TextUtils.isEmpty(response)) {
                    // Strips every double quote, so a JSON string body "k1" is handed over as k1.
                    response = response.replaceAll("\"", "");
                    callBack.callBack(DATA_KEY_GET_DOWNLOAD_KEY, RESULT_CODE_SUCCESS, response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                L.d("mcm", "RESULT_CODE_FAIL");
                // responseBody may be null, which makes new String throw. The catch keeps this
                // logging from blocking the failure callback.
                try {
                    String response = new String(responseBody);
                    L.d("mcm", "FAIL response=" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callBack.callBack(DATA_KEY_GET_DOWNLOAD_KEY, RESULT_CODE_FAIL, null);
            }
        });
    }

    /**
     * 查询数据库大小
     *
     * @param callBack
     */
    public void queryDbSize(final AccountTokenModel accountToken, final UICallBack callBack) {
        // The single token is wrapped in a list because this request form takes a list, while the
        // signature is still computed from that token alone.
        List<AccountTokenModel> accountTokens = new ArrayList<AccountTokenModel>();
        accountTokens.add(accountToken);
        String request = toJson(accountTokens, URLConfig.CMD_GET_DATABASE_SIZE_REQ, getSignature(accountToken));
        L.d("mcm", "url=" + URLConfig.URL_QUERY_DB_SIZE + ", request=" + request);
        asyncHttpRequest(context, URLConfig.URL_QUERY_DB_SIZE, request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                L.d("mcm", "response=" + response);
                try {
                    JSONObject olObject = new JSONObject(response);
                    JSONArray jsonArray = olObject.optJSONArray("objects");
                    // Only the first entry is read. A missing or empty objects array falls through
                    // to the failure callback below.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject item = jsonArray.optJSONObject(0);
                        // optLong gives 0 when databaseSize is absent, and that 0 is still
                        // reported as success.
                        Long dbSize = item.optLong("databaseSize");
                        callBack.callBack(DATA_KEY_QUERY_DB_SIZE, RESULT_CODE_SUCCESS, dbSize);
                        // Returns so the failure callback after the try is not also sent.
                        return;
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object lands here and then reports failure.
                    e.printStackTrace();
                }
                callBack.callBack(DATA_KEY_QUERY_DB_SIZE, RESULT_CODE_FAIL, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                L.d("mcm", "RESULT_CODE_FAIL");
                try {
                    String response = new String(responseBody);
                    L.d("mcm", "FAIL response=" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callBack.callBack(DATA_KEY_QUERY_DB_SIZE, RESULT_CODE_FAIL, null);
            }
        });
    }

    /**
     * 查询所有数据库大小
     *
     * @param accountToken
     * @param callBack
     */
    public void queryAllDbSize(final List<AccountTokenModel> accountToken, final UICallBack callBack) {
        // Every token in the list is sent, and the whole list is signed together.
        String request = toJson(accountToken, URLConfig.CMD_GET_DATABASE_SIZE_REQ, getSignature(accountToken));
        L.d("mcm", "url=" + URLConfig.URL_QUERY_DB_SIZE + ", request=" + request);
        asyncHttpRequest(context, URLConfig.URL_QUERY_DB_SIZE, request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                L.d("mcm", "response=" + response);
                try {
                    JSONObject olObject = new JSONObject(response);
                    JSONArray jsonArray = olObject.optJSONArray("objects");
                    // Stays null when objects is missing or empty. That null is still sent with
                    // the success code, so callers must allow for it.
                    List<DbInfoMode> dbInfoModes = null;
                    if (jsonArray != null && jsonArray.length() > 0) {
                        dbInfoModes = new ArrayList<DbInfoMode>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.optJSONObject(i);
                            DbInfoMode dbInfoMode = new DbInfoMode();
                            // Copies each entry's nodeCode and assistantID as strings, which are
                            // empty when absent. databaseSize is read as an int and is 0 when
                            // absent.
                            dbInfoMode.nodeCode = item.optString("nodeCode");
                            dbInfoMode.companyId = item.optString("assistantID");
                            dbInfoMode.dbSize = item.optInt("databaseSize");
                            dbInfoModes.add(dbInfoMode);
                        }
                    }
                    callBack.callBack(DATA_KEY_QUERY_ALL_DB_SIZE, RESULT_CODE_SUCCESS, dbInfoModes);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a body that is not a JSON object reaches this failure; an object
                    // without entries is a success.
                    callBack.callBack(DATA_KEY_QUERY_ALL_DB_SIZE, RESULT_CODE_FAIL, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                L.d("mcm", "RESULT_CODE_FAIL");
                try {
                    String response = new String(responseBody);
                    L.d("mcm", "FAIL response=" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callBack.callBack(DATA_KEY_QUERY_ALL_DB_SIZE, RESULT_CODE_FAIL, null);
            }
        });
    }
}
