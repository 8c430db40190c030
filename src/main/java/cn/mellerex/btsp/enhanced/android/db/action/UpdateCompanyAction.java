/*
 * Updates the address book of one company through a chain of server callbacks. update() queries
 * the groups. On success, callBack starts the paged members query and queues the departments with
 * DbUpdateManager, and each members answer that carries data is queued as a contact task. Outcomes
 * are announced through DownFileThread broadcasts carrying the company id and node code. Unlike
 * the all-company action, it sets no shared-preference flags.
 */
package cn.mellerex.btsp.enhanced.android.db.action;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.request.UpdateTask;
import cn.mellerex.btsp.enhanced.android.util.DownFileThread;
import cn.mellerex.btsp.enhanced.android.util.DownModel;

import java.io.Serializable;
import java.util.List;

/**
 * 更新一个公司的通讯录
 */
public class UpdateCompanyAction implements UICallBack {
    /**
     * The single company that every request and broadcast in this class refers to.
     */
    private AccountTokenModel accountToken;
    private Context context;

    public UpdateCompanyAction(Context context, AccountTokenModel accountToken) {
        this.context = context;
        this.accountToken = accountToken;
    }

    public void update() {
        new UpdateTask(context).queryUpdateGroups(accountToken, this);
    }

    @Override
    public void callBack(String dataKey, int resultCode, Object data) {
        if (dataKey.equals("DATA_KEY_QUERY_UPDATE_GROUPS")) {
            if (resultCode == 1) {
                // The paged members query is sent before the departments are queued.
                new UpdateTask(context).queryUpdateMembersPage(accountToken, this);
                if (data != null) {
                    @SuppressWarnings("unchecked")
                    List<Serializable> departmentJsonList = (List<Serializable>) data;
                    DbUpdateManager.getInstance(context.getApplicationContext()).addDepartmentTask(
                            accountToken, departmentJsonList);
                }
            } else {
                // 更新通讯录失败
                DownModel model = new DownModel();
                model.setCompanyId(accountToken.getAssiCompanyId());
                model.setNodeCode(accountToken.getNodeCode());
                model.setStatus(DownModel.STATUS_UPDATE_FAIL);
                DownFileThread.sendBroadcast(context, model);
            }
        } else if (dataKey.equals("DATA_KEY_QUERY_UPDATE_MEMBERS")) {
            if (resultCode == 1) {
                if (data != null) {
                    List<Serializable> contactJsonList = (List<Serializable>) data;
                    DbUpdateManager.getInstance(context.getApplicationContext()).addContactTask(
                            accountToken, contactJsonList);
                } else {
                    DownModel model = new DownModel();
                    model.setCompanyId(accountToken.getAssiCompanyId());
                    model.setNodeCode(accountToken.getNodeCode());
                    model.setStatus(DownModel.STATUS_UPDATE_FAIL);
                    DownFileThread.sendBroadcast(context, model);
                }
            } else {
                DownModel model = new DownModel();
                model.setCompanyId(accountToken.getAssiCompanyId());
                model.setNodeCode(accountToken.getNodeCode());
                model.setStatus(DownModel.STATUS_UPDATE_FAIL);
                DownFileThread.sendBroadcast(context, model);
            }
        } else if (dataKey.equals("DATA_KEY_QUERY_UPDATE_MEMBERS_PAGE")) {
            if (resultCode == 1) {
                if (data != null) {
                    List<Serializable> contactJsonList = (List<Serializable>) data;
                    DbUpdateManager.getInstance(context.getApplicationContext()).addContactTask(
                            accountToken, contactJsonList);
                } else {
                    DownModel model = new DownModel();
                    model.setCompanyId(accountToken.getAssiCompanyId());
                    model.setNodeCode(accountToken.getNodeCode());
                    model.setStatus(DownModel.STATUS_UPDATE_SUCCESS);
                    DownFileThread.sendBroadcast(context, model);
                }
            } else {
                // 更新通讯录失败
                DownModel model = new DownModel();
                model.setCompanyId(accountToken.getAssiCompanyId());
                model.setNodeCode(accountToken.getNodeCode());
                model.setStatus(DownModel.STATUS_UPDATE_FAIL);
                DownFileThread.sendBroadcast(context, model);
            }
        }
    }

}
