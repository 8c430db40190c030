/*
 * Shows a department tree as an expandable, pull-to-refresh list. The root department and its
 * children come from the local database once it has been downloaded for the token, and from a
 * server query otherwise. Expanding a row stores its position in clickIndex and starts a query
 * whose answer reaches callBack, which inserts the children after that row in showList and caches
 * them in departmentModelList so later expansions come from memory. Two breadcrumb bars show the
 * path to the selected department, and IndexCacheUtils saves that path per token; after a load,
 * recoveryColumn replays a saved path one level per recovery_index broadcast. The inner adapter
 * also serves picker modes 1, 3 and 4 for a host activity, and both broadcast receivers are
 * registered only between onResume and onPause.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.action.DbUpdateManager;
import cn.mellerex.btsp.enhanced.android.db.entity.DepartmentEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.db.task.DepartmentDbTask;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.DepartmentModel;
import cn.mellerex.btsp.enhanced.android.model.GroupModel;
import cn.mellerex.btsp.enhanced.android.request.GroupThreeTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.request.UpdateTask;
import cn.mellerex.btsp.enhanced.android.ui.AbstractAdapter;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.mine.SelectDepartmentActivity;
import cn.mellerex.btsp.enhanced.android.ui.more.DownCompanyContactsActivity;
import cn.mellerex.btsp.enhanced.android.util.DialogOnClickListener;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.IndexCacheUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.cndatacom.framework.util.CollectionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Much of the state below is shared between the fragment and its inner adapter: clickIndex, level,
 * templList and showList are written by click handlers and read later by asynchronous callbacks,
 * so one expansion must finish before the next one reads them.
 */
public class DepartmentFragment extends BaseFragment {

    /*********************************** variable ***********************************/
    public static final int SET_SELECTION = 1;
    /**
     * The list view is created in initUI; getRefreshableView gives the inner ListView that
     * setSelection acts on.
     */
    private PullToRefreshListView mainListView;
    /**
     * nodeCode and assiCompanyId from this token decide whether the database is downloaded and
     * which update broadcasts apply. It must be non-null before initUI runs, because loadData
     * dereferences it straight away.
     */
    private TokenEntity token;
    private DepartmentAdapter adapter;

    /**
     * parentId and groupId are handed to the adapter as curParentID and curGroupID; departmentId
     * is the root that loadData queries and that setDataList moves to the front.
     */
    private int parentId;
    private int groupId;
    private int departmentId;
    /**
     * isSelcetMode turns the fragment into a picker; SelcetMode picks which picker behavior the
     * adapter applies (1, 3 or 4).
     */
    private boolean isSelcetMode;
    private int SelcetMode;

    /**
     * One-time guide overlay, shown only while the shared preference flag is still set.
     */
    private View vGudie;
    /**
     * vHorizontal scrolls the breadcrumb bar inside the inflated headView; vHorizontalShadow is
     * the bar in the fragment's own layout, and only its visibility is toggled.
     */
    private HorizontalScrollView vHorizontal;
    private HorizontalScrollView vHorizontalShadow;

    /**
     * An explicit breadcrumb path set by the caller; getIndexList prefers it over the cached index
     * when it is non-empty.
     */
    public List<DepartmentModel> gettList() {
        return tList;
    }

    public void settList(List<DepartmentModel> tList) {
        this.tList = tList;
    }

    List<DepartmentModel> tList;

    /**
     * Returns the picker mode number; values 1, 3 and 4 each get their own row drawing and click
     * handling in the adapter.
     */
    public int SelcetMode() {
        return SelcetMode;
    }

    public void setSelcetMode(int SelcetMode) {
        this.SelcetMode = SelcetMode;
    }

    public boolean isSelcetMode() {
        return isSelcetMode;
    }

    public void setIsSelcetMode(boolean isSelcetMode) {
        this.isSelcetMode = isSelcetMode;
    }

    /**
     * Every row loaded so far, including rows hidden by collapsing; updataShowListFromCache
     * searches it by parentId to re-expand without a new query.
     */
    private List<DepartmentModel> departmentModelList;
    /**
     * Level handed to ModelChangeUtils when converting query results; loadData resets it to 1 and
     * each expanding click sets it to the clicked row's level.
     */
    private int level = 1;
    /**
     * Forwarded as the "lock" extra to ContanctsTreeActivity and kept across instance-state saves.
     */
    private boolean lock;

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    /**
     * Only written when an expanding click happens and logged; no other code in this class reads
     * it.
     */
    private long lastItemClickTime = 0;
    /**
     * Rows currently visible, in display order, including expanded children right after their
     * parent; handed to the adapter as its data.
     */
    private List<DepartmentModel> showList;
    /**
     * Position in showList of the row being expanded or collapsed; subdepartment callbacks read it
     * to find the parent row and the insertion point. It is -1 after loadData.
     */
    private int clickIndex;
    /**
     * Scratch list shared by callBack, hideColumn and cache expansion; each user clears it
     * afterwards so the next one starts empty. It stays null until the first query result is
     * converted.
     */
    private List<DepartmentModel> templList;
    /**
     * TextViews of each breadcrumb bar, in the same order as the index list, so setCheck and
     * setCheckShawdow can recolor by position.
     */
    private List<TextView> tTextList = new ArrayList<TextView>();
    private List<TextView> tTextListShawdow = new ArrayList<TextView>();

    /**
     * True while a saved path is being replayed; the subdepartment callbacks re-send the
     * recovery_index broadcast only while it is set.
     */
    boolean isRecovery = false;

    private LinearLayout layContent;
    private LinearLayout layContentShadow;
    private View headView;

    public TokenEntity getToken() {
        return token;
    }

