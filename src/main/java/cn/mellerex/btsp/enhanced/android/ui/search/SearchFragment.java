/*
 * Drives a contact search screen. Each edit of the keyword box cancels and reschedules a delayed
 * Handler message, so a search runs only after typing pauses. search() then sends the keyword to
 * an activity-supplied local search, a downloaded contact database, or the network, depending on
 * the token and download state. Results come back through callBack, keyed by data-key strings, and
 * are converted to ContactsModel rows shown by SearchAdapter; an empty or failed database result
 * falls through to an online query. While the box is empty, the list instead shows tips and past
 * keywords through SearchHistoryRecordAdapter.
 */
package cn.mellerex.btsp.enhanced.android.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.db.task.ContactDbTask;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.MemberModel;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.model.SearchHistoryModel;
import cn.mellerex.btsp.enhanced.android.request.MemberTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.adapter.SearchAdapter;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.MobileBeaviorStatUtils;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.cndatacom.framework.util.CollectionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SearchFragment extends BaseFragment implements BaseFragment.Selecter<Serializable> {
    /**
     * Handler message code for a debounced search; it is removed on every edit and on view
     * teardown.
     */
    private final static int SEARCH = 10;
    private EditText editcname;
    private PullToRefreshListView mainListView;
    /**
     * Set trimmed by the text watcher and untrimmed by search(); the callbacks and the
     * online-search button send or display whichever value was written last.
     */
    private String keyword;
    /**
     * Tip view shown only when the list end is reached with at least a page's worth of results.
     */
    private View SearchNumberTipss;
    private SearchAdapter searchAdapter;
    private TextView vSearchTips;
    /**
     * Null means searching every company from the application's token list; otherwise only this
     * one company is searched.
     */
    private TokenEntity token;

    /**
     * Copied into the adapter each time a result list is installed.
     */
    private int SelectMode;
    private boolean isSelcetMode;
    private SearchHistoryRecordAdapter historyRecordAdapter;
    /**
     * The activity's local search is used only when this is true and the activity implements
     * localSearchContact.
     */
    private boolean isLocalSearch = false;

    public int getSelectMode() {
        return SelectMode;
    }

    public void setSelectMode(int selectMode) {
        SelectMode = selectMode;
    }

    public boolean isSelcetMode() {
        return isSelcetMode;
    }

    public void setSelcetMode(boolean isSelcetMode) {
        this.isSelcetMode = isSelcetMode;
    }

    public TokenEntity getToken() {
        return token;
    }

    public void setToken(TokenEntity token) {
        this.token = token;
    }

    private View onlineSearchBarView;
    private View onlineSearchImg;

    /**
     * Routes results by data key and installs them in the shared adapter before swapping it into
     * the list.
     */
    @Override
    public void callBack(String dataKey, int resultCode, Object data) {
        // For these keys, an empty or failed result does not end the search: it triggers an online
        // query for the same keyword.
        if (dataKey.equals("DATA_KEY_SEARCH_ALLCOMPANY_CONTACT")
                || dataKey.equals("DATA_KEY_SEARCH_COMPANY_CONTACT")) {
            if (resultCode == 1) {
                if (data == null || Utils.collectionIsNullOrEmpty((List<ContactsEntity>) data)) {// 没有搜索到数据
                    ShowNoResultAndOnLineSearchAuto();
                } else {
                    // The online-search bar is revealed so the user can repeat a database hit
                    // against the server.
                    onlineSearchBarView.setVisibility(View.VISIBLE);
                    List<ContactsEntity> list = (List<ContactsEntity>) data;
                    List<ContactsModel> contactsList = ModelChangeUtils.contactsEntityToContactsModellList(list);
                    L.i("mcm", "contactsList.size=" + contactsList.size());
                    L.i("mcm", "contactsList=" + contactsList.toString());
                    searchAdapter.setKeyword(keyword);
                    searchAdapter.setToken(token);
                    searchAdapter.setLocalSearch(false);
                    searchAdapter.setDataList(contactsList);
                    searchAdapter.setSelectMode(SelectMode);
                    mainListView.setAdapter(searchAdapter);
                    ShowResult();
                }
            } else {
                ShowNoResultAndOnLineSearchAuto();
            }
        }
        // Online results arrive as MemberModel and pass through ContactsEntity before becoming
        // ContactsModel. An empty or failed reply only shows the no-result tip, and no further
        // query is issued here.
        if (dataKey.equals("DATA_KEY_QUERY_COMPANY_CONTACT")
                || dataKey.equals("DATA_KEY_QUERY_ALLCOMPANY_CONTACT")) {
            if (resultCode == 1) {
                L.i("mcm", "在线收索 返回success");
                L.i("mcm", "data = " + data);
                if (data == null || Utils.collectionIsNullOrEmpty((List<MemberModel>) data)) {
                    ShowNoResult();
                } else {
                    List<MemberModel> mlist = (List<MemberModel>) data;
                    L.i("mcm", "mlist.size=" + mlist.size());
                    List<ContactsEntity> list = ModelChangeUtils.memeberToContactsList(mlist);
                    List<ContactsModel> contactsList = ModelChangeUtils.contactsEntityToContactsModellList(list);
                    searchAdapter.setKeyword(keyword);
                    searchAdapter.setToken(token);
                    searchAdapter.setLocalSearch(false);
                    searchAdapter.setDataList(contactsList);
                    searchAdapter.setSelectMode(SelectMode);
                    mainListView.setAdapter(searchAdapter);
                    ShowResult();
                }
            } else {
                ShowNoResult();
                L.i("mcm", "在线收索 返回faield");
            }

        } else if (dataKey.equals("DATA_KEY_QUERY_LOCAL_CONTACT")) {
            if (resultCode == 1) {
                if (data == null) {
                    ShowNoResult();
                } else {
                    ShowResult();
                    List<NameNumberPair> mlist = (List<NameNumberPair>) data;
                    List<ContactsModel> contactsList = ModelChangeUtils.nameNumberPairToContactsModellList(mlist);
                    searchAdapter.setLocalSearch(true);
                    searchAdapter.setKeyword(keyword);
                    searchAdapter.setToken(token);
                    searchAdapter.setDataList(contactsList);
                    searchAdapter.setSelectMode(SelectMode);
                    mainListView.setAdapter(searchAdapter);
                }
            } else {
                ShowNoResult();
                L.i("mcm", "本地收索 返回faield");
            }
        }
    }

    /**
     * Implemented by a hosting activity that can search contacts itself; the fragment passes
     * itself as the callback.
     */
    public interface localSearchContact {
        public void localContactSearch(String keyword, UICallBack callBack);
    }

    /**
     * Delivers delayed SEARCH messages on the thread that created the fragment.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SEARCH) {
                search();
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return super.setContentView(R.layout.fragment_search_contact, inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        MobileBeaviorStatUtils.onEvens(getActivity(), "MODULE", "搜索");
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // A search still waiting out the typing delay would run on the closed screen, with no activity.
        handler.removeMessages(SEARCH);
        super.onDestroyView();
    }

    void ShowLoadingTips() {
        vSearchTips.setVisibility(View.VISIBLE);
        mainListView.setVisibility(View.GONE);
        vSearchTips.setText("搜索中，请稍候……");
        SearchNumberTipss.setVisibility(View.GONE);
    }

    void ShowNoResult() {
        vSearchTips.setVisibility(View.VISIBLE);
        mainListView.setVisibility(View.GONE);
        vSearchTips.setText("找不到相关的联系人哦！");
        SearchNumberTipss.setVisibility(View.GONE);
    }

    /**
     * Despite the name, it only issues the online query; the tip currently shown stays until
     * callBack replaces it.
     */
    void ShowNoResultAndOnLineSearchAuto() {
        // 在线搜索
        if (token == null) {
            L.i("mcm", "全部公司搜索联系人");
            new MemberTask(getActivity()).queryAllCompanyContracts(
                    ModelChangeUtils.tokenToAccountTokenList(BTSPApplication.getInstance().getToken(false)), keyword,
                    this);
        } else {
            L.i("mcm", "单个公司搜索联系人");
            new MemberTask(getActivity()).queryCompanyContracts(
                    ModelChangeUtils.tokenToAccountToken(token), keyword, this);
        }
    }

    void ShowResult() {
        vSearchTips.setVisibility(View.GONE);
        mainListView.setVisibility(View.VISIBLE);
    }

    /**
     * The token must already be set, since the stored history is looked up by a token-derived key.
     */
    @Override
    public void initUI() {

        vSearchTips = (TextView) findViewById(R.id.search_tips);
        editcname = (EditText) findViewById(R.id.editcname);
        mainListView = (PullToRefreshListView) findViewById(R.id.mainListView);
        SearchNumberTipss = findViewById(R.id.number_tips);
        onlineSearchBarView = findViewById(R.id.online_search_bar);
        onlineSearchImg = findViewById(R.id.onlineSearchImg);
        onlineSearchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The online search runs only when NetIOUtils.httpTest returns true; otherwise the
                // tap does nothing.
                if (NetIOUtils.httpTest(getActivity())) {
                    ShowLoadingTips();
                    // 在线搜索
                    if (token == null) {
                        L.i("mcm", "全部公司搜索联系人");
                        new MemberTask(getActivity()).queryAllCompanyContracts(ModelChangeUtils
                                .tokenToAccountTokenList(BTSPApplication.getInstance().getToken(false)), keyword,
                                SearchFragment.this);
                    } else {
                        L.i("mcm", "单个公司搜索联系人");
                        new MemberTask(getActivity()).queryCompanyContracts(ModelChangeUtils.tokenToAccountToken(token),
                                keyword, SearchFragment.this);
                    }
                }
            }
        });
        // Type 1 rows are non-clickable headings and tips; type 2 rows are past keywords.
        List<SearchHistoryModel> historyList = new ArrayList<SearchHistoryModel>();
        historyList.add(new SearchHistoryModel(1, "搜索提示"));
        historyList
                .add(new SearchHistoryModel(
                        1,
                        "搜索张三，请输入：张三或zs\n\n联网时还可这样搜索：部门简拼+空格+人名简拼，如市场 张三或sc zs"));
        // History is kept per token, so single-company and all-company searches keep separate
        // records.
        String spuKey = CacheConfig.getSearchRecordKey(token);
        String oldResult = spu.getSearchRecord(spuKey);
        if (!TextUtils.isEmpty(oldResult)) {
            // The record is a colon-separated keyword list. For example, "zs::sc" splits into
            // "zs", "" and "sc", giving a heading plus two type 2 rows because the empty piece is
            // skipped.
            String[] oldResultArr = oldResult.split(":");
            if (oldResultArr != null && oldResultArr.length > 0) {
                historyList.add(new SearchHistoryModel(1, "搜索记录"));
                for (int i = 0; i < oldResultArr.length; i++) {
                    if (!TextUtils.isEmpty(oldResultArr[i])) {
                        historyList.add(new SearchHistoryModel(2, oldResultArr[i]));
                    }
                }
            }
        }
        historyRecordAdapter = new SearchHistoryRecordAdapter(getActivity(), historyList);
        mainListView.setAdapter(historyRecordAdapter);
        // Starts with no data; each callBack fills it and attaches it in place of the history
        // adapter.
        searchAdapter = new SearchAdapter(getActivity(), null);

        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the list's current adapter, which may be either the history
                // or the result adapter, so only history rows are acted on here.
                Object object = parent.getAdapter().getItem(position);
                if (object instanceof SearchHistoryModel) {
                    SearchHistoryModel searchHistory = (SearchHistoryModel) object;
                    // Only type 2 (past keyword) rows start a search; headings and tips ignore
                    // taps.
                    if (searchHistory.getType() == 2) {

                        editcname.setText(searchHistory.getKeyword());
                        // Moves the cursor to the end of the inserted keyword.
                        Selection.setSelection(editcname.getText(), editcname.getText().toString().length());

                        search();
                    }
                }
            }
        });
        mainListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                try {
                    // Count is read from the result adapter even when the history list is showing.
                    if (searchAdapter.getCount() >= AppConfig.SEARCH_PAGE_SIZE) {
                        SearchNumberTipss.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mainListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The soft keyboard closes as soon as the user starts dragging the list.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hideInput();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        editcname.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {

                // Cancelling first keeps one pending search at most; only the last edit before the
                // delay expires triggers search().
                handler.removeMessages(SEARCH);

                // Without a successful login, the edit only shows a toast, and keyword is left
                // unchanged.
                if (spu.getAuth() != CacheConfig.AUTH_SUCCESS) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                } else {
                    keyword = s.toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        // Clearing the box returns to the tips and history list and hides the page
                        // and online-search tips.
                        mainListView.setAdapter(historyRecordAdapter);
                        ShowResult();
                        SearchNumberTipss.setVisibility(View.GONE);
                        onlineSearchBarView.setVisibility(View.GONE);

                    } else {
                        // Minimum length and delay depend on the keyword's form. A number needs 3
                        // characters and letters need 2, both waiting 1000 ms; anything else, such
                        // as "张", searches after 1 character but waits 2500 ms.
                        if (CollectionUtils.isNumber(keyword)) {
                            if (keyword.length() >= 3) {
                                handler.sendEmptyMessageDelayed(SEARCH, 1000);
                            }
                        } else if (CollectionUtils.isLetters(keyword)) {// 英文全拼
                            if (keyword.length() >= 2) {
                                handler.sendEmptyMessageDelayed(SEARCH, 1000);
                            }
                        } else {
                            if (keyword.length() >= 1) {
                                handler.sendEmptyMessageDelayed(SEARCH, 2500);
                            }
                        }
                    }
                }
            }
        });
        // Editor actions are consumed, so the keyboard's action key does not start a search; only
        // the typing delay does.
        editcname.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });

    }

    /**
     * Needs an attached activity, since getActivity supplies the input method service.
     */
    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editcname.getWindowToken(), 0);
    }

    /**
     * Runs immediately from a history tap or after the typing delay, showing the loading tip
     * before choosing a source.
     */
    protected void search() {
        ShowLoadingTips();
        // Re-reads the box without trimming, so the keyword sent on can differ from the trimmed
        // one set by the watcher.
        keyword = editcname.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(getActivity(), "关键字不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // Activity-side search takes priority over both the database and the network.
            if (getActivity() instanceof localSearchContact && isLocalSearch()) {
                ((localSearchContact) getActivity()).localContactSearch(keyword, SearchFragment.this);
            } else {
                // With no token, the download check uses the application's full token, and the
                // network query gets the whole account-token list.
                if (token == null) {
                    L.i("mcm", "所有公司搜索联系人");
                    if (CacheConfig.dbIdDownload(getActivity(), BTSPApplication.getInstance().getToken(false))) {
                        L.i("mcm", "本地搜索");
                        new ContactDbTask(getActivity()).searchAllCompanyContact(keyword, this);
                    } else {
                        L.i("mcm", " 网络搜索");
                        new MemberTask(getActivity()).queryAllCompanyContracts(ModelChangeUtils
                                .tokenToAccountTokenList(BTSPApplication.getInstance().getToken(false)), keyword, this);
                    }
                } else {
                    L.i("mcm", "单个公司搜索联系人");
                    // A single company's database is identified by its nodeCode and assiCompanyId;
                    // if it is not downloaded, the query goes to the server.
                    if (CacheConfig.dbIsDownload(getActivity(), token.nodeCode, token.assiCompanyId)) {
                        L.i("mcm", "本地搜索");
                        new ContactDbTask(getActivity())
                                .searchCompanyContact(
                                        BTSPApplication.getInstance().getAccountToken(token.nodeCode,
                                                token.assiCompanyId), keyword, this);
                    } else {
                        L.i("mcm", " 网络搜索");
                        new MemberTask(getActivity()).queryCompanyContracts(ModelChangeUtils.tokenToAccountToken(token),
                                keyword, this);
                    }
                }
            }
        }
    }

    /**
     * Pushes the shared selection set into the result adapter and redraws it so the checked state
     * matches.
     */
    @Override
    public void onSelectedItemsChange(Set<Serializable> selectedItems) {
        L.i("mcm", "searchfragment onSelectedItemsChange selectedItems.size==" + selectedItems.size());
        if (searchAdapter != null) {
            searchAdapter.setSelectedItems(selectedItems);
            searchAdapter.notifyDataSetChanged();
        }
    }

    public int getSearchEditTextLenth() {
        return editcname.getText().toString().length();
    }

    /**
     * Clearing the text fires the watcher, which restores the history list.
     */
    public void searchEditTextClear() {
        editcname.getEditableText().clear();
    }

    public boolean isLocalSearch() {
        return isLocalSearch;
    }

    public void setLocalSearch(boolean isLocalSearch) {
        this.isLocalSearch = isLocalSearch;
    }

}
