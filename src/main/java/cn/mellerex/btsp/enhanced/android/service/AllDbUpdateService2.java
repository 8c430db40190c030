/*
 * Refreshes the locally stored contact data for the accounts passed in the start intent, then
 * lowers the shared "update in progress" flag and can show a toast with the total record count.
 * onStart splits the accounts by change count. Those above 5000 are fetched one at a time through
 * MyUpdateTask, and each task's callback starts the next; after the last one, all of them are
 * appended to the incremental list. The incremental phase walks dbUpdateList in order, using
 * updateNum as the cursor: a group query, then a member page query, then the next account, with
 * results handed to DbUpdateManager as tasks. Completion is decided in two places that share
 * isRequestFinish, the last member callback and the manager's handler, and whichever sees both
 * "all requests issued" and "manager queue empty" ends the run.
 */
package cn.mellerex.btsp.enhanced.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.action.DbUpdateManager;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.request.DbInfoTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.request.UpdateTask;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.DownFileThread;
import cn.mellerex.btsp.enhanced.android.util.DownModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.NotAutoDeleteShareUtil;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.cndatacom.framework.util.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AllDbUpdateService2 extends Service implements UICallBack {

    /**
     * Accounts with a change count of at most 5000. They are walked in order by the incremental
     * phase, and after the download phase the large accounts are appended so they are updated too.
     */
    private List<AccountTokenModel> dbUpdateList = new ArrayList<AccountTokenModel>();
    /**
     * Accounts with more than 5000 changes. The download chain identifies each one by its position
     * in this list, which is passed back as "index".
     */
    private List<AccountTokenModel> dbDownloadList = new ArrayList<AccountTokenModel>();

    /**
     * Total of the change counts of every account accepted into either list; it is the number
     * shown in the toast.
     */
    private long sum = 0;

    /**
     * Set once the last member query has been answered. A run ends only when this is set and
     * DbUpdateManager has no queued task, and whichever path ends the run clears it.
     */
    AtomicBoolean isRequestFinish = new AtomicBoolean(false);
    /**
     * Position in dbUpdateList of the account whose queries are in flight. Each group and member
     * callback reads it to know which account the data belongs to, and it only moves on in the
     * member callbacks.
     */
    AtomicInteger updateNum = new AtomicInteger(0);
    DbUpdateManager dbManager;

    /**
     * Read from the "tips" extra; when true, the end of a run shows the toast.
     */
    boolean tips = false;
    private SharedPreferencesUtils spu;
    private NotAutoDeleteShareUtil notDelSpu;
    /**
     * Given to DbUpdateManager in onStart. A 200 message finishes the run only after all requests
     * are issued and no task is left in the queue (a 200 sent before the last task was queued is
     * stale), and clearing isRequestFinish makes sure the toast is shown once per run.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            L.e("mcm", "AllDbUpdateService收消息msg.what " + msg.what);
            L.e("mcm", "isRequestFinish.get() " + isRequestFinish.get());
            if (msg.what == 200 && isRequestFinish.get() && dbManager.isEmpty()) {
                isRequestFinish.set(false);
                // These finish steps match the ones in callBack, so either path leaves the manager
                // stopped and the shared flag lowered.
                dbManager.setIsRunning(false);

                SharedPreferencesUtils.getInstance(AllDbUpdateService2.this).setIsDbUpdateIng(false);

                if (tips) {
                    Toast.makeText(AllDbUpdateService2.this, "通讯录已自动更新" + sum + "条数据！", Toast.LENGTH_LONG).show();
                }
            }

        };
    };

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // A new manager is built on each start and bound to this service's handler, so its
        // completion messages reach the check in handleMessage.
        dbManager = new DbUpdateManager(this, handler);
        spu = SharedPreferencesUtils.getInstance(AllDbUpdateService2.this);
        notDelSpu = NotAutoDeleteShareUtil.getInstance(AllDbUpdateService2.this);

        // The flag is raised before any check, so each early exit below has to lower it again, as
        // the null intent and null map branches do.
        spu.setIsDbUpdateIng(true);

        // The counters and lists are reset so a second start does not add to the previous run's
        // total or cursor.
        updateNum = new AtomicInteger(0);
        sum = 0;
        dbUpdateList.clear();
        dbDownloadList.clear();
        if (intent == null) {
            Log.i("mcm", "--intent == null----");
            SharedPreferencesUtils.getInstance(AllDbUpdateService2.this).setIsDbUpdateIng(false);
            return;
        }
        @SuppressWarnings("unchecked")
        Map<TokenEntity, Integer> updateMap = (Map<TokenEntity, Integer>) intent.getSerializableExtra("data");
        tips = intent.getBooleanExtra("tips", false);
        if (updateMap != null) {
            Set<Map.Entry<TokenEntity, Integer>> set = updateMap.entrySet();
            for (Map.Entry<TokenEntity, Integer> entry : set) {
                AccountTokenModel model = ModelChangeUtils.tokenToAccountToken(entry.getKey());
                // Accounts whose database CacheConfig does not report as downloaded are skipped
                // and add nothing to sum.
                if (!CacheConfig.dbIsDownload(this, model.getNodeCode(), model.getAssiCompanyId())) {
                    continue;
                }
                // Example: counts of 6000, 120 and 0 put the first account in dbDownloadList and
                // the other two in dbUpdateList, and sum becomes 6120.
                if (entry.getValue() > 5000) {
                    dbDownloadList.add(model);
                } else {
                    dbUpdateList.add(model);
                }
                sum += entry.getValue();
            }
            Log.i("mcm", "AllDbUpdateService start --- sum=" + sum + " , num=" + dbUpdateList.size());
            if (dbDownloadList.size() > 0) {
                //5000 以上下载所有
                BTSPApplication.contactsPackageHelper.deleteAccountToken(dbDownloadList, this);
                L.i("mcm", "启动 数据库下载更新 dbDownloadList.size()==" + dbDownloadList.size());
                // The chain starts at index 0, and each later task is started from callBack when
                // the previous one reports back.
                MyUpdateTask updateTask = new MyUpdateTask(dbDownloadList.get(0), 0, this, this);
                updateTask.start();
            } else {
                // With no large accounts, the incremental phase starts at once.
                update();
            }
        } else {
            Log.i("mcm", "--updateMap == null----");
            SharedPreferencesUtils.getInstance(AllDbUpdateService2.this).setIsDbUpdateIng(false);
        }
    }


    /**
     * Starts the incremental phase at the first account. It relies on updateNum being 0, as
     * onStart leaves it, because the callbacks index dbUpdateList with that counter. With an empty
     * list nothing is queried and the in-progress flag is lowered right away.
     */
    private void update() {
        if (dbUpdateList != null && dbUpdateList.size() > 0) {
            AccountTokenModel accountToken = dbUpdateList.get(0);
            Log.i("mcm", "---queryUpdateGroups----");
            new UpdateTask(this).queryUpdateGroups(accountToken, this);
        } else {
            spu.setIsDbUpdateIng(false);
            Log.i("mcm", "------accountTokenList==null-----------");
        }
    }

    /**
     * Handles every request kind, told apart by dataKey. Group results lead to a member query for
     * the same account. Member results advance updateNum and then either query the next account or
     * try to finish. MyUpdateTask results advance the download chain.
     */
    @Override
    public void callBack(String dataKey,
                         int result, Object data) {
        Log.i("mcm", "ALL DB =+result=" + result);
        if (dataKey.equals("DATA_KEY_QUERY_UPDATE_GROUPS")) {
            Log.i("mcm", "ALLDB DATA_KEY_QUERY_UPDATE_GROUPS=+result=" + result);
            // Only a successful, non-empty group list becomes a department task. On failure the
            // member query below still runs, so one failed group request does not stop the
            // account.
            if (result == 1) {
                try {
                    @SuppressWarnings("unchecked")
                    List<Serializable> tempList = (List<Serializable>) data;

                    if (!CollectionUtils.collectionIsNullOrEmpty(tempList)) {
                        dbManager.addDepartmentTask(dbUpdateList.get(updateNum.get()), tempList);
                    } else {
                        Log.i("luohf", "---  tempList empty --- queryUpdateGroups---   ");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Members are requested for the account whose groups just arrived, because updateNum
            // has not moved yet.
            new UpdateTask(this).queryUpdateMembersPage(dbUpdateList.get(updateNum.get()), this);
        } else if (dataKey.equals("DATA_KEY_QUERY_UPDATE_MEMBERS")) {
            if (result == 1) {
                Log.i("mcm", "ALLDB DATA_KEY_QUERY_UPDATE_MEMBERS=+result=" + result);
                try {
                    @SuppressWarnings("unchecked")
                    List<Serializable> tempList = (List<Serializable>) data;

                    if (!CollectionUtils.collectionIsNullOrEmpty(tempList)) {
                        dbManager.addContactTask(dbUpdateList.get(updateNum.get()), tempList);
                    } else {
                        Log.i("luohf", "---  tempList empty --- queryUpdateMembers---   ");
                        // An empty member list is reported as an update failure for this account,
                        // both as a DownModel status broadcast and as an ACTION_UPDATE_FAIL
                        // broadcast carrying the account.
                        DownModel model = new DownModel();
                        model.setCompanyId(dbUpdateList.get(updateNum.get()).getAssiCompanyId());
                        model.setNodeCode(dbUpdateList.get(updateNum.get()).getNodeCode());
                        model.setStatus(DownModel.STATUS_UPDATE_FAIL);
                        DownFileThread.sendBroadcast(this, model);

                        Intent intent = new Intent();
                        intent.putExtra("accountToken", dbUpdateList.get(updateNum.get()));
                        intent.setAction("com.cndatacom.btsp.ACTION_UPDATE_FAIL");
                        sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The cursor moves on whatever the result was. Example: with three accounts, num
            // becomes 1 and then 2, each time querying the next account, and then 3, which is past
            // the last index 2, so the request phase is marked finished.
            int num = updateNum.addAndGet(1);
            L.e("mcm", "num =" + num);
            L.e("mcm", "=accountTokenList.size() - 1=" + (dbUpdateList.size() - 1));
            L.e("mcm", "=num <= accountTokenList.size() - 1=" + (num <= dbUpdateList.size() - 1));
            L.e("mcm", "dbManager.isEmpty()=" + dbManager.isEmpty() + "=isRequestFinish.getAndSet(false)" + "=" + isRequestFinish.get());
            if (num <= dbUpdateList.size() - 1) {
                AccountTokenModel accountToken = dbUpdateList.get(num);
                new UpdateTask(this).queryUpdateGroups(accountToken, this);
            } else {
                isRequestFinish.set(true);
                L.i("mcm", "isRequestFinish=" + isRequestFinish.get());
                // If the manager still has tasks, finishing is left to the handler's 200 message.
                // getAndSet clears the flag so the handler cannot repeat the finish.
                if (dbManager.isEmpty() && isRequestFinish.getAndSet(false)) {
                    Log.i("mcm", "ALLDB dbManager.setIsRunning(false);");
                    dbManager.setIsRunning(false);

                    SharedPreferencesUtils.getInstance(AllDbUpdateService2.this).setIsDbUpdateIng(false);
                    if (tips) {
                        Toast.makeText(this, "通讯录已自动更新" + sum + "条数据！", Toast.LENGTH_LONG).show();
                    }
                }
            }

        } else if (dataKey.equals("DATA_KEY_QUERY_UPDATE_MEMBERS_PAGE")) {
            Log.i("mcm", "DATA_KEY_QUERY_UPDATE_MEMBERS_PAGE=+result=" + result);
            if (result == 1) {
                try {
                    @SuppressWarnings("unchecked")
                    List<Serializable> tempList = (List<Serializable>) data;
                    // Unlike the member branch above, an empty page is still handed to the manager
                    // and no failure is broadcast.
                    dbManager.addContactTask(dbUpdateList.get(updateNum.get()), tempList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This is the same advance-or-finish step as in the member branch.
            int num = updateNum.addAndGet(1);
            if (num <= dbUpdateList.size() - 1) {
                AccountTokenModel accountToken = dbUpdateList.get(num);
                new UpdateTask(this).queryUpdateGroups(accountToken, this);
            } else {
                isRequestFinish.set(true);
                if (dbManager.isEmpty() && isRequestFinish.getAndSet(false)) {
                    dbManager.setIsRunning(false);

                    SharedPreferencesUtils.getInstance(AllDbUpdateService2.this).setIsDbUpdateIng(false);
                    if (tips) {
                        Toast.makeText(this, "通讯录已自动更新" + sum + "条数据！", Toast.LENGTH_LONG).show();
                    }
                }
            }


        } else if (MyUpdateTask.update_dataKey.equals(dataKey)) {
            // The bundle carries the position of the download task that reported. Its result code
            // is not checked, so a failed download advances the chain just as a successful one
            // does.
            Bundle bundle = (Bundle) data;
            if (bundle != null) {
                int index = bundle.getInt("index");
                // Example: with two large accounts, index 0 starts the task for index 1, and index
                // 1 appends both accounts to dbUpdateList and starts the incremental phase.
                if (index == dbDownloadList.size() - 1) {
                    dbUpdateList.addAll(dbDownloadList);
                    if (!Utils.collectionIsNullOrEmpty(dbUpdateList)) {
                        L.i("mcm", "有需要更新");
                        update();
                    } else {
                        L.i("mcm", "无需要更新");
                        Intent intent = new Intent(ACTION_DOWN_DB_DOWNALL);
                        sendBroadcast(intent);
                    }
                } else if (index < dbDownloadList.size() - 1) {
                    MyUpdateTask updateTask = new MyUpdateTask(dbDownloadList.get(index + 1), index + 1, this, this);
                    updateTask.start();
                }
            }
        }
    }

    /**
     * Fetches the database package for one large account. It asks for a download key, builds the
     * URL from it, runs a DownFileThread and relays that thread's progress as broadcasts. It
     * reports back to the outer callback with update_dataKey and its index when the package is in
     * place, or when the key request or the download fails.
     */
    class MyUpdateTask implements UICallBack {
        public static final String update_dataKey = "update_task";
        /**
         * Result codes passed to the outer callback, which reads only the index from the bundle.
         */
        public static final int SUCCESS = 200;
        public static final int ERROR_DOWN_DB = 400;
        public static final int ERROR_DB_URL = 500;

        private AccountTokenModel contactsPackageMode;
        private Context context;
        private int index;
        private UICallBack callBack;

        public MyUpdateTask(AccountTokenModel contactsPackageMode, int index, Context context, UICallBack callBack) {
            this.contactsPackageMode = contactsPackageMode;
            this.context = context;
            this.callBack = callBack;
            this.index = index;

        }

        public void start() {
            // When CacheConfig already reports the package as downloaded, success is reported at
            // once and no request is made.
            if (CacheConfig.dbIsDownload(context, contactsPackageMode.getNodeCode(), contactsPackageMode.getAssiCompanyId())) {
                Bundle bundle = new Bundle();
                bundle.putInt("index", index);
                callBack.callBack(update_dataKey, SUCCESS, bundle);
            } else {
                // The key request reports back through this object's callBack, which is the only
                // handler of DATA_KEY_GET_DOWNLOAD_KEY.
                new DbInfoTask(context).getDownloadKey(contactsPackageMode, this);
                Intent intent = new Intent(ACTION_QUERY_DB_URL_START);
                intent.putExtra("mode", contactsPackageMode);
                context.sendBroadcast(intent);
            }
        }

        @Override
        public void callBack(String dataKey, int resultCode, Object data) {
            if (dataKey.equals("DATA_KEY_GET_DOWNLOAD_KEY")) {
                if (resultCode == 1) {
                    Intent intent = new Intent(ACTION_QUERY_DB_URL_OK);
                    intent.putExtra("mode", contactsPackageMode);
                    context.sendBroadcast(intent);
                    String downloadKey = data.toString();
                    String downloadUrl = AppUtils.createDbDownloadUrl(context, contactsPackageMode, downloadKey);
                    L.i("mcm", "downloadKey==" + downloadKey + "==downloadUrl=" + downloadUrl + "==accountToken==" + contactsPackageMode);
                    // An empty key, or the value "PATH_NO_EXIST", is treated as a URL failure. The
                    // URL is built before this check but is used only when the check passes.
                    if (!CollectionUtils.isEmpty(downloadKey) && !downloadKey.equals("PATH_NO_EXIST")) {
                        DownFileThread dft = new DownFileThread(context, getHandler(), downloadUrl);
                        dft.start();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("index", index);
                        callBack.callBack(update_dataKey, ERROR_DB_URL, bundle);
                    }
                } else {
                    Intent intent = new Intent(ACTION_QUERY_DB_URL_ERROR);
                    intent.putExtra("mode", contactsPackageMode);
                    context.sendBroadcast(intent);
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", index);
                    callBack.callBack(update_dataKey, ERROR_DB_URL, bundle);
                }
            }
        }

        /**
         * Builds a new handler for each task so that each keeps its own account and index. Each
         * message becomes a broadcast carrying the account and the DownModel from msg.obj.
         * DOWN_ERROR and DB_OK also call back to the outer service, which is what lets the
         * download chain continue. Codes without a case, such as QUERY_ROOT_DEPARTMENT, send
         * nothing.
         */
        private Handler getHandler() {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", contactsPackageMode);
                    intent.putExtra("downMode", (DownModel) msg.obj);
                    switch (msg.what) {
                        case DOWN_INIT:
                            intent.setAction(ACTION_DOWN_DB_INIT);
                            context.sendBroadcast(intent);
                            break;
                        case DOWN_UPDATE:
                            intent.setAction(ACTION_DOWN_DB_UPDATE);
                            context.sendBroadcast(intent);
                            break;
                        case DOWN_FINISH:
                            intent.setAction(ACTION_DOWN_DB_FINISH);
                            context.sendBroadcast(intent);
                            break;
                        case DOWN_ERROR:
                            Bundle bundle = new Bundle();
                            bundle.putInt("index", index);
                            // In both the error and the success case the callback runs before the
                            // broadcast, so the next task is started before receivers see this
                            // one's result.
                            callBack.callBack(update_dataKey, ERROR_DOWN_DB, bundle);
                            intent.setAction(ACTION_DOWN_DB_ERROR);
                            context.sendBroadcast(intent);
                            break;
                        case UNZIP_FINISH:
                            intent.setAction(ACTION_DOWN_DB_UNZIP_FINISH);
                            context.sendBroadcast(intent);
                            break;
                        case DB_OK:
                            Bundle data = new Bundle();
                            data.putInt("index", index);
                            callBack.callBack(update_dataKey, SUCCESS, data);
                            intent.setAction(ACTION_DOWN_DB_OK);
                            context.sendBroadcast(intent);
                            break;
                        case DOWN_INIT_FINISH:
                            intent.setAction(ACTION_DOWN_DB_INIT_FINISH);
                            context.sendBroadcast(intent);
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
            return handler;
        }


    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.i("mcm", "---onBind----");
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }

    /**
     * 初始化通讯录(不带下载管理)
     */
    public static final String ACTION_DOWN_DB_INIT = "com.cndatacom.btsp.service.ACTION_DOWN_DB_INIT";
    /**
     * 更新通讯录(不带下载管理)(增量数据)
     */
    public static final String ACTION_DOWN_DB_UPDATE = "com.cndatacom.btsp.service.ACTION_DOWN_DB_UPDATE";
    /**
     * 下载结束(不带下载管理)
     */
    public static final String ACTION_DOWN_DB_FINISH = "com.cndatacom.btsp.service.ACTION_DOWN_DB_FINISH";
    /**
     * 解压完毕(不带下载管理)
     */
    public static final String ACTION_DOWN_DB_UNZIP_FINISH = "com.cndatacom.btsp.service.ACTION_DOWN_DB_UNZIP_FINISH";
    /**
     * 本地数据库初始化完毕(不带下载管理)(unip后)
     */
    public static final String ACTION_DOWN_DB_INIT_FINISH = "com.cndatacom.btsp.service.ACTION_DOWN_DB_INIT_FINISH";
    /**
     * 请求下载url后数据库下载失败(不带下载管理)
     */
    public static final String ACTION_DOWN_DB_ERROR = "com.cndatacom.btsp.service.ACTION_DOWN_DB_ERROR";
    /**
     * 通讯录最终全部插入完毕(不带下载管理)(unip后)
     */
    public static final String ACTION_DOWN_DB_OK = "com.cndatacom.btsp.service.ACTION_DOWN_DB_OK";


    /**
     * Sent when the list to update is empty after the download phase; unlike the other actions, it
     * has no package prefix.
     */
    public static final String ACTION_DOWN_DB_DOWNALL = "ACTION_DOWN_DB_DOWNALL";

    public static final String INIT_CONTACTS_DOWN_HELPER = "INIT_CONTACTS_DOWN_HELPER";

    /**
     * 开始请求url
     */
    public final static String ACTION_QUERY_DB_URL_START = "com.cndatacom.btsp.service.ACTION_QUERY_DB_URL_START";
    /**
     * 请求url成功
     */
    public final static String ACTION_QUERY_DB_URL_OK = "com.cndatacom.btsp.service.ACTION_QUERY_DB_URL_OK";
    /**
     * 请求url失败
     */
    public final static String ACTION_QUERY_DB_URL_ERROR = "com.cndatacom.btsp.service.ACTION_QUERY_DB_URL_ERROR";

    /**
     * 初始化通讯录
     */
    public static final int DOWN_INIT = 1;
    /**
     * 更新通讯录
     */
    public static final int DOWN_UPDATE = 2;
    /**
     * 下载完成
     */
    public static final int DOWN_FINISH = 3;
    /**
     * 下载出错
     */
    public static final int DOWN_ERROR = 5;
    /**
     * 解压完毕
     */
    public static final int UNZIP_FINISH = 6;
    /**
     * 本地数据库初始化完毕(unip后)
     */
    public static final int DB_OK = 7;

    /**
     * 本地数据库初始化完毕(unip后)
     */
    public static final int DOWN_INIT_FINISH = 10;

    /**
     * 根据公司查询根部门(解压完毕后)
     */
    public static final int QUERY_ROOT_DEPARTMENT = 8;

    public interface OnFinishListener {
        void onFinish();
    }
}
