/*
 * Runs the contacts home screen: a pull-to-refresh list whose rows (advert, quick-dial bar, one
 * row per linked company and fixed shortcut rows) are rebuilt by refreshAdatper and drawn by the
 * inner ContactAdapter. Every async task answers through the single callBack method, which
 * branches on the data key. Two chains of per-company member-count queries run one company at a
 * time through callBack. The automatic chain (tokenList, updateNum) can end by starting a
 * background redownload service, and the ratio chain (tokenList_all, updateNum_all) stores an
 * update percentage per company for the company rows to show. A receiver registered in initUI and
 * unregistered in onDestroy redraws rows and reruns the ratio chain on download broadcasts.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.db.action.OftenDepartment;
import cn.mellerex.btsp.enhanced.android.db.dao.BaseDao;
import cn.mellerex.btsp.enhanced.android.db.dao.DbUtil;
import cn.mellerex.btsp.enhanced.android.db.entity.OftenContacts;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.db.task.TokenDbTask;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.AdvertisementModel;
import cn.mellerex.btsp.enhanced.android.model.ContactHomeAdapterModel;
import cn.mellerex.btsp.enhanced.android.model.UpdateRateModel;
import cn.mellerex.btsp.enhanced.android.request.AccountAuthTask;
import cn.mellerex.btsp.enhanced.android.request.AdvertismentTask;
import cn.mellerex.btsp.enhanced.android.request.MemberTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.request.UpdateTask;
import cn.mellerex.btsp.enhanced.android.service.AllDbUpdateService;
import cn.mellerex.btsp.enhanced.android.service.AllDbUpdateService2;
import cn.mellerex.btsp.enhanced.android.ui.AbstractAdapter;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.ChoosePhoneDialog;
import cn.mellerex.btsp.enhanced.android.ui.more.DbUpdateTipDialog;
import cn.mellerex.btsp.enhanced.android.ui.more.DownCompanyContactsActivity;
import cn.mellerex.btsp.enhanced.android.ui.webview.Test;
import cn.mellerex.btsp.enhanced.android.util.ACache;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.DownModel;
import cn.mellerex.btsp.enhanced.android.util.DownloadUpdateDbDialog;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.NotAutoDeleteShareUtil;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.cndatacom.framework.util.CollectionUtils;
import com.cndatacom.framework.util.MD5;
import com.cndatacom.framework.util.NetworkUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ContactFragment extends BaseFragment implements AdapterView.OnItemClickListener, UICallBack {
    /**
     * Taken once, when the fragment is constructed, and sent with password in every company icon
     * URL, so both stay fixed for the life of this instance.
     */
    private long key = System.currentTimeMillis();
    /**
     * MD5 of a fixed text followed by key, so the icon URL carries the key together with a hash
     * derived from it.
     */
    private String password = MD5.crypt("DOWNLOAD_PASSWORD_PLACEHOLDER" + key);
    /**
     * Stays null when there is no SD card or ACache.get throws; the icon-loaded callback in
     * getItemView checks for null before caching.
     */
    private ACache cache;
    private PullToRefreshListView mainListView;
    /**
     * Opened in initUI for the current mobile number; refreshOften and loadData read at most 30
     * often contacts through it.
     */
    private BaseDao<OftenContacts, Integer> oftenDao;
    private List<OftenContacts> tOftenList;
    private boolean refreshOften = false;

    private ContactAdapter contactAdapter;
    private DownloadUpdateReceiver downloadUpdateReceiver;

    /**
     * Companies whose database is on the device, for the automatic update chain; each answer is
     * matched to its company by position, using updateNum.
     */
    List<TokenEntity> tokenList;
    /**
     * Companies whose database is on the device, for the ratio chain; updateNum_all is the index
     * of the company whose answer is being handled.
     */
    List<TokenEntity> tokenList_all;

    /**
     * Counts answers received in the automatic chain: after the n-th answer it holds n, so that
     * answer belongs to tokenList.get(n - 1) and the next query goes to tokenList.get(n).
     */
    AtomicInteger updateNum = new AtomicInteger(0);
    /**
     * Read before it is incremented, so in the ratio branch of callBack its value is the index
     * into tokenList_all of the company that just answered.
     */
    AtomicInteger updateNum_all = new AtomicInteger(0);

    /**
     * Pending update count per company from the automatic chain; downloadUpdateDialog keeps only
     * the positive entries and passes them to the redownload service.
     */
    Map<TokenEntity, Integer> updateNumMap = new HashMap<TokenEntity, Integer>();
    /**
     * Total member count per company from the automatic chain; downloadUpdateDialog only sums and
     * logs these values.
     */
    Map<TokenEntity, Integer> totalNumMap = new HashMap<TokenEntity, Integer>();

    /**
     * Passed to the advert query as a byte image-size code.
     */
    int photeSize = 0;
    /**
     * Lifetime of a cached company icon in seconds; 86400 is 24 hours.
     */
    private int iconCacheTime = 86400;// 秒
    /**
     * Guards checkupdate so only one ratio pass runs at a time. It is cleared in updateRatio, after
     * the last company in the pass has answered, or at once when no company's database is on the
     * device.
     */
    private boolean isCheckUpdateRatio = false;

    private List<UpdateRateModel> updateList = new ArrayList<UpdateRateModel>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation goes through BaseFragment's setContentView, which presumably leads to initUI
        // being called.
        return setContentView(R.layout.fragment_contact, inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Re-reads the often contacts on each resume and, when online, asks again for adverts, so
        // the quick-dial bar and the advert row stay current.
        refreshOften();
        if (NetIOUtils.isNetworkAvailable(getActivity())) {
            updateAdvertisment();
        }
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Fragments switched with show/hide get no onResume, so the often contacts are refreshed
        // here when the fragment becomes visible again.
        if (!hidden) {
            refreshOften();
        }
        super.onHiddenChanged(hidden);
    }

    public void refreshOften() {
        // Skipped while the application's token list is null or empty, so nothing is rebuilt
        // before any company is known. tOftenList is assigned first because refreshAdatper reads
        // it to decide on the quick-dial row.
        if (!CollectionUtils.collectionIsNullOrEmpty(BTSPApplication.getTokenList())) {
            tOftenList = oftenDao.queryAll(30);
            refreshAdatper(BTSPApplication.getTokenList());
            contactAdapter.setOftenData(tOftenList);
        }
    }

    @Override
    public void initUI() {
        // The icon cache lives on external storage, so it is only opened when an SD card is
        // present.
        if (Utils.isHasSdcard()) {
            try {
                cache = ACache.get(new File(CacheConfig.getIconPath(getActivity())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The often-contacts DAO is opened for the logged-in mobile number, so each account reads
        // its own list.
        oftenDao = DbUtil.getOftenDao(getActivity(), SharedPreferencesUtils.getInstance(getActivity()).getMobile(), 1);
        new OftenDepartment(getActivity(), null).init(true, "OftenDepartment");
        mainListView = (PullToRefreshListView) findViewById(R.id.mainListView);
        // A pull runs loadData; the account-auth answer in callBack calls onRefreshComplete to end
        // the spinner.
        mainListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
        // The adapter starts with no rows; refreshAdatper fills it once the tokens are known.
        List<ContactHomeAdapterModel> dataList = new ArrayList<ContactHomeAdapterModel>();
        contactAdapter = new ContactAdapter(getActivity(), dataList);
        mainListView.setAdapter(contactAdapter);
        mainListView.setOnItemClickListener(this);
        // Members read their stored companies asynchronously, and the result comes back under
        // DATA_KEY_QUERY_ALL. Visitors are built at once with null tokens, which works because the
        // visitor branch of refreshAdatper does not loop over the tokens.
        if (!spu.isVisitor()) {
            new TokenDbTask(getActivity()).queryAll(ContactFragment.this);
        } else {
            refreshAdatper(null);
        }
        // Must be set before autoCheckUpdate, which reads the update preferences through it.
        notDelSpu = NotAutoDeleteShareUtil.getInstance(getActivity());
        autoCheckUpdate();

        // One receiver handles both database download progress and often-contact refresh requests.
        IntentFilter filter = new IntentFilter("cn.mellerex.btsp.enhanced.android.downloaddb");
        filter.addAction("REFRESH_OFTEN_CONTACT");
        downloadUpdateReceiver = new DownloadUpdateReceiver();
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps cannot
        // deliver these actions to it.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(downloadUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(downloadUpdateReceiver, filter);
        }

        // The tips run at most once per mobile number: the flag is stored straight after, whether
        // or not setTips opened anything.
        if (!NotAutoDeleteShareUtil.getInstance(getActivity()).getIsTipsShow(spu.getMobile())) {
            setTips();
            NotAutoDeleteShareUtil.getInstance(getActivity()).setIsTipsShow(spu.getMobile(), true);
        }

    }

    NotAutoDeleteShareUtil notDelSpu;

    private void setTips() {
        // The download guide opens only for users with auth 1 whose download-tips guide flag is
        // still set for this mobile number.
        if (spu.getAuth() == 1 && notDelSpu.getIsShowGuide(spu.getMobile(), AppConfig.TIPS_DOWNLOAD)) {
            Intent it = new Intent(getActivity(), DownCompanyContactsActivity.class);
            it.putExtra("MODEL_TIPS", true);
            startActivity(it);
        }
    }

    private void updateAdvertisment() {
        if (spu.getWid() <= 1280) {
            photeSize = 0;
        }
        if (spu.getWid() <= 720) {
            photeSize = 1;
        }
        if (spu.getWid() <= 640) {
            photeSize = 2;
        }
        photeSize = 0;
        L.i("mcm", "size=" + photeSize + "" + "spu.getWid()=" + spu.getWid());
        // The answer is handled by the DATA_KEY_QUERY_ADVERTS branch of callBack, which passes a
        // non-empty list to the adapter.
        new AdvertismentTask(getActivity()).queryAdverts(spu.getMobile(), 0, (byte) 1, (byte) photeSize, this);
    }

    private void autoCheckUpdate() {
        // Runs once per initUI and starts the automatic chain only when online, with auth 1, and
        // when DbUtil.isDownloadByAll is true. If the via-Wi-Fi preference is set, the chain
        // starts on any connection; otherwise it starts only on Wi-Fi.
        L.i("mcm", "---自动更新---");
        // Reset so the first answer of the new chain is matched to tokenList.get(0).
        updateNum = new AtomicInteger(0);
        if (NetIOUtils.isNetworkAvailable(getActivity())
            && spu.getAuth() == 1
            && DbUtil.isDownloadByAll(getActivity())) {
            if (notDelSpu.getIsDbAutoUpdateViaWifi(spu.getMobile())) {
                L.i("mcm", "---getIsDbAutoUpdate---");
                checkupdateAction();
            } else {
                if (NetIOUtils.isWifiConnectioned(getActivity())) {
                    L.i("mcm", "---getIsDbAutoUpdateViaWifi---");
                    checkupdateAction();
                }
            }
        }
    }

    private void updateRatio() {
        // Rows redraw and read the new ratios from preferences. The guard is released only after
        // that, so a new pass can start.
        contactAdapter.notifyDataSetChanged();
        isCheckUpdateRatio = false;
    }

    private void checkupdate() {
        // Drops a request while a pass is still running. Receiver broadcasts can arrive in bursts,
        // and two passes would share updateNum_all and mismatch answers to companies.
        if (!isCheckUpdateRatio) {
            isCheckUpdateRatio = true;
            // 检查更新
            updateNum_all = new AtomicInteger(0);
            // A delay of 0 still defers the work to a later message on the calling thread's
            // looper, so it runs after the current caller returns.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tokenList_all = new ArrayList<TokenEntity>();
                    List<TokenEntity> tempList = BTSPApplication.getInstance().getToken(false);
                    // Only companies whose database file is already downloaded take part in the
                    // pass.
                    if (tempList != null && tempList.size() > 0) {//如果本地有数据库才更新
                        for (int i = 0; i < tempList.size(); i++) {
                            if (CacheConfig.dbIsDownload(getActivity(), tempList.get(i).nodeCode, tempList.get(i).assiCompanyId)) {
                                tokenList_all.add(tempList.get(i));
                            }
                        }

                        if (tokenList_all != null && tokenList_all.size() > 0) {
                            // Only the first company is queried here; each
                            // DATA_KEY_QUERY_ALL_MEMBER_COUNTS answer in callBack sends the query
                            // for the next one.
                            new UpdateTask(getActivity()).queryMemberCounts2(ModelChangeUtils.tokenToAccountToken(tokenList_all.get(0)),
                                ContactFragment.this);
                        } else {
                            // With no downloaded company, no answer will ever arrive, so the guard
                            // must be released here or every later pass would be dropped.
                            isCheckUpdateRatio = false;
                        }
                    } else {
                        isCheckUpdateRatio = false;
                    }
                }
            }, 0);
        }
    }

    private void checkupdateAction() {
        // Same company filtering as checkupdate, but started after 5000 ms and using
        // queryMemberCounts, whose answers arrive under DATA_KEY_QUERY_MEMBER_COUNTS. With no
        // downloaded company the chain does not start and downloadUpdateDialog is not reached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tokenList = new ArrayList<TokenEntity>();
                List<TokenEntity> tempList = BTSPApplication.getInstance().getToken(false);
                if (tempList != null && tempList.size() > 0) {//如果本地有数据库才更新
                    for (int i = 0; i < tempList.size(); i++) {
                        if (CacheConfig.dbIsDownload(getActivity(), tempList.get(i).nodeCode, tempList.get(i).assiCompanyId)) {
                            tokenList.add(tempList.get(i));
                        }
                    }

                    if (tokenList != null && tokenList.size() > 0) {
                        // Only the first company is queried; callBack queries the rest in order
                        // until the last answer calls downloadUpdateDialog.
                        new UpdateTask(getActivity()).queryMemberCounts(ModelChangeUtils.tokenToAccountToken(tokenList.get(0)),
                            ContactFragment.this);
                    }
                }
            }
        }, 5000);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in initUI.
        getActivity().unregisterReceiver(downloadUpdateReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void loadData() {
        //本地常用群组
        tOftenList = oftenDao.queryAll(30);
        contactAdapter.setOftenData(tOftenList);
        // 获取本用户下所有链接成员
        new AccountAuthTask(getActivity()).accountAuth_v201206(99, spu.getMobile(), "", "", this);
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            checkupdate();
        }
    }

    @Override
    public void callBack(String dataKey, int resultCode, Object data) {
        // Account-auth answer to loadData. The spinner is stopped first so that it ends on success
        // and on failure alike.
        if (dataKey.equals("DATA_KEY_ACCOUNT_AUTH_COED_AUTH")) {
            mainListView.onRefreshComplete();
            if (resultCode == 1) {
                List<AccountTokenModel> accountTokenList = (List<AccountTokenModel>) data;
                if (accountTokenList != null && accountTokenList.size() > 0) {
                    // Server accounts are converted to tokens and compared with the local list,
                    // and a size difference is only logged.
                    List<TokenEntity> tTokenList = ModelChangeUtils.accountTokenToTokenList(accountTokenList);
                    List<AccountTokenModel> accountTokens = BTSPApplication.getInstance().getAccountToken(false);
                    L.i("mcm", "    网络token=" + tTokenList.size() + "=本地token=" + accountTokens.size());
                    if (accountTokens != null && tokenList != null && tTokenList.size() != accountTokens.size()) {
                        L.i("mcm", "HOME 鉴权变化");
                        L.i("mcm", "    tokenList.size()=" + tTokenList.size() + "=accountTokens.size()=" + accountTokens.size());
                    }
                    // The new tokens are stored in the database and set on the application before
                    // refreshAdatper, which reads them back from BTSPApplication.getTokenList().
                    new TokenDbTask(getActivity()).addAll(tTokenList, this);
                    BTSPApplication.setTokenList(tTokenList);
                    refreshAdatper(BTSPApplication.getTokenList());
                }
            } else {
                L.d("mcm", "fail");
            }
            // Runs on both success and failure.
            checkUpdateRate();
        } else if (dataKey.equals("DATA_KEY_QUERY_ALL")) {
            if (resultCode == 1) {
                // This local list shadows the tokenList field, so loading the stored companies
                // leaves the automatic chain's list untouched.
                List<TokenEntity> tokenList = (List<TokenEntity>) data;
                if (tokenList != null) {
                    L.d("mcm", "TokenDbTask.DATA_KEY_QUERY_ALL=" + tokenList.toString() + "tokenList.size="
                        + tokenList.size());
                }
                refreshAdatper(tokenList);
            }
            mainListView.setRefreshing(false);
        } else if (dataKey.equals("DATA_KEY_QUERY_MEMBER_COUNTS")) {//更新验证数量返回
            L.i("mcm", "自动更新DATA_KEY_QUERY_MEMBER_COUNTS回调resultCode== " + resultCode);
            if (resultCode == 1) {
                // Example with three companies in tokenList: the first answer gives num 1, stores
                // counts for index 0 and queries index 1. The second gives num 2, stores counts
                // for index 1 and queries index 2. The third gives num 3, which is past index 2,
                // so downloadUpdateDialog runs.
                int num = updateNum.addAndGet(1);
                L.i("mcm", "num=" + num + ", size=" + (tokenList.size() - 1));
                if (data != null) {
                    UpdateRateModel updateRate = (UpdateRateModel) data;
                    if (updateRate != null) {
                        // Counts arrive as longs and are narrowed to int for the maps.
                        int updateCount = new Long(updateRate.getUpdateCount()).intValue();
                        int totalCount = new Long(updateRate.getTotalCount()).intValue();

                        Log.i("mcm", " DATA_KEY_QUERY_MEMBER_COUNTS updateCount = " + updateCount);

                        updateNumMap.put(tokenList.get(num - 1), updateCount);
                        totalNumMap.put(tokenList.get(num - 1), totalCount);
                    }
                }

                L.i("devlog", "num=" + num + ", size=" + (tokenList.size() - 1));
                if (num <= tokenList.size() - 1) {
                    L.d("mcm", "自动更新");
                    new UpdateTask(getActivity()).queryMemberCounts(ModelChangeUtils.tokenToAccountToken(tokenList.get(num)), this);
                } else {
                    downloadUpdateDialog();
                }

            } else {
                // A failed answer advances the index the same way without storing counts, so one
                // failing company does not stop the chain.
                int num = updateNum.addAndGet(1);
                L.i("devlog", "num=" + num + ", size=" + (tokenList.size() - 1));
                if (num <= tokenList.size() - 1) {
                    L.d("mcm", "自动更新");
                    new UpdateTask(getActivity()).queryMemberCounts(ModelChangeUtils.tokenToAccountToken(tokenList.get(num)), this);
                } else {
                    downloadUpdateDialog();
                }
                L.i("mcm", "---fail--090--");
            }
        } else if (dataKey.equals("DATA_KEY_QUERY_ADVERTS")) {
            // Only a non-empty list replaces the adapter's adverts. The result code -3 and any
            // other failure are only logged, and the previous adverts stay.
            if (resultCode == 1) {
                List<AdvertisementModel> list = (List<AdvertisementModel>) data;
                if (!Utils.collectionIsNullOrEmpty(list)) {
                    L.i("mcm", "AdvertismentTask list==" + list.toString());
                    contactAdapter.setAdvertisementModelData(list);
                }
                L.i("mcm", "DATA_KEY_QUERY_ADVERTS RESULT_CODE_SUCCESS");
            }
            else if(resultCode==-3)
            {
                L.i("mcm", "DATA_KEY_QUERY_ADVERTS RESULT_CODE_NO_DATA");
            }
            else {
                L.i("mcm", "DATA_KEY_QUERY_ADVERTS RESULT_CODE_FAILED");
            }
        } else if (dataKey.equals("DATA_KEY_QUERY_ALL_MEMBER_COUNTS")) {
            L.i("mcm", "DATA_KEY_QUERY_ALL_MEMBER_COUNTS " + resultCode);
            if (resultCode == 1) {
                if (data != null) {
                    UpdateRateModel updateRate = (UpdateRateModel) data;
                    if (updateRate != null) {
                        int updateCount = new Long(updateRate.getUpdateCount()).intValue();
                        int totalCount = new Long(updateRate.getTotalCount()).intValue();
                        // The row is looked up for the company at updateNum_all before it is
                        // incremented below, so the answer is matched to the company that was
                        // queried.
                        ContactHomeAdapterModel model = contactAdapter.getModel(ModelChangeUtils.tokenToAccountToken(tokenList_all.get(updateNum_all.get())));
                        if (model != null) {
                            // The stored ratio is 100 minus the percent times 100, cut to an int:
                            // a percent of 0.25 gives 25 and stores 75. Nothing is stored when no
                            // row matches the company.
                            spu.setUpdateRatio(model.getCompanyId() + "",
                                100 - (int) (updateRate.getPercent() * 100));
                            spu.setUpdateTotal(model.getCompanyId() + "", updateCount);
                            L.e("updataDownLoadStatus", "updataDownLoadStatus=" + +model.getUpdateNum());
                        }
                    } else {
                        L.e("updataDownLoadStatus", "updataDownLoadStatus= false");
                    }
                }
                // Example with two companies: the answer for index 0 makes num 1, which is not
                // past index 1, so index 1 is queried. Its answer makes num 2, which ends the pass
                // in updateRatio.
                int num = updateNum_all.addAndGet(1);
                L.i("mcm", "num=" + num + ", size=" + (tokenList_all.size() - 1));
                if (num <= tokenList_all.size() - 1) {
                    new UpdateTask(getActivity()).queryMemberCounts2(ModelChangeUtils.tokenToAccountToken(tokenList_all.get(num)), this);
                } else {
                    updateRatio();
                }

            } else {
                // A failed answer still moves to the next company, and the last one still releases
                // the guard through updateRatio.
                int num = updateNum_all.addAndGet(1);
                L.i("devlog", "num=" + num + ", size=" + (tokenList_all.size() - 1));
                if (num <= tokenList_all.size() - 1) {
                    new UpdateTask(getActivity()).queryMemberCounts2(ModelChangeUtils.tokenToAccountToken(tokenList_all.get(num)), this);
                } else {
                    updateRatio();
                }
            }
        }
    }

    private void downloadUpdateDialog() {
        L.i("devlog", "---getFragmentManager() == not null");
        // Example: update counts {A: 0, B: 12, C: 5} give tempMap {B: 12, C: 5} and sum 17.
        // Companies with no pending updates are left out of the service's work.
        long sum = 0;
        long total = 0;
        Map<TokenEntity, Integer> tempMap = new HashMap<TokenEntity, Integer>();
        Set<Map.Entry<TokenEntity, Integer>> set = updateNumMap.entrySet();
        Set<Map.Entry<TokenEntity, Integer>> totalSet = totalNumMap.entrySet();
        for (Map.Entry<TokenEntity, Integer> e : set) {
            if (e.getValue() > 0) {
                int k = e.getValue();
                L.i("devlog", "--- k === " + k);
                tempMap.put(e.getKey(), e.getValue());
                sum += e.getValue();
            }
        }
        // Totals are summed only for the log, and they play no part in the decision below.
        for (Map.Entry<TokenEntity, Integer> e : totalSet) {
            if (e.getValue() > 0) {
                int k = e.getValue();
                L.i("devlog", "--- k === " + k);
                total += e.getValue();
            }
        }
        // The redownload starts only when some company has updates, under the same rule as
        // autoCheckUpdate: any connection when the via-Wi-Fi preference is set, otherwise Wi-Fi
        // only.
        if (sum > 0) {
            L.i("mcm", "---total === " + total);
            L.i("mcm", "---sum ===  " + sum);
            if (notDelSpu.getIsDbAutoUpdateViaWifi(spu.getMobile())) {
                redownloadData(tempMap);
            } else {
                if (NetIOUtils.isWifiConnectioned(getActivity())) {
                    redownloadData(tempMap);
                }
            }

        }
    }

    /**
     * 启动后台进程下载更新通信录
     *
     * @param updateMap
     */
    private void updateDbService(Map<TokenEntity, Integer> updateMap) {
        // Skipped when the fragment is detached or the preferences say a database update is
        // already running. The map is sent as a Serializable extra, with tips set to false.
        if (getActivity() != null && !spu.getIsDbUpdateIng()) {//如果没有更新：更新
            Log.i("mcm", "ALLDB updateDbService");
            Intent intent = new Intent(getActivity(), AllDbUpdateService.class);
            intent.putExtra("data", (Serializable) updateMap);
            intent.putExtra("tips", false);
            getActivity().startService(intent);
        }
    }

    private void redownloadData(Map<TokenEntity, Integer> updateMap) {
        // Same guard and extras as updateDbService, but starts AllDbUpdateService2 with the
        // companies that have pending updates.
        if (getActivity() != null && !spu.getIsDbUpdateIng()) {
            Log.i("mcm", "RedownloadService");
            Intent intent = new Intent(getActivity(), AllDbUpdateService2.class);
            intent.putExtra("data", (Serializable) updateMap);
            intent.putExtra("tips", false);
            getActivity().startService(intent);
        }
    }

    /**
     * 展现下载更新弹框
     */
    private void downloadUpdateDialogAction(Map<TokenEntity, Integer> tempMap) {
        // Opens the update-tip screen with the per-company counts and records the time of the tip
        // for this mobile number.
        if (getActivity() != null) {
            L.i("mcm", "检查更新全部完成，显示是否下载更新对话框");
            Intent intent = new Intent(getActivity(), DbUpdateTipDialog.class);
            intent.putExtra("data", (Serializable) tempMap);
            startActivity(intent);
            L.i("devlog", "---finish---");
            notDelSpu.setDbUpdateTipTime(spu.getMobile(), System.currentTimeMillis());
        }
    }

    private void checkUpdateRate() {
        List<ContactHomeAdapterModel> chamList = contactAdapter.getDataList();

        if (chamList != null && chamList.size() > 0) {
            for (ContactHomeAdapterModel model : chamList) {
            }
        }
    }

    /**
     * Builds the home rows in a fixed order: advert (11); then either the visitor row (7) or
     * fast-call (9, only with often-contacts), a blank (8) and one company row (1) per token; then
     * a blank, card (13), local contacts (6), my groups (3) and favourites (4) (both auth 1 and not
     * a visitor), public service (10), and application (12, not a visitor). The type codes must
     * match the switches in getItemView and onItemClick.
     */
    private void refreshAdatper(List<TokenEntity> tokenList) {
        // For a non-visitor, tokenList must not be null: the company loop would throw, the catch
        // below would only print it, and setDataList would not be reached, so the previous rows
        // would stay.
        List<ContactHomeAdapterModel> dataList = new ArrayList<ContactHomeAdapterModel>();
        try {
            L.i("mcm", "refreshAdatper tokenList.size=" + (tokenList == null ? 0 : tokenList.size()));
            dataList.add(new ContactHomeAdapterModel(ContactHomeAdapterModel.TYPE_ADVERTISMENT));
            if (SharedPreferencesUtils.getInstance(getActivity()).isVisitor()) {
                dataList.add(new ContactHomeAdapterModel(ContactHomeAdapterModel.TYPE_VISITOR));

            } else {
                // Reads the tOftenList field, so callers must assign it before this call for the
                // quick-dial row to appear.
                if (tOftenList != null && tOftenList.size() > 0) {
                    L.i("mcm", "快播 tOftenList.size()=" + tOftenList.size());
                    dataList.add(new ContactHomeAdapterModel(ContactHomeAdapterModel.TYPE_FAST_CALL));
                }
                dataList.add(new ContactHomeAdapterModel(ContactHomeAdapterModel.TYPE_BLANK));
                for (TokenEntity token : tokenList) {
                    dataList.add(new ContactHomeAdapterModel(ContactHomeAdapterModel.TYPE_COMPANY, token.companyName,
                        token.nodeCode, token.assiCompanyId, -1, true));
                }
            }
            dataList.add(new ContactHomeAdapterModel(ContactHomeAdapterModel.TYPE_BLANK));

            dataList.add(new ContactHomeAdapterModel(ContactHomeAdapterModel.TYPE_CARD, getActivity().getResources().getString(
                    R.string.item_card), R.drawable.ic_card));
            dataList.add(new ContactHomeAdapterModel(ContactHomeAdapterModel.TYPE_LOCAL_CONTACT, getActivity().getResources().getString(
                    R.string.item_local_contact), R.drawable.ic_local_contact));

            if (spu.getAuth() == 1 && !spu.isVisitor()) {
                dataList.add(new ContactHomeAdapterModel(ContactHomeAdapterModel.TYPE_MY_GROUP, getActivity()
                    .getResources().getString(R.string.item_my_group), R.drawable.ic_my_group));
                dataList.add(new ContactHomeAdapterModel(ContactHomeAdapterModel.TYPE_COLLECTION_CONTACT, getActivity()
                    .getResources().getString(R.string.item_collection_contact), R.drawable.ic_collected));
            }
            dataList.add(new ContactHomeAdapterModel(ContactHomeAdapterModel.TYPE_OFTEN_CALL, getActivity().getResources()
                    .getString(R.string.item_public_call), R.drawable.ic_public2));

            if (!SharedPreferencesUtils.getInstance(getActivity()).isVisitor()) {
                dataList.add(new ContactHomeAdapterModel(ContactHomeAdapterModel.TYPE_APPLICATION, getActivity()
                    .getResources().getString(R.string.item_application), R.drawable.ic_application));
            }
            // Replaces every row at once; company rows come back without their update numbers,
            // which getItemView reads again from preferences.
            contactAdapter.setDataList(dataList);
            L.i("mcm", "contactAdapter.size=" + contactAdapter.getCount());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateCollectContact(TokenEntity token) {
        // A null token is ignored; otherwise the common often members of that company are
        // requested with this fragment as callback.
        if (token != null) {
            new MemberTask(getActivity()).queryCommonOftenMemberCompany(ModelChangeUtils.tokenToAccountToken(token), this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent's own adapter, which is the one the position refers
        // to. Company, advert, quick-dial, visitor and blank rows reach the default case because
        // their clicks are handled by listeners set in getItemView.
        ContactHomeAdapterModel model = (ContactHomeAdapterModel) ((Adapter) parent.getAdapter()).getItem(position);
        switch (model.getType()) {
            case ContactHomeAdapterModel.TYPE_LOCAL_CONTACT:
                Intent intent = new Intent(getActivity(), LocalContactsActivity.class);
                startActivity(intent);
                break;
            case ContactHomeAdapterModel.TYPE_COLLECTION_CONTACT:
                Intent intent1 = new Intent(getActivity(), CommonContactsActivity.class);
                startActivity(intent1);
                break;
            case ContactHomeAdapterModel.TYPE_MY_GROUP:
                Intent intent2 = new Intent(getActivity(), ClusterTypesActivity.class);
                startActivity(intent2);
                break;
            case ContactHomeAdapterModel.TYPE_APPLICATION:
                Intent intent3 = new Intent(getActivity(), SearchCompanyActivity.class);
                startActivity(intent3);
                break;
            case ContactHomeAdapterModel.TYPE_CARD:
                // The card screen needs a connection and a stored micro company id; if either is
                // missing, a toast is shown and nothing opens.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), getString(R.string.alert_dialog_net_fail), Toast.LENGTH_SHORT).show();
                    break;
                }
                String ids = BTSPApplication.getInstance().getSharedPreferencesUtil().getMicroCompanyId();
                L.e("mcm", "ids===" + ids);
                if (TextUtils.isEmpty(ids)) {
                    Toast.makeText(getActivity(), getString(R.string.card_failed), Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent4 = new Intent(getActivity(), Test.class);
                intent4.putExtra("enabled", true);
                startActivity(intent4);
                break;
            case ContactHomeAdapterModel.TYPE_OFTEN_CALL:
                Intent intent6 = new Intent(getActivity(), PublicServiceTypeActivity.class);
                startActivity(intent6);
                break;
            default:
                break;
        }

    }

    /**
     * Draws the home rows. It keeps its own copies of the often contacts and adverts, filled by
     * the setters, and it marks company rows during downloads.
     */
    @SuppressLint("ResourceAsColor")
    class ContactAdapter extends AbstractAdapter<ContactHomeAdapterModel> {
        private List<OftenContacts> oftenList = new ArrayList<OftenContacts>();
        private List<AdvertisementModel> adverList = new ArrayList<AdvertisementModel>();
        /**
         * The advert currently shown, captured by that row's click listener and sent to the advert
         * screen.
         */
        private AdvertisementModel adModel;

        public ContactAdapter(Context context, List<ContactHomeAdapterModel> dataList) {
            super(context, dataList);
        }

        private AdvertisementModel getNewAdverModel() {
            // Only the first advert in the list is ever shown.
            if (!Utils.collectionIsNullOrEmpty(adverList)) {
                return adverList.get(0);
            } else {
                return null;
            }
        }

        public void setAdvertisementModelData(List<AdvertisementModel> adverList) {
            // Clear then addAll copies the elements, so later changes to the caller's list do not
            // reach the adapter; a redraw follows.
            this.adverList.clear();
            this.adverList.addAll(adverList);

            notifyDataSetChanged();
        }

        public void setOftenData(List<OftenContacts> oftenList) {
            this.oftenList.clear();
            this.oftenList.addAll(oftenList);
            notifyDataSetChanged();
        }

        public void downloadComplete(DownModel downModel) {
            // Company rows matching the node code and company id are marked as downloading;
            // callers must call notifyDataSetChanged for the change to show.
            for (ContactHomeAdapterModel data : dataList) {
                if (data.getType() == ContactHomeAdapterModel.TYPE_COMPANY && data.getNodeCode().equals(downModel.getNodeCode())
                    && data.getCompanyId() == downModel.getCompanyId()) {
                    data.setDownloading(true);
                }
            }
        }

        public ContactHomeAdapterModel getModel(AccountTokenModel token) {
            List<ContactHomeAdapterModel> list = getDataList();
            if (list == null && list.size() == 0) {
                return null;
            }

            // A row matches on node code plus company id when both node codes are non-empty, and
            // on company id alone otherwise. The first match is returned, or null when none
            // matches.
            if (list != null && list.size() > 0) {
                for (ContactHomeAdapterModel model : list) {
                    if (!TextUtils.isEmpty(model.getNodeCode()) && !TextUtils.isEmpty(token.getNodeCode())) {
                        if (model.getNodeCode().equals(token.getNodeCode()) && model.getCompanyId() == token.getAssiCompanyId()) {
                            return model;
                        }
                    } else {
                        if (model.getCompanyId() == token.getAssiCompanyId()) {
                            return model;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent) {
            // A fresh layout is inflated for the row's type on each call, and a new holder is
            // made, so the holder fields refer only to views in that layout.
            final ContactHomeAdapterModel model = getItem(position);
            final ViewHolder holder = new ViewHolder();

            switch (model.getType()) {
                case ContactHomeAdapterModel.TYPE_BLANK:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_blank, null);
                    break;
                case ContactHomeAdapterModel.TYPE_VISITOR:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_visitor, null);
                    holder.nameTxt = (TextView) convertView.findViewById(R.id.tipOneTxt);
                    holder.statusTxt = (TextView) convertView.findViewById(R.id.tipTwoTxt);
                    holder.lockLayout = convertView.findViewById(R.id.searchTxt);
                    break;
                case ContactHomeAdapterModel.TYPE_FAST_CALL:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_fast_call, null);
                    break;
                case ContactHomeAdapterModel.TYPE_COMPANY:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_company, null);
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    // Company icons are forced to 40 dp square.
                    Utils.setViewSize(holder.icon, Utils.dip2px(getActivity(), 40.0F),
                        Utils.dip2px(getActivity(), 40.0F));
                    holder.statusImg = (ImageView) convertView.findViewById(R.id.statusImg);
                    holder.nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);
                    holder.companyLayout = convertView.findViewById(R.id.companyLayout);
                    holder.lockLayout = convertView.findViewById(R.id.lockLayout);
                    holder.statusLayout = convertView.findViewById(R.id.statusLayout);
                    holder.statusTxt = (TextView) convertView.findViewById(R.id.statusTxt);
                    break;
                case ContactHomeAdapterModel.TYPE_OFTEN_DEPARTMENT:
                case ContactHomeAdapterModel.TYPE_MY_GROUP:
                case ContactHomeAdapterModel.TYPE_COLLECTION_CONTACT:
                case ContactHomeAdapterModel.TYPE_LOCAL_CONTACT:
                case ContactHomeAdapterModel.TYPE_OFTEN_CALL:
                case ContactHomeAdapterModel.TYPE_APPLICATION:
                case ContactHomeAdapterModel.TYPE_CARD:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_home, null);
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    Utils.setViewSize(holder.icon, Utils.dip2px(getActivity(), 40.0F),
                        Utils.dip2px(getActivity(), 40.0F));
                    holder.nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);
                    break;
                case ContactHomeAdapterModel.TYPE_ADVERTISMENT:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_advertisment, null);
                    holder.advertisment = (ImageView) convertView.findViewById(R.id.logo_ad);
                    holder.advertismentClear = (ImageView) convertView.findViewById(R.id.clear);
                    break;
            }

            holder.itemType = model.getType();
            switch (model.getType()) {
                case ContactHomeAdapterModel.TYPE_OFTEN_DEPARTMENT:
                case ContactHomeAdapterModel.TYPE_MY_GROUP:
                case ContactHomeAdapterModel.TYPE_COLLECTION_CONTACT:
                case ContactHomeAdapterModel.TYPE_LOCAL_CONTACT:
                case ContactHomeAdapterModel.TYPE_OFTEN_CALL:
                case ContactHomeAdapterModel.TYPE_APPLICATION:
                case ContactHomeAdapterModel.TYPE_CARD:
                    holder.nameTxt.setText(model.getName());
                    holder.icon.setImageResource(model.getImgRes());
                    break;

                case ContactHomeAdapterModel.TYPE_VISITOR:
                    holder.nameTxt.setText(context.getResources().getString(R.string.tip_visitor_one,
                        AppUtils.getVoiceCheckCodePhoneNumber(getActivity())));
                    holder.statusTxt.setText(context.getResources().getString(R.string.tip_visitor_two,
                        AppUtils.getWebSite(getActivity())));
                    holder.lockLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), SearchCompanyActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                case ContactHomeAdapterModel.TYPE_COMPANY:
                    // The icon request carries the company id, the node code, type 99, and the
                    // instance's key and password.
                    String iconUrl = URLConfig.getCompanyIconServiceUrl() + "?assistantId=" + model.getCompanyId() + "&nodeCode="
                        + model.getNodeCode() + "&type=" + 99 + "&key=" + key + "&password=" + password;
                    L.d("mcm", "company iconUrl=" + iconUrl);
                    ImageLoader.getInstance().displayImage(iconUrl, holder.icon, AppUtils.stubImageOptions(R.drawable.ic_unknow), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            L.d("mcm", "company iconUrl onLoadingComplete = " + model.getNodeCode() + model.getCompanyId());
                            if (cache != null) {
                                // The loaded bitmap is cached under node code plus company id for
                                // iconCacheTime seconds; node code "A1" with id 5 gives the key
                                // "A15".
                                cache.put(model.getNodeCode() + model.getCompanyId(), loadedImage, iconCacheTime);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                    if (model.isLock()) {
                        holder.lockLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.lockLayout.setVisibility(View.GONE);
                    }
                    holder.lockLayout.setVisibility(View.GONE);
                    // The first company opened after install shows a tip dialog and does nothing
                    // else. After that, the first visit to each company opens
                    // ContanctsTreeActivity at its groupId. Later visits open
                    // OrganizationTreeActivity at its rootId with the lock flag, and set the
                    // press-home flag to false first.
                    holder.companyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (spu.isFirstOpenCompany()) {
                                spu.setFirstOpenCompany(false);
                                DialogUtils.showOptTipDialog(getActivity());
                            } else {
                                TokenEntity token = BTSPApplication.getInstance().getToken(model.getNodeCode(), model.getCompanyId());

                                // 处理单企业
                                if (spu.isFirstGotoCompany(token.assiCompanyId + "")) {
                                    spu.setFirstGotoCompany(token.assiCompanyId + "", false);
                                    Intent intent = new Intent(getActivity(), ContanctsTreeActivity.class);
                                    intent.putExtra("token", token);
                                    intent.putExtra("departmentId", token.groupId);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), OrganizationTreeActivity.class);
                                    intent.putExtra("token", token);
                                    intent.putExtra("lock", model.isLock());
                                    intent.putExtra("departmentId", token.rootId);
                                    SharedPreferencesUtils spu = SharedPreferencesUtils.getInstance(getActivity());
                                    spu.setPressHome(false);
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                    holder.lockLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.showSafeTipDialog(getActivity());
                        }
                    });

                    // 更新标识
                    if (CacheConfig.dbIsDownload(context, model.getNodeCode(), model.getCompanyId())) {
                        holder.statusImg.setImageResource(R.drawable.ic_cycle_blue);
                        L.e("mcm", "model.getUpdateNum()=" + model.getUpdateNum());
                        model.setUpdateNum(spu.getUpdateRatio(model.getCompanyId() + ""));
                        if (model.getUpdateNum() == -1) {
                            holder.statusTxt.setText("");
                            holder.statusTxt.setVisibility(View.GONE);
                        } else {
                            holder.statusTxt.setVisibility(View.VISIBLE);
                            if (model.getUpdateNum() < 0) {
                                holder.statusTxt.setText("0%");
                            } else {
                                holder.statusTxt.setText(String.valueOf(model.getUpdateNum()) + "%");
                            }
                            if (model.getUpdateNum() == 100) {
                                holder.statusImg.setImageResource(R.drawable.ic_cycle_blue);
                            } else if (model.getUpdateNum() < 100 && model.getUpdateNum() > 95) {
                                holder.statusImg.setImageResource(R.drawable.ic_cycle_green);
                            } else {
                                holder.statusImg.setImageResource(R.drawable.ic_cycle_red);
                            }
                            if (spu.getUpdateTotal(model.getCompanyId() + "") >= 1000) {
                                holder.statusImg.setImageResource(R.drawable.ic_cycle_red);
                            }
                        }
                    } else {
                        // A company without a local database shows the cloud icon and no
                        // percentage.
                        holder.statusImg.setImageResource(R.drawable.ic_yun);
                        holder.statusTxt.setText("");
                        holder.statusTxt.setVisibility(View.GONE);
                    }
                    // The download state is stored on the model so the download/update dialog
                    // opened from the status area can read it.
                    model.setSave(CacheConfig.dbIsDownload(context, model.getNodeCode(), model.getCompanyId()));
                    holder.statusLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new DownloadUpdateDbDialog().showDownloadUpdateDialog(getActivity(), model);
                        }
                    });

                    holder.nameTxt.setText(model.getName());
                    break;
                case ContactHomeAdapterModel.TYPE_ADVERTISMENT:
                    // The advert row is filled only when AppUtils.isAdvertismentExpired is true;
                    // otherwise its views keep the layout's defaults.
                    if (AppUtils.isAdvertismentExpired(getContext())) {
                        if (!Utils.collectionIsNullOrEmpty(adverList)) {
                            if (getNewAdverModel() != null) {
                                adModel = getNewAdverModel();
                                // A mark of -1 hides the advert. Otherwise the order id is stored
                                // and the image stays invisible until loading completes; a failed
                                // load removes both the image and the close button.
                                if (adModel.getMark() != -1) {
                                    holder.advertisment.setVisibility(View.INVISIBLE);
                                    holder.advertismentClear.setVisibility(View.INVISIBLE);
                                    spu.setAdvertismentOrderID(adModel.getOrderID());

                                    if (TextUtils.isEmpty(adModel.getTitle())) {
                                        // An advert without a title is given a default title
                                        // before it can reach the advert screen.
                                        adModel.setTitle("总机服务");
                                    }

                                    if (holder.advertisment.getDrawable() == null) {
                                        ImageLoader.getInstance().displayImage(adModel.getImgUrl(), holder.advertisment,
                                            new ImageLoadingListener() {
                                                @Override
                                                public void onLoadingStarted(String imageUri, View view) {
                                                }

                                                @Override
                                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                    holder.advertisment.setVisibility(View.GONE);
                                                    holder.advertismentClear.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                    holder.advertisment.setVisibility(View.VISIBLE);
                                                    holder.advertismentClear.setVisibility(View.VISIBLE);
                                                }

                                                @Override
                                                public void onLoadingCancelled(String imageUri, View view) {
                                                }
                                            });
                                    }

                                    View.OnClickListener onclick = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!Utils.collectionIsNullOrEmpty(adverList)) {
                                                Intent it = new Intent(getActivity(), AdverstimentActivity.class);
                                                it.putExtra("ADVERISTMENT", adModel);
                                                startActivity(it);
                                            }
                                        }
                                    };
                                    convertView.setOnClickListener(onclick);
                                    holder.advertisment.setOnClickListener(onclick);
                                    holder.advertismentClear.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Closing stores the time in preferences, and
                                            // AppUtils.isAdvertismentExpired presumably checks
                                            // that time before the advert shows again.
                                            SharedPreferencesUtils.getInstance(getContext()).setAdverLastTime(System.currentTimeMillis());
                                            holder.advertisment.setVisibility(View.GONE);
                                            holder.advertismentClear.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    holder.advertisment.setVisibility(View.GONE);
                                    holder.advertismentClear.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            holder.advertisment.setVisibility(View.GONE);
                            holder.advertismentClear.setVisibility(View.GONE);
                        }
                    }
                    break;
                case ContactHomeAdapterModel.TYPE_FAST_CALL:
                    // Up to five contacts fill the slots in order and the next slot becomes the
                    // "more" button. With five or more contacts, slots 1 to 5 are contacts and
                    // slot 6 is "more"; with two, slots 1 and 2 are contacts, slot 3 is "more" and
                    // the second line is hidden. With none, no slot is set.
                    convertView.setVisibility(View.VISIBLE);
                    LinearLayout fastLayout1 = (LinearLayout) convertView.findViewById(R.id.fastLayout1);
                    LinearLayout fastLayout2 = (LinearLayout) convertView.findViewById(R.id.fastLayout2);
                    LinearLayout fastLayout3 = (LinearLayout) convertView.findViewById(R.id.fastLayout3);
                    LinearLayout fastLayout4 = (LinearLayout) convertView.findViewById(R.id.fastLayout4);
                    LinearLayout fastLayout5 = (LinearLayout) convertView.findViewById(R.id.fastLayout5);
                    LinearLayout fastLayout6 = (LinearLayout) convertView.findViewById(R.id.fastLayout6);
                    LinearLayout fastSecLayout = (LinearLayout) convertView.findViewById(R.id.fastSecLayout);
                    L.i("mcm", "快播 oftenList=" + oftenList.size());
                    if (oftenList.size() >= 5) {
                        initFastItemLayout(oftenList.get(0), fastLayout1);
                        initFastItemLayout(oftenList.get(1), fastLayout2);
                        initFastItemLayout(oftenList.get(2), fastLayout3);
                        initFastItemLayout(oftenList.get(3), fastLayout4);
                        initFastItemLayout(oftenList.get(4), fastLayout5);
                        initFastMoreLayout(fastLayout6);
                        fastSecLayout.setVisibility(View.VISIBLE);
                    } else if (oftenList.size() >= 4) {
                        initFastItemLayout(oftenList.get(0), fastLayout1);
                        initFastItemLayout(oftenList.get(1), fastLayout2);
                        initFastItemLayout(oftenList.get(2), fastLayout3);
                        initFastItemLayout(oftenList.get(3), fastLayout4);
                        initFastMoreLayout(fastLayout5);
                        fastSecLayout.setVisibility(View.VISIBLE);
                    } else if (oftenList.size() >= 3) {
                        initFastItemLayout(oftenList.get(0), fastLayout1);
                        initFastItemLayout(oftenList.get(1), fastLayout2);
                        initFastItemLayout(oftenList.get(2), fastLayout3);
                        initFastMoreLayout(fastLayout4);
                        fastSecLayout.setVisibility(View.VISIBLE);
                    } else if (oftenList.size() >= 2) {
                        initFastItemLayout(oftenList.get(0), fastLayout1);
                        initFastItemLayout(oftenList.get(1), fastLayout2);
                        initFastMoreLayout(fastLayout3);
                        fastSecLayout.setVisibility(View.GONE);
                    } else if (oftenList.size() >= 1) {
                        initFastItemLayout(oftenList.get(0), fastLayout1);
                        initFastMoreLayout(fastLayout2);
                        fastSecLayout.setVisibility(View.GONE);
                    }

                    break;
                case ContactHomeAdapterModel.TYPE_BLANK:
                    break;
            }

            return convertView;
        }

        /**
         * Holds only the views of the layout inflated for itemType; fields for other row types
         * stay null.
         */
        class ViewHolder {
            int itemType;
            View companyLayout;
            View statusLayout;
            ImageView icon;
            ImageView statusImg;
            ImageView advertisment;
            ImageView advertismentClear;
            TextView nameTxt;
            TextView statusTxt;
            View lockLayout;
        }
    }

    /**
     * 初始化快播bar的item数据
     *
     * @param oftenContacts
     * @param fastLayout
     */
    public void initFastItemLayout(final OftenContacts oftenContacts, LinearLayout fastLayout) {
        // The layout's first child must be the ImageView and its second the TextView. The image is
        // not set here, so the slot keeps the layout's image.
        ImageView imageView = (ImageView) fastLayout.getChildAt(0);
        TextView textView = (TextView) fastLayout.getChildAt(1);
        textView.setText(oftenContacts.name);
        fastLayout.setVisibility(View.VISIBLE);

        fastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        fastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.i("mcm", "oftenContacts+=" + oftenContacts.toString());
                // A contact whose company is not among the user's tokens gets a toast instead of
                // the phone chooser.
                TokenEntity token = BTSPApplication.getInstance().getToken(oftenContacts.nodeCode, oftenContacts.assiCompanyId);
                if (token == null) {
                    DialogUtils.showToast(getActivity(), "外部成员无权限查看");
                } else {
                    ChoosePhoneDialog myPhoneDialog = new ChoosePhoneDialog(getActivity(), R.style.dialog,
                        ModelChangeUtils.oftenContactsToOftenContactsModel(oftenContacts));
                    myPhoneDialog.show();
                }
            }
        });
    }

    /**
     * 初始化快播bar的更多数据
     *
     * @param fastLayout
     */
    public void initFastMoreLayout(LinearLayout fastLayout) {
        // Turns a quick-dial slot into the "more" entry, which opens the full often-contacts list.
        ImageView imageView = (ImageView) fastLayout.getChildAt(0);
        TextView textView = (TextView) fastLayout.getChildAt(1);
        imageView.setImageResource(R.drawable.ic_more_fast_call);
        textView.setText("更多快拨");
        fastLayout.setVisibility(View.VISIBLE);

        fastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OftenContactsActivity.class);
                startActivity(intent);
            }
        });
    }

    class DownloadUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Often-contact refreshes rebuild the rows. Download broadcasts without a DownModel
            // extra are ignored.
            if ("REFRESH_OFTEN_CONTACT".equals(intent.getAction())) {
                refreshOften();
            } else if ("cn.mellerex.btsp.enhanced.android.downloaddb".equals(intent.getAction())) {// 通信录下载
                Object extra = intent.getSerializableExtra("data");
                if (!(extra instanceof DownModel)) {
                    return;
                }
                DownModel down = (DownModel) extra;
                // Success and update-state broadcasts redraw the rows and start a ratio pass.
                // Failure and update-success broadcasts also mark the company's row first.
                // In-progress broadcasts only mark and redraw. A ratio pass already running makes
                // checkupdate drop the new request.
                switch (down.getStatus()) {
                    case DownModel.STATUS_DOWNLOAD_SUCCESS:
                    case DownModel.STATUS_UPDATE_STATE:
                        // 更新界面
                        contactAdapter.notifyDataSetChanged();
                        //检查更新比率
                        checkupdate();
                        break;
                    case DownModel.STATUS_DOWNLOAD_FAIL:
                        contactAdapter.downloadComplete(down);
                        //检查更新比率
                        checkupdate();
                        contactAdapter.notifyDataSetChanged();
                        break;
                    case DownModel.STATUS_UPDATE_SUCCESS:
                        contactAdapter.downloadComplete(down);
                        //检查更新比率
                        contactAdapter.notifyDataSetChanged();
                        checkupdate();
                        break;
                    case DownModel.STATUS_DOWNLOAD_UPDATE_ING:
                        //更新该元素状态
                        contactAdapter.downloadComplete(down);
                        contactAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
