/*
 * Sends member and contact requests to the server and reports each outcome to a UICallBack, tagged
 * with one of the DATA_KEY constants. Each public method signs a key string with the inherited
 * getSignature, serializes the request with toJson, and sends it with asyncHttpRequest. The list
 * queries turn the response's "objects" array into MemberModel lists with Gson, while the add and
 * delete calls only check that a body came back. getMember and the OA checks instead run the
 * request on a worker thread that has its own Looper. They return the result through a Handler
 * bound to the calling thread, using instance fields as the shared slot.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.MemberModel;
import cn.mellerex.btsp.enhanced.android.model.OaModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.cndatacom.framework.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every result reaches the caller only through callBack(key, code, data). The data argument is a
 * List of MemberModel, a MemberModel, an OaModel or null, depending on the key and on success.
 */
public class MemberTask extends BaseTask {
    /**
     * Each DATA_KEY value is passed as the first callBack argument, so one UICallBack can serve
     * several requests and tell which one answered.
     */
    public static final String DATA_KEY_QUERY_MEMBERS = "DATA_KEY_QUERY_MEMBERS";
    public static final String DATA_KEY_QUERY_MEMBERS_BYORDER = "DATA_KEY_QUERY_MEMBERS_BYORDER";
    public static final String DATA_KEY_QUERY_COMMON_OFTEN_MEMBER = "DATA_KEY_QUERY_COMMON_OFTEN_MEMBER";
    public static final String DATA_KEY_ADD_COMMON_OFTEN_MEMBER = "DATA_KEY_ADD_COMMON_OFTEN_MEMBER";
    public static final String DATA_KEY_DEL_COMMON_OFTEN_MEMBER = "DATA_KEY_DEL_COMMON_OFTEN_MEMBER";
    public static final String DATA_KEY_QUERY_COMPANY_CONTACT = "DATA_KEY_QUERY_COMPANY_CONTACT";
    public static final String DATA_KEY_QUERY_ALLCOMPANY_CONTACT = "DATA_KEY_QUERY_ALLCOMPANY_CONTACT";
    public static final String DATA_KEY_MOBILE_ISOA = "DATA_KEY_MOBILE_ISOA";
    public static final String DATA_KEY_GET_MEMBER = "DATA_KEY_GET_MEMBER";

    private boolean isOA;
    /**
     * Written by the worker thread in getMember's onSuccess and read by the Handler on the
     * caller's thread. Overlapping getMember calls on one MemberTask share this single slot, and
     * each call resets it to null first.
     */
    private MemberModel member;
    /**
     * Replaced with a new OaModel only when an OA check response gets as far as parsing "object".
     * Other failure paths leave it as it was, so the callback receives whatever it last held,
     * which is null before the first such response.
     */
    OaModel modelResult;

    public MemberTask(Context cxt) {
        super(cxt);
    }

