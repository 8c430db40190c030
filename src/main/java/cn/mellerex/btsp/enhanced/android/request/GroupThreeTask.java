/*
 * Sends the organisation-tree and frequent-department requests and turns their replies into
 * callbacks. Each public method signs the account token with getSignature, builds a JSON body with
 * toJson and a command constant, and posts it through asyncHttpRequest. The reply handlers parse
 * the "objects" array into a List<GroupModel>. They report to the caller's UICallBack with one of
 * the DATA_KEY constants and RESULT_CODE_SUCCESS or RESULT_CODE_FAIL. A failed request, an
 * unreadable reply or an empty list each end as a fail with null data. The frequent-department
 * methods take their tokens from the BTSPApplication instance, not from a parameter.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.GroupModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询组织架构及管理常用部门
 */
public class GroupThreeTask extends BaseTask {

    /**
     * Each key below is passed as the first callBack argument, so one UICallBack can tell which
     * request has answered.
     */
    public static final String DATA_KEY_QUERY_SUB_GROUPS_V20120401 = "DATA_KEY_QUERY_SUB_GROUPS_V20120401";

    public static final String DATA_KEY_QUERY_GROUPTREES_V20120401 = "DATA_KEY_QUERY_GROUPTREES_V20120401";

    public static final String DATA_KEY_QUERY_GROUPS_V20120401 = "DATA_KEY_QUERY_GROUPS_V20120401";

    public static final String DATA_KEY_QUERY_OFTEN_DEPARTMENT = "DATA_KEY_QUERY_OFTEN_DEPARTMENT";

    public static final String DATA_KEY_ADD_OFTEN_DEPARTMENT = "DATA_KEY_ADD_OFTEN_DEPARTMENT";

    public static final String DATA_KEY_DEL_OFTEN_DEPARTMENT = "URL_DEL_OFTEN_DEPARTMENT";

    public GroupThreeTask(Context context) {
        super(context);
    }

