/*
 * Shows the signed-in user's list of activities: an optional locally built "推荐有礼" entry, switched
 * on by a remote config value, followed by entries returned by a network query. initUI adds the
 * local entry first, then either closes the page when there is no account token or shows a
 * progress dialog and starts PersonalAccountTask. callBack appends the results, binds the inner
 * adapter and switches between the list and the empty view. The adapter is handed the activity's
 * own list object, so both index the same entries. Item clicks open either the share screen or a
 * web view for the entry's detail URL.
 */
package cn.mellerex.btsp.enhanced.android.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.ActivityModel;
import cn.mellerex.btsp.enhanced.android.request.PersonalAccountTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.WebViewHolderActivity;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.MobileBeaviorStatUtils;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的活动
 */
public class MineActivityListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TextView vTitle;
    private PersonalAccountTask personalAccountTask;
    private ListView vActivityList;
    private MineActivityListAdapter activityListAdapter;
    /**
     * Holds the local entry first and the server entries after it; setData gives the adapter this
     * same instance, so additions here appear after notifyDataSetChanged.
     */
    private List<ActivityModel> activityModels = new ArrayList<ActivityModel>();//需要显示的活动总集合

    /** 无数据时显示的页面 */
    View vEmptyTips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_mine_activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initUI() {
        showBack();
        setPageTitle("参加活动");
        vEmptyTips = findViewById(R.id.empty_tips);
        vActivityList = (ListView) findViewById(R.id.lv_activity);

        // Loading the local entry before the request keeps it at index 0, ahead of the server
        // entries that callBack appends.
        this.loadLocalActivity();// 加载本地活动
        AccountTokenModel accountToken = BTSPApplication.getInstance().getFirstAccountToken();
        // Without a token no request is made and the page finishes; the progress dialog is shown
        // only on the request path, where callBack dismisses it.
        if (accountToken == null) {
            showToast("数据加载不成功");
            L.i("mcm", "MineActivityListActivity数据加载不成功");
            this.finish();
        } else {
            showProgressDialog();
            personalAccountTask = new PersonalAccountTask(this);
            personalAccountTask.queryActivityList(this);
        }
    }

    @Override
    protected void onResume() {
        MobileBeaviorStatUtils.onEvens(this, "MODULE", "我的活动-分享有礼");
        super.onResume();
    }

    /**
     * 加载本地数据
     */
    private void loadLocalActivity() {
        L.e("mcm", "loadLocalActivity");
        L.e("mcm", "MobclickAgent.getConfigParams(this,share_get_gifts_switc)" + MobclickAgent
                        .getConfigParams(this, "share_get_gifts_switch"));
        // Only the exact string "true" turns the entry on; null or any other value skips it. The
        // entry carries just the sentinel id -1 with no title or URL, and getView fills its texts
        // from a separate config key.
        if ("true".equals(MobclickAgent.getConfigParams(this, "share_get_gifts_switch"))) {// 推荐有礼
            ActivityModel activityDTOTJYL = new ActivityModel();
            activityDTOTJYL.setId(MineActivityListAdapter.ID_TJYL);
            activityModels.add(activityDTOTJYL);
        }
    }

    /**
     * 网络数据加载回调
     */
    @Override
    public void callBack(String dataKey, int resultCode, Object data) {
        // A result code of 1 counts as success, and the data is cast without a check to a list and
        // appended. Any other code still renders the list, so with the switch on and a failed
        // request the size is 1 and only the local row shows.
        if (1 == resultCode) {
            L.i("mcm", "我的活动回调===resultCode==" + resultCode);
            activityModels.addAll((List<ActivityModel>) (data));
            L.i("mcm", "我的活动回调===activityModels.size()==" + activityModels.size());
        }

        //页面展示
        L.i("mcm", "我的活动回调===activityModels.size()==" + activityModels.size());

        // The adapter is created once and reused; each successful callback appends to the existing
        // list rather than replacing it.
        if (activityListAdapter == null) {
            activityListAdapter = new MineActivityListAdapter(this);
        }
        activityListAdapter.setData(activityModels);
        vActivityList.setAdapter(activityListAdapter);
        activityListAdapter.notifyDataSetChanged();
        vActivityList.setOnItemClickListener(this);
        // An empty list hides the ListView and shows the empty tips view instead, and the reverse
        // when there is at least one entry.
        if (activityModels.size() != 0) {
            // 有记录，显示列表
            vEmptyTips.setVisibility(View.GONE);
            vActivityList.setVisibility(View.VISIBLE);
        } else {
            // 没有记录
            vEmptyTips.setVisibility(View.VISIBLE);
            vActivityList.setVisibility(View.GONE);
        }
        // Runs for both success and failure codes, closing the dialog opened in initUI.
        dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 友盟活动点击
        MobclickAgent.onEvent(this, "module", "活动");

        // The adapter is backed by this same list, so the clicked position indexes it directly.
        ActivityModel activityDTO = activityModels.get(position);
        // The sentinel id -1 marks the locally built entry, which opens the share screen instead
        // of a web page.
        if (activityDTO.getId() == MineActivityListAdapter.ID_TJYL) {// 推荐有礼
            L.i("mcm", "推送好友金币还没有");
            Intent intentTJYL = new Intent(this, ShareToRecentNumbersActivity.class);
            startActivity(intentTJYL);
        } else {
            String functionUrl = activityDTO.getDetailurl();
            // An empty URL or the literal string "false" marks an entry with no detail page, and
            // the click does nothing.
            if (Utils.isEmpty(functionUrl) || "false".equals(functionUrl)) {
                return;
            } else {
                // The web view opens only when NetIOUtils.httpTest returns true; otherwise this
                // method does nothing further.
                if (NetIOUtils.httpTest(this)) {
                    Intent intent = new Intent(this, WebViewHolderActivity.class);
                    intent.putExtra("title", activityDTO.getTitle());
                    intent.putExtra("url", functionUrl);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Renders both row kinds: the sentinel row from remote config text and a fixed icon, and
     * server rows from the model fields and a loaded logo.
     */
    class MineActivityListAdapter extends BaseAdapter {
        private final String TAG = getClass().getSimpleName();

        // 推送好友有礼
        public static final int ID_TJYL = -1;

        private List<ActivityModel> activityModels = new ArrayList<ActivityModel>();
        private LayoutInflater mInflater;
        private ImageLoader imageLoader;
        private Context context;

        /**
         * The inflater, context and image loader are set only for a non-null context.
         */
        public MineActivityListAdapter(Context context) {
            if (context != null) {
                mInflater = LayoutInflater.from(context);
                this.context = context;
                imageLoader = ImageLoader.getInstance();
            }
        }

        public class ViewHolder {
            /** 图标 */
            public ImageView vIcon;
            /** 标题 */
            public TextView vName;
            /** 描述 */
            public TextView vDescription;
            /** 时间 */
            public TextView vTime;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row inflates the layout and caches its views in a ViewHolder stored as the
            // tag; a recycled row reuses that holder and skips the lookups.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_me_activity, null);
                holder = new ViewHolder();
                holder.vIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.vName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.vDescription = (TextView) convertView.findViewById(R.id.tv_description);
                holder.vTime = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ActivityModel activityDTO = getItem(position);
            // Only the locally built entry has id -1, so this branch serves just that row.
            if (activityDTO.getId() == ID_TJYL) {// 推荐有礼
                // The config value must be a JSON object with title, subTitle and time; a parse
                // failure is caught, and the texts of this row are then cleared.
                String jsonStr = MobclickAgent.getConfigParams(context, "share_get_gifts_rules");
                L.e("mcm", "jsonStr=" + jsonStr);
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(jsonStr);
                    holder.vName.setText(jsonObj.optString("title"));
                    holder.vDescription.setText(jsonObj.optString("subTitle"));
                    holder.vTime.setText("活动时间:" + jsonObj.optString("time"));
                    // Cancelling any load still pending on a recycled row stops a late network
                    // image from replacing the fixed icon.
                    imageLoader.cancelDisplayTask(holder.vIcon);
                    holder.vIcon.setImageResource(R.drawable.ic_tjyl);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.vName.setText("");
                    holder.vDescription.setText("");
                    holder.vTime.setText("");
                    imageLoader.cancelDisplayTask(holder.vIcon);
                    holder.vIcon.setImageResource(R.drawable.ic_tjyl);
                }
            } else {
                // 设置logo
                imageLoader.displayImage(activityDTO.getLogourl(), holder.vIcon);

                holder.vName.setText(activityDTO.getTitle());
                holder.vDescription.setText(activityDTO.getContent());
                // The pattern uses unpadded month and day, and start and end are joined with "至"
                // into one line of text.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
                String startTime = sdf.format(activityDTO.getStart_time());
                String endTime = sdf.format(activityDTO.getEnd_time());
                holder.vTime.setText("活动时间:" + (startTime + "至" + endTime));
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return activityModels.size();
        }

        @Override
        public ActivityModel getItem(int position) {
            return activityModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the model's id, so the sentinel row reports -1.
            return getItem(position).getId();
        }

        /**
         * Stores the caller's reference, not a copy, so later additions to that list are seen on
         * the next getCount.
         */
        public void setData(List<ActivityModel> activityModels) {
            this.activityModels = activityModels;
        }

    }

}
