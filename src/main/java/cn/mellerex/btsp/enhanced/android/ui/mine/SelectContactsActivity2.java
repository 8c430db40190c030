/*
 * An Android activity that lets the user pick contacts from several sources: company list,
 * departments, department members, frequent contacts, local phone contacts, manual entry and
 * search. All these fragments share one container and are switched by hiding and showing them. A
 * single HashSet of Serializable items holds the selection. Every fragment callback changes that
 * set and then posts REFRESH_SELECTED_ITEM_COUNT, whose handler redraws the selection bar and
 * pushes the set back to the fragments. initUI seeds the set from intent extras and builds the
 * fixed fragments; the department and member fragments are created lazily on first navigation. The
 * selected-count button opens SelectedContactsActivity, whose result either finishes this activity
 * with that data or replaces the set.
 */
package cn.mellerex.btsp.enhanced.android.ui.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.db.dto.RecentNumber;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.DepartmentModel;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.contact.ContactsFragment;
import cn.mellerex.btsp.enhanced.android.ui.contact.DepartmentFragment;
import cn.mellerex.btsp.enhanced.android.ui.contact.LocalContactsFragment;
import cn.mellerex.btsp.enhanced.android.ui.contact.OftenContactsFragment;
import cn.mellerex.btsp.enhanced.android.ui.search.SearchFragment;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.cndatacom.framework.util.CollectionUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 选择联系人
 *
 */