    /**
     * Fetches the group tree for one account and hands the parsed "objects" list to the callback
     * as it came; no tree structure is rebuilt here.
     */
    public void queryGroupTrees_v20120401(final AccountTokenModel accountToken, final UICallBack uiCallBack) {
        // The signature is computed first because toJson embeds it in the request body next to the
        // token fields.
        String signature = getSignature(accountToken);
        String request = toJson(accountToken, URLConfig.CMD_GROUP_TREE_REQ, signature);
        L.d("mcm", "url=" + URLConfig.URL_QUERY_GROUPTREES_V20120401 + ", request=" + request);

        // The method returns at once and the handler runs when the request completes, so results
        // reach the caller only through uiCallBack.
        asyncHttpRequest(context, URLConfig.URL_QUERY_GROUPTREES_V20120401, request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // new String(byte[]) decodes with the platform default charset.
                String response = new String(responseBody);
                L.d("mcm", "response=" + response);

                Gson gson = new Gson();
                List<GroupModel> groupList = null;
                try {
                    JSONObject object = new JSONObject(response);
                    // optJSONArray gives null when "objects" is missing or is not an array, which
                    // leaves groupList null so the check below reports a fail.
                    JSONArray arrayInObject = object.optJSONArray("objects");
                    if (arrayInObject != null) {
                        groupList = gson.fromJson(arrayInObject.toString(), new TypeToken<List<GroupModel>>() {
                        }.getType());
                    }
                } catch (Exception e) {
                    // A malformed body makes JSONObject or Gson throw. The exception is only
                    // logged, and groupList stays null, which ends as a fail below.
                    L.e("mcm", e.getMessage(), e);
                }

                // Null and empty lists are treated alike. For example, {"objects":[]} parses to an
                // empty list and is reported as RESULT_CODE_FAIL with null data, so a fail here
                // can mean "no groups" as well as an error.
                if (Utils.collectionIsNullOrEmpty(groupList)) {
                    uiCallBack.callBack(DATA_KEY_QUERY_GROUPTREES_V20120401, RESULT_CODE_FAIL, null);
                } else {
                    uiCallBack.callBack(DATA_KEY_QUERY_GROUPTREES_V20120401, RESULT_CODE_SUCCESS, groupList);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                L.d("mcm", "RESULT_CODE_FAIL");
                // new String throws on a null body. The try keeps that from skipping the fail
                // callback below.
                try {
                    String response = new String(responseBody);
                    L.d("mcm", "response=" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uiCallBack.callBack(DATA_KEY_QUERY_GROUPTREES_V20120401, RESULT_CODE_FAIL, null);
            }
        });
    }

    /**
     * Sends root_ids with CMD_GROUP_SUB_QUERY_REQ to the sub-group URL. The reply is parsed and
     * checked exactly like the tree query, but it is reported under
     * DATA_KEY_QUERY_GROUPS_V20120401.
     */
    public void queryGroups_v20120401(final AccountTokenModel accountToken, int comtype, int[] root_ids,
                                      final UICallBack uiCallBack) {
        String signature = getSignature(accountToken);
        String request = toJson(accountToken, URLConfig.CMD_GROUP_SUB_QUERY_REQ, root_ids, signature);
        L.d("mcm", "url=" + URLConfig.URL_QUERY_GROUPS_SUB_V20120401 + ", request=" + request);

        asyncHttpRequest(context, URLConfig.URL_QUERY_GROUPS_SUB_V20120401, request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                L.d("mcm", "response=" + response);

                Gson gson = new Gson();
                List<GroupModel> groupList = null;
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray arrayInObject = object.optJSONArray("objects");
                    if (arrayInObject != null) {
                        groupList = gson.fromJson(arrayInObject.toString(), new TypeToken<List<GroupModel>>() {
                        }.getType());
                    }
                } catch (Exception e) {
                    L.e("mcm", e.getMessage(), e);
                }

                if (Utils.collectionIsNullOrEmpty(groupList)) {
                    uiCallBack.callBack(DATA_KEY_QUERY_GROUPS_V20120401, RESULT_CODE_FAIL, null);
                } else {
                    uiCallBack.callBack(DATA_KEY_QUERY_GROUPS_V20120401, RESULT_CODE_SUCCESS, groupList);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                L.d("mcm", "RESULT_CODE_FAIL");
                try {
                    String response = new String(responseBody);
                    L.d("mcm", "response=" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uiCallBack.callBack(DATA_KEY_QUERY_GROUPS_V20120401, RESULT_CODE_FAIL, null);
            }
        });
    }

    /**
     * Sends group_id with CMD_GROUP_AND_SELF_QUERY_REQ and passes the whole "objects" list on
     * unchanged. querySubGroups_v20120401 sends the identical request but drops the first entry.
     */
    public void queryGroups_v20120401(final AccountTokenModel accountToken, int group_id, final UICallBack uiCallBack) {
        String signature = getSignature(accountToken);
        String request = toJson(accountToken, URLConfig.CMD_GROUP_AND_SELF_QUERY_REQ, group_id, signature);
        L.d("mcm", "url=" + URLConfig.URL_QUERY_GROUPS_V20120401 + ", request=" + request);
        asyncHttpRequest(context, URLConfig.URL_QUERY_GROUPS_V20120401, request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                L.d("mcm", "response=" + response);

                Gson gson = new Gson();
                List<GroupModel> groupList = null;
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray arrayInObject = object.optJSONArray("objects");
                    if (arrayInObject != null) {
                        groupList = gson.fromJson(arrayInObject.toString(), new TypeToken<List<GroupModel>>() {
                        }.getType());
                    }
                } catch (Exception e) {
                    L.e("mcm", e.getMessage(), e);
                }

                if (Utils.collectionIsNullOrEmpty(groupList)) {
                    uiCallBack.callBack(DATA_KEY_QUERY_GROUPS_V20120401, RESULT_CODE_FAIL, null);
                } else {
                    uiCallBack.callBack(DATA_KEY_QUERY_GROUPS_V20120401, RESULT_CODE_SUCCESS, groupList);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                L.d("mcm", "queryGroups_v20120401 RESULT_CODE_FAIL");
                try {
                    String response = new String(responseBody);
                    L.d("mcm", "response=" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uiCallBack.callBack(DATA_KEY_QUERY_GROUPS_V20120401, RESULT_CODE_FAIL, null);
            }
        });
    }

    /**
     * Same request and URL as the group_id overload of queryGroups_v20120401, but the first
     * returned entry is removed before the result is reported under
     * DATA_KEY_QUERY_SUB_GROUPS_V20120401.
     */
    public void querySubGroups_v20120401(final AccountTokenModel accountToken, int group_id, final UICallBack uiCallBack) {
        String signature = getSignature(accountToken);
        String request = toJson(accountToken, URLConfig.CMD_GROUP_AND_SELF_QUERY_REQ, group_id, signature);
        L.d("mcm", "url=" + URLConfig.URL_QUERY_GROUPS_V20120401 + ", request=" + request);

        asyncHttpRequest(context, URLConfig.URL_QUERY_GROUPS_V20120401, request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                L.d("mcm", "response=" + response);

                Gson gson = new Gson();
                List<GroupModel> groupList = null;
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray arrayInObject = object.optJSONArray("objects");
                    if (arrayInObject != null) {
                        groupList = gson.fromJson(arrayInObject.toString(), new TypeToken<List<GroupModel>>() {
                        }.getType());

                        //========去掉第一条记录=====================
                        if (groupList != null && groupList.size() > 0) {
                            // Drops the first element of the parsed list. For example, a reply
                            // holding [A, B, C] reaches the callback as [B, C]. A reply holding
                            // only [A] becomes empty and so is reported as a fail.
                            groupList.remove(0);
                        }
                    }
                } catch (Exception e) {
                    L.e("mcm", e.getMessage(), e);
                }

                if (Utils.collectionIsNullOrEmpty(groupList)) {
                    uiCallBack.callBack(DATA_KEY_QUERY_SUB_GROUPS_V20120401, RESULT_CODE_FAIL, null);
                } else {
                    uiCallBack.callBack(DATA_KEY_QUERY_SUB_GROUPS_V20120401, RESULT_CODE_SUCCESS, groupList);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                L.d("mcm", "RESULT_CODE_FAIL");
                try {
                    String response = new String(responseBody);
                    L.d("mcm", "response=" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uiCallBack.callBack(DATA_KEY_QUERY_SUB_GROUPS_V20120401, RESULT_CODE_FAIL, null);
            }
        });
    }

    /**
     * Loads the frequent departments for the tokens held by BTSPApplication. The signature and
     * body are built from the whole token list, not from a single token.
     */
    public void queryOftenDepartment(final UICallBack uiCallBack) {
        List<AccountTokenModel> accountTokenList = BTSPApplication.getInstance().getAccountToken(false);
        // With no tokens the fail callback fires synchronously, before any request is made, and
        // the method returns.
        if (accountTokenList == null || accountTokenList.size() <= 0) {
            uiCallBack.callBack(DATA_KEY_QUERY_OFTEN_DEPARTMENT, RESULT_CODE_FAIL, null);
            return;
        }
        String signature = getSignature(accountTokenList);
        String request = toJson(accountTokenList, URLConfig.CMD_QUERY_OFTEN_DEPARTMENT, signature);
        L.d("mcm", "url=" + URLConfig.URL_QUERY_OFTEN_DEPARTMENT + ", request=" + request);
        asyncHttpRequest(context, URLConfig.URL_QUERY_OFTEN_DEPARTMENT, request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                L.d("mcm", "response=" + response);

                Gson gson = new Gson();
                List<GroupModel> groupList = null;
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray arrayInObject = object.optJSONArray("objects");
                    if (arrayInObject != null) {
                        groupList = gson.fromJson(arrayInObject.toString(), new TypeToken<List<GroupModel>>() {
                        }.getType());
                    }
                } catch (Exception e) {
                    L.e("mcm", e.getMessage(), e);
                    // Unlike the group queries, a parse exception reports the fail here and
                    // returns at once. The caller sees the same result as a null list falling
                    // through to the check below.
                    uiCallBack.callBack(DATA_KEY_QUERY_OFTEN_DEPARTMENT, RESULT_CODE_FAIL, null);
                    return;
                }

                if (Utils.collectionIsNullOrEmpty(groupList)) {
                    uiCallBack.callBack(DATA_KEY_QUERY_OFTEN_DEPARTMENT, RESULT_CODE_FAIL, null);
                } else {
                    uiCallBack.callBack(DATA_KEY_QUERY_OFTEN_DEPARTMENT, RESULT_CODE_SUCCESS, groupList);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                L.d("mcm", "RESULT_CODE_FAIL");
                try {
                    String response = new String(responseBody);
                    L.d("mcm", "response=" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uiCallBack.callBack(DATA_KEY_QUERY_OFTEN_DEPARTMENT, RESULT_CODE_FAIL, null);
            }
        });
    }

    /**
     * Adds a group to the frequent departments. Success depends on the HTTP outcome alone:
     * onSuccess ignores the body and reports RESULT_CODE_SUCCESS with null data.
     */
    public void addOftenDepartment(final GroupModel group, final UICallBack uiCallBack) {
        List<AccountTokenModel> accountTokenList = BTSPApplication.getInstance().getAccountToken(false);
        String signature = getSignature(accountTokenList);
        String request = toJson(accountTokenList, URLConfig.CMD_ADD_OFTEN_DEPARTMENT, group, signature);
        L.d("mcm", "url=" + URLConfig.URL_ADD_OFTEN_DEPARTMENT + ", request=" + request);
        asyncHttpRequest(context, URLConfig.URL_ADD_OFTEN_DEPARTMENT, request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                uiCallBack.callBack(DATA_KEY_ADD_OFTEN_DEPARTMENT, RESULT_CODE_SUCCESS, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                L.d("mcm", "RESULT_CODE_FAIL");
                try {
                    String response = new String(responseBody);
                    L.d("mcm", "response=" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uiCallBack.callBack(DATA_KEY_ADD_OFTEN_DEPARTMENT, RESULT_CODE_FAIL, null);
            }
        });
    }

    /**
     * Removes a group from the frequent departments. It is built like addOftenDepartment but uses
     * CMD_DEL_OFTEN_DEPARTMENT, and it also reports success from the HTTP outcome without reading
     * the body.
     */
    public void delOftenDepartment(final GroupModel group, final UICallBack uiCallBack) {
        List<AccountTokenModel> accountTokenList = BTSPApplication.getInstance().getAccountToken(false);
        String signature = getSignature(accountTokenList);
        String request = toJson(accountTokenList, URLConfig.CMD_DEL_OFTEN_DEPARTMENT, group, signature);
        L.d("mcm", "url=" + URLConfig.URL_DEL_OFTEN_DEPARTMENT + ", request=" + request);
        asyncHttpRequest(context, URLConfig.URL_DEL_OFTEN_DEPARTMENT, request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                uiCallBack.callBack(DATA_KEY_DEL_OFTEN_DEPARTMENT, RESULT_CODE_SUCCESS, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                L.d("mcm", "RESULT_CODE_FAIL");
                try {
                    String response = new String(responseBody);
                    L.d("mcm", "response=" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uiCallBack.callBack(DATA_KEY_DEL_OFTEN_DEPARTMENT, RESULT_CODE_FAIL, null);
            }
        });
    }


}
