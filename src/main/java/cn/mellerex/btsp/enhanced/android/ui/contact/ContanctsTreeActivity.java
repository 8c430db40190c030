/*
 * Lists the members of one department in a ContactsFragment and lets admins add or delete members.
 * initUI reads the token, department and select mode from the intent, sets the title either
 * directly or after a database or network lookup, and asks the server whether the user is an
 * admin; every reply returns through callBack, switched on its data key. Deleting puts the
 * fragment into select mode 1 and shows a bottom bar, clicks fill selectedItems, and the commit
 * button sends the delete. Back always opens the organization tree at the token's root and
 * finishes this page.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.DepartmentEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.db.task.DepartmentDbTask;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.DepartmentModel;
import cn.mellerex.btsp.enhanced.android.model.GroupModel;
import cn.mellerex.btsp.enhanced.android.model.ResultModel;
import cn.mellerex.btsp.enhanced.android.request.GroupThreeTask;
import cn.mellerex.btsp.enhanced.android.request.MemberManagerTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.search.SearchActivity;
import cn.mellerex.btsp.enhanced.android.util.DialogOnClickListener;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ContanctsTreeActivity extends BaseActivity implements View.OnClickListener, UICallBack,
        BaseFragment.OnContactClickListener {
    public static final int ADD_MEMBER = 2;
    private ContactsFragment df;
    private TokenEntity token;
    private DepartmentModel department;

    /**
     * Passed to the fragment as received; hideBottom sets the fragment to 0 and deleteMember to 1,
     * but this field keeps the intent value.
     */
    private int SelectMode;
    /**
     * Shared by onContactClick, the handler, delete and the delete callback; onContactClick clears
     * it before adding, so clicks never leave more than one item in it.
     */
    private HashSet<Serializable> selectedItems = new HashSet<Serializable>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Posted by onContactClick; an empty set, as after a successful delete, closes the
            // bottom bar and leaves select mode, otherwise the fragment gets the current
            // selection.
            case AppConfig.REFRESH_SELECTED_ITEM_COUNT:
                if (Utils.collectionIsNullOrEmpty(selectedItems)) {
                    hideBottom();
                } else {
                    if (df != null) {
                        df.onSelectedItemsChange(selectedItems);
                    }
                }
                break;
            }
        }
    };

    @Override
    public void callBack(String dataKey, int resultCode, Object data) {
        // For the title lookups only resultCode 1 is handled; other codes leave the title
        // unchanged, and any exception from the cast or list access is printed and swallowed.
        if (dataKey.equals("DATA_KEY_QUERY_SELF_AND_SUBDEPARTMENTS")) {
            if (resultCode == 1) {
                try {
                    @SuppressWarnings("unchecked")
                    List<DepartmentEntity> groupList = (List<DepartmentEntity>) data;
                    if (null != data && null != groupList && groupList.size() > 0) {
                        L.i("mcm", "departmentEntityList.size=" + groupList.size());
                        // Only the first entry's name is used, so a query returning the department
                        // and its subdepartments titles the page with the first one returned.
                        if (!TextUtils.isEmpty(groupList.get(0).departmentName)) {
                            setPageTitle(groupList.get(0).departmentName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (dataKey.equals("DATA_KEY_QUERY_GROUPS_V20120401")) {
            if (resultCode == 1) {
                try {
                    @SuppressWarnings("unchecked")
                    List<GroupModel> groupList = (List<GroupModel>) data;
                    if (null != data) {
                        // Groups are converted to department entities so the title rule matches
                        // the database path.
                        List<DepartmentEntity> departmentEntityList = ModelChangeUtils.groupToDepartmentList(groupList);
                        if (null != departmentEntityList && departmentEntityList.size() > 0) {
                            L.i("mcm", "departmentEntityList.size=" + departmentEntityList.size());
                            if (!TextUtils.isEmpty(departmentEntityList.get(0).departmentName)) {
                                setPageTitle(departmentEntityList.get(0).departmentName);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (dataKey.equals("DATA_KEY_DELETE_MEMBER")) {
            // Every delete response dismisses the progress dialog, whatever the outcome.
            dismissProgressDialog();
            if (resultCode == 1) {
                ResultModel result = (ResultModel) data;
                // An exId of "0" is the success signal; any other value leaves the selection and
                // bottom bar as they are and shows no message.
                if (result.getExId().equals("0")) { // 删除成功
                    this.showToast(this.getString(R.string.del_member_success));
                    df.refresh();
                    selectedItems.clear();
                    hideBottom();
                }
            } else {
                this.showToast(this.getResources().getString(R.string.alert_dialog_net_fail));
            }
        } else if (dataKey.equals("DATA_KEY_IS_ADMIN")) {
            if (resultCode == 1) {
                ResultModel result = (ResultModel) data;
                // exId "0" here marks the user as an admin, so the add icon appears and the
                // fragment is told; otherwise nothing changes.
                if (result.getExId().equals("0")) { // 管理员
                    this.showAdd();
                    df.setAdmin(true);
                }
            } else {
                this.showToast(this.getResources().getString(R.string.alert_dialog_net_fail));
            }
        }
    }

    @Override
    protected void initUI() {
        SelectMode = this.getIntent().getIntExtra("SelectMode", 0);
        // The token extra must be present, since its fields are read directly below, in the delete
        // and admin requests, and in goDepartmentTree.
        token = (TokenEntity) getIntent().getSerializableExtra("token");
        setContentView(R.layout.activity_organizationtree);
        department = (DepartmentModel) this.getIntent().getSerializableExtra("department");
        List<DepartmentModel> departmentList = (List<DepartmentModel>) this.getIntent().getSerializableExtra(
                "DEPARTMENT_LIST");
        // A full department model from the intent sets the title at once; otherwise one is built
        // from the departmentId extra, which defaults to 0 when absent.
        if (department != null) {
            L.i("mcm", "department==" + department.toString());
            setPageTitle(department.getDepartmentName());
        } else {
            department = new DepartmentModel();
            department.setDepartmentId(this.getIntent().getIntExtra("departmentId", 0));
            if (!TextUtils.isEmpty(this.getIntent().getStringExtra("departmentName"))) {
                setPageTitle(this.getIntent().getStringExtra("departmentName"));
            }else if(CacheConfig.dbIsDownload(this, token.nodeCode, token.assiCompanyId)){
                new DepartmentDbTask(this).querySelfAndSubDepartments(token, department.getDepartmentId(), this);
            }else{
                new GroupThreeTask(this).queryGroups_v20120401(ModelChangeUtils.tokenToAccountToken(token), department.getDepartmentId(), this);
            }
        }
        // Must follow setContentView, because showBack and the lines after it look up views in the
        // inflated layout.
        showBack();

        findViewById(R.id.searchImg).setVisibility(View.VISIBLE);
        findViewById(R.id.searchImg).setOnClickListener(this);

        AppManager.getInstance().addActivity(this);
        if (getIntent().getBooleanExtra("lock", false)) {
            isOpenLock = true;
        }
        // Reused after recreation so the fragment is not added twice; its setters still run every
        // time.
        df = (ContactsFragment) getSupportFragmentManager().findFragmentById(R.id.layout_fragment_content);
        boolean restored = df != null;
        if (!restored) df = new ContactsFragment();
        df.setSelectMode(SelectMode);
        df.setToken(token);
        df.setDepartment(department);
        df.setDepartmentList(departmentList);
        df.setLock(getIntent().getBooleanExtra("lock", false));
        if (!restored) this.getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_content, df).commit();
        
        // Runs on every initUI; the add icon stays hidden until the reply confirms admin rights.
        new MemberManagerTask(this).isAdminMember(ModelChangeUtils.tokenToAccountToken(token), this);
    }

    private void showAdd() {
        this.findViewById(R.id.adddImg).setVisibility(View.VISIBLE);
        this.findViewById(R.id.adddImg).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.commit:
            delete();
            break;
        case R.id.cancel:
            hideBottom();
            break;
        case R.id.searchImg:
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("token", token);
            this.startActivity(intent);
            break;
        case R.id.adddImg:
            onAddPress();
            break;
        }
    }

    @Override
    public void onContactClick(ContactsModel contactModel) {
        selectedItems.clear();
        selectedItems.add(contactModel);
        handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
    }

    /**
     * Sends one deleteMember request per selected contact, all sharing the progress dialog, and
     * skips entries that are not contacts. With the single-item set from onContactClick this is
     * one request.
     */
    private void delete() {
        showProgressDialog();
        Iterator<Serializable> it = selectedItems.iterator();
        Serializable tmp;
        while (it.hasNext()) {
            tmp = it.next();
            if (tmp instanceof ContactsModel) {
                ContactsModel modle = (ContactsModel) tmp;
                L.d("mcm", "ContactsModel" + modle.toString());
                new MemberManagerTask(this).deleteMember(ModelChangeUtils.tokenToAccountToken(token),
                        String.valueOf(modle.getContactId()), this);
            }

        }

    }

    private void onAddPress() {

        // The first button opens the add page and the second enters delete mode; each dismisses
        // the dialog first.
        DialogUtils.createSelectDialog(this, "请选择", "添加成员", "删除成员", new DialogOnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                addMember();

            }
        }, new DialogOnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteMember();
            }
        }).show();
    }

    /**
     * Select mode 1 makes contact clicks feed the selection; the bottom bar's commit button then
     * calls delete.
     */
    protected void deleteMember() {
        showBottom();
        df.setSelectMode(1);
    }

    private void showBottom() {
        findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
        TextView tx = (TextView) findViewById(R.id.commit);
        tx.setOnClickListener(this);
        tx.setText("删除");
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    /**
     * Also resets the fragment to select mode 0, so both cancel and a successful delete leave
     * selection mode.
     */
    private void hideBottom() {
        df.setSelectMode(0);
        findViewById(R.id.bottom_bar).setVisibility(View.GONE);
    }

    /**
     * Started for a result under ADD_MEMBER so onActivityResult can show the success toast and
     * refresh.
     */
    protected void addMember() {
        Intent intent = new Intent(this, AddMemberActivity.class);
        intent.putExtra("TOKEN", token);
        intent.putExtra("DEPARTMENT", department);
        startActivityForResult(intent, ADD_MEMBER);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        L.e("mcm", "ContanctsTreeActivity onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.e("mcm", "ContanctsTreeActivity onActivityResult");
        // RESULT_OK from the add page (with its toast), or from a detail screen (request 1) after a
        // delete, refreshes the list.
        if (resultCode == RESULT_OK) {
            if (requestCode == ADD_MEMBER) this.showToast(this.getString(R.string.add_member_success));
            df.refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            goDepartmentTree();
            handled = true;
            break;
        }
        return handled;
    }

    @Override
    protected void showBack() {
        View backView = findViewById(R.id.pageBackImg);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goDepartmentTree();
            }
        });
    }

    /**
     * Opens the organization tree at token.rootId instead of returning through the back stack,
     * then finishes this activity.
     */
    private void goDepartmentTree() {
        Intent intent = new Intent(ContanctsTreeActivity.this, OrganizationTreeActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("departmentId", token.rootId);
        ContanctsTreeActivity.this.startActivity(intent);
        finish();
    }

}