public class SelectContactsActivity2 extends BaseActivity implements
        View.OnClickListener, SelectContactFragment.selectContactsFragmentChange,
        CompanyListFragment.selectCompanyListFragment, DepartmentFragment.selectDepartmentListFragment,
        BaseFragment.OnContactClickListener, BaseFragment.OnContactsSelectListener,
        LocalContactsFragment.OnLocalContactClickListener, BaseFragment.Selectable, SearchFragment.localSearchContact {
    /**
     * Start screen, shown for SELECTCONTACTF and for any number that showFragment does not match.
     */
    private SelectContactFragment initialF;
    /**
     * cf, sf and oftenContactsFragment stay null unless spu.getAuth() returned 1 in initUI, so
     * showFragment and the handler check them for null before use.
     */
    private CompanyListFragment cf;
    /**
     * df and contactsFragment start null; showFragmentDf and showFragmentContactsFragment create
     * them on first use and reuse them afterwards.
     */
    private DepartmentFragment df;
    private ContactsFragment contactsFragment;
    private SearchFragment sf;
    private OftenContactsFragment oftenContactsFragment;
    private LocalContactsFragment localContactsFragment;
    private ManualFragment manualFragment;
    /**
     * Token of the company last chosen through changeFragmentDf; it is handed to the search
     * fragment when searching from the department view.
     */
    private TokenEntity curToken;
    /**
     * Request code for SelectedContactsActivity, matched again in onActivityResult.
     */
    private final int VIEW_SELECTED_ITEMS = 1;
    /**
     * Fragment numbers passed to showFragment. SELECTCONTACTF has no case of its own and reaches
     * initialF through the default branch.
     */
    public static final int SELECTCONTACTF = 0;
    public static final int COMPANYLISTF = 1;
    public static final int DEPARTMENTF = 2;
    public static final int SEARCHF = 3;
    public static final int LOCALCONTACTSF = 4;
    public static final int MANUALF = 5;
    public static final int GROUPF = 6;
    public static final int CONTACTSF = 7;
    public static final int OFTENF = 8;
    /**
     * Read from the "operationType" extra; when it equals
     * AppConfig.OPERATION_TYPE_SELECT_CONTACTS, confirming in the selected list ends this activity
     * with that result.
     */
    private int actionType = 0;
    /**
     * 允许选择的最大数量
     */
    private int maxCount = 0;
    private int selectMode = 1;
    private Button vViewSelected;
    private View vButtonBar;
    /**
     * The set mixes RecentNumber, NameNumberPair, ContactsModel and whatever selectItem receives.
     * Membership goes by equals and hashCode, except in onContactClick, which matches by contact
     * id.
     */
    private HashSet<Serializable> selectedItems = new HashSet<Serializable>();
    /**
     * Forwarded unchanged to SelectedContactsActivity; it is null when the CONFERENCE_NAME extra
     * is absent.
     */
    private String groupName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because initUI looks its views up with
        // findViewById, so they must exist by the time it runs.
        setContentView(R.layout.layout_select_contacts2);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initUI() {
        showBack();
        setPageTitle("选择联系人");
        findViewById(R.id.searchImg).setOnClickListener(this);
        vViewSelected = (Button) findViewById(R.id.view_selected);
        vViewSelected.setOnClickListener(this);
        vButtonBar = findViewById(R.id.button_bar);
        // Defaults when an extra is missing: operationType 0, maxCount 0 (no limit, count shown
        // alone) and selectMode 1.
        actionType = getIntent().getIntExtra("operationType", 0);
        maxCount = getIntent().getIntExtra("maxCount", 0);
        selectMode = getIntent().getIntExtra("selectMode", 1);
        groupName = getIntent().getStringExtra("CONFERENCE_NAME");
        L.i("mcm", "actionType=" + actionType + "=maxCount=" + maxCount + "=selectMode=" + selectMode);

        //获取选择最近手机列表
        Set<RecentNumber> recentList = (Set<RecentNumber>) getIntent().getSerializableExtra("SELECT_RECENT_NUMBER");
        // Recent numbers are added first. If the "selectedItems" extra below is non-empty, it
        // clears the set and replaces them, so recent numbers survive only when that extra is
        // empty or absent.
        if (!CollectionUtils.collectionIsNullOrEmpty(recentList)) {
            L.i("mcm", "recentList=" + recentList.toString());
            selectedItems.addAll(recentList);
            // The message is only queued; the handler runs it after initUI has finished binding
            // views and fragments.
            handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
        }
        // 自带Fragment
        if (spu.getAuth() == 1) {
            cf = new CompanyListFragment();
            sf = new SearchFragment();
            oftenContactsFragment = new OftenContactsFragment();
        }
        // The local contacts and manual fragments are always created, so the handler and
        // showFragment use them without a null check.
        localContactsFragment = LocalContactsFragment.instantiate(true);
        manualFragment = new ManualFragment();
        initialF = new SelectContactFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()// 获取fragmentManager
                .beginTransaction();// 获取事务管理器

        HashSet<Serializable> sets = (HashSet<Serializable>) getIntent().getSerializableExtra("selectedItems");
        if (!Utils.collectionIsNullOrEmpty(sets)) {
            // Logs each preselected item before the set is replaced.
            for (Iterator iterator = sets.iterator(); iterator.hasNext(); ) {
                L.i("mcm", "select  sets=" + iterator.next());
            }
            selectedItems.clear();
            selectedItems.addAll(sets);
            handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
        }

        // initialF was just assigned, so this branch always runs.
        if (initialF != null) {
            fragmentTransaction.add(R.id.contentList, initialF, "initialF");
        }

        if (cf != null) {
            fragmentTransaction.add(R.id.contentList, cf, "cf");
        }

        if (sf != null) {
            fragmentTransaction.add(R.id.contentList, sf, "sf");
        }

        if (oftenContactsFragment != null) {
            fragmentTransaction.add(R.id.contentList, oftenContactsFragment, "oftenContactsFragment");
            oftenContactsFragment.setSelectMode(1);
        }
        fragmentTransaction.add(R.id.contentList, localContactsFragment, "localContactsFragment");

        fragmentTransaction.add(R.id.contentList, manualFragment, "manualFragment");

        // The first transaction adds every fragment, all of them visible. showFragment then
        // commits a second transaction that hides all except initialF.
        fragmentTransaction.show(initialF);

        fragmentTransaction.commit();
        showFragment(SELECTCONTACTF);
    }

    @Override
    public void callBack(String dataKey, int resultCode, Object data) {

    }

    @Override
    public void selectItemChange(int fragmentNum) {
        L.i("mcm", "selectItemChange");
        showFragment(fragmentNum);
    }


    /**
     * Hides every existing fragment, picks one by number, shows it and commits everything as a
     * single transaction. Hide and show run in order, so the chosen fragment ends up visible even
     * though it was hidden first.
     */
    public void showFragment(int fragmentNum) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        if (null != cf) {
            fragmentTransaction.hide(cf);
        }
        if (null != df) {
            fragmentTransaction.hide(df);
        }
        if (null != sf) {
            fragmentTransaction.hide(sf);
        }
        if (null != initialF) {
            fragmentTransaction.hide(initialF);
        }
        if (null != contactsFragment) {
            fragmentTransaction.hide(contactsFragment);
        }
        if (null != oftenContactsFragment) {
            fragmentTransaction.hide(oftenContactsFragment);
        }

        Fragment fragment = null;
        switch (fragmentNum) {
            case COMPANYLISTF:
                // Search icon rules: visible over company, department and member lists, hidden
                // over manual, frequent and the start screen. SEARCHF leaves it as it was.
                findViewById(R.id.searchImg).setVisibility(View.VISIBLE);
                fragment = cf;
                break;
            case DEPARTMENTF:
                findViewById(R.id.searchImg).setVisibility(View.VISIBLE);
                fragment = df;
                break;
            case GROUPF:
                break;
            case CONTACTSF:
                findViewById(R.id.searchImg).setVisibility(View.VISIBLE);
                fragment = contactsFragment;
                break;
            case SEARCHF:
                fragment = sf;
                break;
            case MANUALF:
                findViewById(R.id.searchImg).setVisibility(View.GONE);
                fragment = manualFragment;
                break;
            case OFTENF:
                findViewById(R.id.searchImg).setVisibility(View.GONE);
                fragment = oftenContactsFragment;
                break;
            case LOCALCONTACTSF:
                // Search needs sf, which exists only when auth is 1.
                findViewById(R.id.searchImg).setVisibility(sf != null ? View.VISIBLE : View.GONE);
                // Local contacts are reloaded every time this view is shown, not only on first
                // display.
                localContactsFragment.loadLocalContacts();
                fragment = localContactsFragment;
                break;
            default:
                findViewById(R.id.searchImg).setVisibility(View.GONE);
                fragment = initialF;
                break;
        }
        // These two are always non-null, so they are hidden here after the switch rather than with
        // the guarded hides above.
        fragmentTransaction.hide(localContactsFragment).hide(manualFragment);
        fragmentTransaction.show(fragment);
        Log.d("mcm", "cur Fragment:" + fragment.getClass().getSimpleName());
        fragmentTransaction.commit();
        // Re-posting the refresh makes the newly shown fragment receive the current selection.
        handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
    }

    /**
     * Created on the thread that builds the activity, so message REFRESH_SELECTED_ITEM_COUNT runs later on that thread's
     * looper. By then initUI has bound vButtonBar, even when initUI sends the message before it
     * finishes.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // REFRESH_SELECTED_ITEM_COUNT redraws the selection bar and pushes the current set to every
                // fragment that exists, an empty set too, so removing the last item clears it there.
                // Every change to selectedItems is followed by this message.
                case AppConfig.REFRESH_SELECTED_ITEM_COUNT:
                    if (Utils.collectionIsNullOrEmpty(selectedItems)) {
                        vButtonBar.setVisibility(View.GONE);
                    } else {
                        // With a limit, the count is shown against it. Example: maxCount 5 with 6
                        // items shows "已选(6/5)" in red and a toast, while 5 items stay in the
                        // title colour.
                        if (maxCount > 0) {
                            //大于最大个数变红色提示
                            vViewSelected
                                    .setText("已选(" + selectedItems.size() + "/" + maxCount
                                            + ")");
                            vViewSelected
                                    .setTextColor(selectedItems.size() > maxCount ? Color.RED : getResources().getColor(R.color.bg_title));
                            if (selectedItems.size() > maxCount) {
                                showToast("只能选" + maxCount + "人哦。");
                            }
                        } else {
                            vViewSelected.setText("已选(" + selectedItems.size() + ")");
                        }
                        vButtonBar.setVisibility(View.VISIBLE);
                    }
                    // Fragments not yet created get the set later: a new contactsFragment receives
                    // it from the refresh that showFragment sends.
                    if (contactsFragment != null) {
                        contactsFragment.onSelectedItemsChange(selectedItems);
                    }
                    if (sf != null) {
                        sf.onSelectedItemsChange(selectedItems);
                    }
                    if (oftenContactsFragment != null) {
                        oftenContactsFragment.onSelectedItemsChange(selectedItems);
                    }
                    localContactsFragment.onSelectedItemsChange(selectedItems);
                    manualFragment.onSelectedItemsChange(selectedItems);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchImg:
                // Which fragment is visible decides how search is set up. Only the department view
                // passes curToken. Only the local contacts view switches to local search, where
                // sf's queries come back through localContactSearch. Over the start, frequent or
                // manual views the tap does nothing.
                if (df != null && df.isVisible()) {
                    sf.setLocalSearch(false);
                    sf.setSelcetMode(true);
                    sf.setSelectMode(1);
                    sf.setToken(curToken);
                    showFragment(SEARCHF);

                } else if (contactsFragment != null && contactsFragment.isVisible()) {
                    sf.setLocalSearch(false);
                    sf.setSelcetMode(true);
                    sf.setSelectMode(1);
                    showFragment(SEARCHF);

                } else if (cf != null && cf.isVisible()) {
                    sf.setLocalSearch(false);
                    sf.setSelcetMode(true);
                    sf.setSelectMode(1);
                    showFragment(SEARCHF);
                } else if (localContactsFragment != null && localContactsFragment.isVisible()) {
                    sf.setSelcetMode(true);
                    sf.setSelectMode(1);
                    showFragment(SEARCHF);
                    sf.setLocalSearch(true);
                }

                break;
            case R.id.view_selected:
                // The whole set, the operation type, the limit and the group name are passed
                // along; the outcome comes back in onActivityResult under VIEW_SELECTED_ITEMS.
                Intent intent = new Intent(this,
                        SelectedContactsActivity.class);
                intent.putExtra("selectedItems", selectedItems);
                intent.putExtra("operationType", actionType);
                intent.putExtra("maxCount", maxCount);
                intent.putExtra("CONFERENCE_NAME", groupName);
                startActivityForResult(intent, VIEW_SELECTED_ITEMS);
                break;
        }

    }

    /**
     * On first call, df is created, configured and added in its own transaction. Later calls
     * reconfigure the existing df and reload it. In both cases it starts at token.rootId in select
     * mode 1, then showFragment brings it to front.
     */
    public void showFragmentDf(TokenEntity token) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        if (df == null) {
            df = new DepartmentFragment();

            df.setToken(token);
            df.setDepartmentId(token.rootId);
            df.setSelcetMode(1);
            df.setIsSelcetMode(true);
            fragmentTransaction.add(R.id.contentList, df, "df");
            fragmentTransaction.commit();
        } else {
            df.setToken(token);
            df.setDepartmentId(token.rootId);
            df.setSelcetMode(1);
            df.setIsSelcetMode(true);
            df.refreshData();
        }
        L.i("mcm", "showFragmentDf");
        showFragment(DEPARTMENTF);
    }

    @Override
    public void changeFragmentDf(TokenEntity token) {
        L.i("mcm", "changeFragmentDf");
        curToken = token;
        showFragmentDf(token);
    }

    @Override
    public void changeFragmentConcotactsFragment(TokenEntity token,
                                                 int seleteMode, DepartmentModel model) {
        // Called from the department list when a department is opened; the select mode and
        // department come from that caller.
        showFragmentContactsFragment(token, seleteMode, model);
    }

    // 显示成员列表
    private void showFragmentContactsFragment(TokenEntity token, int seleteMode,
                                              DepartmentModel model) {
        L.i("mcm", "showFragmentDf token ==0" + token);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        // The "lock" extra (default false) is re-read on every call, so both the new and the
        // reused fragment get the same value.
        if (contactsFragment == null) {
            contactsFragment = new ContactsFragment();
            contactsFragment.setSelectMode(seleteMode);
            contactsFragment.setToken(token);
            contactsFragment.setDepartment(model);
            contactsFragment.setLock(getIntent().getBooleanExtra("lock", false));
            fragmentTransaction.add(R.id.contentList, contactsFragment,
                    "contactsFragment");
            fragmentTransaction.commit();
        } else {
            contactsFragment.setSelectMode(seleteMode);
            contactsFragment.setToken(token);
            contactsFragment.setDepartment(model);
            contactsFragment.setLock(getIntent().getBooleanExtra("lock", false));
            contactsFragment.refresh();
            // A reused fragment gets the selection pushed right after refresh so its checked marks
            // match. A new fragment gets it from the REFRESH_SELECTED_ITEM_COUNT message that showFragment sends.
            contactsFragment.onSelectedItemsChange(selectedItems);
        }

        showFragment(CONTACTSF);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case VIEW_SELECTED_ITEMS:
                if (resultCode == RESULT_OK) {
                    if (actionType == AppConfig.OPERATION_TYPE_SELECT_CONTACTS) {
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        selectedItems.clear();
                        selectedItems.addAll((Collection<? extends Serializable>) data
                                .getSerializableExtra("selectedItems"));
                        handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
                    }
                } else if (resultCode == 3) {
                    selectedItems.clear();
                    selectedItems.addAll((Collection<? extends Serializable>) data
                            .getSerializableExtra("selectedItems"));
                    handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
                }
                break;
        }
    }

    /**
     * 显示返回按键 重写BaseActivity的方法
     */
    @Override
    protected void showBack() {
        View backView = findViewById(R.id.pageBackImg);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (initialF != null && initialF.isVisible()) {
                    onBackPressed();
                } else if (df != null && df.isVisible()) {
                    showFragment(COMPANYLISTF);
                } else if (contactsFragment != null && contactsFragment.isVisible()) {
                    showFragment(DEPARTMENTF);
                } else if (sf != null && sf.isVisible()) {
                    if (sf.getSearchEditTextLenth() > 0) {
                        sf.searchEditTextClear();
                    } else {
                        showFragment(SELECTCONTACTF);
                    }

                } else {
                    showFragment(SELECTCONTACTF);

                }
            }
        });
    }

    /**
     * 重写BaseActivity的方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 检查是否为返回按钮
            if (initialF != null && initialF.isVisible()) {
                onBackPressed();
                finish();
            } else if (df != null && df.isVisible()) {
                showFragment(COMPANYLISTF);
            } else if (contactsFragment != null && contactsFragment.isVisible()) {
                showFragment(DEPARTMENTF);
            } else if (sf != null && sf.isVisible()) {
                if (sf.getSearchEditTextLenth() > 0) {
                    sf.searchEditTextClear();
                } else {
                    showFragment(SELECTCONTACTF);
                }
            } else {
                showFragment(SELECTCONTACTF);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void localContactSearch(String key, UICallBack callBack) {
        if (localContactsFragment != null) {
            localContactsFragment.search(key, callBack);
        }

    }

    @Override
    public void onLocalContactClick(NameNumberPair nameNumberPair) {
        if (selectedItems.contains(nameNumberPair)) {
            selectedItems.remove(nameNumberPair);
        } else {
            selectedItems.add(nameNumberPair);
        }
        handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
    }

    @Override
    public void selectItem(Serializable item) {
        selectedItems.add(item);
        handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
    }

    @Override
    public void onContactClick(ContactsModel contactModel) {
        boolean isExist = false;
        Serializable matchedItem = null;
        for (Serializable item : selectedItems) {
            if (item instanceof ContactsModel && ((ContactsModel) item).getContactId() == contactModel.getContactId()) {
                matchedItem = item;
                isExist = true;
            }
        }
        if (!isExist) {
            selectedItems.add(contactModel);
        } else {
            selectedItems.remove(matchedItem);
        }
        handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
    }

    @Override
    public void deselectItem(Serializable item) {
        selectedItems.remove(item);
        handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
    }

    @Override
    public void onSelectContacts(Collection<ContactsModel> selectedItems) {
        this.selectedItems.addAll(selectedItems);
        handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
    }

    @Override
    public void onDeselectContacts(Collection<ContactsModel> selectedItems) {
        // Removes every item in the batch that equals one in the set, then refreshes once.
        this.selectedItems.removeAll(selectedItems);
        handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
    }
}
