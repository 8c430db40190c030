/*
 * Shows the corrections the user has submitted, in a pull-to-refresh list. initUI builds the views
 * and a CorrecttionTask, then loadData asks the task for the list. The result arrives through
 * callBack, which stores it in CorrectionModels and hands it to loadDataToUI. That method either
 * shows the empty tips or feeds the list to the inner adapter. The adapter sorts the list by
 * creation time each time notifyDataSetChanged runs, and renders one row per correction with its
 * name, state text and update time.
 */
package cn.mellerex.btsp.enhanced.android.ui.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.model.CorrectionModel;
import cn.mellerex.btsp.enhanced.android.request.CorrecttionTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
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

/**
 * 我发起的纠错
 */
public class MyLaunchCorrectionActivity extends BaseActivity{
    /**  纠错  */
    private CorrecttionTask correctionDataTask;
    
    /**  纠错数据  */
    private List<CorrectionModel> CorrectionModels;
    
    private TextView tipsTitle;
    private TextView tipsNumber;
    /**
     * Pull-to-refresh list; it is hidden and replaced by vEmptyTips when there is nothing to show.
     */
    private DropdownRefreshListView vMessages;
    /**
     * Created on the first non-empty result and reused afterwards through setData.
     */
    private CorrectionOrderListAdapter correctionListAdapter;
    private TextView vEmptyTips;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookup made during the base class's
        // onCreate already finds these views.
        setContentView(R.layout.layout_my_launch_correction);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initUI() {
        showBack();
        setPageTitle("我发起的纠错");
        tipsTitle = (TextView) findViewById(R.id.descrip);
        tipsNumber = (TextView) findViewById(R.id.telNum);
        tipsTitle.setText(CacheConfig.getTipsTitle());
        tipsNumber.setText(CacheConfig.getTelNumber(this));
        vEmptyTips = (TextView) findViewById(R.id.empty_tips);
        
        vMessages = (DropdownRefreshListView) findViewById(R.id.messages);
        
        // A pull refetches the list only when NetIOUtils.httpTest passes; otherwise nothing is
        // requested. The listener reads correctionDataTask only when a pull happens, which is
        // after the field is assigned below.
        vMessages.setonRefreshListener(new DropdownRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (NetIOUtils.httpTest(MyLaunchCorrectionActivity.this)) {
                    showProgressDialog();
                    correctionDataTask.errorcorrection(MyLaunchCorrectionActivity.this);
                }
            }
        });
        // The task must exist before loadData, which calls it straight away.
        correctionDataTask = new CorrecttionTask(this);
        loadData();
    }

    /**
     * The progress dialog opened here is closed in callBack once the task answers.
     */
    private void loadData() {
        showProgressDialog();
        correctionDataTask.errorcorrection(this);
    }
    @Override
    public void callBack(String dataKey, int resultCode, Object data) {
        // An empty list comes back as -1 with an empty list (a failure has no list): show the empty tips.
        if (dataKey.equals("DATA_KEY_ERRORCORRECTION") && data != null) {
            // Unchecked cast: the task is expected to deliver a List of CorrectionModel under this
            // key.
            CorrectionModels= (List<CorrectionModel>) data;
            loadDataToUI();
        }
        // These two calls run for every callback, with or without data, so the refresh header and
        // the progress dialog close on failure too.
        vMessages.onRefreshComplete();
        dismissProgressDialog();
    }
    
    private void loadDataToUI() {
        // A null list is turned into an empty one, so the check below shows the empty tips instead
        // of failing.
        if (CorrectionModels == null) {
            CorrectionModels = new ArrayList<CorrectionModel>();
        }
        L.i("mcm", "CorrectionModels == " + CorrectionModels.toString());
        if (Utils.collectionIsNullOrEmpty(CorrectionModels)) {
            vEmptyTips.setVisibility(View.VISIBLE);
            vMessages.setVisibility(View.GONE);
        } else {
            // The adapter is made once; later results only swap its list, so the ListView keeps
            // the same adapter.
            if(correctionListAdapter == null){
                correctionListAdapter = new CorrectionOrderListAdapter(this, CorrectionModels);
                vMessages.setAdapter(correctionListAdapter); // 把数据适配器添加到listview中
            }else{
                correctionListAdapter.setData(CorrectionModels);
            }
            // This overridden method sorts the list by creation date before the rows are redrawn.
            correctionListAdapter.notifyDataSetChanged();
            vMessages.onRefreshComplete();
            // After the ascending sort the last row is the most recently created correction, so
            // this scrolls to it.
            vMessages.setSelection(vMessages.getCount() - 1);
            // Keeps the row's child views from taking focus, so touches and focus go to the list
            // rows themselves.
            vMessages.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            vEmptyTips.setVisibility(View.GONE);
            vMessages.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Keeps the rows ordered oldest first by creation date; the order is applied in
     * notifyDataSetChanged, not when a list is set.
     */
    class CorrectionOrderListAdapter extends BaseAdapter {
        private final String TAG = getClass().getSimpleName();
        private LayoutInflater mInflater;
        private List<CorrectionModel> errorcorrection;
        /**
         * Shared by getView, which formats update dates, and the comparator, which formats and
         * reparses creation dates.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        private CorrectionModelComparator correctionModelComparator = new CorrectionModelComparator();
        /**
         * The list and inflater are assigned only for a non-null context. The list reference is
         * stored as given, so the in-place sort also reorders the activity's CorrectionModels.
         */
        public CorrectionOrderListAdapter(Activity context, List<CorrectionModel> errorcorrection) {
            if (context != null) {
                this.errorcorrection = errorcorrection;
                mInflater = LayoutInflater.from(context);
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            GroupHolder groupHolder = null;
            CorrectionModel c = getItem(position);
            // View holder pattern: a row view is inflated only when none is recycled, and its
            // TextViews are cached in the tag so recycled rows skip findViewById.
            if (view == null) {
                groupHolder = new GroupHolder();
                view = mInflater.inflate(R.layout.item_correctionorder_new, null);
                groupHolder.vName = (TextView) view.findViewById(R.id.name_tv);
                groupHolder.vTime = (TextView) view.findViewById(R.id.time_tv);
                groupHolder.vState = (TextView) view.findViewById(R.id.state_tv);
                view.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) view.getTag();
            }
            
            int state = c.getState();
            // States 1 and 3 show the same text. Any other value sets nothing, so a recycled row
            // keeps the state text it last had.
            switch (state) {
            case 0:
                groupHolder.vState.setText("纠错信息审核待处理，谢谢您的支持");
                break;
            case 1:
                groupHolder.vState.setText("纠错信息审核处理中，谢谢您的支持");
                break;
            case 2:
                groupHolder.vState.setText("纠错信息审核不通过，谢谢您的支持");
                break;
            case 3:
                groupHolder.vState.setText("纠错信息审核处理中，谢谢您的支持");
                break;
            case 4:
                groupHolder.vState.setText("纠错信息审核已通过，建议更新通讯录再查看，谢谢您的支持");
                break;
            default:
                break;
            }
            
            // Only the part before the first "//" is shown. For example, "Sales//Desk" gives
            // "Sales", and a name without "//" is used whole.
            String[] names = c.getCorrectedName().split("//");
            groupHolder.vName.setText("发起对"+names[0]+"的总机通讯录纠错");
            // The row shows the update date, while ordering uses the creation date.
            groupHolder.vTime.setText(sdf.format(c.getUpdateDate()));
            
            view.setTag(groupHolder);
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            // Sorts in place before redrawing; an empty or null list is left as it is.
            if (!Utils.collectionIsNullOrEmpty(this.errorcorrection)) {
                Collections.sort(this.errorcorrection, correctionModelComparator);
            }
            super.notifyDataSetChanged();
        }

        public void setData(List<CorrectionModel> errorcorrection) {
            this.errorcorrection = errorcorrection;
        }

        @Override
        public int getCount() {
            return errorcorrection.size();
        }

        @Override
        public CorrectionModel getItem(int position) {
            return errorcorrection.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class GroupHolder {
            public TextView vName;
            public TextView vState;
            public TextView vTime;
        }

        /**
         * Orders by creation date, ascending.
         */
        private class CorrectionModelComparator implements Comparator<CorrectionModel> {

            @Override
            public int compare(CorrectionModel model1, CorrectionModel model2) {
                int c = 0;
                try {
                    // Formatting and reparsing with this seconds-only pattern drops milliseconds,
                    // so 10:00:00.200 and 10:00:00.900 on the same day compare as equal.
                    Date d1 = sdf.parse(sdf.format(model1.getCreateDate()));
                    Date d2 = sdf.parse(sdf.format(model2.getCreateDate()));
                    c = d1.compareTo(d2);
                } catch (ParseException e) {
                    L.e("mcm", e.getMessage(), e);
                }
                return c;
            }
        }
    }

 
}
