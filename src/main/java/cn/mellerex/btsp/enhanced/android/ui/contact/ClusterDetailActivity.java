/*
 * Shows one custom group's members in a list and lets the user edit the group, add or remove
 * members, send bulk SMS or start a multi-party call from a selection. The group arrives as a
 * serialized extra, and initUI binds the views and starts the first member query. Every server
 * request started here (member query, group update, group delete, member add and remove,
 * conference call) reports back through callBack, which branches on the request type and then
 * refreshes the list or shows a message. changeMode switches the header and bottom bars between
 * normal, bulk-SMS, conference and remove modes, then posts a message so the handler can hide edit
 * controls again. The inner ContactsAdapter owns the shared selection state: selected row ids, the
 * matching list of selected models and the per-row number map. The activity reads that state to
 * build SMS recipients, call numbers and removal ids.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.db.action.LocalContactCache;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.ClusterMemberModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.MemberModel;
import cn.mellerex.btsp.enhanced.android.model.MobileClusterMemberModel;
import cn.mellerex.btsp.enhanced.android.model.MobileClusterModel;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.model.TelModel;
import cn.mellerex.btsp.enhanced.android.request.ClusterMemberTask;
import cn.mellerex.btsp.enhanced.android.request.ClusterTask;
import cn.mellerex.btsp.enhanced.android.request.ConferenceCallTask;
import cn.mellerex.btsp.enhanced.android.ui.AbstractAdapter;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.ChoosePhoneDialog;
import cn.mellerex.btsp.enhanced.android.ui.mine.SelectContactsActivity2;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.ConferenceHistoryUtils;
import cn.mellerex.btsp.enhanced.android.util.DialogOnClickListener;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.PhoneUtil;
import cn.mellerex.btsp.enhanced.android.util.Utils;
import cn.mellerex.btsp.enhanced.android.view.MessageDialogFragment;

import com.cndatacom.framework.util.MD5;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 群组详情
 */