    /**
     * Pages through the members of the given groups. Success delivers the parsed list, even when
     * it is empty; a missing "objects" array, unparsable JSON or an HTTP failure delivers FAIL
     * with null.
     */
    public void queryMembers(final AccountTokenModel token, final String groupIdsStr, final int pageNum, final int pageSize, final UICallBack callBack) {
        // The signed key is the plain concatenation of the fixed prefix and the arguments. For
        // example, groupIdsStr "5,7", pageNum 1 and pageSize 20 give "1035,7120".
        final String tosignKey = new StringBuilder().append("103").append(groupIdsStr).append(pageNum).append(pageSize).toString();
        String signature = getSignature(token, tosignKey);
        String requestJson = toJson(token, URLConfig.CMD_MEMBER_QUERY_REQ, groupIdsStr, null, pageNum, pageSize, signature);
        L.d("mcm", "url=" + URLConfig.URL_QUERY_MEMBERS + ", request=" + requestJson);
        asyncHttpRequest(context, URLConfig.URL_QUERY_MEMBERS, requestJson, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                String response = new String(data);
                L.d("mcm", "response=" + response);
                Gson gson = new Gson();
                try {
                    // optJSONArray returns null instead of throwing when "objects" is absent or
                    // not an array, which leads to the FAIL branch. A body that is not a JSON
                    // object throws JSONException into the catch.
                    JSONArray arr = new JSONObject(response).optJSONArray("objects");
                    List<MemberModel> memeberList ;
                    if (arr != null) {
                        memeberList = gson.fromJson(arr.toString(), new TypeToken<List<MemberModel>>() {
                        }.getType());
                        // The log is guarded, so an empty array still reports success.
                        if (!Utils.collectionIsNullOrEmpty(memeberList)) {
                            L.d("mcm", "memeber0=" + memeberList.get(0));
                        }
                        callBack.callBack(DATA_KEY_QUERY_MEMBERS, RESULT_CODE_SUCCESS, memeberList);
                    } else {
                        callBack.callBack(DATA_KEY_QUERY_MEMBERS, RESULT_CODE_FAIL, null);
                    }
                } catch (Exception e) {
                    L.e("mcm", e.getMessage(), e);
                    callBack.callBack(DATA_KEY_QUERY_MEMBERS, RESULT_CODE_FAIL, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
                try {
                    L.d("mcm", "RESULT_CODE_FAIL");
                    // When data is null, new String(data) throws NullPointerException. The catch
                    // then reports FAIL, so the caller hears exactly one failure either way.
                    String response = new String(data);
                    L.d("mcm", "FAIL response=" + response);
                    callBack.callBack(DATA_KEY_QUERY_MEMBERS, RESULT_CODE_FAIL, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.callBack(DATA_KEY_QUERY_MEMBERS, RESULT_CODE_FAIL, null);
                }
            }
        });
    }

    /**
     * Like queryMembers, but addressed by department and ordering on a separate URL. Unlike
     * queryMembers, it tells an empty result (NO_DATA) apart from a missing array (FAIL).
     */
    public void queryMembersByOrder(final AccountTokenModel token, final int departmentId, final int orderId, final int start, final int end, final UICallBack callBack) {
        // The argument order in the signed key differs from the toJson call: start and end come
        // before orderId. For example, departmentId 12, start 0, end 20 and orderId 3 give
        // "103120203".
        final String tosignKey = new StringBuilder().append("103").append(departmentId).append(start).append(end).append(orderId).toString();
        String signature = getSignature(token, tosignKey);
        String requestJson = toJson(token, URLConfig.CMD_MEMBER_QUERY_REQ, String.valueOf(departmentId), null, start, end, orderId, signature);
        L.d("mcm", "url=" + URLConfig.URL_QUERY_MEMBERS_BYORDER + ", request=" + requestJson);
        asyncHttpRequest(context, URLConfig.URL_QUERY_MEMBERS_BYORDER, requestJson, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                String response = new String(data);
                L.d("mcm", "response=" + response);
                Gson gson = new Gson();
                try {
                    JSONArray arr = new JSONObject(response).optJSONArray("objects");
                    List<MemberModel> memeberList ;
                    if (arr != null) {
                        memeberList = gson.fromJson(arr.toString(), new TypeToken<List<MemberModel>>() {}.getType());
                        if (!CollectionUtils.collectionIsNullOrEmpty(memeberList)) {
                            L.d("mcm", "memeberList.size=" + memeberList.size());
                            for (MemberModel model : memeberList) {
                                L.d("mcm", "model=" + model.toString());
                            }
                            callBack.callBack(DATA_KEY_QUERY_MEMBERS_BYORDER, RESULT_CODE_SUCCESS, memeberList);
                        } else {
                            // An empty or null parsed list is passed along with NO_DATA rather
                            // than FAIL, so callers can show an empty state instead of an error.
                            callBack.callBack(DATA_KEY_QUERY_MEMBERS_BYORDER, RESULT_CODE_NO_DATA, memeberList);
                        }
                    } else {
                        callBack.callBack(DATA_KEY_QUERY_MEMBERS_BYORDER, RESULT_CODE_FAIL, null);
                    }
                } catch (Exception e) {
                    L.e("mcm", e.getMessage(), e);
                    callBack.callBack(DATA_KEY_QUERY_MEMBERS_BYORDER, RESULT_CODE_FAIL, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
                L.d("mcm", "RESULT_CODE_FAIL");
                try {
                    String response = new String(data);
                    L.d("mcm", "FAIL response=" + response);
                    callBack.callBack(DATA_KEY_QUERY_MEMBERS_BYORDER, RESULT_CODE_FAIL, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.callBack(DATA_KEY_QUERY_MEMBERS_BYORDER, RESULT_CODE_FAIL, null);
                }
            }
        });
    }

    /**
     * Fetches the current account's frequently used members. It takes no request parameters, so
     * the signed key is just the fixed string.
     */
    public void queryCommonOftenMemberCompany(final AccountTokenModel token, final UICallBack callBack) {
        // A null token is rejected at once, on the calling thread, before any signing or network
        // work. No request is sent.
        if (token == null) {
            callBack.callBack(DATA_KEY_QUERY_COMMON_OFTEN_MEMBER, RESULT_CODE_FAIL, null);
            return;
        }

        String signature = getSignature(token, "188");
        String requestJson = toJson(token, URLConfig.CMD_QUERY_OFTEN_MEMBER, signature);
        L.d("mcm", "url=" + URLConfig.URL_QUERY_COMMON_OFTEN_MEMBER + ", request=" + requestJson);
        asyncHttpRequest(context, URLConfig.URL_QUERY_COMMON_OFTEN_MEMBER, requestJson, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {

                String response = new String(data);
                L.d("mcm", "response=" + response);

                Gson gson = new Gson();
                try {

                    JSONArray arr = new JSONObject(response).optJSONArray("objects");
                    List<MemberModel> commonOftenMemberCompanyList;
                    if (arr != null) {
                        commonOftenMemberCompanyList = gson.fromJson(arr.toString(), new TypeToken<List<MemberModel>>() {
                        }.getType());
                        // Success is reported for any array that is present, including an empty
                        // one; the debug log comes after the callback.
                        callBack.callBack(DATA_KEY_QUERY_COMMON_OFTEN_MEMBER, RESULT_CODE_SUCCESS, commonOftenMemberCompanyList);

                        if (!Utils.collectionIsNullOrEmpty(commonOftenMemberCompanyList)) {
                            L.d("mcm", "memeber0=" + commonOftenMemberCompanyList.get(0));
                        }
                    } else {
                        callBack.callBack(DATA_KEY_QUERY_COMMON_OFTEN_MEMBER, RESULT_CODE_FAIL, null);
                    }
                } catch (Exception e) {
                    L.e("mcm", e.getMessage(), e);
                    callBack.callBack(DATA_KEY_QUERY_COMMON_OFTEN_MEMBER, RESULT_CODE_FAIL, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
                L.d("mcm", "RESULT_CODE_FAIL");
                try {
                    String response = new String(data);
                    L.d("mcm", "FAIL response=" + response);
                    callBack.callBack(DATA_KEY_QUERY_COMMON_OFTEN_MEMBER, RESULT_CODE_FAIL, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.callBack(DATA_KEY_QUERY_COMMON_OFTEN_MEMBER, RESULT_CODE_FAIL, null);
                }
            }
        });
    }

    /**
     * Looks up one member by contactId on a dedicated worker thread and delivers the MemberModel,
     * or null, through the Handler below. The caller therefore gets the callback on its own
     * thread.
     */
    public void getMember(final AccountTokenModel token, final String contactId, final UICallBack callBack) {
        // Cleared first so that a failed lookup reports null rather than the member from an
        // earlier call.
        member = null;
        // A Handler made with the no-argument constructor binds to the Looper of the thread
        // calling getMember, and handleMessage runs there. That thread must already have a Looper,
        // or this constructor throws RuntimeException.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (member != null) {
                    L.i("mcm", "--getMember-- " + member);
                } else {
                    L.i("mcm", "--getMember--null");
                }
                // msg.what carries the result code chosen by the worker, and member is read at
                // delivery time.
                callBack.callBack(DATA_KEY_GET_MEMBER, msg.what, member);
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                // The worker gets its own message queue. The response handler built after this
                // captures this Looper, so its onSuccess or onFailure only run while Looper.loop
                // below is spinning.
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                try {
                    // The key is the prefix followed by the contact id. For example, contactId
                    // "42" gives "19642".
                    String signature = getSignature(token, new StringBuilder().append("196").append(contactId).toString());
                    String requestJson = toJson(token, URLConfig.CMD_GET_MEMBER, contactId, signature);
                    L.d("mcm", "url=" + URLConfig.URL_GET_MEMBER + ", request=" + requestJson);
                    asyncHttpRequest(context, URLConfig.URL_GET_MEMBER, requestJson, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                            String response = new String(data);
                            L.d("mcm", "response=" + response);
                            Gson gson = new Gson();
                            try {
                                // The whole body is parsed as a single MemberModel, not as an
                                // "objects" array. An empty body makes Gson return null, which
                                // leads to FAIL.
                                member = gson.fromJson(response, MemberModel.class);
                                if (member != null) {
                                    h.sendEmptyMessage(RESULT_CODE_SUCCESS);
                                } else {
                                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                                }
                            } catch (Exception e) {
                                L.e("mcm", e.getMessage(), e);
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }
                            // Quitting ends Looper.loop so that run can unregister and the thread
                            // can finish. Without it the worker would stay blocked in the loop.
                            looper.quit();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
                            L.d("mcm", "RESULT_CODE_FAIL");
                            try {
                                String response = new String(data);
                                L.d("mcm", "FAIL response=" + response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            h.sendEmptyMessage(RESULT_CODE_FAIL);
                            looper.quit();
                        }
                    });
                    // Blocks here until one of the callbacks above quits the Looper.
                    Looper.loop();
                    ThreadManager.unregister(this);
                } catch (Exception e) {
                    // Reached if signing, toJson or starting the request throws before the loop.
                    // The caller still gets a FAIL message and the thread is unregistered.
                    e.printStackTrace();
                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                    ThreadManager.unregister(this);
                    looper.quit();
                    Looper.loop();
                }
            }
        };
        // The thread is registered before it starts; run unregisters it on both the normal and the
        // exception path.
        ThreadManager.register(t);
        t.start();
    }

    /**
     * Adds a member to the frequently used list. Success is judged only by the presence of a
     * response body, and the body is not parsed.
     */
    public void addCommonOftenMemberCompany(final AccountTokenModel token, final MemberModel member, final UICallBack callBack) {
        // This one-argument getSignature overload signs without an extra key string, unlike the
        // query methods.
        String signature = getSignature(token);
        String requestJson = toJson(token, URLConfig.CMD_ADD_COMMON_OFTEN_MEMBER, member, signature);
        L.d("mcm", "url=" + URLConfig.URL_ADD_COMMON_OFTEN_MEMBER + ", request=" + requestJson);
        asyncHttpRequest(context, URLConfig.URL_ADD_COMMON_OFTEN_MEMBER, requestJson, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                // A null body on an HTTP success still counts as FAIL.
                if (data != null) {
                    String response = new String(data);
                    L.d("mcm", "response=" + response);
                    // Any non-empty text counts as success, whatever the server wrote in it.
                    if (!CollectionUtils.isEmpty(response)) {
                        callBack.callBack(DATA_KEY_ADD_COMMON_OFTEN_MEMBER, RESULT_CODE_SUCCESS, null);
                    } else {
                        callBack.callBack(DATA_KEY_ADD_COMMON_OFTEN_MEMBER, RESULT_CODE_FAIL, null);
                    }
                } else {
                    callBack.callBack(DATA_KEY_ADD_COMMON_OFTEN_MEMBER, RESULT_CODE_FAIL, null);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
                L.d("mcm", "RESULT_CODE_FAIL");
                try {
                    String response = new String(data);
                    L.d("mcm", "FAIL response=" + response);
                    callBack.callBack(DATA_KEY_ADD_COMMON_OFTEN_MEMBER, RESULT_CODE_FAIL, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.callBack(DATA_KEY_ADD_COMMON_OFTEN_MEMBER, RESULT_CODE_FAIL, null);
                }
            }
        });
    }

    /**
     * Mirrors addCommonOftenMemberCompany with the delete command and URL, and uses the same
     * body-present rule for success.
     */
    public void delCommonMember(final AccountTokenModel token, final MemberModel member, final UICallBack callBack) {
        String signature = getSignature(token);
        String requestJson = toJson(token, URLConfig.CMD_DEL_COMMON_MEMBER, member, signature);
        L.d("mcm", "url=" + URLConfig.URL_DEL_COMMON_OFTEN_MEMBER + ", request=" + requestJson);
        asyncHttpRequest(context, URLConfig.URL_DEL_COMMON_OFTEN_MEMBER, requestJson, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                if (data != null) {
                    String response = new String(data);
                    L.d("mcm", "response=" + response);
                    if (!CollectionUtils.isEmpty(response)) {
                        callBack.callBack(DATA_KEY_DEL_COMMON_OFTEN_MEMBER, RESULT_CODE_SUCCESS, null);
                    } else {
                        callBack.callBack(DATA_KEY_DEL_COMMON_OFTEN_MEMBER, RESULT_CODE_FAIL, null);
                    }
                } else {
                    callBack.callBack(DATA_KEY_DEL_COMMON_OFTEN_MEMBER, RESULT_CODE_FAIL, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
                L.d("mcm", "RESULT_CODE_FAIL");
                try {
                    String response = new String(data);
                    L.d("mcm", "FAIL response=" + response);
                    callBack.callBack(DATA_KEY_DEL_COMMON_OFTEN_MEMBER, RESULT_CODE_FAIL, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.callBack(DATA_KEY_DEL_COMMON_OFTEN_MEMBER, RESULT_CODE_FAIL, null);
                }
            }
        });
    }

    /**
     * Keyword search over the member query URL with fixed arguments: group "0", page 1 and size
     * 100. At most the first page of matches is requested.
     */
    public void queryCompanyContracts(final AccountTokenModel token, final String keyword, final UICallBack callBack) {
        // The signed key is built from the same fixed values as the request, so it is always
        // "10401100". The keyword is not part of it.
        String signature = getSignature(token, new StringBuilder().append("104").append(0).append(1).append(100).toString());
        // The keyword goes through Utils.chinaToUnicode before it is placed in the request.
        String requestJson = toJson(token, URLConfig.CMD_MEMBER_KEY_QUERY_REQ_CMD, "0", Utils.chinaToUnicode(keyword), 1, 100, signature);
        L.d("mcm", "url=" + URLConfig.URL_QUERY_MEMBERS + ", request=" + requestJson);
        asyncHttpRequest(context, URLConfig.URL_QUERY_MEMBERS, requestJson, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                String response = new String(data);
                L.d("mcm", "response=" + response);
                Gson gson = new Gson();
                List<MemberModel> memeberList = null;
                try {
                    JSONArray arr = new JSONObject(response).optJSONArray("objects");

                    if (arr != null) {
                        memeberList = gson.fromJson(arr.toString(), new TypeToken<List<MemberModel>>() {
                        }.getType());
                    }
                    // A missing "objects" array leaves memeberList null and gives FAIL. An empty
                    // array parses to an empty list and gives SUCCESS.
                    if (memeberList != null) {
                        L.d("mcm", "memeberList=" + memeberList);
                        callBack.callBack(DATA_KEY_QUERY_COMPANY_CONTACT, RESULT_CODE_SUCCESS, memeberList);
                    } else {
                        callBack.callBack(DATA_KEY_QUERY_COMPANY_CONTACT, RESULT_CODE_FAIL, null);
                    }
                } catch (Exception e) {
                    L.e("mcm", e.getMessage(), e);
                    callBack.callBack(DATA_KEY_QUERY_COMPANY_CONTACT, RESULT_CODE_FAIL, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
                L.d("mcm", "RESULT_CODE_FAIL");
                try {
                    // This guard skips logging for a null or empty body, so nothing in the try is
                    // expected to throw.
                    if (data != null && data.length != 0) {
                        String response = new String(data);
                        L.d("mcm", "FAIL response=" + response);
                    }
                } catch (Exception e) {
                    // the failure is reported once in finally
                } finally {
                    // The finally block reports the failure exactly once, whether or not logging
                    // ran.
                    callBack.callBack(DATA_KEY_QUERY_COMPANY_CONTACT, RESULT_CODE_FAIL, null);
                }
            }
        });
    }

    /**
     * Keyword search across every account in the token list. It uses the list overloads of
     * getSignature and toJson, with a fixed key and no paging.
     */
    public void queryAllCompanyContracts(final List<AccountTokenModel> token, final String keyword, final UICallBack callBack) {
        String signature = getSignature(token, "180");
        String requestJson = toJson(token, URLConfig.CMD_MEMBER_QUERY_ALL_AUTH_REQ_CMD, Utils.chinaToUnicode(keyword), signature);
        L.d("mcm", "url=" + URLConfig.URL_QUERY_ALL_MEMBERS + ", request=" + requestJson);
        asyncHttpRequest(context, URLConfig.URL_QUERY_ALL_MEMBERS, requestJson, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                // The response is logged at info level here, unlike the debug-level logs of the
                // other queries.
                String response = new String(data);
                L.i("mcm", "response=" + response);
                Gson gson = new Gson();
                List<MemberModel> memeberList = null;
                try {
                    JSONArray arr = new JSONObject(response).optJSONArray("objects");
                    if (arr != null) {
                        memeberList = gson.fromJson(arr.toString(), new TypeToken<List<MemberModel>>() {
                        }.getType());
                    }
                    if (memeberList != null) {
                        L.i("mcm", "memeberList=" + memeberList);
                        callBack.callBack(DATA_KEY_QUERY_ALLCOMPANY_CONTACT, RESULT_CODE_SUCCESS, memeberList);
                    } else {
                        callBack.callBack(DATA_KEY_QUERY_ALLCOMPANY_CONTACT, RESULT_CODE_FAIL, null);
                    }
                } catch (Exception e) {
                    L.e("mcm", e.getMessage(), e);
                    callBack.callBack(DATA_KEY_QUERY_ALLCOMPANY_CONTACT, RESULT_CODE_FAIL, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
                L.d("mcm", "RESULT_CODE_FAIL");
                try {
                    // A null data throws NullPointerException here. The catch logs it and the
                    // finally still reports FAIL.
                    if (data.length != 0) {
                        String response = new String(data);
                        L.d("mcm", "FAIL response=" + response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Whatever happens in the try, the caller receives one FAIL callback.
                    callBack.callBack(DATA_KEY_QUERY_ALLCOMPANY_CONTACT, RESULT_CODE_FAIL, null);
                }
            }

        });
    }

    public void memberIsFromOA(final AccountTokenModel token, final ContactsModel model, final UICallBack callBack) {
        // Both memberIsFromOA overloads only forward to the matching memberIsFromOANew, so callers
        // get the same DATA_KEY_MOBILE_ISOA result.
        memberIsFromOANew(token, model, callBack);
    }

    public void memberIsFromOA(final AccountTokenModel token, final int contactId, final UICallBack callBack) {
        memberIsFromOANew(token, contactId, callBack);
    }

    // 调用新增oa验证接口
    public void memberIsFromOANew(final AccountTokenModel token, final ContactsModel model, final UICallBack callBack) {
        // Runs on the thread that called memberIsFromOANew, which must have a Looper. The result
        // is the modelResult field as it stands when the message arrives.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                callBack.callBack(DATA_KEY_MOBILE_ISOA, msg.what, modelResult);
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                // As in getMember, the worker needs its own Looper so that the response callbacks
                // can be delivered while Looper.loop runs below.
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                try {
                    // The request carries the contact id from the model, a false flag, the command
                    // and a signature with no key string. A null model throws NullPointerException
                    // here, which leads to the outer catch and FAIL.
                    String json = toJson(token, model.getContactId(), false, URLConfig.CMD_MOBILE_CORRECTION_ISOA, getSignature(token));
                    StringEntity entity = null;
                    try {
                        // If this constructor throws UnsupportedEncodingException, entity stays
                        // null and is still passed to asyncHttpRequest.
                        entity = new StringEntity(json);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    L.i("mcm", "url=" + URLConfig.URL_IS_OA_NEW
                            + ", requestStr=" + json);
                    // This asyncHttpRequest overload takes a prepared entity instead of a JSON
                    // string.
                    asyncHttpRequest(context, URLConfig.URL_IS_OA_NEW, entity, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                String content = new String(responseBody);
                                // getJSONObject, getString and getBoolean throw JSONException on a
                                // missing key, so a missing "object", "memo" or "oa" gives FAIL.
                                // That is stricter than the opt-based parsing in the queries.
                                JSONObject object = new JSONObject(content).getJSONObject("object");
                                // modelResult is replaced before its fields are read. If "memo" or
                                // "oa" is missing, FAIL is reported along with this new, partly
                                // filled OaModel.
                                modelResult = new OaModel();
                                modelResult.setMemo(object.getString("memo"));
                                modelResult.setiSOA(object.getBoolean("oa"));
                                L.i("mcm", " statusCode=" + statusCode
                                        + ", content=" + content);
                                h.sendEmptyMessage(RESULT_CODE_SUCCESS);
                            } catch (Exception e) {
                                e.printStackTrace();
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }
                            looper.quit();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable throwable) {
                            L.i("mcm", "--URL_IS_OA--onFailure");
                            // The FAIL message goes out before the body is logged. A null
                            // responseBody, which throws in new String, therefore cannot stop the
                            // caller from hearing about the failure.
                            h.sendEmptyMessage(RESULT_CODE_FAIL);

                            try {
                                String content = new String(responseBody);
                                L.i("mcm", " content="
                                        + content);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Quitting here releases Looper.loop below, letting the thread
                            // unregister itself and end.
                            looper.quit();
                        }
                    });
                    // Returns only after onSuccess or onFailure has called looper.quit.
                    Looper.loop();
                    ThreadManager.unregister(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    // As in getMember, a failure while building or sending the request is also
                    // reported to the caller here.
                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                    // this is the same Thread object that was registered before start.
                    ThreadManager.unregister(this);
                    looper.quit();
                    Looper.loop();
                }
            }
        };
        ThreadManager.register(t);
        t.start();
    }

    // 调用新增oa验证接口，直接传contactId而不用model
    public void memberIsFromOANew(final AccountTokenModel token, final int contactId,
            final UICallBack callBack) {
        // Same flow as the ContactsModel overload, except that the contact id is given directly,
        // so there is no model to dereference.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                callBack.callBack(DATA_KEY_MOBILE_ISOA, msg.what, modelResult);
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                try {
                    // The contactId is used as given, with the same flag, command and signature as
                    // the other overload.
                    String json = toJson(token, contactId, false, URLConfig.CMD_MOBILE_CORRECTION_ISOA, getSignature(token));
                    StringEntity entity = null;
                    try {
                        entity = new StringEntity(json);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    L.i("mcm", "url=" + URLConfig.URL_IS_OA_NEW
                            + ", requestStr=" + json);
                    asyncHttpRequest(context, URLConfig.URL_IS_OA_NEW, entity, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                String content = new String(responseBody);
                                // Parsing follows the same strict rules: any missing key gives
                                // FAIL, and modelResult may then hold a partly filled OaModel.
                                JSONObject object = new JSONObject(content).getJSONObject("object");
                                modelResult = new OaModel();
                                modelResult.setMemo(object.getString("memo"));
                                modelResult.setiSOA(object.getBoolean("oa"));
                                L.i("mcm", " statusCode=" + statusCode
                                        + ", content=" + content);
                                h.sendEmptyMessage(RESULT_CODE_SUCCESS);
                            } catch (Exception e) {
                                e.printStackTrace();
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }
                            looper.quit();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable throwable) {
                            L.i("mcm", "--URL_IS_OA--onFailure");
                            // The failure is reported before the body is read, so a null
                            // responseBody cannot suppress it.
                            h.sendEmptyMessage(RESULT_CODE_FAIL);

                            try {
                                String content = new String(responseBody);
                                L.i("mcm", " content="
                                        + content);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            looper.quit();
                        }
                    });
                    Looper.loop();
                    ThreadManager.unregister(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A throw before the loop still reports FAIL to the caller, and the thread
                    // unregisters itself.
                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                    ThreadManager.unregister(this);
                    looper.quit();
                    Looper.loop();
                }
            }
        };
        // The same register-before-start order as the other worker methods; run removes the thread
        // again on each path.
        ThreadManager.register(t);
        t.start();
    }

}
