/*
 * Lets the user pick one department and return it to the calling activity. initUI reads CompanyId
 * and nodeCode from the launch intent. When both are present it opens a DepartmentFragment for
 * that company's token directly. Otherwise it starts with a CompanyListFragment, whose choice
 * arrives through changeFragmentDf and builds the DepartmentFragment then. The fragment reports
 * picks through selectItem and deselectItem, which keep selectedItems and, in mode 3, show the
 * bottom bar whose commit button returns the set under the "departmentName" extra.
 */
package cn.mellerex.btsp.enhanced.android.ui.mine;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.contact.DepartmentFragment;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.io.Serializable;
import java.util.HashSet;

/**
 * 公司部门列表 选择页
 *
 */
public class SelectDepartmentActivity extends BaseActivity implements BaseFragment.Selectable,CompanyListFragment.selectCompanyListFragment {

    private CompanyListFragment cf;
    private DepartmentFragment df;
    private TokenEntity token;
    private AccountTokenModel accountToken;
    private TextView txBtn;
    private View LayoutButtomBar;
    private Button vCommit,vCancel;

    /**
     * Selection mode handed to DepartmentFragment: 3 drives the bottom commit bar and 4 shows the
     * title confirm button. It is overwritten from the "selectMode" extra only on the direct
     * department path.
     */
    private int selectMode=3;