    public void setToken(TokenEntity token) {
        this.token = token;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    /**
     * Starts replaying a saved path, only when the downloaded database is in use and
     * index-without-download is off. The first entry is dropped and the rest expanded by Receiver
     * one per broadcast. Example: path [R, A, B] gives recoveryList [A, B]; the broadcast expands
     * A, A's children callback re-broadcasts, which expands B, and then the empty list clears
     * isRecovery.
     */
    private void recoveryColumn(List<DepartmentModel> indexList) {
        if (!AppConfig.isShowIndexWithoutDownLoad && CacheConfig.dbIsDownload(getActivity(), token.nodeCode, token.assiCompanyId)) {
            L.i("mcm", "recoveryColumn 发广播");
            isRecovery = true;

            recoveryList = new ArrayList<DepartmentModel>(indexList);
            recoveryList.remove(0);

            Intent it = new Intent("cn.mellerex.btsp.enhanced.android.recovery_index");
            getActivity().sendBroadcast(it);
        }
    }

    /**
     * Looks the department up by departmentId in the adapter rows; a miss (-1) sends nothing.
     * Example: row index 3 sends arg1 4, which goes to setSelection. Going through handler and
     * then post defers the scroll until pending layout has run.
     */
    private void setDepartmentSelection(DepartmentModel model) {
        int pos = adapter.findDepartmentIndex(model);
        L.i("mcm", "pos=" + pos);
        if (pos != -1) {
            Message msg = new Message();
            msg.what = SET_SELECTION;
            msg.arg1 = pos + 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Saves the path to the last selected department as this token's index, so a later
     * getIndexList and recoveryColumn can restore it. It relies on adapter having been created by
     * loadData.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DepartmentModel model = adapter.getSelectionDepartment();
        if (model != null) {
            List<DepartmentModel> filterList = IndexCacheUtils.filterShowList(showList,
                    adapter.getSelectionDepartment());
            L.i("mcm", "setIndex filterList=" + filterList.toString());
            IndexCacheUtils.setIndex(filterList, getToken());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

    }

    /**
     * Only token, departmentId and lock are stored; onInflate reads back the same three keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        L.d("mcm", "---onSaveInstanceState---");
        outState.putSerializable("token", token);
        outState.putInt("departmentId", departmentId);
        outState.putBoolean("lock", lock);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the three saved values only when the framework passes a saved bundle; mode, group,
     * parent and tList stay at their defaults.
     */
    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        L.d("mcm", "---onInflate---");
        if (savedInstanceState != null) {
            L.d("mcm", "---onInflate---savedInstanceState != null");
            token = (TokenEntity) savedInstanceState.getSerializable("token");
            departmentId = savedInstanceState.getInt("departmentId");
            lock = savedInstanceState.getBoolean("lock");
        }
        L.i("mcm", "departmentFragmentDf token ==0" + token);
        super.onInflate(activity, attrs, savedInstanceState);
    }

    /**
     * Callers set token, department, mode, group and parent through the setters first; the adapter
     * copies mode, group and parent in its constructor, so it has to be rebuilt before loadData.
     */
    public void refreshData() {
        token = getToken();
        departmentId = getDepartmentId();
        SelcetMode = SelcetMode();
        adapter = new DepartmentAdapter(getActivity(), showList, isSelcetMode(), SelcetMode(), getGroupId(), getParentId());
        mainListView.setAdapter(adapter);
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        L.i("mcm", "departmentFragmentDf onCreateView ==0");

        return setContentView(R.layout.fragment_department, inflater, container, savedInstanceState);
    }

    /**
     * Order matters here: the two lists must exist before loadData clears them, loadData creates
     * the adapter that getIndexList uses, and the breadcrumb views must be looked up before
     * getIndexList fills them.
     */
    @Override
    public void initUI() {
        L.i("mcm", "departmentFragmentDf initUI");

        departmentModelList = new ArrayList<DepartmentModel>();
        showList = new ArrayList<DepartmentModel>();

        mainListView = (PullToRefreshListView) findViewById(R.id.mainListView);
        mainListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // With a downloaded database, pulling asks the server for department updates that
                // rewrite the database, and a second pull while one is running is ignored; without
                // one, the list is simply reloaded from the server.
                if (CacheConfig.dbIsDownload(getActivity(), token.nodeCode, token.assiCompanyId)) {
                    if (!isUpdateDepartmenting) {
                        updateDepartment();
                    }
                } else {
                    loadData();
                }
            }
        });
        mainListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Hides the vertical scroll bar after a 3 second delay.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mainListView.setVerticalScrollBarEnabled(false);
            }
        }, 3000);

        loadData();

        vGudie = findViewById(R.id.guide);
        // The flag is cleared the first time the guide is shown, so it appears at most once;
        // tapping it also hides it.
        if (spu.getIsShowContactTreeGudie()) {
            spu.setIsShowContactTreeGudie(false);
            vGudie.setVisibility(View.VISIBLE);
        } else {
            vGudie.setVisibility(View.GONE);
        }
        vGudie.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                spu.setIsShowContactTreeGudie(false);
                vGudie.setVisibility(View.GONE);
            }
        });

        vHorizontalShadow = (HorizontalScrollView) findViewById(R.id.layout_horizon);
        // headView is inflated separately here; layout_horizon and layout_content are found once
        // in it and once in the fragment layout, giving the two bars.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.item_index_company, null);
        layContent = (LinearLayout) headView.findViewById(R.id.layout_content);
        vHorizontal = (HorizontalScrollView) headView.findViewById(R.id.layout_horizon);
        layContentShadow = (LinearLayout) findViewById(R.id.layout_content);

        // Breadcrumbs belong to browsing only; in picker mode getIndexList is not called, so the
        // adapter's index list stays empty and no path replay starts.
        if (!isSelcetMode()) {
            vHorizontalShadow.setVisibility(View.VISIBLE);
            getIndexList();
        } else {
            vHorizontalShadow.setVisibility(View.GONE);
        }

        // Runs after getIndexList so it can override the visibility set there; the same condition
        // appears in recoveryColumn and setAndFreshData.
        if (AppConfig.isShowIndexWithoutDownLoad ||
                !CacheConfig.dbIsDownload(getActivity(), token.nodeCode, token.assiCompanyId)) {
            vHorizontalShadow.setVisibility(View.GONE);
        }
    }

    /**
     * Shown when the database query for the root fails. Confirming opens the contacts download
     * screen and finishes the host activity if the network test passes, or shows a network-failure
     * toast otherwise; both buttons dismiss the dialog.
     */
    private void showDBdamageDialog() {
        DialogUtils.createConfirmAndCanelDialog(getActivity(), "提示", "数据包损坏,请重新下载", new DialogOnClickListener() {

            @Override
            public void onClick(View v) {
                L.i("mcm", "通讯录重新下载");
                if (NetIOUtils.httpTest(getActivity())) {
                    Intent intent = new Intent(getActivity(), DownCompanyContactsActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    DialogUtils.showToast(getActivity(), getResources().getString(R.string.alert_dialog_net_fail));
                }
                dialog.dismiss();
            }
        }, new DialogOnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Needs adapter from loadData. Caller-supplied tList wins when non-empty, otherwise the cached
     * index for the token is used. Both bars then scroll to their right end after 500 ms, once the
     * crumbs added by initTwoHead are laid out, so the deepest department is visible; the shadow
     * bar is hidden when the path is empty.
     */
    public void getIndexList() {
        if (Utils.collectionIsNullOrEmpty(gettList())) {
            adapter.setIndexList(IndexCacheUtils.getIndex(getToken()));
        } else {
            adapter.setIndexList(gettList());
        }
        initTwoHead(adapter.getIndexList());

        vHorizontal.postDelayed(new Runnable() {
            @Override
            public void run() {
                vHorizontal.fullScroll(View.FOCUS_RIGHT);
            }
        }, 500);

        vHorizontalShadow.postDelayed(new Runnable() {
            @Override
            public void run() {
                vHorizontalShadow.fullScroll(View.FOCUS_RIGHT);
            }
        }, 500);

        if (Utils.collectionIsNullOrEmpty(adapter.getIndexList())) {
            vHorizontalShadow.setVisibility(View.GONE);
        } else {
            vHorizontalShadow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both bars are rebuilt from one list, so positions in tTextList and tTextListShawdow match.
     */
    private void initTwoHead(List<DepartmentModel> indexList) {
        initHead(indexList);
        initHeadShadow(indexList);
    }

    /**
     * Clears first so repeated calls do not stack crumbs. Every crumb except the last gets a " - "
     * suffix and the last is tinted bg_title. Example: [A, B, C] gives "A - ", "B - ", "C" with C
     * tinted. Tapping a crumb scrolls the list to that department and tints that crumb in this bar
     * only.
     */
    private void initHead(List<DepartmentModel> indexList) {
        layContent.removeAllViews();
        tTextList.clear();

        if (!Utils.collectionIsNullOrEmpty(indexList)) {
            L.i("mcm", "getIndex departmentModelList=" + indexList.toString());
            for (int i = 0; i < indexList.size(); i++) {
                final DepartmentModel dep = indexList.get(i);
                final int position = i;
                LinearLayout ll = (LinearLayout) getActivity().getLayoutInflater().inflate(
                        R.layout.item_index_company_sub, null);
                TextView tx = (TextView) ll.findViewById(R.id.tx_company_name);

                if (i != indexList.size() - 1) {
                    tx.setText(dep.getDepartmentName() + " - ");
                } else {
                    tx.setText(dep.getDepartmentName());
                }

                tx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setDepartmentSelection(dep);
                        DepartmentFragment.this.setCheck(position);
                    }
                });

                if (i == indexList.size() - 1) {
                    tx.setTextColor(getResources().getColor(R.color.bg_title));
                }
                tTextList.add(tx);
                layContent.addView(ll);
            }
        }

    }

    /**
     * Same build as initHead for the bar in the fragment layout; its crumb taps recolor through
     * setCheckShawdow, so each bar keeps its own highlight.
     */
    private void initHeadShadow(List<DepartmentModel> indexList) {

        layContentShadow.removeAllViews();
        tTextListShawdow.clear();

        if (!Utils.collectionIsNullOrEmpty(indexList)) {
            L.i("mcm", "getIndex departmentModelList=" + indexList.toString());
            for (int i = 0; i < indexList.size(); i++) {
                final int position = i;
                final DepartmentModel dep = indexList.get(i);
                LinearLayout ll = (LinearLayout) getActivity().getLayoutInflater().inflate(
                        R.layout.item_index_company_sub, null);
                TextView tx = (TextView) ll.findViewById(R.id.tx_company_name);

                if (i != indexList.size() - 1) {
                    tx.setText(dep.getDepartmentName() + " - ");
                } else {
                    tx.setText(dep.getDepartmentName());
                }

                tx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setDepartmentSelection(dep);

                        DepartmentFragment.this.setCheckShawdow(position);
                    }
                });

                if (i == indexList.size() - 1) {
                    tx.setTextColor(getResources().getColor(R.color.bg_title));
                }
                tTextListShawdow.add(tx);
                layContentShadow.addView(ll);
            }
        }
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment; the
     * extra post waits for the list's pending layout before scrolling.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case SET_SELECTION:
                final int pos = msg.arg1;
                mainListView.post(new Runnable() {
                    public void run() {
                        mainListView.getRefreshableView().setSelection(pos);

                    }
                });

                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Tints the selected crumb bg_title and every other one black; an out-of-range index leaves
     * them all black.
     */
    private void setCheck(int selected) {
        for (int i = 0; i < tTextList.size(); i++) {
            if (selected == i) {
                tTextList.get(i).setTextColor(getResources().getColor(R.color.bg_title));
            } else {
                tTextList.get(i).setTextColor(Color.BLACK);
            }

        }
    }

    private void setCheckShawdow(int selected) {
        for (int i = 0; i < tTextListShawdow.size(); i++) {

            if (selected == i) {
                tTextListShawdow.get(i).setTextColor(getResources().getColor(R.color.bg_title));
            } else {
                tTextListShawdow.get(i).setTextColor(Color.BLACK);
            }

        }
    }

    /**
     * Resets the expansion state before a full reload: level 1 is the root level given to the
     * conversion, and clickIndex -1 means no row is being expanded. Results arrive in callBack
     * under DATA_KEY_QUERY_SELF_AND_SUBDEPARTMENTS (database) or DATA_KEY_QUERY_GROUPS_V20120401
     * (server).
     */
    protected void loadData() {
        level = 1;
        clickIndex = -1;

        departmentModelList.clear();
        showList.clear();

        showLoading();
        // A new adapter starts with an empty index list, so a later reload through pull-to-refresh
        // or the update broadcast does not replay the saved path unless getIndexList runs again.
        adapter = new DepartmentAdapter(getActivity(), showList, isSelcetMode(), SelcetMode(), getGroupId(), getParentId());
        mainListView.setAdapter(adapter);
        if (CacheConfig.dbIsDownload(getActivity(), token.nodeCode, token.assiCompanyId)) {
            new DepartmentDbTask(getActivity()).querySelfAndSubDepartments(token, departmentId, DepartmentFragment.this);
        } else {
            new GroupThreeTask(getActivity()).queryGroups_v20120401(
                    ModelChangeUtils.tokenToAccountToken(token), departmentId, DepartmentFragment.this);
        }
    }

    /**
     * Check boxes read their state from this set through contains, so replacing it and redrawing
     * updates every visible row; calls before the adapter exists are ignored.
     */
    public void onSelectedItemsChange(Set<Serializable> selectedItems) {
        if (adapter != null) {
            adapter.setSelectedItems(selectedItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each branch handles one query's answer, chosen by its data key; resultCode 1 is treated as
     * success.
     */
    @Override
    public void callBack(String dataKey, int resultCode, Object data) {
        if (dataKey.equals("DATA_KEY_QUERY_SELF_AND_SUBDEPARTMENTS")) {
            // Loading and the pull spinner stop on success and on failure alike.
            hideLoading();
            mainListView.onRefreshComplete();
            if (resultCode == 1) {
                if (data != null) {
                    List<DepartmentEntity> departmentEntityList = (List<DepartmentEntity>) data;
                    L.i("mcm", "department callBack data=" + data.toString());
                    // Non-empty results are appended to both lists, then setDataList moves the
                    // root first and sorts the rest. A conversion that yields nothing shows a
                    // toast and returns before any path replay.
                    if (!CollectionUtils.collectionIsNullOrEmpty(departmentEntityList)) {
                        templList = ModelChangeUtils.departmentEntityToToDepartmentModelList(departmentEntityList, level);
                        if (CollectionUtils.collectionIsNullOrEmpty(templList)) {
                            DialogUtils.toastDialog(getActivity(), "网络不给力/数据已加密，暂无数据");
                            return;
                        }

                        for (int i = 0; i < templList.size(); i++) {

                            departmentModelList.add(templList.get(i));
                            showList.add(templList.get(i));
                        }

                        adapter.setDataList(showList);
                        templList.clear();
                    }
                    // The saved path is replayed only after the root rows are in place, because
                    // Receiver looks each entry up among the adapter rows.
                    if (!Utils.collectionIsNullOrEmpty(adapter.getIndexList())) {
                        recoveryColumn(adapter.getIndexList());
                    }
                }
            } else {
                showDBdamageDialog();
            }
        } else if (dataKey.equals("DATA_KEY_QUERY_SUBDEPARTMENTS")) {
            // The parent is the row at clickIndex, and it is made clickable again whatever the
            // result. With clickIndex -1, showList.get(-1) throws; the catch prints it and ends
            // any replay by clearing isRecovery.
            L.e("mcm", "clickIndex=" + clickIndex);
            try {
                DepartmentModel depModel = showList.get(clickIndex);
                depModel.setCanClick(true);
                if (resultCode == 1) {

                    List<DepartmentEntity> departmentEntityList = (List<DepartmentEntity>) data;
                    // Children are inserted after the parent in showList and cached in
                    // departmentModelList, and the parent is marked loaded so the next expansion
                    // uses the cache. An empty result leaves the parent collapsed.
                    if (departmentEntityList != null && departmentEntityList.size() > 0) {
                        templList = ModelChangeUtils.departmentEntityToToDepartmentModelList(departmentEntityList, level);

                        depModel.setLoaded(true);
                        depModel.setChildShow(true);
                        depModel.setCanClick(true);
                        updateShowList(templList);
                        updataDepartmentModelList(depModel.getId(), 0, templList);
                        templList.clear();
                    }

                    // During a replay, announces that this level is done so Receiver expands the
                    // next saved entry.
                    if (isRecovery) {
                        Intent it = new Intent("cn.mellerex.btsp.enhanced.android.recovery_index");
                        getActivity().sendBroadcast(it);
                    }

                } else {
                    DialogUtils.toastDialog(getActivity(), "网络不给力/数据已加密，暂无数据");

                }

                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                isRecovery = false;
            }

        }

        else if (dataKey.equals("DATA_KEY_QUERY_GROUPS_V20120401")) {
            hideLoading();
            mainListView.onRefreshComplete();
            if (resultCode == 1) {
                List<GroupModel> groupList = (List<GroupModel>) data;

                if (data != null) {
                    List<DepartmentEntity> departmentEntityList = ModelChangeUtils.groupToDepartmentList(groupList);
                    if (departmentEntityList != null && departmentEntityList.size() > 0) {
                        L.i("mcm", "departmentEntityList.size=" + departmentEntityList.size());
                        templList = ModelChangeUtils.departmentEntityToToDepartmentModelList(departmentEntityList, level);
                        L.i("mcm", "templList.size=" + templList.size());

                        for (int i = 0; i < templList.size(); i++) {

                            departmentModelList.add(templList.get(i));
                            showList.add(templList.get(i));
                        }

                        L.i("mcm", "showList.size=" + showList.size());
                        adapter.setDataList(showList);
                        templList.clear();

                    }

                    if (!Utils.collectionIsNullOrEmpty(adapter.getIndexList())) {
                        recoveryColumn(adapter.getIndexList());
                    }
                }
            } else {
                DialogUtils.toastDialog(getActivity(), "网络不给力/数据已加密，暂无数据");
                L.d("mcm", "fail");
            }
        }

        else if (dataKey.equals("DATA_KEY_QUERY_SUB_GROUPS_V20120401")) {

            // Server counterpart of DATA_KEY_QUERY_SUBDEPARTMENTS. A null payload ends handling
            // right after the parent is made clickable, before the redraw and the replay
            // broadcast.
            DepartmentModel depModel = showList.get(clickIndex);
            depModel.setCanClick(true);
            if (resultCode == 1) {
                List<GroupModel> groupList = (List<GroupModel>) data;
                if (data == null)
                    return;

                List<DepartmentEntity> departmentEntityList = ModelChangeUtils.groupToDepartmentList(groupList);
                if (departmentEntityList != null && departmentEntityList.size() > 0) {
                    templList = ModelChangeUtils.departmentEntityToToDepartmentModelList(departmentEntityList, level);

                    depModel.setLoaded(true);
                    depModel.setChildShow(true);
                    depModel.setCanClick(true);
                    updateShowList(templList);
                    updataDepartmentModelList(depModel.getId(), 0, templList);
                    templList.clear();
                }
                if (isRecovery) {
                    Intent it = new Intent("cn.mellerex.btsp.enhanced.android.recovery_index");
                    getActivity().sendBroadcast(it);
                }

            } else {
                DialogUtils.toastDialog(getActivity(), "网络不给力/数据已加密，暂无数据");
            }

            adapter.notifyDataSetChanged();
        }

        else if (dataKey.equals("DATA_KEY_QUERY_UPDATE_GROUPS")) {
            // A successful server response with data goes to DbUpdateManager.
            // isUpdateDepartmenting stays true until UpdateDepartmentReceiver sees the finished
            // broadcast for this token, or until the next onResume. Only a failure or empty data
            // clears it and stops the refresh spinner here.
            if (resultCode == 1) {
                if (data != null) {
                    List<Serializable> departmentJsonList = (List<Serializable>) data;

                    DbUpdateManager.getInstance(getActivity().getApplicationContext()).addDepartmentTask(
                            ModelChangeUtils.tokenToAccountToken(token), departmentJsonList);
                } else {
                    isUpdateDepartmenting = false;
                    mainListView.onRefreshComplete();
                }
            } else {
                isUpdateDepartmenting = false;
                mainListView.onRefreshComplete();
            }
        }
    }

    /**
     * Finds the parent by id from start and inserts the children at its position, ahead of it.
     * Example: ids [10, 11, 12] with parent 11 and children [20, 21] give [10, 20, 21, 11, 12].
     * Order inside this cache is not used, since updataShowListFromCache only filters it by
     * parentId. A missing parent shows a toast and caches nothing.
     */
    private void updataDepartmentModelList(int id, int start, List<DepartmentModel> templList) {
        int i = getDataListIndex(id, start, departmentModelList);
        if (i != -1) {
            departmentModelList.addAll(i, templList);
        } else {
            DialogUtils.toastDialog(getActivity(), "部门数据有误,showList id和 缓存List id不匹配");
        }
    }

    /**
     * Rows already in showList are skipped and the rest inserted right after clickIndex. Example:
     * showList [R, A, B] with clickIndex 1 and children [A1, A2] gives [R, A, A1, A2, B]. The
     * adapter call then saves the path and redraws the breadcrumbs.
     */
    public void updateShowList(List<DepartmentModel> templList) {

        List<DepartmentModel> tmp = new ArrayList<DepartmentModel>();
        for (DepartmentModel model : templList) {
            L.i("mcm", "model=" + model.getDepartmentName());
            if (!showList.contains(model)) {
                tmp.add(model);
            }
        }

        showList.addAll(clickIndex + 1, tmp);
        adapter.setAndFreshData();
    }

    /**
     * Re-expands from the cache: each cached row whose parentId equals the model's departmentId is
     * reset to visible, clickable and collapsed, so grandchildren stay hidden. The rows are
     * collected in the caller's templList, which the caller clears afterwards, and inserted after
     * clickIndex.
     */
    public void updataShowListFromCache(DepartmentModel model, List<DepartmentModel> templList) {
        L.i("mcm", "updataShowListFromCache");

        for (int i = 0; i < departmentModelList.size(); i++) {
            if (departmentModelList.get(i).getParentId() == model.getDepartmentId()) {
                departmentModelList.get(i).setCanClick(true);
                departmentModelList.get(i).setShow(true);
                departmentModelList.get(i).setChildShow(false);
                templList.add(departmentModelList.get(i));
            }
        }

        model.setChildShow(true);
        model.setCanClick(true);
        L.i("mcm", "templList=" + templList.toString());
        updateShowList(templList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear search by getId from start. A miss ends the loop with i equal to the size, which maps
     * to -1; a start past the end also gives -1. Example: size 3 with no match gives i = 3, so -1.
     */
    public int getDataListIndex(int id, int start, List<DepartmentModel> modelList) {
        int i = -1;
        for (i = start; i < modelList.size(); i++) {
            if (modelList.get(i).getId() == id) {
                break;
            }
        }

        return i >= modelList.size() ? -1 : i;
    }

    /**
     * Returns the first index after start whose level equals the given level exactly, or -1.
     */
    public int getDataListNextIndex(int level, int start, List<DepartmentModel> modelList) {
        int i = -1;
        for (i = start + 1; i < modelList.size(); i++) {
            L.i("mcm", "i=" + i + "=modelList.get(i).getLevel()=" + modelList.get(i).getLevel() + "=level="
                    + level);
            if (modelList.get(i).getLevel() == level) {
                break;
            }
        }

        return i >= modelList.size() ? -1 : i;
    }

    /**
     * Finds where the clicked row's subtree ends: the first later row at the same or a shallower
     * level. Example: levels [1, 2, 3, 3, 1] with start 1 and level 2 give 4.
     */
    private int getDataListNextShallowerIndex(int level, int start, List<DepartmentModel> modelList) {
        for (int i = start + 1; i < modelList.size(); i++) {
            if (modelList.get(i).getLevel() <= level) {
                return i;
            }
        }
        return -1;
    }

    /***************************************************** update *************************************************/
    private UpdateDepartmentReceiver receiver;
    /**
     * Stops overlapping update queries; it is cleared by a failed or empty callback, by
     * UpdateDepartmentReceiver, or by onResume.
     */
    private boolean isUpdateDepartmenting = false;

    /**
     * The flag is set before the query starts, so a second pull during the request does not start
     * another. The answer arrives in callBack as DATA_KEY_QUERY_UPDATE_GROUPS.
     */
    public void updateDepartment() {
        isUpdateDepartmenting = true;
        new UpdateTask(getActivity()).queryUpdateGroups(ModelChangeUtils.tokenToAccountToken(token), this);
    }

    /**
     * Runs the same update query with its own callback, so this fragment's callBack and
     * isUpdateDepartmenting are not touched.
     */
    public void checkDepartmentUpdate() {
        new UpdateTask(getActivity()).queryUpdateGroups(ModelChangeUtils.tokenToAccountToken(token),
                new UICallBack() {
                    @SuppressWarnings("unchecked")
                    public void callBack(String dataKey, int resultCode, Object data) {
                        if (resultCode == 1) {
                            if (data != null) {
                                List<Serializable> departmentJsonList = (List<Serializable>) data;
                                Utils.collectionIsNullOrEmpty(departmentJsonList);
                            }
                        }
                    }
                });
    }

    /**
     * An update still marked as running is abandoned here, because its finished broadcast may have
     * arrived while the receiver was unregistered during the pause. Fresh receivers are registered
     * on each resume and paired with the unregister calls in onPause.
     */
    @Override
    public void onResume() {
        if (isUpdateDepartmenting) {
            isUpdateDepartmenting = false;
            mainListView.onRefreshComplete();
        }
        receiver = new UpdateDepartmentReceiver();
        IntentFilter filter = new IntentFilter("cn.mellerex.btsp.enhanced.android.updateDepartment");

        getActivity().registerReceiver(receiver, filter);

        IntentFilter filter2 = new IntentFilter("cn.mellerex.btsp.enhanced.android.recovery_index");
        recoveryReceiver = new Receiver();
        getActivity().registerReceiver(recoveryReceiver, filter2);
        super.onResume();
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; the catch
     * prints it so the pause still completes.
     */
    @Override
    public void onPause() {
        try {
            if (receiver != null) {
                getActivity().unregisterReceiver(receiver);
            }
            if (recoveryReceiver != null) {
                getActivity().unregisterReceiver(recoveryReceiver);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Acts only while an update is running and only when the broadcast's account token has this
     * fragment's nodeCode and assiCompanyId; updates for other accounts are ignored. A match
     * reloads the list from the freshly written database.
     */
    class UpdateDepartmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("cn.mellerex.btsp.enhanced.android.updateDepartment")) {
                if (isUpdateDepartmenting) {
                    AccountTokenModel accountToken = (AccountTokenModel) intent.getSerializableExtra("data");
                    if (token.nodeCode.equals(accountToken.getNodeCode()) && token.assiCompanyId == accountToken.getAssiCompanyId()) {
                        mainListView.onRefreshComplete();
                        loadData();
                        isUpdateDepartmenting = false;
                    }
                }
            }
        }
    }

    /**
     * Draws one row per department with a layout chosen by level and handles expand, collapse,
     * opening contacts, favorites and the picker check boxes. It keeps the selected department and
     * the breadcrumb path for the fragment.
     */
    class DepartmentAdapter extends AbstractAdapter<DepartmentModel> {

        /*********************************** variable ***********************************/
        private Set<Serializable> selectedItems;
        private ItemComparator itemComparator;

        private int layoutSumHeight;
        private int layoutSumWidth;
        private boolean isSelect;
        private int SelectMode;
        /**
         * One-shot targets from the fragment: in modes 3 and 4, the first time a row with this
         * departmentId is drawn, its action runs and the value is reset to 0 so later redraws do
         * not repeat it.
         */
        int curGroupID;
        int curParentID;
        /**
         * Last department clicked or restored; setAndFreshData and onDestroy save the path to it.
         */
        private DepartmentModel selectionDepartment;
        /**
         * Path shown in the breadcrumb bars; it starts empty and is replaced by setIndexList.
         */
        private List<DepartmentModel> indexList;

        public DepartmentAdapter(Context context, List<DepartmentModel> dataList, boolean isSelect, int SelectMode,
                int curGroupID, int curParentID) {
            super(context, dataList);
            selectedItems = new HashSet<Serializable>();
            itemComparator = new ItemComparator();
            indexList = new ArrayList<DepartmentModel>();

            this.isSelect = isSelect;
            this.SelectMode = SelectMode;
            this.curGroupID = curGroupID;
            this.curParentID = curParentID;
        }

        public List<DepartmentModel> getIndexList() {
            return indexList;
        }

        public void setIndexList(List<DepartmentModel> indexList) {
            this.indexList = indexList;
        }

        public DepartmentModel getSelectionDepartment() {
            return selectionDepartment;
        }

        public void setSelectionDepartment(DepartmentModel selectionDepartment) {
            this.selectionDepartment = selectionDepartment;
        }

        /***************************** set *****************************/
        public void setSelectedItems(Set<Serializable> selectedItems) {
            this.selectedItems = selectedItems;
        }

        public void setIndexList(DepartmentModel model, int postion) {
            if (!CollectionUtils.collectionIsNullOrEmpty(dataList)) {

                for (int i = postion; i > 0; i++) {
                    dataList.get(i).getDepartmentId();
                }

            }

        }

        /**
         * Position of the first row whose departmentId matches, or -1 for no match or no rows.
         */
        private int findRootCompany(int departmentId) {
            if (!CollectionUtils.collectionIsNullOrEmpty(dataList)) {
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).getDepartmentId() == departmentId) {
                        return i;
                    }
                }
            }

            return -1;
        }

        /**
         * Position of the first row with the model's departmentId; used for scrolling and to set
         * clickIndex during a replay.
         */
        private int findDepartmentIndex(DepartmentModel model) {
            if (!CollectionUtils.collectionIsNullOrEmpty(dataList)) {

                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).getDepartmentId() == model.getDepartmentId()) {
                        return i;
                    }
                }
            }

            return -1;
        }

        /**
         * With three or more rows, the root row found by the fragment's departmentId is taken out,
         * the rest sorted by showOrder, and the root put back in front. Example: [B(order 2), R,
         * A(order 1)] becomes [R, A, B]. Two or fewer rows are used as they are. If no row
         * matches, get(-1) throws before anything changes, and the catch prints it with no redraw.
         */
        @Override
        public void setDataList(List<DepartmentModel> dataList) {
            L.i("mcm", "dataList=" + dataList.toString());
            try {
                if (dataList.size() <= 2) {
                    this.dataList = dataList;
                    notifyDataSetChanged();
                } else {

                    int rootPosition = findRootCompany(getDepartmentId());
                    DepartmentModel rootModel = dataList.get(rootPosition);
                    dataList.remove(rootPosition);

                    Collections.sort(dataList, itemComparator);

                    // newDataList is a separate copy, so clearing either list before addAll does
                    // not lose rows even when both names refer to one list.
                    List<DepartmentModel> newDataList = new ArrayList<DepartmentModel>();
                    newDataList.addAll(dataList);
                    newDataList.add(0, rootModel);

                    dataList.subList(1, this.dataList.size() - 1);
                    this.dataList.clear();
                    this.dataList.addAll(newDataList);

                    dataList.clear();
                    dataList.addAll(newDataList);

                    notifyDataSetChanged();
                    L.i("mcm", "rootPosition=" + rootPosition);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * A new view is inflated on every call. Levels 0 and 1 share the level-1 layout, and 5 or
         * deeper use the level-5 layout. Level-0 rows get no holder, listeners or text.
         */
        @Override
        protected View getItemView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            final DepartmentModel model = getItem(position);

            View view = null;

            switch (model.getLevel()) {
            case 0:
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.item_departmentforlevel1, null);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.item_departmentforlevel2, null);
                break;
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.item_departmentforlevel3, null);
                break;
            case 4:
                view = LayoutInflater.from(context).inflate(R.layout.item_departmentforlevel4, null);
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.item_departmentforlevel5, null);
                break;
            }

            switch (model.getLevel()) {
            case 0:
                break;
            default:
                holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.nameTxt = (TextView) view.findViewById(R.id.nameTxt);
                holder.laysum = (LinearLayout) view.findViewById(R.id.laysum);
                holder.tvsum = (TextView) view.findViewById(R.id.tvsum);
                holder.vSelect = (CheckBox) view.findViewById(R.id.select_all);
                holder.layselect = (LinearLayout) view.findViewById(R.id.lay_select);

                L.i("mcm", "isSelect ==" + isSelect + "SelectMode==" + SelectMode);
                L.i("mcm", "curParentID ==" + curParentID + "model.getDepartmentId()==" + model.getDepartmentId());
                // Mode 4 shows a check box instead of the member count, except on the first row.
                // The preset parent row is expanded once, and rows already in the saved index are
                // selected in the host. Inside SelectDepartmentActivity, checking also saves the
                // row's path as the index and unchecking deletes it.
                if (isSelect && SelectMode == 4) {

                    holder.laysum.setVisibility(View.GONE);
                    holder.layselect.setVisibility(View.VISIBLE);
                    if (position == 0) {
                        holder.layselect.setVisibility(View.GONE);
                    }
                    if (curParentID == model.getDepartmentId()) {
                        curParentID = 0;
                        clickIndex = position;
                        level = model.getLevel();
                        ToColumn(model);
                    }
                    if (IndexCacheUtils.isQueryIndex(model, token, null)) {
                        ((Selectable) getActivity()).selectItem(model);
                    }
                    holder.vSelect.setButtonDrawable(R.drawable.btn_favorites);
                    holder.vSelect.setChecked(selectedItems.contains(model));
                    holder.vSelect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            L.i("mcm", " holder.vSelect.onclick");

                            CheckBox checkBox = (CheckBox) v;
                            if (getActivity() instanceof Selectable) {
                                if (checkBox.isChecked()) {
                                    ((Selectable) getActivity()).selectItem(model);
                                    if (getActivity() instanceof SelectDepartmentActivity) {

                                        List<DepartmentModel> list = IndexCacheUtils.filterShowList(showList, model);
                                        L.i("mcm", " list=" + list.toString());

                                        IndexCacheUtils.setIndexByToken(getActivity(), list, model,
                                                token, new UICallBack() {
                                                    @Override
                                                    public void callBack(String dataKey, int resultCode, Object data) {
                                                    }
                                                });

                                    }
                                } else {
                                    ((Selectable) getActivity()).deselectItem(model);
                                    if (getActivity() instanceof SelectDepartmentActivity) {
                                        List<DepartmentModel> models = new ArrayList<DepartmentModel>();
                                        models.add(model);
                                        IndexCacheUtils.delIndexByToken(getActivity(), models, token,
                                                new UICallBack() {
                                                    @Override
                                                    public void callBack(String dataKey, int resultCode, Object data) {
                                                    }
                                                });
                                    }
                                }
                            }
                        }
                    });
                } else if (isSelect && SelectMode == 3) {

                    // Mode 3 shows a check box on every row. The preset parent is expanded once
                    // and the preset group is selected once.
                    holder.laysum.setVisibility(View.GONE);
                    holder.layselect.setVisibility(View.VISIBLE);

                    if (curParentID == model.getDepartmentId()) {
                        curParentID = 0;
                        clickIndex = position;
                        level = model.getLevel();
                        ToColumn(model);
                    }
                    if (curGroupID == model.getDepartmentId()) {
                        curGroupID = 0;
                        ((Selectable) getActivity()).selectItem(model);
                    }
                    holder.vSelect.setChecked(selectedItems.contains(model));
                    holder.vSelect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            L.i("mcm", " holder.vSelect.onclick");
                            CheckBox checkBox = (CheckBox) v;
                            if (getActivity() instanceof Selectable) {
                                if (checkBox.isChecked()) {
                                    ((Selectable) getActivity()).selectItem(model);
                                } else {
                                    ((Selectable) getActivity()).deselectItem(model);
                                }
                            }
                        }
                    });

                } else if (isSelect && SelectMode == 1) {
                    // Mode 1 shows the member count only when it is above zero.
                    holder.layselect.setVisibility(View.GONE);
                    holder.laysum.setVisibility(View.VISIBLE);
                    if (model.getCount() > 0) {
                        holder.laysum.setVisibility(View.VISIBLE);
                        holder.tvsum.setText(String.valueOf(model.getCount()));
                    } else {
                        holder.laysum.setVisibility(View.GONE);
                    }
                } else {
                    // Browsing: the count area stays visible even at zero, but is blanked white
                    // and emptied, so it still takes taps.
                    holder.layselect.setVisibility(View.GONE);
                    holder.laysum.setVisibility(View.VISIBLE);
                    if (model.getCount() > 0) {
                        holder.laysum.setVisibility(View.VISIBLE);
                        holder.tvsum.setText(String.valueOf(model.getCount()));
                    } else {
                        holder.laysum.setVisibility(View.VISIBLE);
                        holder.laysum.setBackgroundColor(Color.WHITE);
                        holder.laysum.removeAllViewsInLayout();
                    }
                }

                // Down arrow when expanded, right arrow when there are subgroups, and the other
                // right-arrow drawable for a leaf.
                if (model.isChildShow()) {
                    holder.icon.setImageResource(R.drawable.arrowdown);
                } else if (model.getGroupCount() > 0) {
                    holder.icon.setImageResource(R.drawable.arrowright);
                } else {
                    holder.icon.setImageResource(R.drawable.arrowrightb);
                }
                holder.nameTxt.setText(model.getDepartmentName());// 名称

                // Modes 3 and 4 ignore taps on the count area; in mode 1 a host implementing
                // selectDepartmentListFragment switches to contacts. Otherwise the row becomes the
                // selection and the path is saved. A row without members but with subgroups
                // toggles expansion; any other row opens the contacts tree with the visible list.
                holder.laysum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        L.i("mcm", "isSelect=" + isSelect + "=SelectMode=" + SelectMode);
                        if (isSelect && SelectMode == 3) {
                            L.i("mcm", "department 组织架构部门选择模式 不跳转联系人");
                        } else if (isSelect && SelectMode == 4) {
                            L.i("mcm", "department 组织架构部门选择模式 不跳转联系人");
                        } else {
                            if (isSelect && SelectMode == 1) {
                                L.i("mcm", "department 选人模式多选");
                                if (getActivity() instanceof selectDepartmentListFragment) {
                                    ((selectDepartmentListFragment) getActivity()).changeFragmentConcotactsFragment(token,
                                            1, model);
                                    return;
                                }
                            }
                            setSelectionDepartment(model);
                            setAndFreshData();
                            // Example: count 0 with 3 subgroups toggles expansion; count 5 opens
                            // contacts.
                            if (model.getCount() <= 0 && model.getGroupCount() != 0) {
                                if (model.getGroupCount() != 0) {
                                    if (model.isCanClick()) {
                                        model.setCanClick(false);
                                        clickIndex = position;
                                        level = model.getLevel();
                                        setColumn(model);
                                    }
                                }
                            } else {
                                Intent intent = new Intent(getActivity(), ContanctsTreeActivity.class);
                                intent.putExtra("token", token);
                                intent.putExtra("department", model);
                                intent.putExtra("DEPARTMENT_LIST", (Serializable) showList);
                                intent.putExtra("lock", lock);
                                startActivity(intent);
                            }
                        }
                    }
                });

                // canClick false works as a lock while a subdepartment query runs; the callbacks
                // restore it. Leaf rows unlock at once and show a toast in modes 3 and 4, switch
                // fragment in mode 1, or open contacts; rows with subgroups toggle expansion.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (model.isCanClick()) {

                            model.setCanClick(false);
                            clickIndex = position;
                            level = model.getLevel();

                            setSelectionDepartment(model);
                            setAndFreshData();

                            if (model.getGroupCount() == 0) {
                                model.setCanClick(true);
                                if (isSelect && SelectMode == 3) {
                                    L.i("mcm", "department 组织架构部门选择模式 不跳转联系人");
                                    DialogUtils.toastDialog(getActivity(), "没有下级部门了！");
                                } else if (isSelect && SelectMode == 4) {
                                    DialogUtils.toastDialog(getActivity(), "没有下级部门了！");
                                } else {
                                    if (isSelect && SelectMode == 1) {
                                        L.i("mcm", "department 选人模式多选");
                                        if (getActivity() instanceof selectDepartmentListFragment) {
                                            ((selectDepartmentListFragment) getActivity())
                                                    .changeFragmentConcotactsFragment(token, 1, model);
                                            return;
                                        }
                                    }

                                    if (model.getCount() > 0 || model.getGroupCount() == 0) {
                                        Intent intent = new Intent(getActivity(), ContanctsTreeActivity.class);
                                        model.setCanClick(true);
                                        intent.putExtra("token", token);
                                        intent.putExtra("department", model);
                                        intent.putExtra("DEPARTMENT_LIST", (Serializable) showList);
                                        intent.putExtra("lock", lock);
                                        startActivity(intent);
                                    }
                                }
                            } else {
                                L.i("timing", "---intoTime=" + System.currentTimeMillis());
                                L.i("mcm", "lastItemClickTime" + lastItemClickTime);
                                L.i("mcm", "System.currentTimeMillis()" + System.currentTimeMillis());
                                lastItemClickTime = System.currentTimeMillis();
                                setColumn(model);
                            }
                        }
                    }
                });

                // Only when browsing and not on the first row: if the department is already in the
                // saved index, offers to delete it, otherwise offers to add its path, reporting
                // the outcome in a toast.
                View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!isSelect) {

                            if (position != 0) {
                                if (IndexCacheUtils.isQueryIndex(model, getToken(), null)) {

                                    DialogUtils.createOneDialog(getActivity(), "请选择", "删除常用部门",
                                            new DialogOnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    List<DepartmentModel> models = new ArrayList<>();
                                                    models.add(model);

                                                    IndexCacheUtils.delIndexByToken(getActivity(), models, token,
                                                            new UICallBack() {
                                                                @Override
                                                                public void callBack(String dataKey, int resultCode,
                                                                        Object data) {

                                                                    L.i("mcm",
                                                                            "delIndexByToken RESULT_CODE_SUCCESS");
                                                                    if (resultCode == 1) {
                                                                        DialogUtils.toastDialog(getActivity(),
                                                                                "删除常用部门成功");
                                                                    } else {
                                                                        DialogUtils.toastDialog(getActivity(),
                                                                                "删除常用部门失败");
                                                                    }
                                                                }
                                                            });
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                } else {
                                    DialogUtils.createOneDialog(getActivity(), "请选择", "添加常用部门",
                                            new DialogOnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    List<DepartmentModel> list = IndexCacheUtils.filterShowList(
                                                            showList, model);
                                                    IndexCacheUtils.setIndexByToken(getActivity(), list, model, token,
                                                            new UICallBack() {
                                                                @Override
                                                                public void callBack(String dataKey, int resultCode,
                                                                        Object data) {
                                                                    if (resultCode == 1) {
                                                                        DialogUtils.toastDialog(getActivity(),
                                                                                "添加常用部门成功");
                                                                    } else {
                                                                        DialogUtils.toastDialog(getActivity(),
                                                                                "添加常用部门失败");
                                                                    }
                                                                }
                                                            });
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                }
                            }
                        }
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                };
                holder.laysum.setOnLongClickListener(onLongClick);
                view.setOnLongClickListener(onLongClick);

            }
            return view;
        }

        /**
         * Chooses by the row's current expanded flag; clickIndex must already point at this row.
         */
        private void setColumn(DepartmentModel model) {
            if (model.isChildShow()) {
                hideColumn(model);
            } else {
                showColumn(model);
            }
        }

        /**
         * Outside selection mode, this saves the path from the root to the selected department as
         * the index for this token and redraws both breadcrumb bars, showing the visible one on the
         * same terms as initUI. The immediate scroll acts on the old layout; the posted scrolls run
         * after the new crumbs are laid out.
         */
        private void setAndFreshData() {
            if (!isSelcetMode()) {
                DepartmentModel model = getSelectionDepartment();
                if (model != null) {
                    List<DepartmentModel> filterList = IndexCacheUtils.filterShowList(showList,
                            getSelectionDepartment());
                    L.i("mcm", "setIndex filterList=" + filterList.toString());
                    IndexCacheUtils.setIndex(filterList, getToken());

                    initTwoHead(filterList);
                    if (!AppConfig.isShowIndexWithoutDownLoad && CacheConfig.dbIsDownload(getActivity(), token.nodeCode, token.assiCompanyId)) vHorizontalShadow.setVisibility(View.VISIBLE);
                    vHorizontal.fullScroll(View.FOCUS_RIGHT);
                    vHorizontalShadow.post(new Runnable() {
                        @Override
                        public void run() {
                            vHorizontalShadow.fullScroll(View.FOCUS_RIGHT);
                        }
                    });

                    vHorizontal.post(new Runnable() {
                        @Override
                        public void run() {
                            vHorizontal.fullScroll(View.FOCUS_RIGHT);
                        }
                    });
                }
            }

        }

        //显示子部门
        public void showColumn(DepartmentModel model) {
            if (model.isLoaded()) {
                updataShowListFromCache(model, templList);
                templList.clear();
            } else {
                if (CacheConfig.dbIsDownload(getActivity(), token.nodeCode, token.assiCompanyId)) {
                    new DepartmentDbTask(getActivity()).querySubDepartments(token, model.getDepartmentId(),
                            DepartmentFragment.this);
                } else {
                    new GroupThreeTask(getActivity()).querySubGroups_v20120401(
                            ModelChangeUtils.tokenToAccountToken(token), model.getDepartmentId(),
                            DepartmentFragment.this);
                }
            }
        }

        /**
         * This collapses the row at clickIndex. It keeps every row up to and including the clicked
         * one, plus everything from the next row at the same or a shallower level onward. If no
         * such row exists, it keeps only later rows at the same or a shallower level. Example:
         * levels [1,2,3,3,1] with clickIndex 1 give i=4, which keeps indexes 0, 1 and 4, so the rows
         * become [1,2,1]. Collapsed rows stay in departmentModelList, and the parent stays loaded.
         */
        public void hideColumn(DepartmentModel model) {

            L.i("mcm", "model.getLevel() = " + model.getLevel() + "=clickIndex=" + clickIndex);
            int i = getDataListNextShallowerIndex(model.getLevel(), clickIndex, showList);
            // No query follows a collapse, so the click lock set by the click handler is released
            // here.
            model.setCanClick(true);
            if (i == -1) {
                model.setChildShow(false);
                for (int j = 0; j < showList.size(); j++) {

                    if (j <= clickIndex
                            || (j >= clickIndex && showList.get(j).getLevel() <= showList.get(clickIndex).getLevel())) {
                        templList.add(showList.get(j));
                    }
                }
                L.i("mcm", "templList -1 = " + templList.toString());
            } else {
                model.setChildShow(false);
                for (int j = 0; j < showList.size(); j++) {
                    if (j <= clickIndex || (j >= i)) {
                        templList.add(showList.get(j));
                    }
                }
                L.i("mcm", "templList  = " + templList.toString());
            }

            // showList is refilled in place rather than reassigned, so every holder of this list
            // object sees the collapsed rows.
            showList.clear();
            for (int k = 0; k < templList.size(); k++) {
                showList.add(templList.get(k));
            }
            templList.clear();
            notifyDataSetChanged();
        }

        //显示子部门
        public void ToColumn(DepartmentModel model) {
            if (model.isLoaded()) {
                updataShowListFromCache(model, templList);
                templList.clear();
            } else {
                if (CacheConfig.dbIsDownload(getActivity(), token.nodeCode, token.assiCompanyId)) {
                    new DepartmentDbTask(getActivity()).querySubDepartments(token, model.getDepartmentId(),
                            DepartmentFragment.this);
                } else {
                    new GroupThreeTask(getActivity()).querySubGroups_v20120401(
                            ModelChangeUtils.tokenToAccountToken(token), model.getDepartmentId(),
                            DepartmentFragment.this);
                }
            }
        }

        /**
         * Ascending by showOrder with ties returning 0; Collections.sort is stable, so rows with
         * equal order keep their relative order.
         */
        private class ItemComparator implements Comparator<DepartmentModel> {
            @Override
            public int compare(DepartmentModel group1, DepartmentModel group2) {
                int result;
                if (group1.getShowOrder() == group2.getShowOrder()) {
                    result = 0;
                } else if (group1.getShowOrder() < group2.getShowOrder()) {
                    result = -1;
                } else {
                    result = 1;
                }
                L.i("mcm", "group1=" + group1.getDepartmentName() + "group1.order" + group1.getShowOrder()
                        + "=group2=" + group2.getDepartmentName() + "group2.order" + group2.getShowOrder() + "=result="
                        + result);
                return result;
            }
        }

        /**
         * Views looked up for one row; a new holder is built on every getItemView call.
         */
        class ViewHolder {
            ImageView icon;
            TextView nameTxt;
            LinearLayout laysum;
            TextView tvsum;
            CheckBox vSelect;
            LinearLayout layContent;
            LinearLayout layselect;
        }
    }

    // 恢复管理器
    private Receiver recoveryReceiver;
    /**
     * Saved path entries still to expand; the first element is always the next one.
     */
    List<DepartmentModel> recoveryList;

    /**
     * Each broadcast expands one saved entry. setLoaded(false) forces a fresh query, because only
     * the query callbacks send the next broadcast; the cache path would end the chain. A leaf
     * entry only updates the selection and breadcrumbs. After the last entry, isRecovery is
     * cleared so the final callback sends no broadcast, and the list scrolls to that department.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("cn.mellerex.btsp.enhanced.android.recovery_index")) {

                if (!Utils.collectionIsNullOrEmpty(recoveryList)) {

                    DepartmentModel model = recoveryList.get(0);
                    L.e("mcm", "recovery model =" + model.toString());

                    model.setLoaded(false);
                    clickIndex = adapter.findDepartmentIndex(model);
                    level = model.getLevel();
                    adapter.setSelectionDepartment(model);

                    if (model.getGroupCount() != 0) {
                        L.i("mcm", "recovery model =" + model.toString());
                        adapter.showColumn(model);
                    } else {
                        adapter.setAndFreshData();
                    }

                    recoveryList.remove(0);
                    if (Utils.collectionIsNullOrEmpty(recoveryList)) {
                        isRecovery = false;
                        setDepartmentSelection(model);
                    }
                }

            }
        }
    }

    /**
     * Implemented by a host activity; mode 1 clicks call it with clickFlag 1 to show the
     * department's contacts instead of this list.
     */
    public interface selectDepartmentListFragment {
        void changeFragmentConcotactsFragment(TokenEntity token, int clickFlag, DepartmentModel model);
    }
}
