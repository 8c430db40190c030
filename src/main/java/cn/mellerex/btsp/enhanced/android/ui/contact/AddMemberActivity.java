/*
 * Shows a form for entering a new member's name, post, phone numbers and email, checks the
 * required fields, and sends the member to the server under a chosen department. initUI wires the
 * views and reads the TOKEN and DEPARTMENT extras. The commit button runs checkData, which copies
 * every input into the activity's string fields and, only when they pass, calls addMemeber to
 * build and send the request. The reply comes back through callBack under DATA_KEY_ADD_MEMBER,
 * which closes the screen with RESULT_OK on success or shows the server's message or a network
 * message. addMemeber depends on checkData having filled the fields and confirmed that department
 * is non-null.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.DepartmentModel;
import cn.mellerex.btsp.enhanced.android.model.MemberTelCompanyAll;
import cn.mellerex.btsp.enhanced.android.model.ResultModel;
import cn.mellerex.btsp.enhanced.android.request.MemberManagerTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.PhoneUtil;

public class AddMemberActivity extends BaseActivity implements
        View.OnClickListener {
    
    private TextView vTitle;
    private EditText vName;
    private EditText vPost;
    /**
     * Rows holding the PHS, fax and other phone inputs; initUI hides all three unless the
     * application's name resource is app_name_cmg.
     */
    private View vLayoutPhsPhone;
    private View vLayoutFaxPhone;
    private View vLayoutOtherPhone;
    private TextView vMobile1Lable;
    private TextView vMobile2Lable;
    
    private TextView vHomePhoneLable;
    private TextView vOfficePhoneLable;
    
    private TextView vPhsPhoneLable;
    
    private TextView vFaxPhoneLable;
    private TextView vOtherPhoneLable;
    private EditText vMobile1;
    private EditText vMobile2;
    private EditText vOfficePhone;
    private EditText vHomePhone;
    private EditText vPhsPhone;
    private EditText vFaxPhone;
    private EditText vOtherPhone;
    
    private EditText vEmail;
    private EditText vDescription;
    private TextView vCommit;
    private TextView vCancel;
    private TextView vSelectDepartment;
    /**
     * Token passed in as the TOKEN extra; without it the screen closes in initUI, and it is
     * converted to an account token for the add request.
     */
    private TokenEntity token;
    /**
     * Department the member is added to, taken from the DEPARTMENT extra; checkData refuses to
     * submit while it is null, and only its id goes into the request.
     */
    private DepartmentModel department;
    /**
     * Snapshot of the form taken by checkData; addMemeber reads these, so they hold null until
     * commit has been pressed once.
     */
    private String name;
    private String positon;
    private String mobile1;
    private String mobile2;
    private String officePhone;
    private String homePhone;
    private String phsPhone;
    private String faxPhone;
    private String otherPhone;
    private String email;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set first, ahead of the base class's onCreate, so it is already in place
        // for the view lookups made in initUI.
        setContentView(R.layout.layout_mine_correction);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void initUI() {
        showBack();
        // Registers the screen with AppManager's activity list.
        AppManager.getInstance().addActivity(this);
        vTitle = (TextView) findViewById(R.id.pageTitleTxt);
        vTitle.setText("添加成员");
        findViewById(R.id.ic_arr).setVisibility(View.INVISIBLE);
        vName = (EditText) findViewById(R.id.name);
        vPost = (EditText) findViewById(R.id.position);
        vLayoutPhsPhone = findViewById(R.id.layout_phs_phone);
        vLayoutFaxPhone = findViewById(R.id.layout_fax_phone);
        vLayoutOtherPhone = findViewById(R.id.layout_other_phone);
        vMobile1Lable = (TextView) findViewById(R.id.mobile1_lable);
        vMobile2Lable = (TextView) findViewById(R.id.mobile2_lable);
        
        vHomePhoneLable = (TextView) findViewById(R.id.home_phone_lable);
        vOfficePhoneLable = (TextView) findViewById(R.id.office_phone_lable);
        
        vPhsPhoneLable = (TextView) findViewById(R.id.phs_phone_lable);
        
        vFaxPhoneLable = (TextView) findViewById(R.id.fax_phone_lable);
        vOtherPhoneLable = (TextView) findViewById(R.id.other_phone_lable);
        vMobile1 = (EditText) findViewById(R.id.mobile1);
        vMobile2 = (EditText) findViewById(R.id.mobile2);
        vOfficePhone = (EditText) findViewById(R.id.office_phone);
        vHomePhone = (EditText) findViewById(R.id.home_phone);
        vPhsPhone = (EditText) findViewById(R.id.phs_phone);
        vFaxPhone = (EditText) findViewById(R.id.fax_phone);
        vOtherPhone = (EditText) findViewById(R.id.other_phone);
        vEmail = (EditText) findViewById(R.id.email);
        vCommit = (TextView) findViewById(R.id.commit);
        vCommit.setOnClickListener(this);
        vCancel = (TextView) findViewById(R.id.cancel);
        vCancel.setOnClickListener(this);
        vSelectDepartment = (TextView) findViewById(R.id.select_department);
        vSelectDepartment.setOnClickListener(this);
        
        // When the three extra rows are hidden, checkData still reads their untouched text and
        // sends it with the member.
        if (BTSPApplication.getInstance().getAppNameRes() != R.string
                .app_name_cmg) {
            vLayoutPhsPhone.setVisibility(View.GONE);
            vLayoutFaxPhone.setVisibility(View.GONE);
            vLayoutOtherPhone.setVisibility(View.GONE);
        }
        
        // Each label's text is PhoneUtil's name for the numeric phone type passed in, with a colon
        // appended; the code given to each row decides which type name it shows.
        vMobile1Lable.setText(PhoneUtil.getPhoneType(2) + ":");
        vMobile2Lable.setText(PhoneUtil.getPhoneType(10) + ":");
        vOfficePhoneLable.setText(PhoneUtil.getPhoneType(1)
                + ":");
        vHomePhoneLable.setText(PhoneUtil.getPhoneType(4) + ":");
        vPhsPhoneLable
                .setText(PhoneUtil.getPhoneType(3)
                        + ":");
        vFaxPhoneLable.setText(PhoneUtil.getPhoneType(5)
                + ":");
        vOtherPhoneLable.setText(PhoneUtil.getPhoneType(6)
                + ":");
        
        // Both extras are read as Serializable. A missing token ends the screen at once with a
        // toast, while a missing department only leaves the selector text unchanged and is caught
        // later by checkData.
        token = (TokenEntity) getIntent().getSerializableExtra("TOKEN");
        department = (DepartmentModel) getIntent().getSerializableExtra("DEPARTMENT");
        if (token == null) {
            showToast("新增成员");
            finish();
        } else {
            L.d("mcm", "department`" + department);
            if (department != null) {
                vSelectDepartment.setText(department.getDepartmentName());
            }
        }
        
    }
    
    /**
     * Copies the current text of every input into the fields, then checks in a fixed order: name,
     * first mobile, department. The first failing check shows its toast and nothing is sent; a
     * name of "Li" with an empty first mobile stops at the second check even when no department is
     * chosen. Only emptiness is tested, so a name made of a single space passes.
     */
    private void checkData() {
        name = vName.getText().toString();
        positon = vPost.getText().toString();
        mobile1 = vMobile1.getText().toString();
        mobile2 = vMobile2.getText().toString();
        officePhone = vOfficePhone.getText().toString();
        homePhone = vHomePhone.getText().toString();
        phsPhone = vPhsPhone.getText().toString();
        faxPhone = vFaxPhone.getText().toString();
        otherPhone = vOtherPhone.getText().toString();
        email = vEmail.getText().toString();
        
        if (name.isEmpty()) {
            showToast("姓名不能为空");
        } else if (mobile1.isEmpty()) {
            showToast("手机1不能为空");
        } else if (department == null) {
            showToast("请选择部门");
        } else {
            addMemeber();
        }
    }
    
    /**
     * Builds the member from the values checkData stored; department cannot be null here because
     * checkData checked it first.
     */
    private void addMemeber() {
        MemberTelCompanyAll member = new MemberTelCompanyAll(officePhone,
                homePhone, mobile1, mobile2, name, positon, email, department.getDepartmentId());
        // The PHS, fax and other rows go in the phs, ext and other channels.
        member.setPhsNumber(phsPhone);
        member.setExtNumber(faxPhone);
        member.setOtherNumber(otherPhone);
        // The progress dialog shown here is dismissed in callBack when the matching reply arrives.
        showProgressDialog();
        // The task gets this activity both as its context and as its listener, so its reply lands
        // in callBack.
        new MemberManagerTask(this).addMember(ModelChangeUtils.tokenToAccountToken(token), member, this);
    }
    
    @Override
    public void callBack(String dataKey, int resultCode, Object data) {
        // Only the add-member reply is handled; any other key leaves the progress dialog as it is.
        if (dataKey.equals("DATA_KEY_ADD_MEMBER")) {
            dismissProgressDialog();
            // resultCode 1 means a reply arrived. The server's own outcome is in exId, where "0"
            // marks success; anything else is reported with the text from exDesc while the form
            // stays open for correction.
            if (resultCode == 1) {
                ResultModel result = (ResultModel) data;
                if (result.getExId().equals("0")) {
                    // RESULT_OK tells the calling screen that a member was added.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(result.getExDesc());
                }
            } else {
                // Any result code other than 1 is reported as a network failure.
                showToast(getResources().getString(
                        R.string.alert_dialog_net_fail));
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // Only commit and cancel are acted on; cancel closes the screen without setting a result.
        int id = v.getId();
        switch (id) {
            case R.id.commit:
                checkData();
                break;
            case R.id.cancel:
                finish();
                break;
            default:
                break;
        }
    }
    
}
