/*
 * Walks a list of companies one at a time through one of two callback chains that share the index
 * updateNum into accountTokenList and updateList. update() drives the update chain: a groups query
 * whose success queues the departments and starts a members query for the same company. The
 * members callback queues the contacts, broadcasts the outcome and moves on to the next company.
 * downURL() drives the download chain: a download-key request per company, followed by a file
 * download thread or a failure broadcast. Each step starts from the previous callback, so the two
 * chains must not run at once on the same instance.
 */
package cn.mellerex.btsp.enhanced.android.db.action;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsPackageMode;
import cn.mellerex.btsp.enhanced.android.request.DbInfoTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.request.UpdateTask;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.DownFileThread;
import cn.mellerex.btsp.enhanced.android.util.DownModel;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.NotAutoDeleteShareUtil;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

import com.cndatacom.framework.util.CollectionUtils;
import cn.mellerex.btsp.enhanced.android.util.L;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 更新所有公司的通讯录
 */
public class UpdateAllCompanyAction implements UICallBack {
    private Context context;
    /**
     * Source list. accountTokenList is built from it in the same order, so an index refers to the
     * same company in both lists.
     */
    private List<ContactsPackageMode> updateList;
    private List<AccountTokenModel> accountTokenList = new ArrayList<AccountTokenModel>();

    /**
     * Index of the company being processed. It is advanced only after a members callback or a
     * download-key callback.
     */
    AtomicInteger updateNum = new AtomicInteger(0);

    public UpdateAllCompanyAction(Context context, List<ContactsPackageMode> updateList) {
        this.context = context;
        this.updateList = updateList;
    }

    private SharedPreferencesUtils spu;
    private NotAutoDeleteShareUtil notDelSpu;

    /**
     * Sets the db-updating flag and starts with the first company. The flag is cleared here when
     * there is nothing to update, otherwise after the last members callback or a failed groups
     * query.
     */
    public void update() {
        spu = BTSPApplication.getInstance().getSharedPreferencesUtil();
        notDelSpu = NotAutoDeleteShareUtil.getInstance(context);
        spu.setIsDbUpdateIng(true);

        // Reset so that the chain starts again at the first company.
        updateNum = new AtomicInteger(0);
        if (updateList != null) {
            accountTokenList.clear();
            for (ContactsPackageMode c : updateList) {
                accountTokenList.add(ModelChangeUtils.tokenToAccountToken(c.getToken()));
            }
            // A non-empty list starts at index 0; later companies are queried from the members
            // callback.
            if (accountTokenList != null && accountTokenList.size() > 0) {
                AccountTokenModel accountToken = accountTokenList.get(0);
                L.i("mcm", "---queryUpdateGroups----");
                new UpdateTask(context).queryUpdateGroups(accountToken, this);
            } else {
                spu.setIsDbUpdateIng(false);
                L.i("mcm", "------accountTokenList==null-----------");
            }
        } else {
            L.i("mcm", "--updateList == null----");
            spu.setIsDbUpdateIng(false);
        }
    }

