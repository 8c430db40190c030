/*
 * Fetches incremental organisation and contact data, and update counts, from the server for one
 * account. Each call stamps a JSON request with a time read from that account's VersionDao record.
 * It then reports to a UICallBack under a DATA_KEY constant with RESULT_CODE_SUCCESS or
 * RESULT_CODE_FAIL. Most methods send one asynchronous request and answer from its response
 * handler. The paged member sync instead runs on its own Looper thread: exe requests page after
 * page and appends each page to the shared members list. A chain of Handlers then carries the
 * final result code back to the starting thread, where members is delivered.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.db.dao.VersionDao;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactUpdateJson;
import cn.mellerex.btsp.enhanced.android.db.entity.DepartmentUpdateJson;
import cn.mellerex.btsp.enhanced.android.db.entity.VersionEntity;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.UpdateRateModel;
import cn.mellerex.btsp.enhanced.android.util.L;

import com.cndatacom.framework.util.DateUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTask extends BaseTask {


    /**
     * Data keys are passed as the first argument of UICallBack.callBack, so one receiver can tell
     * which query a result belongs to.
     */
    public static final String DATA_KEY_QUERY_UPDATE_GROUPS = "DATA_KEY_QUERY_UPDATE_GROUPS";

    public static final String DATA_KEY_QUERY_UPDATE_MEMBERS = "DATA_KEY_QUERY_UPDATE_MEMBERS";
    public static final String DATA_KEY_QUERY_UPDATE_DEPARTMENT_MEMBERS = "DATA_KEY_QUERY_UPDATE_DEPARTMENT_MEMBERS";
    public static final String DATA_KEY_QUERY_MEMBER_COUNTS = "DATA_KEY_QUERY_MEMBER_COUNTS";
    public static final String DATA_KEY_QUERY_ALL_MEMBER_COUNTS = "DATA_KEY_QUERY_ALL_MEMBER_COUNTS";

    public static final String DATA_KEY_QUERY_UPDATE_MEMBERS_PAGE = "DATA_KEY_QUERY_UPDATE_MEMBERS_PAGE";

    int currentIndex;
    List<AccountTokenModel> tokenList;
    List<UpdateRateModel> updates = new ArrayList<>();

    public UpdateTask(Context context) {
        super(context);
    }

    /**
     * 查询更新组织信息
     */
    public void queryUpdateGroups(AccountTokenModel accountToken, final UICallBack callBack) {
        //根据业务类型获取数据库的version值
        VersionDao vdao = new VersionDao(context, accountToken);
        // The groups query uses the version record's createDate, while every member and count
        // query below uses its updateTime; both are formatted to millisecond precision.
        VersionEntity vEntity = vdao.getVersionInfo();
        String updateTime = DateUtils.formatDate(vEntity.createDate, "yyyy-MM-dd HH:mm:ss.SSS");

        // Unlike the member queries, the signature here is computed from the account token alone,
        // with no extra string.
        String request = toJson(accountToken, URLConfig.CMD_QUERY_UPDATE_GROUPS,
                updateTime, getSignature(accountToken));
        L.d("mcm", "url=" + URLConfig.URL_QUERY_UPDATE_GROUPS + ", request=" + request);
        asyncHttpRequest(context, URLConfig.URL_QUERY_UPDATE_GROUPS, request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                L.d("mcm", "response=" + response);
                // An empty body is still reported as success, with null data.
                if (TextUtils.isEmpty(response)) {
                    callBack.callBack(DATA_KEY_QUERY_UPDATE_GROUPS,
                            RESULT_CODE_SUCCESS, null);
                } else {
                    Gson gson = new Gson();
                    List<DepartmentUpdateJson> departmentList = null;
                    try {
                        JSONObject res = new JSONObject(response);
                        // optJSONArray returns null when "objects" is absent, so departmentList
                        // stays null and the callback still reports success.
                        JSONArray objects = res.optJSONArray("objects");
                        if (objects != null) {
                            departmentList = gson.fromJson(
                                    objects.toString(),
                                    new TypeToken<List<DepartmentUpdateJson>>() {
                                    }.getType());
                        }
                        L.d("mcm", "memeber0=" + (departmentList == null || departmentList.isEmpty() ? null : departmentList.get(0)));
                        callBack.callBack(DATA_KEY_QUERY_UPDATE_GROUPS,
                                RESULT_CODE_SUCCESS, departmentList);
                    } catch (Exception e) {
                        L.e("mcm", e.getMessage(), e);
                        // A malformed body (invalid JSON or a Gson mapping error) ends here as
                        // FAIL.
                        callBack.callBack(DATA_KEY_QUERY_UPDATE_GROUPS,
                                RESULT_CODE_FAIL, departmentList);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                L.d("mcm", "RESULT_CODE_FAIL");
                try {
                    // On a failure with no response body, bytes can be null and new String throws;
                    // the catch absorbs that so the finally block still runs.
                    String response = new String(bytes);
                    L.d("mcm", "FAIL response=" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block ensures the FAIL callback fires whether or not the body
                    // could be read.
                    callBack.callBack(DATA_KEY_QUERY_UPDATE_GROUPS,
                            RESULT_CODE_FAIL, null);
                }


            }
        });
    }

    /**
     * 更新成员信息
     */
    public void queryUpdateMembers(AccountTokenModel accountToken, final UICallBack callBack) {
        //根据业务类型获取数据库的version值
        VersionDao vdao = new VersionDao(context, accountToken);
        VersionEntity vEntity = vdao.getVersionInfo();
        String updateTime = DateUtils.formatDate(vEntity.updateTime, "yyyy-MM-dd HH:mm:ss.SSS");


        // Asks for department "-1000", page 1, page size 5000; the extra signature string is "112"
        // followed by those same three values.
        String request = toJson(accountToken, URLConfig.CMD_QUERY_UPDATE_MEMBERS,
                "-1000", 1, 5000,
                updateTime, getSignature(accountToken, "112-100015000"));
        L.d("mcm", "url=" + URLConfig.URL_QUERY_UPDATE_MEMBERS+", request=" + request);
        asyncHttpRequest(context, URLConfig.URL_QUERY_UPDATE_MEMBERS, request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                L.d("mcm", "response=" + response);
                Gson gson = new Gson();
                List<ContactUpdateJson> contactJsonList = null;
                try {
                    JSONObject res = new JSONObject(response);
                    JSONArray objects = res.optJSONArray("objects");
                    if (objects != null) {
                        contactJsonList = gson.fromJson(
                                objects.toString(),
                                new TypeToken<List<ContactUpdateJson>>() {
                                }.getType());
                    }
                } catch (Exception e) {
                    L.e("mcm", e.getMessage(), e);
                }
                // The callback runs after the try block, so it is reached whether or not parsing
                // succeeded; contactJsonList is null when "objects" is absent or parsing failed.
                callBack.callBack(DATA_KEY_QUERY_UPDATE_MEMBERS,
                        RESULT_CODE_SUCCESS, contactJsonList);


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
                // Failure always reports FAIL with null data, after the body has been logged if
                // readable.
                callBack.callBack(DATA_KEY_QUERY_UPDATE_MEMBERS,
                        RESULT_CODE_FAIL, null);

            }
        });
    }

    /**
     * page is 1-based and is advanced by exe after each successfully parsed page. Together with
     * members, it is reset at the start of each paged sync, so the two fields hold the state of
     * the latest sync on this instance.
     */
    private int page = 1;
    /**
     * members starts null, takes the first page's list and has later pages appended; h delivers it
     * with either result code.
     */
    List<ContactUpdateJson> members;

    public void queryUpdateMembersPage(final AccountTokenModel accountToken, final UICallBack callBack) {
        members = null;
        page = 1;
        // A Handler built without a Looper binds to the calling thread's Looper. This method must
        // therefore run on a thread that has one, and the final callback arrives on that thread.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (members != null) {
                    L.i("membersync", "--queryUpdateMembersPage --size=" + members.size());
                } else {
                    L.i("membersync", "--queryUpdateMembersPage--null");
                }
                callBack.callBack(DATA_KEY_QUERY_UPDATE_MEMBERS, msg.what,
                        members);

            }
        };

        // The sync runs on a dedicated thread so that the chain of page requests has its own
        // message loop, separate from the caller's.
        Thread t = new Thread() {

            @Override
            public void run() {
                // Preparing a Looper gives this thread a message queue. The done Handler and the
                // response handlers created on this thread during exe then have a loop to deliver
                // their messages on.
                Looper.prepare();//此行代码不能少
                final Looper looper = Looper.myLooper();
                // done is the only exit from the loop in the normal path: it forwards the result
                // code to h on the caller's thread, then quits this thread's looper.
                final Handler done = new Handler(looper) {
                    @Override
                    public void handleMessage(Message msg) {
                        h.sendEmptyMessage(msg.what);
                        looper.quit();
                    }
                };
                try {

                    L.i("membersync", "accountToken=" + accountToken);
                    // request only sends the first page; Looper.loop then blocks, processing
                    // responses until done quits it.
                    request(accountToken, done);
                    Looper.loop();//监听请求消息
                    ThreadManager.unregister(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If starting the request throws, FAIL is queued on done before the loop
                    // starts; the loop then delivers it, quits, and the thread ends.
                    done.sendEmptyMessage(RESULT_CODE_FAIL);
                    ThreadManager.unregister(this);
                    Looper.loop();//监听请求消息
                }
            }

        };

        // The thread is registered before it starts and unregisters itself once its loop has
        // ended.
        ThreadManager.register(t);
        t.start();

    }

    private void request(AccountTokenModel accountToken, Handler h) {
        // If the version lookup or date formatting throws, updateTime stays "" and the request is
        // still sent with that empty time.
        String updateTime = "";
        try {
            //根据业务类型获取数据库的version值
            VersionDao vdao = new VersionDao(context, accountToken);
            VersionEntity vEntity = vdao.getVersionInfo();
            L.i("mcm", " queryUpdateMembersPage=version.updateTime=" + vEntity.updateTime);
            updateTime = DateUtils.formatDate(vEntity.updateTime, "yyyy-MM-dd HH:mm:ss.SSS");
        } catch (Exception e) {
            e.printStackTrace();
        }
        exe(accountToken, h, updateTime);
    }

    public void exe(final AccountTokenModel accountToken,final Handler h,final String updateTime) {

        // Each call requests the current value of page with page size Integer.MAX_VALUE. The
        // signature string is concatenated left to right: for page 1 it is "112-1000" + 1 +
        // 2147483647, giving "112-100012147483647".
        String requestStr = toJson(accountToken,
                URLConfig.CMD_QUERY_UPDATE_MEMBERS, "-1000", page, Integer.MAX_VALUE,
                updateTime,
                getSignature(accountToken, "112-1000" +
                        page +  Integer.MAX_VALUE));

                StringBuilder sb=new StringBuilder();
        sb.append("url=").append(URLConfig.URL_QUERY_UPDATE_MEMBERS)
                .append(" queryUpdateMembersPage ")
                .append(" requestStr=").append(requestStr);
        L.i("membersync", sb.toString());
        StringEntity entity = null;
        try {
            // If the encoding is rejected, entity stays null and is passed on as is.
            entity = new StringEntity(requestStr);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        asyncHttpRequest(context, URLConfig.URL_QUERY_UPDATE_MEMBERS, entity,  //请求
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        // Any problem in the response fails the whole sync: a missing or
                        // non-numeric "totalNum", or a missing "objects" array, which makes
                        // array.toString throw.
                        try {
                            String result = new String(bytes);
                            L.i("mcm", "result=" + result);
                            JSONObject json = new JSONObject(result);
                            JSONArray array = json.optJSONArray("objects");
                            // totalNum is the server's count, not the size of this page; together
                            // with an empty page, it decides when paging stops.
                            int size = Integer.parseInt(json.getString("totalNum"));
                            Gson gson = new Gson();
                            List<ContactUpdateJson> tempList = gson.fromJson(
                                    array.toString(),
                                    new TypeToken<List<ContactUpdateJson>>() {}.getType());
                            StringBuilder sb=new StringBuilder();
                            sb.append("page=").append(page)
                                    .append("return size=")
                                    .append(size)
                                    .append(",list size=")
                                    .append(tempList.size())
                                    .append(", exe， statusCode=")
                                    .append(statusCode).append(", content=")
                                    .append(result);
                            L.i("membersync", sb.toString());
                            // page is advanced before any recursion, so the next exe call asks for
                            // the following page.
                            page++;
                            // The first page becomes the list itself; later pages are appended to
                            // it.
                            if (members != null) {
                                members.addAll(tempList);
                            } else {
                                members = tempList;
                            }
                            // a small total or an empty page means everything arrived; otherwise
                            // fetch the next page
                            if (size < 500 || tempList.isEmpty()) {
                                h.sendEmptyMessage(RESULT_CODE_SUCCESS);
                            } else {
                                // Example: totalNum 1200 with a non-empty first page leads to a
                                // request for page 2. If page 2 comes back empty, SUCCESS is sent
                                // and members holds all 1200. With totalNum 320, the first page
                                // ends the sync.
                                exe(accountToken, h, updateTime);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // members keeps the pages already collected, and h delivers them
                            // alongside FAIL.
                            h.sendEmptyMessage(RESULT_CODE_FAIL);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        L.i("membersync", "--queryUpdateMembers--onFailure");
                        // A failed request for any page ends the whole sync with FAIL; earlier
                        // pages stay in members.
                        h.sendEmptyMessage(RESULT_CODE_FAIL);

                    }
                });
    }

    /**
     * 更新成员部分信息
     */
    public void queryUpdateDepartmentMembers(AccountTokenModel accountToken, int departmentId, final UICallBack callBack) {
        //根据业务类型获取数据库的version值
        VersionDao vdao = new VersionDao(context, accountToken);
        VersionEntity vEntity = vdao.getVersionInfo();
        String updateTime = DateUtils.formatDate(vEntity.updateTime, "yyyy-MM-dd HH:mm:ss.SSS");


        // The extra signature string is "112", then departmentId, then page 1 and size 5000. For
        // departmentId 42 it is "1124215000".
        String request = toJson(accountToken, URLConfig.CMD_QUERY_UPDATE_MEMBERS,
                departmentId, 1, 5000,
                updateTime, getSignature(accountToken, "112" + departmentId + "15000"));
        L.d("mcm", "url=" + URLConfig.URL_QUERY_UPDATE_MEMBERS + ", request=" + request);
        asyncHttpRequest(context, URLConfig.URL_QUERY_UPDATE_MEMBERS, request, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                L.d("mcm", "response=" + response);
                Gson gson = new Gson();
                List<ContactUpdateJson> contactJsonList = null;
                try {
                    JSONObject res = new JSONObject(response);
                    // A missing "objects" array gives success with null; unlike
                    // queryUpdateMembers, a parse error here reports FAIL.
                    JSONArray objects = res.optJSONArray("objects");
                    if (objects != null) {
                        contactJsonList = gson.fromJson(
                                objects.toString(),
                                new TypeToken<List<ContactUpdateJson>>() {
                                }.getType());
                    }

                    L.d("mcm", "contactJsonList0=" + (contactJsonList == null || contactJsonList.isEmpty() ? null : contactJsonList.get(0)));
                    callBack.callBack(DATA_KEY_QUERY_UPDATE_DEPARTMENT_MEMBERS,
                            RESULT_CODE_SUCCESS, contactJsonList);
                } catch (Exception e) {
                    L.e("mcm", e.getMessage(), e);
                    callBack.callBack(DATA_KEY_QUERY_UPDATE_DEPARTMENT_MEMBERS,
                            RESULT_CODE_FAIL, null);
                }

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
                callBack.callBack(DATA_KEY_QUERY_UPDATE_DEPARTMENT_MEMBERS,
                        RESULT_CODE_FAIL, null);

            }
        });
    }

    /**
     * 获取更新率
     */
    public void queryMemberCounts(AccountTokenModel accountToken, final UICallBack callBack) {
        // The outer try covers the synchronous steps (version lookup, date formatting, request
        // building) and reports FAIL if any of them throws. Failures after sending arrive through
        // the response handler instead.
        try {
            //根据业务类型获取数据库的version值
            VersionDao vdao = new VersionDao(context, accountToken);
            VersionEntity vEntity = vdao.getVersionInfo();
            L.i("mcm", " queryMemberCounts=version.updateTime=" + vEntity.updateTime);
            String updateTime = DateUtils.formatDate(vEntity.updateTime, "yyyy-MM-dd HH:mm:ss.SSS");
            String request = toJson(accountToken, URLConfig.CMD_QUERY_MEMBER_COUNTS,
                    "-1", updateTime
                    , getSignature(accountToken, "198-1"));
            L.d("mcm", "url=" + URLConfig.URL_QUERY_MEMBER_COUNTS + ", request=" + request);
            asyncHttpRequest(context, URLConfig.URL_QUERY_MEMBER_COUNTS, request, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    String response = new String(bytes);
                    L.d("mcm", "queryMemberCounts  response=" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // getJSONArray throws JSONException when "objects" is missing, which the
                        // catch below turns into FAIL.
                        JSONArray array = json.getJSONArray("objects");
                        // An empty array is also FAIL; only the first element is read.
                        if (array != null && array.length() > 0) {
                            JSONObject jsonObject = array.optJSONObject(0);
                            UpdateRateModel updateRate = new UpdateRateModel();
                            // optLong yields 0 for a missing or non-numeric field, so a partial
                            // entry still produces a rate object.
                            updateRate.setTotalCount(jsonObject.optLong("totalCount"));
                            updateRate.setUpdateCount(jsonObject.optLong("updateCount"));
                            callBack.callBack(DATA_KEY_QUERY_MEMBER_COUNTS,
                                    RESULT_CODE_SUCCESS, updateRate);
                        } else {
                            callBack.callBack(DATA_KEY_QUERY_MEMBER_COUNTS,
                                    RESULT_CODE_FAIL, null);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.callBack(DATA_KEY_QUERY_MEMBER_COUNTS,
                                RESULT_CODE_FAIL, null);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    L.d("mcm", "RESULT_CODE_FAIL");
                    callBack.callBack(DATA_KEY_QUERY_MEMBER_COUNTS,
                            RESULT_CODE_FAIL, null);
                }
            });
        } catch (Exception e) {
            callBack.callBack(DATA_KEY_QUERY_MEMBER_COUNTS, RESULT_CODE_FAIL, null);
            L.i("mcm", "queryMemberCounts =" + e.getStackTrace().toString());
        }
    }

    /**
     * 获取全量的更新率
     */
    public void queryMemberCounts2(AccountTokenModel accountToken, final UICallBack callBack) {
        // Sends the same request and parses it the same way as queryMemberCounts. Only the data
        // key, DATA_KEY_QUERY_ALL_MEMBER_COUNTS, differs, so a receiver can tell the two answers
        // apart.
        try {
            //根据业务类型获取数据库的version值
            VersionDao vdao = new VersionDao(context, accountToken);
            VersionEntity vEntity = vdao.getVersionInfo();
            L.i("mcm", " queryMemberCounts=version.updateTime=" + vEntity.updateTime);
            String updateTime = DateUtils.formatDate(vEntity.updateTime, "yyyy-MM-dd HH:mm:ss.SSS");
            String request = toJson(accountToken, URLConfig.CMD_QUERY_MEMBER_COUNTS,
                    "-1", updateTime
                    , getSignature(accountToken, "198-1"));
            L.d("mcm", "url=" + URLConfig.URL_QUERY_MEMBER_COUNTS + ", request=" + request);
            asyncHttpRequest(context, URLConfig.URL_QUERY_MEMBER_COUNTS, request, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    String response = new String(bytes);
                    L.d("mcm", "queryMemberCounts  response=" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONArray array = json.getJSONArray("objects");
                        if (array != null && array.length() > 0) {
                            JSONObject jsonObject = array.optJSONObject(0);
                            UpdateRateModel updateRate = new UpdateRateModel();
                            updateRate.setTotalCount(jsonObject.optLong("totalCount"));
                            updateRate.setUpdateCount(jsonObject.optLong("updateCount"));
                            callBack.callBack(DATA_KEY_QUERY_ALL_MEMBER_COUNTS,
                                    RESULT_CODE_SUCCESS, updateRate);
                        } else {
                            callBack.callBack(DATA_KEY_QUERY_ALL_MEMBER_COUNTS,
                                    RESULT_CODE_FAIL, null);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.callBack(DATA_KEY_QUERY_ALL_MEMBER_COUNTS,
                                RESULT_CODE_FAIL, null);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    L.d("mcm", "RESULT_CODE_FAIL");
                    callBack.callBack(DATA_KEY_QUERY_ALL_MEMBER_COUNTS,
                            RESULT_CODE_FAIL, null);
                }
            });
        } catch (Exception e) {
            callBack.callBack(DATA_KEY_QUERY_ALL_MEMBER_COUNTS, RESULT_CODE_FAIL, null);
            L.i("mcm", "queryMemberCounts =" + e.getStackTrace().toString());
        }
    }

}