public class ClusterDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 选择成员的code
     */
    private final static int REQUEST_CODE_SELECT_CLUSTER_MEMBER = 1;
    // 正常模式
    private final static int MODE_NORMAL = 0;
    // 群发短信模式
    private final static int MODE_BULK_SMS = 1;
    // 创建多方通话模式
    private final static int MODE_CONFERENCE_CALL = 2;
    // 删除模式
    private final static int MODE_REMOVE = 3;

    private int SelectMode;

    /**
     * Group being shown, read from the CLUSTER extra in initUI. Its count, name, creator, type and
     * permission flags drive editButton, addMember and the handler's permission check, and its id
     * is what refreshData queries.
     */
    MobileClusterModel cluster; // 自定义组
    /**
     * Last member list returned by the member query. The same list object is handed to the adapter
     * through setData, so clearing it here also empties what the adapter shows.
     */
    List<ClusterMemberModel> clusterMemberList; // 自定义组的信息
    private ListView vClusterMember;
    /**
     * Created only when a group extra is present. The click handlers and the handler all
     * dereference it.
     */
    ContactsAdapter adapter;

    // 全选
    private TextView vSelectAll;
    private TextView vCancel;
    private TextView vStartBulkSms;
    private TextView vStartConferenceCall;
    private TextView vGroupName;
    private TextView vEditText;
    private View vGroupLayout;
    private View vMultiCommunication;
    private View vConferenceCall;
    private View vBulkSms;
    private View vOperationBar;
    private TextView vRemoveMembers;
    private CheckBox vAllCheck;
    /**
     * Kept so that the UPDATE_CLUSTER branch of callBack can close the rename dialog once the
     * server confirms the change.
     */
    private Dialog editClusterDialog;

    /**
     * Row holding the select-all checkbox. Every selecting mode shows it and normal mode hides it.
     */
    private View vLayoutAllCheck;
    /**
     * 许可过滤
     */
    private final int PERMISSION_FILTER = 1;

    /**
     * Fixed when the activity is constructed and sent as the key parameter of every member icon
     * URL the adapter builds.
     */
    private long key = 0;
    /**
     * MD5 digest of a fixed text joined with key. It is computed once per activity and sent as the
     * password parameter of icon URLs.
     */
    private String password = MD5.crypt("ICON_PASSWORD_PLACEHOLDER" + key);
    /**
     * Account token read once from the application at construction. It supplies the server id,
     * company id and node code for new members. Select-all also uses its member id to find the
     * account's own row.
     */
    private AccountTokenModel accountToken = BTSPApplication.getInstance()
            .getFirstAccountToken();

    /**
     * Number of rows that are not deleted entries: loaded members with memberId above 0, plus
     * external rows with memberId 0 and no member. Select-all and the counter refresh compare the
     * selection size with this while deleted rows have no checkbox. Example: one full member, one
     * external number and one deleted member give 2.
     */
    private int notNullItemCount = 0;

    /**
     * Single completion point for the requests started in this class and for the rename dialog,
     * branching on requestType. Every branch treats statusCode 1 as success. result is cast to the
     * type each branch expects, so the cast must match the request that sent it.
     */
    @Override
    public void callBack(String requestType, int statusCode, Object result) {
        if (requestType.equals("QUERY_CLUSTER_MEMBERS")) {
            // 查询群组成员的回调
            dismissProgressDialog();
            // Returning to normal mode first hides the selection bars. The success path then
            // clears the adapter's flags and selections, so no stale ids survive a reload.
            changeMode(MODE_NORMAL);
            if (statusCode == 1) {
                clusterMemberList = (List<ClusterMemberModel>) result;
                L.d("mcm", "clusterMemberList.size=" + clusterMemberList.size());
                // Replaces the rows. The three-argument setShowCheckBox also turns remove mode
                // off, and both selection collections are emptied before the redraw.
                adapter.setData(clusterMemberList);
                notNullItemCount = 0;
                adapter.setShowCheckBox(false, false, false);
                adapter.getSelectedIds().clear();
                adapter.getClusterSelectsList().clear();
                adapter.notifyDataSetChanged();

                // 群成员信息变更之后，维护当前群成员号码数据
                for (ClusterMemberModel clusterMember : clusterMemberList) {
                    if (clusterMember.getMemberId() > 0 && clusterMember.getMember() != null) {
                        ContactsEntity contact = ModelChangeUtils.memeberToContacts(clusterMember
                                .getMember());
                        String num = null;
                        if (!Utils.isEmpty(contact.mobile1)) {
                            num = contact.mobile1;
                        } else if (!Utils.isEmpty(contact.mobile2)) {
                            num = contact.mobile2;
                        } else if (!Utils.isEmpty(contact.officePhone)) {
                            num = contact.officePhone;
                        } else if (!Utils.isEmpty(contact.homePhone)) {
                            num = contact.homePhone;
                        }
                        adapter.getCurNumberMap().put(clusterMember.getId(), num);
                    }

                    if (clusterMember.getMemberId() == 0 && clusterMember.getMember() == null) {
                        adapter.getCurNumberMap().put(clusterMember.getId(),
                                clusterMember.getPhone());
                    }
                    // && binds before ||, so this counts exactly the full-member and external rows
                    // described at notNullItemCount.
                    if (clusterMember.getMemberId() > 0 && clusterMember.getMember() != null
                            || (clusterMember.getMemberId() == 0 && clusterMember.getMember() == null)) {
                        notNullItemCount++;
                    }
                }
                // The count includes deleted rows. editButton and addMember later read it to apply
                // the 100-member limit.
                cluster.setCount(clusterMemberList.size());
            } else if (statusCode == -3) {
                showToast("该群组还没有成员哦。");
                cluster.setCount(0);
                if (!Utils.collectionIsNullOrEmpty(clusterMemberList)) {
                    clusterMemberList.clear();
                    adapter.notifyDataSetChanged();
                }
                vMultiCommunication.setVisibility(View.GONE);
                vOperationBar.setVisibility(View.GONE);
            } else {
                // Any other status closes the screen after the message.
                showToast("自定义组成员加载失败了，请稍后再试。");
                finish();
            }
        } else if (requestType.equals(DialogUtils.EDIT_CLUSTER)) {
            if (statusCode == 1) {
                String clusterName = (String) result;
                String enCodeName = Utils.chinaToUnicode(clusterName);
                if (cluster != null) {
                    cluster.setClusterName(enCodeName);
                    cluster.setClusterDesc(enCodeName);
                    // createDate holds epoch milliseconds as text until it is rewritten as
                    // "yyyy-MM-dd HH:mm:ss" before updateCluster is sent; a value already
                    // rewritten is kept as is.
                    String timeStamp = cluster.getCreateDate();
                    // The formatter uses the device's default time zone and locale. Long.parseLong
                    // also throws NumberFormatException for null, so a missing createDate lands in
                    // the catch and is left as it is.
                    SimpleDateFormat df = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    try {
                        String sdate = df.format(new Date(Long.parseLong(timeStamp)));
                        cluster.setCreateDate(sdate);
                    } catch (NumberFormatException e) {
                        L.d("mcm", "createDate=" + timeStamp);
                    }
                    // Sends the whole updated model, including the rewritten date, with this
                    // activity as the callback.
                    new ClusterTask(ClusterDetailActivity.this).updateCluster(cluster,
                            ClusterDetailActivity.this);
                } else {
                    // With no group loaded, a new private group of level 1, owned by the account's
                    // mobile, is created instead.
                    cluster = new MobileClusterModel();
                    cluster.setClusterName(enCodeName);
                    cluster.setClusterDesc(enCodeName);
                    cluster.setClusterType(MobileClusterModel.TYPE_PRIVATE);
                    cluster.setClusterLevel((byte) 1);
                    cluster.setCreater(spu.getMobile());
                    new ClusterTask(ClusterDetailActivity.this).addCluster(cluster,
                            ClusterDetailActivity.this);
                }
            }
        } else if (requestType.equals("UPDATE_CLUSTER")) {
            // 更新分组信息的回调
            if (statusCode == 1) {
                showToast("操作成功");
                // The label shows the name from the server's returned model, not the typed text.
                // The rename dialog is closed only on success, so the user can retry after a
                // failure.
                MobileClusterModel clusterResult = (MobileClusterModel) result;
                vGroupName.setText(clusterResult.getClusterName());
                if (editClusterDialog != null) {
                    editClusterDialog.dismiss();
                }
            } else {
                showToast("群组修改失败了，请稍后再试。");
            }
        } else if (requestType.equals("DEL_CLUSTER")) {
            // 解散群
            if (statusCode == 1) {
                showToast("解散群组成功");
                // RESULT_OK is set for the starting activity before the screen closes, so the
                // caller can see that the group was dissolved.
                this.setResult(RESULT_OK);
                finish();
            } else {
                showToast("解散群组失败");
            }
        } else if (requestType.equals("ADD_MEMBERS_TO_CLUSTER")) {
            // 添加群组成员的回调
            if (statusCode == 1) {
                // 重新查询，以便刷新界面
                refreshData();
                showToast("操作成功");
            } else {
                showToast("群组成员添加失败了，请稍后再试。");
            }
        } else if (requestType.equals("DEL_CLUSTER_MEMBERS")) {
            // 移除群组成员的回调
            if (statusCode == 1) {
                // 重新查询，以便刷新界面
                refreshData();
                showToast("操作成功");
            } else {
                showToast("群组成员移除失败了，请稍后再试。");
            }
        } else if (requestType.equals("CONFERENCE_CALL")) {
            // 发起多方通话
            if (statusCode == 1) {
                // The result text decides the dialog. Text containing the marker checked on the
                // next line is shown as a warning, and no history is saved for it.
                String callResult = (String) result;
                try {
                    if (callResult != null && callResult.contains("没有")) {
                        showMessageDialog("温馨提醒", callResult, "确定", null);
                    } else {
                        // directCall returns before history is saved and before the progress
                        // dialog at the end of this branch is dismissed.
                        if (callResult != null && callResult.equals("directCall")) {
                            return;
                        }
                        // Empty text shows the standard success tip from resources. Any other text
                        // is shown as the message.
                        if (TextUtils.isEmpty(callResult)) {
                            showMessageDialog("温馨提醒",
                                    getString(R.string.conference_call_success_tips), "确定",
                                    null);
                        } else {
                            showMessageDialog("温馨提醒", callResult, "确定", null);
                        }
                        // 存历史记录
                        new ConferenceHistoryUtils(this).saveConferenceHistory(
                                ModelChangeUtils.ClusterSelectItemToConferenceSelectItem(adapter.getClusterSelectsList()),
                                ConferenceHistoryUtils
                                        .getConferenceName(ModelChangeUtils.ClusterSelectItemToConferenceSelectItem(adapter.getClusterSelectsList())),
                                3);
                    }
                } catch (Exception e) {
                    // A failure while showing the dialog or saving history only shows a retry
                    // dialog and is logged. The progress dialog is still dismissed below.
                    DialogUtils.toastDialog(this, "发起多方通话失败，请重新尝试");
                    L.e("mcm", e.getMessage(), e);
                }
            } else {
                DialogUtils.toastDialog(this, "发起多方通话失败，请重新尝试");
            }
            dismissProgressDialog();
        }
    }

    @Override
    protected void initUI() {
        // Registers with AppManager and reads the group from the CLUSTER extra. Listeners, the
        // adapter and the first member query are set up only when that extra is present. Without
        // it, the list stays empty and no button is wired.
        setContentView(R.layout.layout_cluster_detail);

        AppManager.getInstance().addActivity(this);
        // 显示标题
        setPageTitle("我的群组");

        // 显示返回按钮
        showBack();
        // The member list uses the platform list id, so the layout must declare android.R.id.list.
        vClusterMember = (ListView) findViewById(android.R.id.list);

        cluster = (MobileClusterModel) getIntent()
                .getSerializableExtra("CLUSTER");
        vGroupName = (TextView) findViewById(R.id.tx_group_name);
        vGroupLayout = findViewById(R.id.group_name_layout);
        vEditText = (TextView) findViewById(R.id.btn_create);
        vMultiCommunication = findViewById(R.id.multi_communication);
        vConferenceCall = findViewById(R.id.conference_call);
        vBulkSms = findViewById(R.id.bulk_sms);
        vOperationBar = findViewById(R.id.operation_bar);
        vRemoveMembers = (TextView) findViewById(R.id.remove_members);
        vSelectAll = (TextView) findViewById(R.id.select_all);
        vCancel = (TextView) findViewById(R.id.cancel);
        vStartBulkSms = (TextView) findViewById(R.id.start_bulk_sms);
        vStartConferenceCall = (TextView) findViewById(R.id.start_conference_call);
        vAllCheck = (CheckBox) findViewById(R.id.select);
        vLayoutAllCheck = findViewById(R.id.lay_select);

        L.d("mcm", "cluster=" + cluster);
        if (cluster != null) {
            vGroupName.setText(cluster.getClusterName());
            adapter = new ContactsAdapter(this, handler);
            vClusterMember.setAdapter(adapter);

            vAllCheck.setOnClickListener(this);
            vGroupLayout.setOnClickListener(this);
            vEditText.setOnClickListener(this);
            vConferenceCall.setOnClickListener(this);
            vBulkSms.setOnClickListener(this);
            vRemoveMembers.setOnClickListener(this);
            vSelectAll.setOnClickListener(this);
            vCancel.setOnClickListener(this);
            vStartBulkSms.setOnClickListener(this);
            vStartConferenceCall.setOnClickListener(this);

            // The query shows a progress dialog. changeMode then shows normal mode at once, and
            // callBack sets normal mode again when the reply arrives.
            refreshData();
            changeMode(MODE_NORMAL);
        }
    }

    /**
     * Switches the header and bottom bars for one mode. Each selecting mode hides the edit button
     * (INVISIBLE, which keeps its space), makes the name row unclickable, shows the select-all row
     * and shows the operation bar with only that mode's action button. Every case posts
     * PERMISSION_FILTER. That message runs after this method returns, so in normal mode it can
     * hide the edit controls again when the user lacks rights. An unknown mode changes nothing.
     */
    private void changeMode(int mode) {
        switch (mode) {
            case MODE_NORMAL:
                // 正常模式
                vMultiCommunication.setVisibility(View.VISIBLE);
                vEditText.setVisibility(View.VISIBLE);
                vGroupLayout.setClickable(true);
                vOperationBar.setVisibility(View.GONE);
                vLayoutAllCheck.setVisibility(View.GONE);
                handler.sendEmptyMessage(PERMISSION_FILTER);
                break;
            case MODE_BULK_SMS:
                // 群发短信模式
                vLayoutAllCheck.setVisibility(View.VISIBLE);
                vEditText.setVisibility(View.INVISIBLE);
                vGroupLayout.setClickable(false);
                vMultiCommunication.setVisibility(View.GONE);
                vOperationBar.setVisibility(View.VISIBLE);
                vStartConferenceCall.setVisibility(View.GONE);
                vStartBulkSms.setVisibility(View.VISIBLE);
                vRemoveMembers.setVisibility(View.GONE);
                handler.sendEmptyMessage(PERMISSION_FILTER);
                break;
            case MODE_CONFERENCE_CALL:
                // 创建多方通话模式
                vLayoutAllCheck.setVisibility(View.VISIBLE);
                vMultiCommunication.setVisibility(View.GONE);
                vEditText.setVisibility(View.INVISIBLE);
                vGroupLayout.setClickable(false);
                vOperationBar.setVisibility(View.VISIBLE);
                vStartConferenceCall.setVisibility(View.VISIBLE);
                vStartBulkSms.setVisibility(View.GONE);
                vRemoveMembers.setVisibility(View.GONE);
                handler.sendEmptyMessage(PERMISSION_FILTER);
                break;
            case MODE_REMOVE:
                vLayoutAllCheck.setVisibility(View.VISIBLE);
                // 删除模式
                vMultiCommunication.setVisibility(View.GONE);
                vEditText.setVisibility(View.INVISIBLE);
                vGroupLayout.setClickable(false);
                vOperationBar.setVisibility(View.VISIBLE);
                vStartConferenceCall.setVisibility(View.GONE);
                vStartBulkSms.setVisibility(View.GONE);
                vRemoveMembers.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(PERMISSION_FILTER);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Routes header and bar clicks. The selection cases work directly on the adapter's
        // selectedIds and clusterSelectsList.
        switch (v.getId()) {
            case R.id.select:
            case R.id.select_all:
                // Works as a toggle. The list of selected models is always cleared first. Then
                // either the ids are cleared too, when everything eligible is already selected, or
                // every eligible row is added. While deleted rows are selectable the target is the
                // full list size, otherwise it is notNullItemCount. Example: 5 rows with one
                // deleted, outside remove mode, and 4 ids selected: 4 equals notNullItemCount, so
                // this tap deselects all.
                adapter.getClusterSelectsList().clear();
                if ((adapter.isEmptyItemShowCheckBox() && adapter.getSelectedIds().size() == clusterMemberList.size())
                        || (!adapter.isEmptyItemShowCheckBox() && adapter.getSelectedIds().size() == notNullItemCount)) {
                    adapter.getSelectedIds().clear();
                } else {
                    for (ClusterMemberModel clusterMember : clusterMemberList) {
                        L.d("mcm", "clusterMemberGridAdapter.isEmptyItemShowCheckBox()" + adapter.isEmptyItemShowCheckBox());
                        // A row is eligible if it has a loaded member, or is external (memberId 0
                        // with no member), or is a deleted row while deleted rows show checkboxes.
                        if ((adapter.isEmptyItemShowCheckBox() && clusterMember.getMember() == null && clusterMember.getMemberId() > 0)
                                || clusterMember.getMember() != null
                                || (clusterMember.getMemberId() == 0 && clusterMember.getMember() == null)) {
                            //群主不能被删除
                            if (accountToken != null) {
                                // The row whose memberId equals the account's member id is
                                // remembered in ownId. This is the only place ownId is assigned,
                                // and delClusterMembers refuses any selection that contains it.
                                if (clusterMember.getMemberId() == accountToken.getMemberId()) {
                                    ownId = clusterMember.getId();
                                }
                            }
                            adapter.addSelectId(clusterMember.getId());
                            adapter.addSelectItem(clusterMember);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // Updates the counters and the select-all label and checkbox to match the new
                // selection.
                handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
                break;
            case R.id.cancel:
                // Leaves any selecting mode. The checkboxes and the remove flag are switched off
                // and both selection collections are emptied.
                changeMode(MODE_NORMAL);
                adapter.setShowCheckBox(false, false, false);
                adapter.notifyDataSetChanged();
                adapter.getSelectedIds().clear();
                adapter.getClusterSelectsList().clear();
                handler.sendEmptyMessage(PERMISSION_FILTER);
                break;
            case R.id.btn_create:
                editButton();
                break;
            case R.id.group_name_layout:
                editGroupName();
                break;
            case R.id.bulk_sms: {
                // Bulk SMS mode preselects every row the select-all rule accepts under the current
                // flags, so the user unticks rather than ticks. Only then are checkboxes shown,
                // for rows that are not deleted. Ids already selected stay, because a set ignores
                // duplicates.
                changeMode(MODE_BULK_SMS);
                for (ClusterMemberModel clusterMember : clusterMemberList) {
                    if ((adapter.isEmptyItemShowCheckBox() && clusterMember.getMember() == null && clusterMember.getMemberId() > 0)
                            || clusterMember.getMember() != null
                            || (clusterMember.getMemberId() == 0 && clusterMember.getMember() == null)) {
                        adapter.addSelectId(clusterMember.getId());
                        adapter.addSelectItem(clusterMember);
                    }
                }
                adapter.setShowCheckBox(true, false);
                adapter.notifyDataSetChanged();
                // This label is overwritten by the REFRESH_SELECTED_ITEM_COUNT message posted
                // next.
                vStartBulkSms.setText("短信群发(" + adapter.getSelectedIds().size() + ")");
                handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
            }
            break;
            case R.id.conference_call:
                // Conference mode keeps whatever is already selected and preselects nothing. The
                // two-argument setShowCheckBox leaves the remove flag as it was.
                changeMode(MODE_CONFERENCE_CALL);
                adapter.setShowCheckBox(true, false);
                adapter.notifyDataSetChanged();
                handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
                break;
            case R.id.start_conference_call:
                multiPartyCall();// 发起多方通话
                break;
            case R.id.start_bulk_sms:
                buklSms();// 短信群发
                L.i("mcm", "adapter.getClusterSelectsList()=" + adapter.getClusterSelectsList());
                L.i("mcm", "ModelChangeUtils.ClusterSelectItemToConferenceSelectItem(adapter.getClusterSelectsList()=" + ModelChangeUtils.ClusterSelectItemToConferenceSelectItem(adapter.getClusterSelectsList()));
                break;
            case R.id.remove_members: {
                delClusterMembers();

            }
            break;
            default:
                break;
        }
    }

    /**
     * 多方通话
     */
    private void multiPartyCall() {
        // Continues only when PhoneUtil.getMobileSP returns 1 for the account's mobile. Any other
        // value shows a refusal message and stops.
        if (PhoneUtil.getMobileSP(spu.getMobile()) != 1) {
            showToast("对不起，您不是中国电信的用户，暂不能使用本功能");
            return;
        }
        final Set<Integer> selectedIds = adapter.getSelectedIds();
        if (Utils.collectionIsNullOrEmpty(selectedIds)) {
            showToast("您还没选择任何联系人哦。");
            return;
        }
        // The limit of 5 is checked against all selected ids, before rows without usable numbers
        // are dropped.
        if (selectedIds.size() > 5) {
            showToast("多方通话人数不能超过5个。");
            return;
        }

        // The array is sized to the selection, and numbers fill it from the front. Slots left over
        // by skipped rows stay null at the end, and count records how many slots are filled.
        // Example: 3 selected ids, one of them with a number for which PhoneUtil.isChineseChar is
        // true, give two numbers, one trailing null and a count of 2.
        final String[] recevices = new String[selectedIds.size()];
        int count = 0, index = 0;
        Map<Integer, String> curNumberMap = adapter.getCurNumberMap();
        for (Integer id : selectedIds) {
            // Only ids that have an entry in the adapter's number map contribute. Any other
            // selected row is skipped without notice.
            if (curNumberMap.containsKey(id)) {
                String tempTel = curNumberMap.get(id);
                if (PhoneUtil.isChineseChar(tempTel)) {
                    // 不是有效的联系号码
                    continue;
                }
                recevices[index++] = curNumberMap.get(id);
                count++;
            }
        }
        // No usable number stops with a message. Exactly one number dials it directly instead of
        // starting a conference.
        if (count == 0) {
            showToast("您选择的联系人都没有有效的电话号码哦。");
            return;
        } else if (count == 1) {
            AppUtils.callPhone(this, recevices[0], "多方通话");
            return;
        }
        // The confirm dialog appears only when NetIOUtils.httpTest passes; otherwise the method
        // ends silently. On confirm, an analytics event is recorded and the conference request is
        // sent with this activity as its callback.
        if (NetIOUtils.httpTest(this)) {
            showMessageDialog(getString(R.string.alert_dialog_title),
                    getString(R.string.conference_call_confirm_tips), true,
                    getString(R.string.alert_dialog_ok),
                    new MessageDialogFragment.Button1ClickListener() {
                        @Override
                        public void onClick(MessageDialogFragment dialogFragment) {
                            // 发起多方通话
                            MobclickAgent.onEvent(ClusterDetailActivity.this, "conference_call", "企业联系人");
                            new ConferenceCallTask(ClusterDetailActivity.this)
                                    .conferenceCall(recevices,
                                            ClusterDetailActivity.this);
                            dialogFragment.dismiss();
                        }
                    }, getString(R.string.alert_dialog_cancel), null);
        }

    }

    /**
     * Recipient string reused for bulk SMS. buklSms resets it on each run, and the confirm
     * listener reads it later, when the user confirms.
     */
    private StringBuffer numbers_str = new StringBuffer();
    /**
     * Scratch list reused by the adapter's number chooser, which clears it at the start of each
     * use.
     */
    private List<String> numberList = new ArrayList<>();

    /**
     * Builds one separator-joined recipient string from the current numbers of the selected rows.
     * It then asks for confirmation before passing the string to PhoneUtil.buldSMS and saving the
     * selection to history. Any exception is only logged.
     */
    private void buklSms() {
        try {
            if (Utils.collectionIsNullOrEmpty(adapter.getSelectedIds())) {
                showToast("还没有选择任何联系人哦。");
                return;
            }
            numbers_str.setLength(0);

            int count = 0;
            String mark = Utils.getSmsSeparator();

            Map<Integer, String> curNumberMap = adapter.getCurNumberMap();
            for (Integer id : adapter.getSelectedIds()) {
                if (curNumberMap.containsKey(id)) {
                    String tempTel = curNumberMap.get(id);
                    if (PhoneUtil.isChineseChar(tempTel)) {
                        // 不是有效的联系号码
                        continue;
                    }
                    // Each number is followed by the separator, and the trailing one is cut after
                    // the loop. Example: with a separator of ';' and numbers 111 and 222, the
                    // buffer becomes '111;222;' and is cut to '111;222'.
                    numbers_str.append(curNumberMap.get(id)).append(mark);
                    count++;
                }
            }

            // This return must come before the trim below. On an empty buffer, the trim would ask
            // for a negative length and throw.
            if (count == 0) {
                showToast("选择的联系人都没有有效的电话号码哦。");
                return;
            }

            numbers_str.setLength(numbers_str.length() - mark.length());
            Set<Integer> selectedIds = adapter.getSelectedIds();
            // The cap of 100 counts all selected ids, including rows whose numbers were skipped,
            // and is checked only after the string is built.
            if (selectedIds.size() > 100) {
                showToast("群发短信人数不能超过100个。");
                L.i("mcm", "群发短信人数不能超过100个。");
                return;
            }

            DialogUtils.createConfirmAndCanelDialog(this, getString(R.string.alert_dialog_title), Utils.ToDBC(getString(R.string.alert_dialog_bulksms2)), new DialogOnClickListener() {
                @Override
                public void onClick(View v) {
                    // History is saved with the value 2 here, while the conference branch of
                    // callBack passes 3. Both derive the name and the entries from
                    // clusterSelectsList.
                    PhoneUtil.buldSMS(ClusterDetailActivity.this, "普通短信", numbers_str.toString());
                    //保存短信历史记录
                    new ConferenceHistoryUtils(ClusterDetailActivity.this).saveConferenceHistory(
                            ModelChangeUtils.ClusterSelectItemToConferenceSelectItem(adapter.getClusterSelectsList()),
                            ConferenceHistoryUtils
                                    .getConferenceName(ModelChangeUtils.ClusterSelectItemToConferenceSelectItem(adapter.getClusterSelectsList())),
                            2);
                    dialog.dismiss();
                }
            }, new DialogOnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).show();
        } catch (Exception e) {
            L.e("mcm", e.getMessage(), e);
        }

    }

    /**
     * Row id of the account's own membership. It is set only by select-all, starts at 0 and keeps
     * its last value across reloads. delClusterMembers blocks removal while this id is selected.
     */
    int ownId = 0;

    /**
     * 删除群组成员
     */
    private void delClusterMembers() {
        // Sends the selected row ids, as a primitive array, to the removal request with this
        // activity as the callback. On success, the DEL_CLUSTER_MEMBERS branch of callBack reloads
        // the list.
        final Set<Integer> selectedIds = adapter.getSelectedIds();
        if (Utils.collectionIsNullOrEmpty(selectedIds)) {
            showToast("您还没选择任何联系人哦。");
            return;
        }
        if (selectedIds.contains(ownId)) {
            showToast("无法删除创建者，请重新选择。");
            return;
        }

        int[] removeIdArr = Utils.collectionToPrimitive(selectedIds);
        new ClusterMemberTask(this).removeMembersToCluster(removeIdArr, this);
    }

    private void editButton() {

        // Adding is enabled below 100 members and removing only when the count is not 0. Each
        // listener checks its flag again, so a disabled entry does nothing if tapped. Remove turns
        // on selection of all rows, deleted ones included, and enters remove mode. Rename reopens
        // the name dialog. Dissolve sends delCluster at once, with no further confirmation, and
        // the DEL_CLUSTER branch of callBack closes the screen on success.
        final boolean canAdd = cluster.getCount() < 100 ? true : false;
        final boolean isRemove = cluster.getCount() == 0 ? false : true;

        DialogUtils.createSelectDialogMiddle(this, "编辑群组", "添加成员", canAdd, "删除成员", isRemove, "修改名称", true, "解散群组", true, new DialogOnClickListener() {

            @Override
            public void onClick(View v) {
                if (canAdd)
                    addMember();
                dialog.dismiss();
            }

        }, new DialogOnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRemove) {
                    delMember();
                    changeMode(MODE_REMOVE);
                }
                dialog.dismiss();
            }
        }, new DialogOnClickListener() {
            @Override
            public void onClick(View v) {
                editGroupName();
                dialog.dismiss();
            }
        }, new DialogOnClickListener() {
            @Override
            public void onClick(View v) {
                new ClusterTask(ClusterDetailActivity.this).delCluster(cluster,
                        ClusterDetailActivity.this);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 添加群成员
     */
    private void addMember() {
        // Opens the contact picker in multi-select mode. The member ids of rows already in the
        // group (memberId above 0) go in CONTACT_IDS. maxCount is the group's maxUser when that is
        // above 0, otherwise the room left under 100. Example: 37 members and a maxUser of 0 give
        // 63. The result comes back through onActivityResult with this request code.
        Intent intent = new Intent(this, SelectContactsActivity2.class);

        if (!Utils.collectionIsNullOrEmpty(clusterMemberList)) {
            HashSet<Integer> contactIds = new HashSet<Integer>();
            for (ClusterMemberModel clusterMember : clusterMemberList) {
                if (clusterMember.getMemberId() > 0) {
                    contactIds.add(clusterMember.getMemberId());
                }
            }
            intent.putExtra("CONTACT_IDS", contactIds);
        }
        intent.putExtra("CONFERENCE_NAME", cluster.getClusterName());
        intent.putExtra("operationType", AppConfig.OPERATION_TYPE_SELECT_CONTACTS);
        intent.putExtra("selectMode", 2);
        intent.putExtra("maxCount", cluster.getMaxUser() <= 0 ? 100 - cluster
                .getCount() : cluster.getMaxUser());

        startActivityForResult(intent,
                REQUEST_CODE_SELECT_CLUSTER_MEMBER);
    }

    /**
     * 删除群成员
     */
    private void delMember() {
        // Shows checkboxes on every row, deleted ones included, and sets the remove flag. With
        // that flag set, the account's own row refuses to stay checked.
        if (adapter != null) {
            adapter.setShowCheckBox(true, true, true);
            adapter.notifyDataSetChanged();
        }


    }

    /**
     * 刷新群成员
     */
    private void refreshData() {
        // Shows the progress dialog that the QUERY_CLUSTER_MEMBERS branch of callBack dismisses.
        // Requires cluster to be set, since its id is read here.
        showProgressDialog();
        new ClusterMemberTask(this).queryClusterMembers(cluster.getId(), this);
    }

    /**
     * 修改群名称
     */
    private void editGroupName() {
        // The dialog reports the new name back through callBack under DialogUtils.EDIT_CLUSTER.
        // The reference is kept so that a successful update can close it.
        editClusterDialog = DialogUtils.editClusterDialog(this, "编辑群组", this);
        editClusterDialog.show();
    }

    /**
     * Created on the thread that builds the activity, so posted messages run there after the
     * current event finishes. That ordering lets PERMISSION_FILTER override the visibility
     * changeMode has just set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PERMISSION_FILTER:
                    // In each of the first three tests && binds before ||, so an empty creator
                    // hides the controls regardless of the flag. Taken together, the checks leave
                    // the edit button and the name row usable only when the creator equals the
                    // account's mobile and the group type is not public.
                    if (cluster != null) {
                        if (Utils.isEmpty(cluster.getCreater())
                                || !cluster.getCreater().equals(spu.getMobile()) && cluster.getIsRename() == 0) {
                            noAuthoriityToEdit();
                        }

                        if (Utils.isEmpty(cluster.getCreater())
                                || !cluster.getCreater().equals(spu.getMobile()) && cluster.getIsAddnew() == 0) {
                            noAuthoriityToEdit();
                        }

                        if (Utils.isEmpty(cluster.getCreater())
                                || !cluster.getCreater().equals(spu.getMobile()) && cluster.getIsDelete() == 0) {
                            noAuthoriityToEdit();
                        }
                        if (Utils.isEmpty(cluster.getCreater())) {
                            noAuthoriityToEdit();
                        } else if (!cluster.getCreater().equals(spu.getMobile())) {
                            noAuthoriityToEdit();
                        }
                        if (cluster.getClusterType() == MobileClusterModel.TYPE_PUBLIC) {
                            noAuthoriityToEdit();
                        }

                        adapter.notifyDataSetChanged();
                    }
                    break;
                case AppConfig.REFRESH_SELECTED_ITEM_COUNT:
                    // The counters show the selection size. The SMS text turns red above 100 and
                    // the call text above 5, the same limits buklSms and multiPartyCall enforce.
                    // The select-all label and checkbox compare the size with notNullItemCount, or
                    // with the full list size while deleted rows are selectable.
                    vRemoveMembers.setText("移除成员(" + adapter.getSelectedIds().size() + ")");
                    vStartBulkSms.setText("编辑短信(" + adapter.getSelectedIds().size() + ")");
                    vStartBulkSms.setTextColor(adapter.getSelectedIds().size() > 100 ?
                            Color.RED : getResources().getColor(R.color.bg_title));
                    vStartConferenceCall.setText("发起通话(" + adapter.getSelectedIds().size() + "/5)");
                    vStartConferenceCall.setTextColor(adapter.getSelectedIds().size() <= 5 ?
                            getResources().getColor(R.color.bg_title) : Color.RED);
                    if (!adapter.isEmptyItemShowCheckBox()) {
                        vSelectAll.setText(adapter.getSelectedIds().size() == notNullItemCount ? "全不选" : "全    选");
                    } else {
                        vSelectAll.setText(adapter.getSelectedIds().size() == clusterMemberList.size() ? "全不选" : "全    选");
                    }
                    if (!adapter.isEmptyItemShowCheckBox()) {
                        vAllCheck.setChecked(adapter.getSelectedIds().size() == notNullItemCount ? true : false);
                        vSelectAll.setText(adapter.getSelectedIds().size() == notNullItemCount ? "全不选" : "全    选");
                    } else {
                        vAllCheck.setChecked(adapter.getSelectedIds().size() == clusterMemberList.size() ? true : false);
                        vSelectAll.setText(adapter.getSelectedIds().size() == clusterMemberList.size() ? "全不选" : "全    选");
                    }
                    break;
            }
        }
    };

    private void noAuthoriityToEdit() {
        // Only hides. Showing the controls again is left to the normal case of changeMode.
        vEditText.setVisibility(View.INVISIBLE);
        vGroupLayout.setClickable(false);
    }

    /**
     * 添加群成员，回调函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        L.i("mcm", "onActivityResult detail 返回 resultCode=" + resultCode);
        // Turns the picker's selectedItems into new member records. Picked contacts become members
        // with their company id, contact id and node code and an empty phone. Name-number pairs
        // and typed numbers become external members with memberId 0, under the account's company
        // and node. Numbers pass through a set, so the same number picked twice yields one member.
        // Any exception, including a null Intent or a missing extra, is only logged.
        try {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_CLUSTER_MEMBER:
                    if (resultCode == RESULT_OK) {
                        List<MobileClusterMemberModel> mobileClusterMemberList = new ArrayList<>();
                        Set<Serializable> selectedItems = (HashSet<Serializable>) data.getSerializableExtra("selectedItems");
                        Set<String> localNumbers = new HashSet<>();
                        List<Serializable> needDel = new ArrayList<>();
                        // 群成员为空直接添加
                        if (Utils.collectionIsNullOrEmpty(clusterMemberList)) {
                            for (Serializable serializable : selectedItems) {
                                if (serializable instanceof ContactsModel) {
                                    ContactsModel contact = (ContactsModel) serializable;
                                    MobileClusterMemberModel clusterMember = new MobileClusterMemberModel();
                                    clusterMember.setClusterId(cluster.getId());
                                    clusterMember.setAssistantId(contact.getCompanyID());
                                    clusterMember.setMemberId(contact.getContactId());
                                    clusterMember.setPhone("");
                                    clusterMember.setNodeCode(contact.getNodeCode());
                                    clusterMember.setServerId((byte) accountToken.getServerId());
                                    clusterMember.setIsOpen((byte) 1);
                                    mobileClusterMemberList.add(clusterMember);

                                    continue;
                                }
                                if (serializable instanceof NameNumberPair) {
                                    NameNumberPair nameNumberPair = (NameNumberPair) serializable;
                                    localNumbers.add(nameNumberPair.number);
                                    continue;
                                }
                                if (serializable instanceof String) { //手动添加
                                    String number = (String) serializable;
                                    localNumbers.add(number);
                                }

                            }

                            // 创建外部成员
                            for (String number : localNumbers) {
                                L.i("mcm", "number=" + number);
                                MobileClusterMemberModel clusterMember = new MobileClusterMemberModel();
                                clusterMember.setClusterId(cluster.getId());
                                clusterMember.setAssistantId(accountToken.getAssiCompanyId());
                                clusterMember.setMemberId(0);
                                clusterMember.setPhone(number);
                                clusterMember.setNodeCode(accountToken.getNodeCode());
                                clusterMember.setServerId((byte) accountToken.getServerId());
                                clusterMember.setIsOpen((byte) 1);
                                mobileClusterMemberList.add(clusterMember);
                            }
                            localNumbers.clear();

                            L.i("mcm", "mobileClusterMemberList.size=" + mobileClusterMemberList.size());
                            new ClusterMemberTask(this).addMembersToCluster(mobileClusterMemberList.toArray(new MobileClusterMemberModel[mobileClusterMemberList.size()]), this);
                            // This early return skips the duplicate filtering below, which has
                            // nothing to compare against an empty group. It also skips the
                            // super.onActivityResult call at the end.
                            return;
                        }
                        //群成员不为空，把重复的删除
                        // 找出已在群组中的成员
                        for (ClusterMemberModel clusterMember : clusterMemberList) {
                            for (Serializable serializable : selectedItems) {
                                if (serializable instanceof ContactsModel) {
                                    ContactsModel contact = (ContactsModel) serializable;
                                    // A contact counts as already present when node code, company
                                    // id and contact id all match a row. Numbers match when they
                                    // equal a row's stored phone. Matches are collected first and
                                    // removed from the set afterwards, because removing from the
                                    // set while iterating it would throw
                                    // ConcurrentModificationException.
                                    if ((contact.getNodeCode().equals(clusterMember.getNodeCode())
                                            && contact.getCompanyID() == clusterMember.getAssistantId()
                                            && contact.getContactId() == clusterMember.getMemberId())
                                            ) {
                                        needDel.add(contact);
                                    }
                                    continue;
                                }
                                if (serializable instanceof NameNumberPair) {
                                    NameNumberPair nameNumberPair = (NameNumberPair) serializable;
                                    if ((nameNumberPair.number.equals(clusterMember.getPhone()))) {
                                        needDel.add(nameNumberPair);
                                    }
                                    continue;
                                }
                                if (serializable instanceof String) { //手动添加
                                    String number = (String) serializable;
                                    if (number.equals(clusterMember.getPhone())) {
                                        needDel.add(number);
                                    }
                                }
                            }
                        }
                        // 在选中成员列表中去除重复的成员
                        selectedItems.removeAll(needDel);
                        needDel.clear();

                        // 为联系人/手动添加成员
                        for (Serializable serializable : selectedItems) {
                            if (serializable instanceof ContactsModel) { // 通讯录成员
                                ContactsModel contact = (ContactsModel) serializable;
                                MobileClusterMemberModel clusterMember = new MobileClusterMemberModel();
                                clusterMember.setClusterId(cluster.getId());
                                clusterMember.setAssistantId(contact.getCompanyID());
                                clusterMember.setMemberId(contact.getContactId());
                                clusterMember.setPhone("");
                                clusterMember.setNodeCode(contact.getNodeCode());
                                clusterMember.setServerId((byte) accountToken.getServerId());
                                clusterMember.setIsOpen((byte) 1);
                                mobileClusterMemberList.add(clusterMember);

                                continue;
                            }
                            if (serializable instanceof NameNumberPair) {
                                NameNumberPair nameNumberPair = (NameNumberPair) serializable;
                                localNumbers.add(nameNumberPair.number);
                                continue;
                            }
                            if (serializable instanceof String) { //手动添加
                                String number = (String) serializable;
                                localNumbers.add(number);
                            }

                        }


                        // 创建外部成员
                        for (String number : localNumbers) {
                            L.i("mcm", "number=" + number);
                            MobileClusterMemberModel clusterMember = new MobileClusterMemberModel();
                            clusterMember.setClusterId(cluster.getId());
                            clusterMember.setAssistantId(accountToken.getAssiCompanyId());
                            clusterMember.setMemberId(0);
                            clusterMember.setPhone(number);
                            clusterMember.setNodeCode(accountToken.getNodeCode());
                            clusterMember.setServerId((byte) accountToken.getServerId());
                            clusterMember.setIsOpen((byte) 1);
                            mobileClusterMemberList.add(clusterMember);
                        }
                        localNumbers.clear();

                        // 调用添加接口
                        L.i("mcm", "mobileClusterMemberList.size=" + mobileClusterMemberList.size());
                        new ClusterMemberTask(this).addMembersToCluster(mobileClusterMemberList.toArray(new MobileClusterMemberModel[mobileClusterMemberList.size()]), this);
                    }

                    break;
                default:
                    break;
            }
            // Reached for every request code except the empty-group add path, which returned
            // earlier.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            L.e("mcm", e.getMessage(), e);
        }
    }

    /**
     * Adapter over the member list that also holds the screen's selection state. selectedIds is
     * keyed by row id (getId), clusterSelectsList holds the matching models, and curNumberMap maps
     * a row id to the number used for calls, SMS and icon lookup. The kind of each row comes from
     * memberId and from whether a member is loaded; see getItemViewType.
     */
    class ContactsAdapter extends AbstractAdapter<ClusterMemberModel> {
        /**
         * 自定义组成员
         */
        public static final int ITEM_TYPE_CLUSTER_MEMBER = 0;
        /**
         * 手动添加成员
         */
        public static final int ITEM_TYPE_MANUAL_MEMBER = 1;
        /**
         * 添加自定义操作按钮
         */
        public static final int ITEM_TYPE_ADD_CLUSTER_MEMBER = 2;
        /**
         * getItemViewType returns types 2 and 3 for memberId -1 and -2. getItemView has no case of
         * its own for them and applies only the shared row settings.
         */
        public static final int ITEM_TYPE_REDUCE_CLUSTER_MEMBER = 3;
        public static final int ITEM_TYPE_EMPTY_MEMBER = 4;

        /**
         * Same list object the activity holds. setData replaces it.
         */
        private List<ClusterMemberModel> clusterMemberList;
        private LayoutInflater infalter;

        /**
         * Filled by the query callback, by row binding when a row has no entry yet, and by the
         * number chooser. Read by multiPartyCall, buklSms and the icon URL.
         */
        private Map<Integer, String> curNumberMap = new HashMap<Integer, String>();

        /**
         * Holds row ids from getId, not member ids. The activity clears and fills this set
         * directly through getSelectedIds.
         */
        private Set<Integer> selectedIds = new HashSet<Integer>();
        /**
         * Switches every row between the phone icon and the checkbox area.
         */
        private boolean isShowCheckBox = false;
        /**
         * Additionally lets deleted rows show a checkbox and be selected. Select-all and the
         * counters also switch their target size on it.
         */
        private boolean isEmptyItemShowCheckBox = false;
        private Handler handler = null;

        // 选中的联系人
        private List<ClusterMemberModel> clusterSelectsList = new ArrayList<ClusterMemberModel>();
        /**
         * Set only by the three-argument setShowCheckBox. While true, the account's own row cannot
         * be checked.
         */
        private boolean isRemove = false;

        public List<ClusterMemberModel> getClusterSelectsList() {
            return clusterSelectsList;
        }

        public void setClusterSelectsList(
                List<ClusterMemberModel> clusterSelectsList) {
            this.clusterSelectsList = clusterSelectsList;
        }

        /**
         * The handler receives REFRESH_SELECTED_ITEM_COUNT after each checkbox change, so the
         * activity's counters stay in step with the selection.
         */
        public ContactsAdapter(Context context, Handler handler) {
            super(context);
            this.handler = handler;
        }

        @Override
        protected View getItemView(final int position, View convertView,
                                   ViewGroup parent) {
            // Reuses the row view through a ViewHolder kept in its tag, then binds the row
            // according to its view type. Each case sets its own texts, checkbox state and
            // listeners again, because recycled views still carry a previous row's.
            final ClusterMemberModel clusterMember = getItem(position);

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_cluster_contact, null);
                holder = new ViewHolder();
                convertView.setTag(holder);

                holder.face = (ImageView) convertView
                        .findViewById(R.id.face);
                holder.isv = (ImageView) convertView
                        .findViewById(R.id.isv);
                holder.nameTxt = (TextView) convertView
                        .findViewById(R.id.nameTxt);
                holder.vNumber = (TextView) convertView
                        .findViewById(R.id.departmentTxt);
                holder.positionTxt = (TextView) convertView
                        .findViewById(R.id.positionTxt);
                holder.tv_alphabar = (TextView) convertView
                        .findViewById(R.id.tv_alphabar);
                holder.laytel = (LinearLayout) convertView
                        .findViewById(R.id.laytel);

                holder.vCheckBox = (CheckBox) convertView
                        .findViewById(R.id.select);//选择状态时显示选中框
                holder.layselect = (LinearLayout) convertView
                        .findViewById(R.id.lay_select);

                holder.departmentTxt = (TextView) convertView
                        .findViewById(R.id.departmentTxt);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Selection mode swaps the phone icon for the checkbox area on every row type.
            holder.layselect.setVisibility(isShowCheckBox ? View.VISIBLE : View.GONE);//选择时框
            holder.laytel.setVisibility(isShowCheckBox ? View.GONE : View.VISIBLE);//电话icon
            switch (getItemViewType(position)) {
                // 群成员显示模式
                case ITEM_TYPE_CLUSTER_MEMBER:
                    final MemberModel member = clusterMember.getMember();
                    L.i("mcm", "member.getName()=" + member.getName() + "=member.getGroupFullName()=" + member.getGroupFullName());
                    holder.nameTxt.setText(member.getName());

                    // Only the last segment of the group path is shown; for example, 'A/B/C' shows
                    // 'C'.
                    if (!TextUtils.isEmpty(member.getGroupFullName())) {
                        String[] groupName = member.getGroupFullName().split("/");
                        holder.positionTxt.setText(groupName[groupName.length - 1]);

                    } else {
                        holder.positionTxt.setText("");

                    }
                    String mobile1 = null;
                    String mobile2 = null;
                    String officePhone = null;
                    String homePhone = null;
                    String faxPhone = null;
                    String otherPhone = null;
                    String phsPhone = null;
                    List<TelModel> tels = member.getTels();
                    if (tels != null) {

                        // Tel types map to slots as the switch shows. A later entry of the same
                        // type overwrites an earlier one, and unlisted types are ignored.
                        for (int i = 0; i < tels.size(); i++) {
                            TelModel tm = tels.get(i);
                            String num = tm.getTelNumber();
                            switch (tm.getType()) {
                                case 1:
                                    officePhone = num;
                                    break;
                                case 2:
                                    mobile1 = num;
                                    break;

                                case 3:
                                    phsPhone = num;
                                    break;
                                case 4:
                                    homePhone = num;
                                    break;
                                case 5:
                                    faxPhone = num;
                                    break;
                                case 6:
                                    otherPhone = num;
                                    break;
                                case 10:
                                    mobile2 = num;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // A number already in the map wins, so a choice from the number chooser or the
                    // query callback sticks. Otherwise the first non-empty of mobile1, mobile2,
                    // office, home, phs, fax and other is shown and stored. With none of them, the
                    // field is blank and nothing is stored.
                    if (!Utils.isEmpty(curNumberMap.get(clusterMember.getId()))) {
                        holder.vNumber.setText(curNumberMap.get(clusterMember.getId()));
                    } else if (!Utils.isEmpty(mobile1)) {
                        holder.vNumber.setText(mobile1);
                        curNumberMap.put(clusterMember.getId(), mobile1);
                    } else if (!Utils.isEmpty(mobile2)) {
                        holder.vNumber.setText(mobile2);
                        curNumberMap.put(clusterMember.getId(), mobile2);
                    } else if (!Utils.isEmpty(officePhone)) {
                        holder.vNumber.setText(officePhone);
                        curNumberMap.put(clusterMember.getId(), officePhone);
                    } else if (!Utils.isEmpty(homePhone)) {
                        holder.vNumber.setText(homePhone);
                        curNumberMap.put(clusterMember.getId(), homePhone);
                    } else if (!Utils.isEmpty(phsPhone)) {
                        holder.vNumber.setText(phsPhone);
                        curNumberMap.put(clusterMember.getId(), phsPhone);
                    } else if (!Utils.isEmpty(faxPhone)) {
                        holder.vNumber.setText(faxPhone);
                        curNumberMap.put(clusterMember.getId(), faxPhone);
                    } else if (!Utils.isEmpty(otherPhone)) {
                        holder.vNumber.setText(otherPhone);
                        curNumberMap.put(clusterMember.getId(), otherPhone);
                    } else {
                        holder.vNumber.setText("");
                    }
                    //头像下载

                    String personalIconUrl = new StringBuilder(URLConfig.PERSONAL_ICON_SERVICE_URL)
                            .append("/MemberLogoDownload?")
                            .append("sourcefrom=mobile")
                            .append("&operate=downLoad")
                            .append("&key=").append(key)
                            .append("&password=").append(password)
                            .append("&assistantId=")
                            .append(clusterMember.getAssistantId())
                            .append("&nodeCode=")
                            .append(clusterMember.getNodeCode())
                            .append("&memberId=")
                            .append(clusterMember.getMemberId())
                            .append("&mobileNum=")
                            .append(curNumberMap.get(clusterMember.getId())).toString();
                    // The icon URL carries key, password, company id, node code, member id and the
                    // row's current number. The stub image passed to ImageLoader depends on sex:
                    // '1' and '0' select the two face drawables, and any other value selects the
                    // unknown one.
                    if (String.valueOf(clusterMember.getMember().getSex()).equals("1")) {//男
                        ImageLoader.getInstance().displayImage(personalIconUrl,
                                holder.face,
                                AppUtils.stubImageOptions(R.drawable.face));
                    } else if (String.valueOf(clusterMember.getMember().getSex()).equals("0")) {//女
                        ImageLoader.getInstance().displayImage(personalIconUrl,
                                holder.face,
                                AppUtils.stubImageOptions(R.drawable.facefemale));
                    } else {//未知
                        ImageLoader.getInstance().displayImage(personalIconUrl,
                                holder.face,
                                AppUtils.stubImageOptions(R.drawable.unknow));
                    }

                    holder.vCheckBox.setChecked(selectedIds.contains(clusterMember.getId()));
                    // Looks up the account token for this member's node code and company. In
                    // remove mode, the account's own row is forced unchecked and dropped from both
                    // selections, with a message only when the user was checking it. That branch
                    // posts no counter refresh. Any other row is added to or removed from both
                    // selections, and the counters are refreshed.
                    holder.vCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox vCheckBox = (CheckBox) v;

                            AccountTokenModel accountToken = BTSPApplication.getInstance().getAccountToken(clusterMember.getNodeCode(), clusterMember.getAssistantId());
                            if (accountToken != null && clusterMember.getMemberId() == accountToken.getMemberId() && isRemove) {//删除群主时
                                if (vCheckBox.isChecked()) {
                                    Toast.makeText(context, "删除成员不能删除创建者本人，请重选删除成员", Toast.LENGTH_SHORT).show();
                                }
                                vCheckBox.setChecked(false);
                                selectedIds.remove(Integer.valueOf(clusterMember.getId()));
                                clusterSelectsList.remove(clusterMember);
                            } else {
                                if (vCheckBox.isChecked()) {
                                    selectedIds.add(Integer.valueOf(clusterMember.getId()));
                                    clusterSelectsList.add(clusterMember);
                                } else {
                                    selectedIds.remove(Integer.valueOf(clusterMember.getId()));
                                    clusterSelectsList.remove(clusterMember);
                                }
                                if (handler != null)
                                    handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
                            }
                        }
                    });

                    // 选择联系号码
                    android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

                        public void onClick(View v) {
                            // Taps on the name, the number or the row open the number chooser for
                            // this position.
                            showNumberChooseDialog(position);

                        }
                    };
                    holder.nameTxt.setOnClickListener(onClickListener);
                    holder.vNumber.setOnClickListener(onClickListener);


                    holder.laytel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The phone icon opens ChoosePhoneDialog with the member converted to
                            // a contact model.
                            ChoosePhoneDialog myPhoneDialog = new ChoosePhoneDialog(
                                    ClusterDetailActivity.this, R.style.dialog,
                                    ModelChangeUtils.ClusterMemberToContactsModel(clusterMember));
                            myPhoneDialog.show();
                        }
                    });
                    convertView.setOnClickListener(onClickListener);
                    break;
                // 手动添加的外部成员显示模式
                case ITEM_TYPE_MANUAL_MEMBER:
                    // External rows show the local contact name for their phone when
                    // LocalContactCache has one, and a fixed label otherwise.
                    if (!Utils.isEmpty(LocalContactCache.getDisplayName(clusterMember.getPhone()))) {
                        holder.nameTxt.setText(LocalContactCache.getDisplayName(clusterMember.getPhone()));
                    } else {
                        holder.nameTxt.setText("外部成员");

                    }
                    holder.vNumber.setText(clusterMember.getPhone());
                    holder.vCheckBox.setVisibility(isShowCheckBox ? View.VISIBLE : View.INVISIBLE);
                    holder.vCheckBox.setChecked(selectedIds.contains(clusterMember.getId()));
                    holder.vCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox vCheckBox = (CheckBox) v;
                            if (vCheckBox.isChecked()) {
                                selectedIds.add(Integer.valueOf(clusterMember.getId()));
                                clusterSelectsList.add(clusterMember);
                            } else {
                                selectedIds.remove(Integer.valueOf(clusterMember.getId()));
                                clusterSelectsList.remove(clusterMember);
                            }
                            if (handler != null) {
                                handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
                            }
                        }
                    });
                    // External rows always use their stored phone, which is written into the map
                    // again on every bind.
                    curNumberMap.put(clusterMember.getId(), clusterMember.getPhone());
                    holder.laytel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChoosePhoneDialog myPhoneDialog = new ChoosePhoneDialog(
                                    ClusterDetailActivity.this, R.style.dialog,
                                    ModelChangeUtils.ClusterMemberToContactsModel(clusterMember));
                            myPhoneDialog.show();
                        }
                    });


                    android.view.View.OnClickListener manualMemberClickListener = new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showToast("该联系人是外部成员。");
                        }
                    };
                    convertView.setOnClickListener(manualMemberClickListener);
                    break;


                case ITEM_TYPE_EMPTY_MEMBER:
                    // Deleted rows show a fixed label, hide the number field and are selectable
                    // only when both checkbox flags are on, as they are in remove mode. A row tap
                    // only shows a message.
                    holder.nameTxt.setText("已删除");
                    holder.vNumber.setVisibility(View.INVISIBLE);
                    holder.vCheckBox.setVisibility(isShowCheckBox && isEmptyItemShowCheckBox ? View.VISIBLE : View.INVISIBLE);
                    holder.vCheckBox.setChecked(selectedIds.contains(clusterMember.getId()));
                    holder.vCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox vCheckBox = (CheckBox) v;
                            if (vCheckBox.isChecked()) {
                                selectedIds.add(Integer.valueOf(clusterMember.getId()));
                                clusterSelectsList.add(clusterMember);
                            } else {
                                selectedIds.remove(Integer.valueOf(clusterMember.getId()));
                                clusterSelectsList.remove(clusterMember);
                            }
                            if (handler != null) {
                                handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
                            }
                        }
                    });


                    android.view.View.OnClickListener emptyMemberClickListener = new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showToast("该联系人已被删除。");
                        }
                    };
                    convertView.setOnClickListener(emptyMemberClickListener);

                    break;


                default:
                    break;
            }


            return convertView;
        }

        private AlertDialog.Builder vDialog = null;

        private void showNumberChooseDialog(int position) {
            // Offers only the mobile1, mobile2, office and home numbers from the member's tels, in
            // that order. Picking one stores it in curNumberMap for this row and redraws, so later
            // calls and SMS use it. A member with none of these numbers gets a message instead.
            // Uses the activity's numberList as scratch.
            final ClusterMemberModel clusterMember = getItem(position);
            final MemberModel member = clusterMember.getMember();

            numberList.clear();

            String mobile1 = null;
            String mobile2 = null;
            String officePhone = null;
            String homePhone = null;
            List<TelModel> tels = member.getTels();
            if (tels != null) {
                for (int i = 0; i < tels.size(); i++) {
                    TelModel tm = tels.get(i);
                    String num = tm.getTelNumber();
                    switch (tm.getType()) {
                        case 1:
                            officePhone = num;
                            break;
                        case 2:
                            mobile1 = num;
                            break;
                        case 4:
                            homePhone = num;
                            break;
                        case 10:
                            mobile2 = num;
                            break;
                        default:
                            break;
                    }
                }
            }
            if (!Utils.isEmpty(mobile1)) {
                numberList.add(mobile1);
            }
            if (!Utils.isEmpty(mobile2)) {
                numberList.add(mobile2);
            }
            if (!Utils.isEmpty(officePhone)) {
                numberList.add(officePhone);
            }
            if (!Utils.isEmpty(homePhone)) {
                numberList.add(homePhone);
            }


            if (!Utils.collectionIsNullOrEmpty(numberList)) {
                // numberArr is a field, so the item listener reads the array built for this
                // opening of the dialog.
                numberArr = numberList.toArray(new String[numberList
                        .size()]);
                // The builder is created once and reused. setItems replaces both the items and the
                // listener on each opening, and the title is set only the first time.
                if (vDialog == null) {
                    vDialog = new AlertDialog.Builder(context);
                    vDialog.setTitle("请选择一个号码");
                }

                // The items shown are a copy of numberArr. The listener maps the tapped index back
                // to numberArr.
                String[] numberArrMasked = new String[numberArr.length];
                for (int i = 0; i < numberArr.length; i++) {
                    numberArrMasked[i] = numberArr[i];
                }

                vDialog.setItems(numberArrMasked,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                curNumberMap.put(clusterMember.getId(),
                                        numberArr[which]);
                                notifyDataSetChanged();
                            }

                        }).show();
            } else {
                Toast.makeText(context, member.getName() + "没有任何可用的号码哦", Toast.LENGTH_SHORT).show();
            }
        }

        private String[] numberArr = null;

        /**
         * Caches a row's child views so rebinding skips findViewById. vNumber and departmentTxt
         * both point at the view with id departmentTxt.
         */
        class ViewHolder {
            ImageView face;
            TextView nameTxt;
            TextView tv_alphabar;

            ImageView isv;
            TextView vNumber;
            TextView positionTxt;
            LinearLayout laytel;
            CheckBox vCheckBox;
            LinearLayout layselect;
            TextView departmentTxt;
        }

        @Override
        public int getItemViewType(int position) {
            // Decides by memberId (through getItemId) and by whether a member is loaded. Above 0
            // without a member is deleted, above 0 with a member is a normal member, -1 and -2 are
            // the two button types, 0 is external, and any other negative value is a normal
            // member. Values must stay within 0 to 4 to match getViewTypeCount.
            return (getItemId(position) > 0) && (getItem(position).getMember() == null) ?
                    ContactsAdapter.ITEM_TYPE_EMPTY_MEMBER :
                    ((getItemId(position) > 0) && (getItem(position).getMember() != null)) ?
                            ContactsAdapter.ITEM_TYPE_CLUSTER_MEMBER :
                            (getItemId(position) == -1) ?
                                    ContactsAdapter.ITEM_TYPE_ADD_CLUSTER_MEMBER :
                                    (getItemId(position) == -2) ?
                                            ContactsAdapter.ITEM_TYPE_REDUCE_CLUSTER_MEMBER :
                                            (getItemId(position) == 0) ?
                                                    ContactsAdapter.ITEM_TYPE_MANUAL_MEMBER : ContactsAdapter.ITEM_TYPE_CLUSTER_MEMBER;
        }

        @Override
        public int getCount() {
            // Zero for a null or empty list, so the list shows nothing before the first query
            // returns.
            return Utils.collectionIsNullOrEmpty(clusterMemberList) ? 0
                    : clusterMemberList.size();
        }

        @Override
        public ClusterMemberModel getItem(int position) {
            return Utils.collectionIsNullOrEmpty(clusterMemberList) ? null
                    : clusterMemberList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns memberId, not the row id used for selection. getItemViewType depends on
            // this.
            return getItem(position).getMemberId();
        }

        @Override
        public int getViewTypeCount() {
            // Five types, one for each ITEM_TYPE constant from 0 to 4. ListView requires every
            // value returned by getItemViewType to be below this count.
            return 5;
        }


        public void setData(List<ClusterMemberModel> clusterMemberList) {
            // Keeps the caller's list rather than a copy, and redraws at once.
            this.clusterMemberList = clusterMemberList;
            notifyDataSetChanged();
        }

        public boolean isShowCheckBox() {
            return isShowCheckBox;
        }

        public boolean isEmptyItemShowCheckBox() {
            return isEmptyItemShowCheckBox;
        }

        public void setShowCheckBox(boolean isShowCheckBox, boolean isEmptyItemShowCheckBox) {
            // Leaves isRemove unchanged. The three-argument form is the one that switches remove
            // mode on or off.
            this.isShowCheckBox = isShowCheckBox;
            this.isEmptyItemShowCheckBox = isEmptyItemShowCheckBox;
        }

        public void setShowCheckBox(boolean isShowCheckBox, boolean isEmptyItemShowCheckBox, boolean isRemove) {
            this.isShowCheckBox = isShowCheckBox;
            this.isEmptyItemShowCheckBox = isEmptyItemShowCheckBox;
            this.isRemove = isRemove;
        }

        public Map<Integer, String> getCurNumberMap() {
            return curNumberMap;
        }

        public Set<Integer> getSelectedIds() {
            return selectedIds;
        }

        /**
         * 设置已经选中的id
         */
        public void setSelectIds(Set<Integer> ids) {
            // Adds to the current selection rather than replacing it, and leaves
            // clusterSelectsList untouched.
            this.selectedIds.addAll(ids);
        }

        public void addSelectId(Integer id) {
            // The activity calls this together with addSelectItem. The set ignores a repeated id,
            // while the list would keep a repeated model.
            this.selectedIds.add(id);
        }

        public void addSelectItem(ClusterMemberModel model) {
            this.clusterSelectsList.add(model);
        }

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        public void checkItem(int id) {
            // Toggles one id. On a Set, remove(id) removes the boxed value, not an index.
            // clusterSelectsList is left untouched and no counter refresh is posted.
            if (this.selectedIds.contains(id)) {
                this.selectedIds.remove(id);
            } else {
                this.selectedIds.add(id);
            }

        }


    }
}