    @Override
    public void callBack(String dataKey, int resultCode, Object data) {
        // Groups callback for the company at updateNum.
        if (dataKey.equals("DATA_KEY_QUERY_UPDATE_GROUPS")) {
            L.i("mcm", "dataKey==" + dataKey + "==resultCode==" + resultCode + "==data==");

            if (resultCode == 1) {
                // The members query is sent before the departments are queued. updateNum is not
                // advanced yet, so both steps use the same company.
                new UpdateTask(context).queryUpdateMembers(accountTokenList.get(updateNum.get()),
                        this);
                if (data != null) {
                    List<Serializable> departmentJsonList = (List<Serializable>) data;
                    DbUpdateManager.getInstance(context.getApplicationContext())
                            .addDepartmentTask(accountTokenList.get(updateNum.get()),
                                    departmentJsonList);
                }
            } else {
                // 更新失败
                DownModel model = new DownModel();
                // On a failed groups query, the fail status is broadcast, the flag is cleared and
                // no further company is queried.
                model.setCompanyId(accountTokenList.get(updateNum.get()).getAssiCompanyId());
                model.setNodeCode(accountTokenList.get(updateNum.get()).getNodeCode());
                model.setStatus(DownModel.STATUS_UPDATE_FAIL);
                DownFileThread.sendBroadcast(context, model);
                BTSPApplication.getInstance().getSharedPreferencesUtil().setIsDbUpdateIng(false);
            }

        } else if (dataKey.equals("DATA_KEY_QUERY_UPDATE_MEMBERS")) {
            L.i("mcm", "dataKey==" + dataKey + "==resultCode==" + resultCode + "==data==");

            // A success with null data queues nothing and sends no broadcast.
            if (resultCode == 1) {
                if (data != null) {
                    List<Serializable> contactJsonList = (List<Serializable>) data;
                    DbUpdateManager.getInstance(context.getApplicationContext()).addContactTask(
                            accountTokenList.get(updateNum.get()), contactJsonList);

                    DownModel model = new DownModel();
                    model.setCompanyId(accountTokenList.get(updateNum.get()).getAssiCompanyId());
                    model.setNodeCode(accountTokenList.get(updateNum.get()).getNodeCode());
                    model.setStatus(DownModel.STATUS_UPDATE_SUCCESS);
                    DownFileThread.sendBroadcast(context, model);
                }
            } else {
                // 更新失败
                DownModel model = new DownModel();
                model.setCompanyId(accountTokenList.get(updateNum.get()).getAssiCompanyId());
                model.setNodeCode(accountTokenList.get(updateNum.get()).getNodeCode());
                model.setStatus(DownModel.STATUS_UPDATE_FAIL);
                DownFileThread.sendBroadcast(context, model);
            }

            // Advances after success or failure. Example: with three companies, after index 2 the
            // counter becomes 3, which is above size minus one (2), so the flag is cleared instead
            // of sending another query.
            int num = updateNum.addAndGet(1);
            if (num <= accountTokenList.size() - 1) {
                AccountTokenModel accountToken = accountTokenList.get(num);
                new UpdateTask(context).queryUpdateGroups(accountToken, this);
            } else {
                BTSPApplication.getInstance().getSharedPreferencesUtil().setIsDbUpdateIng(false);
            }
        } else if (dataKey.equals("DATA_KEY_GET_DOWNLOAD_KEY")) {
            L.i("mcm", "dataKey==" + dataKey + "==resultCode==" + resultCode + "==data==");

            // Download-key callback for the company at updateNum.
            if (resultCode == 1) {
                // 获取downloadKey成功
                String downloadKey = data.toString();
                String downloadUrl = AppUtils.createDbDownloadUrl(context,
                        accountTokenList.get(updateNum.get()), downloadKey);
                // An empty key, the PATH_NO_EXIST answer and a failed request all end with a toast
                // and a failure broadcast; only any other key starts a download.
                if ((!CollectionUtils.isEmpty(downloadKey)) && !downloadKey.equals("PATH_NO_EXIST")) {
                    // DownFileThread gets the package at the same index from updateList.
                    new DownFileThread(context, updateList.get(updateNum.get()), downloadUrl)
                            .start();
                } else if (downloadKey.equals("PATH_NO_EXIST")) {
                    DialogUtils.toastDialog(context, "下载失败，请稍候再试");
                    downloadFail();
                } else {
                    DialogUtils.toastDialog(context, "下载失败，请稍候再试");
                    downloadFail();
                }
            } else {
                // 获取downloadKey失败
                DialogUtils.toastDialog(context, "下载失败，请稍候再试");
                downloadFail();
            }

            // The next key request follows every answer, whether or not this one succeeded. After
            // the last company, the downloading flag is cleared.
            int num = updateNum.addAndGet(1);
            if (num <= accountTokenList.size() - 1) {
                AccountTokenModel accountToken = accountTokenList.get(num);
                new DbInfoTask(context).getDownloadKey(accountToken, this);
                currentAccontToken = accountToken;
            } else {
                SharedPreferencesUtils.getInstance(context).setIsDbDowningIng(false);
            }
        }

    }

    /**
     * Broadcasts a status of 5 for the company at the current index, so it must run before
     * updateNum is advanced.
     */
    private void downloadFail() {
        DownModel model = new DownModel();
        model.setCompanyId(accountTokenList.get(updateNum.get()).getAssiCompanyId());
        model.setNodeCode(accountTokenList.get(updateNum.get()).getNodeCode());
        model.setStatus(5);
        DownFileThread.sendBroadcast(context, model);
    }

    AccountTokenModel currentAccontToken;

    /**
     * Rebuilds the token list from updateList and requests the first download key; later keys are
     * requested from callBack. An empty list starts nothing and leaves the downloading flag
     * untouched.
     */
    public void downURL() {
        updateNum = new AtomicInteger(0);
        accountTokenList.clear();
        for (ContactsPackageMode c : updateList) {
            accountTokenList.add(ModelChangeUtils.tokenToAccountToken(c.getToken()));
        }
        if (accountTokenList != null && accountTokenList.size() > 0) {
            AccountTokenModel accountToken = accountTokenList.get(0);
            L.i("mcm", "---queryUpdateGroups----");
            currentAccontToken = accountToken;
            new DbInfoTask(context).getDownloadKey(accountToken, this);
        }
    }

}