    /**
     * Zero when the intent carries no CompanyId extra; together with an empty nodeCode it selects
     * the company-list path in initUI, showBack and the fragment helpers.
     */
    private int companyId;
    /**
     * Holds at most one item after any selectItem call, because the set is cleared before each
     * add; this set is what the commit button returns.
     */
    private HashSet<Serializable> selectedItems = new HashSet<Serializable>();
    // 选中项变化时刷新底部栏的显示
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_SELECTED_ITEM:
                    // Example: after selectItem(x) the set has one item and the bar is shown;
                    // deselectItem(x) empties it and the bar is hidden again.
                    LayoutButtomBar.setVisibility(Utils.collectionIsNullOrEmpty(selectedItems) ? View.GONE : View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Final with a constant initializer, so it is a compile-time constant and can serve as a case
     * label in the handler above.
     */
    private final int REFRESH_SELECTED_ITEM = 1;
    private final int INIT_DATA =2;
    private String nodeCode;

    @Override
    public void callBack(String dataKey, int resultCode, Object data) {

    }

    @Override
    protected void initUI()
    {
        setContentView(R.layout.activity_organizationtree);
        setPageTitle("选择部门");
        showBack();
        findViewById(R.id.searchImg).setVisibility(View.INVISIBLE);

        vCommit = (Button) findViewById(R.id.commit);
        vCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                L.d("mcm","selectmodel==="+selectedItems);
                // The whole HashSet is passed as a Serializable extra, so the caller reads back a
                // set rather than a single name.
                intent.putExtra("departmentName", selectedItems);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        vCancel = (Button) findViewById(R.id.cancel);
        vCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                setResult(RESULT_CANCELED);
            }
        });
        LayoutButtomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        LayoutButtomBar.setVisibility(View.GONE);

        AppManager.getInstance().addActivity(this);
        // Without extras companyId stays 0 and nodeCode stays null, which leads to the
        // company-list path below.
        if (getIntent().getExtras()!=null){
            companyId = getIntent().getIntExtra("CompanyId",0);
            nodeCode =  getIntent().getStringExtra("nodeCode");
        }
        L.d("mcm","companyId="+companyId);
        L.d("mcm","nodeCode="+nodeCode);
                if(companyId==0||Utils.isEmpty(nodeCode))
                {
                     // No company was given, so the first stored token is used for the account
                     // lookup until a company is chosen.
                     token = BTSPApplication.getInstance().getFirstToken();
                    cf = new CompanyListFragment();
                }else {
                     token = BTSPApplication.getInstance().getToken(nodeCode,companyId);
                df = new DepartmentFragment();
                }
        accountToken = BTSPApplication.getInstance().getAccountToken(token.nodeCode, token.assiCompanyId);
        // The company list is shown when either the company id or the node code is absent;
        // otherwise the department fragment is configured.
        if(companyId==0||Utils.isEmpty(nodeCode)){
            L.d("mcm", "show CompanyListFragment"+" 没有公司ID");
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_content, cf, "CompanyListFragment").commit();
        }else{
            df.setToken(token);
            df.setDepartmentId(token.rootId);
            // A nonzero departmentid extra overrides the token's group, while 0, also the default
            // when the extra is absent, falls back to token.groupId. For example, departmentid=12
            // sets group 12.
            int tdid = getIntent().getIntExtra("departmentid",0);
            L.i("mcm","tdid=="+tdid+"==token.groupId=="+token.groupId);
            if(tdid!=0) {
                df.setGroupId(tdid);
            }else{
                df.setGroupId(token.groupId);
            }

            // Same rule for the parent: a nonzero parentid extra wins; otherwise token.parentId is
            // used.
            int tpid = getIntent().getIntExtra("parentid",0);
            L.i("mcm","tdid=="+tpid+"==token.parentId=="+token.parentId);
            if(tpid!=0) {
                df.setParentId(tpid);
            }else{
                df.setParentId(token.parentId);
            }

        // Everything from here to the end of initUI is still inside the else branch, so lock, mode
        // and the confirm button apply only to the direct department path.
        L.d("mcm","token.rootId==="+token.rootId+" ===token.groupId"+token.groupId);
        df.setLock(getIntent().getBooleanExtra("lock",false));
        df.setIsSelcetMode(true);

        selectMode = getIntent().getIntExtra("selectMode", 3);
        df.setSelcetMode(selectMode);
        txBtn = (TextView)findViewById(R.id.tx_btn);
        // Mode 4 relies on this button instead of the bottom bar, which only mode 3 makes visible;
        // it finishes without setting a result here.
        if (selectMode==4){
            txBtn.setText("确认");
            txBtn.setVisibility(View.VISIBLE);
            txBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        L.d("mcm", "departmentId=" + df.getDepartmentId());
        getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_content, df).commit();
        }
    }

    @Override
    public void selectItem(Serializable item) {
        L.d("mcm",  "item===" + item);
       // Clearing first makes the selection single-choice: picking a second department replaces
       // the first.
       selectedItems.clear();
        selectedItems.add(item);
        // df must exist before any pick arrives; on the company path it is created only in
        // showFragmentDf.
        df.onSelectedItemsChange(selectedItems);
        if (selectMode == 3) {
            handler.sendEmptyMessage(REFRESH_SELECTED_ITEM);
        }
    }

    @Override
    public void deselectItem(Serializable item) {
        // Removing an item that is not in the set leaves the set unchanged, but the fragment and
        // the bar are still refreshed.
        selectedItems.remove(item);
        df.onSelectedItemsChange(selectedItems);
        if (selectMode == 3) {
            handler.sendEmptyMessage(REFRESH_SELECTED_ITEM);
        }
    }
    @Override
    protected void showBack()
    {
        View backView = findViewById(R.id.pageBackImg);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // On the company-list path, back from the department list returns to the company
                // list instead of leaving the page; after a direct company start it closes the
                // page.
                if(df!=null&&df.isVisible()){
                    if(companyId!=0&&!Utils.isEmpty(nodeCode)) {
                        onBackPressed();
                    }
                    else
                        showFragment(cf);
                }else {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Used by back navigation to bring the company list back in front of the department list.
     */
    private void showFragment(Fragment fragment)
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // cf exists only when the page started without a company id or node code, so it is hidden
        // only then.
        if(companyId==0||Utils.isEmpty(nodeCode))
        fragmentTransaction.hide(cf);
        fragmentTransaction.hide(df).show(fragment);
        fragmentTransaction.commit();
    }

    /**
     * Called when a company is picked in the list: builds a fresh DepartmentFragment for that
     * company's token, rooted at token.rootId, and adds it over the hidden company list.
     * selectMode here is still the default 3, because the intent value is read only on the direct
     * path; groupId, parentId and lock are not set on this fragment.
     */
    public void showFragmentDf(TokenEntity token)
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if(companyId==0||Utils.isEmpty(nodeCode))
        fragmentTransaction.hide(cf);
        df = new DepartmentFragment();
        df.setToken(token);
        df.setDepartmentId(token.rootId);
        df.setIsSelcetMode(true);
        df.setSelcetMode(selectMode);
        fragmentTransaction.add(R.id.layout_fragment_content, df).commit();
    }

    /**
     * Entry point from the CompanyListFragment.selectCompanyListFragment interface; delegates to
     * showFragmentDf.
     */
    @Override
    public void changeFragmentDf(TokenEntity token) {
        showFragmentDf(token);
    }
}
