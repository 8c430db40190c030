/*
 * Shows the correction orders this user has received and lets the user act on the pending ones.
 * CorrecttionTask runs the query, and its results come back through callBack, which passes them to
 * loadDataToUI; that method creates the inner adapter once and afterwards hands it each new list.
 * The activity field and the adapter point at the same list object, and the adapter re-sorts that
 * list by creation date on every notifyDataSetChanged. For a pending order, each button first asks
 * MemberTask whether the corrected member comes from OA; if not, the user either opens
 * CorrectionActivity for a result or refuses the order and its row is removed. When the editor
 * returns RESULT_OK, the list is queried again.
 */
package cn.mellerex.btsp.enhanced.android.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.CorrectionModel;
import cn.mellerex.btsp.enhanced.android.model.OaModel;
import cn.mellerex.btsp.enhanced.android.request.CorrecttionTask;
import cn.mellerex.btsp.enhanced.android.request.MemberTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;
import cn.mellerex.btsp.enhanced.android.view.DropdownRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MyCorrectionOrderListActivity extends BaseActivity {
    /**
     * These are the action codes for disposeCorrection. REFUSE_AND_EDIT is sent to the server as
     * REFUSE; afterwards it also opens the editor.
     */
    private static final int CONFIRM = 1;
    private static final int REFUSE = 2;
    private static final int REFUSE_AND_EDIT = 3;
    /**
     * Links the startActivityForResult calls in the adapter to the check in onActivityResult; both
     * must use this same value.
     */
    private final static int REQUEST_CODE_CONFIRM = 123;
    /** 工单列表 */
    private List<CorrectionModel> CorrectionModels;
    /**
     * Created lazily on the first non-empty result in loadDataToUI. While it is null, later lists
     * go through the construction branch instead of setData.
     */
    private CorrectionOrderListAdapter correctionListAdapter;
    /** 工单管理 */
    private CorrecttionTask correctionDataTask;
    /** 标题 */
    private TextView vTitle;
    /** 提示标题 */
    private TextView tipsTitle;
    /** 提示电话 */
    private TextView tipsNumber;
    /** 我提交的纠错 */
    private Button vMyLaunchError;
    /** list列表 */
    private DropdownRefreshListView vMessages;
    /** 空数据 */
    private TextView vEmptyTips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. The findViewById lookups in initUI return views
        // only once this content view is in place.
        setContentView(R.layout.layout_my_correction);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initUI() {
        // Wires the header, the tips row, the button to the user's own submitted corrections, and
        // the pull-to-refresh list, then starts the first load.
        showBack();
        vTitle = (TextView) findViewById(R.id.pageTitleTxt);
        vTitle.setText("我接收的纠错");
        tipsTitle = (TextView) findViewById(R.id.descrip);
        tipsNumber = (TextView) findViewById(R.id.telNum);
        tipsTitle.setText(CacheConfig.getTipsTitle());
        tipsNumber.setText(CacheConfig.getTelNumber(MyCorrectionOrderListActivity.this));
        tipsNumber.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.showGetVoiceCheckCodeDialog(MyCorrectionOrderListActivity.this);
            }
        });
        vMyLaunchError = (Button) findViewById(R.id.btn_submit);
        vMyLaunchError.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goLaunch();
            }
        });

        vEmptyTips = (TextView) findViewById(R.id.empty_tips);
        vMessages = (DropdownRefreshListView) findViewById(R.id.messages);
        // A pull refresh starts the same query as loadData, but only when httpTest passes.
        // Otherwise no request is made and no progress dialog is shown.
        vMessages.setonRefreshListener(new DropdownRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 网络请求刷新数据
                // 判断网络是否有问题
                if (NetIOUtils.httpTest(MyCorrectionOrderListActivity.this)) {
                    MyCorrectionOrderListActivity.this.showProgressDialog();
                    correctionDataTask.newQueryCorrectionClient20150201(MyCorrectionOrderListActivity.this);
                }
            }
        });

        // The task is created after the refresh listener is registered. This works because the
        // listener reads correctionDataTask only when a refresh actually fires, which is after
        // initUI returns.
        correctionDataTask = new CorrecttionTask(this);
        List<AccountTokenModel> accountTokens = BTSPApplication.getInstance().getAccountToken(false);// 非强制的
        // The first load runs only if at least one account token is cached; passing false to
        // getAccountToken does not force one. With no token, the list stays as the layout inflated
        // it.
        if (!Utils.collectionIsNullOrEmpty(accountTokens)) {
            loadData();
            // After the load starts, this broadcasts a count of 0 for the correction tips, so
            // listeners of this action are told there are no pending tips.
            Intent intent = new Intent("BROADCAST_ACTION_REFRESH_CORRECTION_TIPS");
            intent.putExtra("count", 0);
            sendBroadcast(intent);
        }
    }

    private void goLaunch() {
        Intent intent = new Intent(MyCorrectionOrderListActivity.this, MyLaunchCorrectionActivity.class);
        startActivity(intent);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The request is asynchronous; the progress dialog shown next is dismissed at the end of
        // callBack.
        correctionDataTask.newQueryCorrectionClient20150201(MyCorrectionOrderListActivity.this);
        showProgressDialog();
    }

    /**
     * Moves CorrectionModels onto the screen. A null list is replaced with an empty one, so the
     * empty-tips view shows instead of failing. A non-empty list either builds the adapter or
     * replaces its data; both paths end in a sorted list and a refreshed ListView.
     */
    private void loadDataToUI() {
        // 无数据显示
        if (CorrectionModels == null) {
            CorrectionModels = new ArrayList<CorrectionModel>();
        }
        L.i("mcm", "CorrectionModels == " + CorrectionModels.toString());
        if (Utils.collectionIsNullOrEmpty(CorrectionModels)) {
            vEmptyTips.setVisibility(View.VISIBLE);
            vMessages.setVisibility(View.GONE);
        } else {
            // 有数据显示
            if (correctionListAdapter == null) {
                correctionListAdapter = new CorrectionOrderListAdapter(MyCorrectionOrderListActivity.this,
                        CorrectionModels);
                vMessages.setAdapter(correctionListAdapter);
            } else {
                // setData clears the adapter's previous list only when it is a different object
                // from CorrectionModels. The same list object is never emptied before it is shown.
                correctionListAdapter.setData(CorrectionModels);
            }
            correctionListAdapter.notifyDataSetChanged();
            // 下拉刷新复位
            vMessages.onRefreshComplete();
            // The list is sorted oldest first by creation date, so this selection jumps to the
            // end, where the newest order is.
            vMessages.setSelection(vMessages.getCount() - 1);
            // Stops focusable children, such as the row buttons, from taking focus when the list
            // receives it.
            vMessages.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            vEmptyTips.setVisibility(View.GONE);
            vMessages.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles results for two query keys and always dismisses the progress dialog at the end. For
     * DATA_KEY_ERRORCORRECTION, only a non-empty success replaces the screen, so an empty result
     * leaves the old rows showing. For DATA_KEY_QUERY_CORRECTTION, a success is always drawn, and
     * an empty one also gets a toast.
     */
    @Override
    public void callBack(String dataKey, int resultCode, Object data) {
        if (dataKey.equals("DATA_KEY_ERRORCORRECTION")) {
            if (resultCode == 1) {
                CorrectionModels = (List<CorrectionModel>) data;
                if (CorrectionModels.size() > 0) {
                    loadDataToUI();
                }
            }
        } else if (dataKey.equals("DATA_KEY_QUERY_CORRECTTION")) {

            if (resultCode == 1) {
                CorrectionModels = (List<CorrectionModel>) data;
                loadDataToUI();
                if (CorrectionModels.size() == 0) {
                    DialogUtils.toastDialog(this, "当前没有被纠错信息");
                }
            } else if (resultCode == -1) {
                DialogUtils.toastDialog(this, "网络连接超时，无法显示，请核查网络后再试！");
            } else if (resultCode == -3) {
                CorrectionModels = (List<CorrectionModel>) data;
                loadDataToUI();
            }
            // This resets the pull-refresh header for every result of this key, including the
            // timeout case. loadDataToUI resets it too, but only when the list is non-empty.
            vMessages.onRefreshComplete();
        }
        dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_CODE_CONFIRM is the request code passed to startActivityForResult. The list is
        // queried again only when the editor ends with RESULT_OK.
        if (requestCode == REQUEST_CODE_CONFIRM && resultCode == Activity.RESULT_OK) {
            L.i("mcm", "刷新工单");
            // No progress dialog is shown for this query. callBack still dismisses it, which
            // covers a dialog shown earlier.
            correctionDataTask.newQueryCorrectionClient20150201(MyCorrectionOrderListActivity.this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * listview 数据适配器
     */
    class CorrectionOrderListAdapter extends BaseAdapter {
        private final String TAG = this.getClass().getSimpleName();
        /**
         * A single formatter is used both for row times and by the comparator. Its pattern has no
         * milliseconds, so values that differ only below one second sort as equal.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        private LayoutInflater mInflater;
        // adapter数据
        private List<CorrectionModel> errorcorrection;

        private CorrectionModelComparator correctionModelComparator = new CorrectionModelComparator();

        public CorrectionOrderListAdapter(Activity activity, List<CorrectionModel> errorcorrection) {
            // With a null activity, neither the list nor the inflater is stored.
            if (activity != null) {
                this.errorcorrection = errorcorrection;
                mInflater = LayoutInflater.from(activity);
            }
        }

        public class GroupHolder {
            /** 姓名 */
            public TextView vQuesterName;
            /** 电话号码 */
            public TextView vQuesterNumber;
            /** 当前联系人 */
            public TextView vObject;
            /** 纠错信息 */
            public TextView vMessage;
            /** 纠错时间 */
            public TextView vTime;

            /** 采纳按钮 */
            public Button vYes;
            /** 拒绝按钮 */
            public Button vNo;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // c and position are captured by the click listeners below. Each click therefore acts
            // on the order bound at the time this row was last drawn.
            final CorrectionModel c = getItem(position);
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = mInflater.inflate(R.layout.item_correctionorder_diaglog, null);
                holder.vQuesterName = (TextView) convertView.findViewById(R.id.requester_name);
                holder.vQuesterNumber = (TextView) convertView.findViewById(R.id.requester_number);
                holder.vObject = (TextView) convertView.findViewById(R.id.object);
                holder.vMessage = (TextView) convertView.findViewById(R.id.content);
                holder.vTime = (TextView) convertView.findViewById(R.id.text_time);

                holder.vYes = (Button) convertView.findViewById(R.id.correct_yes);
                holder.vNo = (Button) convertView.findViewById(R.id.correct_no);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // 工单状态
            int state = c.getState();
            switch (state) {
                case 0:
                    holder.vYes.setText("去修改");
                    holder.vNo.setText("不修改");
                    // A recycled handled row had vYes greyed and vNo hidden; setOnClickListener
                    // below makes vYes clickable again.
                    holder.vYes.setTextColor(holder.vNo.getTextColors());
                    holder.vNo.setVisibility(View.VISIBLE);
                    // Both actions first check whether the corrected member comes from OA. For an
                    // OA member, only the server's memo is shown and nothing changes; a failed
                    // check shows the network-failure text.
                    holder.vYes.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            AccountTokenModel token = BTSPApplication.getInstance().getAccountToken(c.getNodeCode(),
                                    c.getAssistantID());
                            new MemberTask(MyCorrectionOrderListActivity.this).memberIsFromOA(token,
                                    c.getCorrectedMemberId(), new UICallBack() {
                                        @Override
                                        public void callBack(String dataKey, int resultCode, Object data) {
                                            L.i("mcm", "dataKey==" + dataKey + "==" + "resultCode==" + resultCode
                                                    + "==" + "data==" + data);
                                            if (resultCode == 1) {
                                                OaModel result = (OaModel) data;
                                                if (result.isiSOA()) {
                                                    DialogUtils.toastDialog(MyCorrectionOrderListActivity.this,
                                                            result.getMemo());
                                                } else {
                                                    Intent intentEdit = new Intent(MyCorrectionOrderListActivity.this,
                                                            CorrectionActivity.class);
                                                    // The order ID is passed only on this path. The
                                                    // REFUSE_AND_EDIT path in disposeCorrection opens
                                                    // the same editor without it.
                                                    intentEdit.putExtra("CORRECTION_ID", c.getID());
                                                    intentEdit.putExtra("contactId",
                                                            c.getCorrectedMemberId());
                                                    intentEdit.putExtra("nodeCode", c.getNodeCode());
                                                    intentEdit.putExtra("CompanyId", c.getAssistantID());
                                                    // 代表从个人中心跳过去的
                                                    intentEdit.putExtra("correctionType",
                                                            "personCenter");
                                                    // A RESULT_OK from this editor makes
                                                    // onActivityResult query the whole list again.
                                                    startActivityForResult(intentEdit, REQUEST_CODE_CONFIRM);
                                                }
                                            } else {
                                                DialogUtils.toastDialog(MyCorrectionOrderListActivity.this,
                                                        getString(R.string.alert_dialog_net_fail));
                                            }
                                        }
                                    });

                        }
                    });

                    holder.vNo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            AccountTokenModel token = BTSPApplication.getInstance().getAccountToken(c.getNodeCode(),
                                    c.getAssistantID());
                            new MemberTask(MyCorrectionOrderListActivity.this).memberIsFromOA(token,
                                    c.getCorrectedMemberId(), new UICallBack() {
                                        @Override
                                        public void callBack(String dataKey, int resultCode, Object data) {
                                            L.i("mcm", "dataKey==" + dataKey + "==" + "resultCode==" + resultCode
                                                    + "==" + "data==" + data);
                                            if (resultCode == 1) {
                                                OaModel result = (OaModel) data;
                                                if (result.isiSOA()) {
                                                    DialogUtils.toastDialog(MyCorrectionOrderListActivity.this,
                                                            result.getMemo());
                                                } else {
                                                    // "不修改" sends REFUSE and, on success, drops this
                                                    // order's row from the current list.
                                                    disposeCorrection(c, REFUSE, position);
                                                }
                                            } else {
                                                DialogUtils.toastDialog(MyCorrectionOrderListActivity.this,
                                                        getString(R.string.alert_dialog_net_fail));
                                            }
                                        }
                                    });
                        }
                    });
                    break;
                case 1:
                case 2:
                    // States 1 and 2 show the refused label; states 3 and 4 show the handled
                    // label. In both cases vYes is greyed and unclickable, and vNo is hidden but
                    // keeps its space.
                    holder.vYes.setText("已拒绝");
                    holder.vYes.setTextColor(Color.GRAY);
                    holder.vYes.setClickable(false);
                    holder.vNo.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                case 4:
                    holder.vYes.setText("已处理");
                    holder.vYes.setTextColor(Color.GRAY);
                    holder.vYes.setClickable(false);
                    holder.vNo.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
            // 添加数据
            // 请求者姓名
            if (c.getName() != null) {
                holder.vQuesterName.setText(c.getName());
            }
            // 请求者号码
            if (c.getTelNumber() != null) {
                holder.vQuesterNumber.setText(c.getTelNumber());
            }
            // 纠错人姓名
            String correctedName = c.getCorrectedName();
            String[] names = correctedName == null ? new String[0] : correctedName.split("//");
            if (names.length > 0 && !names[0].equals("")) {
                holder.vObject.setText(names[0]);
            } else if (names.length > 1) {
                holder.vObject.setText(names[1]);
            } else {
                holder.vObject.setText("");
            }
            // Each changed field adds one line of text from dealCorrectionInfo. Fields that give
            // null or "" (no change, or a form that is not recognised) add no line. Remark3 is
            // shown as it is, with a label in front.
            String msg = "";
            String temp = "";
            // 姓名 CorrectedName字段
            temp = dealCorrectionInfo("姓名 ： ", c.getCorrectedName());
            if (temp != null && !temp.equals("")) {
                msg = msg + temp + '\n';
            }
            // 岗位 Duty字段
            temp = dealCorrectionInfo("职位 ： ", c.getDuty());
            if (temp != null && !temp.equals("")) {
                msg = msg + temp + '\n';
            }
            // 部门 CorrectedGroupName字段
            temp = dealCorrectionInfo("部门 ： ", c.getCorrectedGroupName());
            if (temp != null && !temp.equals("")) {
                msg = msg + temp + '\n';
            }
            // 手机1号码 Mobile1字段
            temp = dealCorrectionInfo("手机1号码 ： ", c.getMobile1());
            if (temp != null && !temp.equals("")) {
                msg = msg + temp + '\n';
            }
            // 手机2号码 Mobile2字段
            temp = dealCorrectionInfo("手机2号码 ： ", c.getMobile2());
            if (temp != null && !temp.equals("")) {
                msg = msg + temp + '\n';
            }
            // 办公号码 OfficePhone字段
            temp = dealCorrectionInfo("办公号码 ： ", c.getOfficePhone());
            if (temp != null && !temp.equals("")) {
                msg = msg + temp + '\n';
            }
            // 家庭号码 HomeTel字段
            temp = dealCorrectionInfo("家庭号码 ： ", c.getHomeTel());
            if (temp != null && !temp.equals("")) {
                msg = msg + temp + '\n';
            }
            // 邮箱 Email字段
            temp = dealCorrectionInfo("邮箱 ： ", c.getEmail());
            if (temp != null && !temp.equals("")) {
                msg = msg + temp + '\n';
            }
            // 备注 Remark3 字段
            temp = c.getRemark3();
            if (temp != null && !temp.equals("")) {
                msg = msg + "备注信息" + " ：" + " " + temp + '\n';
            }
            holder.vMessage.setText(msg);
            // The row shows the update date, while sorting uses the creation date, so the rows are
            // not necessarily in order of the times they display.
            holder.vTime.setText(sdf.format(c.getUpdateDate()));
            convertView.setTag(holder);
            return convertView;
        }

        /**
         * 处理纠错工单 comfirm： 1.应用  2.拒绝  3.拒绝并修改
         * 
         */
        private void disposeCorrection(final CorrectionModel c, final int comfirm, final int position) {
            MyCorrectionOrderListActivity.this.showProgressDialog();
            int id = c.getID();
            String nodeCode = c.getNodeCode();
            int assCompanyID = c.getAssistantID();
            int deal = comfirm;
            // 拒绝并修改直接按拒绝联系人处理
            if (comfirm == REFUSE_AND_EDIT) {
                deal = REFUSE;
            }
            new CorrecttionTask(MyCorrectionOrderListActivity.this).disposeCorrection(id, nodeCode, assCompanyID, deal,
                    new UICallBack() {

                        @Override
                        public void callBack(String dataKey, int resultCode, Object data) {
                            if (resultCode == 1) {
                                L.i("mcm", "处理成功");
                                // The row is found again with indexOf(c) instead of the bound
                                // position, because sorting or earlier removals may have moved it
                                // since getView. If the order is no longer in the list, nothing is
                                // removed.
                                int index = errorcorrection.indexOf(c);
                                if (index >= 0) {
                                    delItem(index);
                                }
                                if (comfirm == REFUSE_AND_EDIT) {
                                    Intent intentEdit = new Intent(MyCorrectionOrderListActivity.this,
                                            CorrectionActivity.class);
                                    intentEdit.putExtra("contactId",
                                            c.getCorrectedMemberId());
                                    intentEdit.putExtra("nodeCode", c.getNodeCode());
                                    intentEdit.putExtra("CompanyId", c.getAssistantID());
                                    // 代表从个人中心跳过去的
                                    intentEdit.putExtra("correctionType",
                                            "personCenter");
                                    startActivityForResult(intentEdit, REQUEST_CODE_CONFIRM);
                                }
                            } else {
                                L.i("mcm", "处理失败");
                                Toast.makeText(MyCorrectionOrderListActivity.this, "系统正忙，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                            MyCorrectionOrderListActivity.this.dismissProgressDialog();
                        }
                    });
        }

        /**
         * 处理之前字段显示 暂时把 “ 姓名|职位|部门|手机1号码|手机2号码 | 办公号码|家庭号码|邮箱” 当作此形式
         */
        private String dealCorrectionInfo(String desc, String info) {
            if (info == null) {
                return null;
            }
            String[] infos = info.split("//");
            if (info.contains("//")) {
                if (infos.length == 2) {
                    if (infos[0].equals(infos[1])) {
                        return "";
                    } else {
                        // 判断前字段是否有值
                        if (!infos[0].equals("null")) {
                            return desc + infos[0] + "改为" + infos[1];
                        } else {
                            // 判断 //两个的位置决定是删除还是新增
                            if (info.endsWith("//")) {
                                return "删除" + desc + infos[0];
                            } else if (info.startsWith("//")) {
                                return "新增" + desc + infos[0];
                            } else {
                                return "新增" + desc + infos[1];
                            }
                        }
                    }
                } else if (infos.length == 1 && !infos[0].equals("null")) {
                    if (info.endsWith("//")) {
                        return "删除" + desc + infos[0];
                    } else if (info.startsWith("//")) {
                        return "新增" + desc + infos[0];
                    }
                }
            } else {
                return "新增" + desc + info;
            }
            return null;
        }

        @Override
        public void notifyDataSetChanged() {
            // 排序
            if (!Utils.collectionIsNullOrEmpty(errorcorrection)) {
                // The sort runs before every notification, so setData, delItem and loadDataToUI
                // all leave the list ordered by creation date. It also reorders the activity's
                // shared list.
                Collections.sort(errorcorrection, correctionModelComparator);
            }
            super.notifyDataSetChanged();
        }

        /** 删除单元素 */
        public void delItem(int position) {
            if (errorcorrection != null && errorcorrection.size() > 0) {
                errorcorrection.remove(position);
                notifyDataSetChanged();
            }
        }

        /** 设置数据 */
        public void setData(List<CorrectionModel> errorcorrection) {
            // A previous list other than the new one is emptied before the new one is stored.
            if (this.errorcorrection != errorcorrection && !Utils.collectionIsNullOrEmpty(this.errorcorrection)) {
                this.errorcorrection.clear();
            }
            this.errorcorrection = errorcorrection;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // This assumes a list was given to the constructor; the activity builds the adapter
            // only with a non-empty list.
            return errorcorrection.size();
        }

        @Override
        public CorrectionModel getItem(int position) {
            return errorcorrection.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever sorting or removal shifts rows.
            return position;
        }

        /** CorrectionModel 的比较器 */
        private class CorrectionModelComparator implements Comparator<CorrectionModel> {
            @Override
            public int compare(CorrectionModel model1, CorrectionModel model2) {
                int result = 0;
                try {
                    Date date1 = sdf.parse(sdf.format(model1.getCreateDate()));
                    Date date2 = sdf.parse(sdf.format(model2.getCreateDate()));
                    result = date1.compareTo(date2);
                } catch (ParseException ex) {
                    L.e("mcm", ex.getMessage(), ex);
                }
                return result;
            }
        }
    }

}
