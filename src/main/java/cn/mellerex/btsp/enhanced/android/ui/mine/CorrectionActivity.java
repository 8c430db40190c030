/*
 * Shows one directory contact in an edit form so the user can change the card, or, in report mode,
 * tick the fields they believe are wrong. initUI reads the contact id, node code and company id
 * from the Intent. It then loads the member from the server through MemberTask, or from the local
 * database through ContactDbTask, and asks MemberManagerTask whether the user is an administrator.
 * Every async reply arrives in callBack, keyed by a data-key string. Commit runs checkData, which
 * validates and then submits a CorrectionModel through CorrecttionTask with each field packed as
 * "old//new". When the edited contact is the signed-in member, success also rewrites the local row
 * and the member's own .vcf card.
 */
package cn.mellerex.btsp.enhanced.android.ui.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.dao.DbUtil;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.db.task.ContactDbTask;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.CorrectionModel;
import cn.mellerex.btsp.enhanced.android.model.DepartmentModel;
import cn.mellerex.btsp.enhanced.android.model.MemberModel;
import cn.mellerex.btsp.enhanced.android.model.ResultModel;
import cn.mellerex.btsp.enhanced.android.model.VCard;
import cn.mellerex.btsp.enhanced.android.request.CorrecttionTask;
import cn.mellerex.btsp.enhanced.android.request.MemberManagerTask;
import cn.mellerex.btsp.enhanced.android.request.MemberTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.login.VerifyCheckCodeActivity;
import cn.mellerex.btsp.enhanced.android.util.DialogOnClickListener;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.PhoneUtil;
import cn.mellerex.btsp.enhanced.android.util.PinYin;
import cn.mellerex.btsp.enhanced.android.util.Utils;
import cn.mellerex.btsp.enhanced.android.util.VCardUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

public class CorrectionActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * 当前是否为修改用户手机号
	 */
	private String currentEditMobile = null;
	/**
	 * Markers stored in currentEditMobile so onActivityResult knows which mobile field to restore
	 * when SMS verification fails.
	 */
	private static final String Mobile1 = "Mobile1";
	private static final String Mobile2 = "Mobile2";
	
	private TextView vSelectDepartment;
	private TextView vCommit;
	private TextView vCancel;

	private View vLayoutPhsPhone;
	private View vLayoutFaxPhone;
	private View vLayoutOtherPhone;

	private EditText vName;
	private EditText vPost;
	private EditText vMobile1;
	private EditText vMobile2;
	private EditText vOfficePhone;
	private EditText vHomePhone;
	private EditText vPhsPhone;
	private EditText vFaxPhone;
	private EditText vOtherPhone;
	private EditText vEmail;
	private EditText vDescription;

	private TextView vMobile1Lable;
	private TextView vMobile2Lable;
	private TextView vHomePhoneLable;
	private TextView vOfficePhoneLable;
	private TextView vPhsPhoneLable;
	private TextView vFaxPhoneLable;
	private TextView vOtherPhoneLable;
	
	private TextView vTitle;
	private ImageButton vSearch;
	private ImageButton vBack;
	
	private AccountTokenModel accountToken;
	private ContactsEntity contact;
	private DepartmentModel department;

	private CheckBox vDeparture;
	private View vLayoutDeparture;
	/**姓名，职位，号码1，号码2，工作电话，宅电，电话，传真，邮箱，描述，部门*/
	private CheckBox vNameCheckBox,vPositionCheckBox,vMobile1CheckBox,vMobile2CheckBox,
	vOfficeCheckBox,vHomeCheckBox,vPhsCheckBox,vFaxCheckBox,vOtherCheckBox,
	vEmailCheckBox,vDescCheckBox,vDepartCheckBox,vDepartureCheckBox;
	
	/**
	 * Submits both the reviewed correction and the direct-edit correction; created in initUI only
	 * after an account token was found.
	 */
	private CorrecttionTask correcttionTask;
	private ContactDbTask contactsTask;
	private TokenEntity token;
	
	/**
	 * Correction built by the edit path in correction(); the report path builds its own fresh
	 * model instead.
	 */
	private CorrectionModel correction;
	
	/**
	 * Holds the last failure dialog from callBack so onDestroy and notFindMember can dismiss it.
	 */
	private Dialog dialog;
	
	/**
	 * contactId, nodeCode and companyId come from the launching Intent and pick both the account
	 * token and the member to load; a missing int extra defaults to 0.
	 */
	private int contactId;
	private String nodeCode;
	private int companyId;
	/**
	 * Id of an existing correction work order; when non-zero, a successful direct edit also marks
	 * that order as processed.
	 */
	private int correctionID;
	/**
	 * Value of the "correctionType" extra that means the user is editing their own card from the
	 * personal centre; it selects the "编辑名片" title and the broadcast-and-finish ending in
	 * updateMyselfData.
	 */
	public final static String CORRECTION_INPUT = "personCenter";
	public final static String CORRECTION_REPORT = "report";
	public final static int CORRECTION_EDIT = 134;
	/**
	 * Raw "correctionType" extra; any value other than CORRECTION_INPUT, null included, gets the
	 * report title and the feedBackShow ending.
	 */
	private String personCenter;
	/**
	 * True when the loaded contact id equals the signed-in member id; only then do mobile edits
	 * need SMS verification, and only then may the direct-edit request be used without admin
	 * rights.
	 */
	private boolean isEditSelf;
	private final int REQUEST_CODE_SELECT_DEPARTMENT = 1;
	private final int REQUEST_CODE_VERTIFY_CODE = 2;
	
	/**
	 * Snapshot of the form text taken by checkData at commit time; correction() reads it to build
	 * "old//new" pairs and updateMyselfData copies it into the local row and vCard.
	 */
	private String name;
	private String position;
	private String mobile1;
	private String mobile2;
	private String officePhone;
	private String homePhone;
	private String phsPhone;
	private String faxPhone;
	private String otherPhone;
	private String email;
	private String description;
	
	/**
	 * Set by the change-detection chain in checkData; submission goes ahead only after at least
	 * one field is seen as changed.
	 */
	private boolean isChanged = false;
	/**
	 * Filled asynchronously by the DATA_KEY_IS_ADMIN reply, so it stays false until the server
	 * answers; it skips mobile verification and lets the direct-edit request be used.
	 */
	private boolean isAdministrater = false;
	/**
	 * Report mode, read from the "IS_REPORT" extra; it locks the form, shows the per-field
	 * checkboxes and sends a text report in place of field edits.
	 */
	private boolean isReport = false;
	
	@Override
	protected void initUI() {
		
		// Report-mode checkboxes, one per field; initCheckbox decides which are visible and
		// report() reads which are ticked.
		vNameCheckBox = (CheckBox) findViewById(R.id.name_checkbox);
		vPositionCheckBox = (CheckBox) findViewById(R.id.postion_checkbox);
		vDepartCheckBox = (CheckBox) findViewById(R.id.depart_checkbox);
		vMobile1CheckBox = (CheckBox) findViewById(R.id.mobile1_checkbox);
		vMobile2CheckBox = (CheckBox) findViewById(R.id.mobile2_checkbox);
		vOfficeCheckBox = (CheckBox) findViewById(R.id.office_checkbox);
		vHomeCheckBox = (CheckBox) findViewById(R.id.home_checkbox);
		vPhsCheckBox = (CheckBox) findViewById(R.id.phs_checkbox);
		vFaxCheckBox = (CheckBox) findViewById(R.id.fax_checkbox);
		vOtherCheckBox = (CheckBox) findViewById(R.id.other_checkbox);
		vEmailCheckBox = (CheckBox) findViewById(R.id.email_checkbox);
		vDescCheckBox = (CheckBox) findViewById(R.id.desc_checkbox);
		vDepartureCheckBox = (CheckBox) findViewById(R.id.departure_checkbox);
		
		
		showBack();
		vTitle = (TextView) findViewById(R.id.pageTitleTxt);
		// Registers the activity with the app-wide activity stack so it can be finished together
		// with the others.
		AppManager.getInstance().addActivity(this);
		vSearch = (ImageButton) findViewById(R.id.searchImg);
		
		vSearch.setVisibility(View.INVISIBLE);
		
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
		
		// Validates mobile 1 when it loses focus, and only while the user edits their own card
		// without admin rights outside report mode. An invalid number is reverted to the stored
		// value. A different non-empty number records which field changed and opens SMS
		// verification.
		vMobile1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving early on gaining focus means the check runs once, when the user moves
				// away from the field.
				if(hasFocus || isAdministrater || isReport || !isEditSelf){
					return;
				}
				
				String mobile = vMobile1.getText().toString().trim();

				// A non-empty value must be numeric and give a non-zero result from
				// PhoneUtil.getMobileSP; an emptied field is let through here and caught later by
				// checkData's "both mobiles empty" rule.
				if(!Utils.isEmpty(mobile) && (PhoneUtil.getMobileSP(mobile) == 0 || !Utils.isNumber(mobile))){
					Toast.makeText(CorrectionActivity.this, PhoneUtil.getPhoneType(2) + "不符合规则，请重新输入", Toast.LENGTH_SHORT).show();
					vMobile1.setText(contact.mobile1);
				}else if(!mobile.equals(contact.mobile1) && !TextUtils.isEmpty(mobile)){
					currentEditMobile=Mobile1;//编辑用户1
					checkPhone(mobile);
				}
			}
		});
		
		// Same losing-focus check as mobile 1, for mobile 2; it restores contact.mobile2 on a bad
		// value and marks Mobile2 before verification.
		vMobile2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus || isAdministrater || isReport || !isEditSelf){
					return;
				}
				
				String mobile = vMobile2.getText().toString().trim();
				
				if(!Utils.isEmpty(mobile) && (PhoneUtil.getMobileSP(mobile) == 0 || !Utils.isNumber(mobile))){
					Toast.makeText(CorrectionActivity.this, PhoneUtil.getPhoneType(10) + "不符合规则，请重新输入", Toast.LENGTH_SHORT).show();
					vMobile2.setText(contact.mobile2);
				}else if(!mobile.equals(contact.mobile2) && !TextUtils.isEmpty(mobile)){
					currentEditMobile=Mobile2;//编辑用户2
					checkPhone(mobile);
				}
			}
		});
		
		vOfficePhone = (EditText) findViewById(R.id.office_phone);
		vHomePhone = (EditText) findViewById(R.id.home_phone);
		vPhsPhone = (EditText) findViewById(R.id.phs_phone);
		vFaxPhone = (EditText) findViewById(R.id.fax_phone);
		vOtherPhone = (EditText) findViewById(R.id.other_phone);
		vEmail = (EditText) findViewById(R.id.email);
		vDescription = (EditText) findViewById(R.id.description);

		vDeparture = (CheckBox) findViewById(R.id.cb_departure);
		vLayoutDeparture = findViewById(R.id.layout_departure);
		vLayoutDeparture.setOnClickListener(this);
		
		vCommit = (TextView) findViewById(R.id.commit);
		vCommit.setOnClickListener(this);
		vCancel = (TextView) findViewById(R.id.cancel);
		vCancel.setOnClickListener(this);
		vSelectDepartment = (TextView) findViewById(R.id.select_department);
		vSelectDepartment.setOnClickListener(this);
		
		
		// The PHS, fax and other-phone rows stay visible only when the app name resource is
		// app_name_cmg; in every other build they are hidden.
		if(BTSPApplication.getInstance().getAppNameRes() != R.string.app_name_cmg){
			vLayoutPhsPhone.setVisibility(View.GONE);
			vLayoutFaxPhone.setVisibility(View.GONE);
			vLayoutOtherPhone.setVisibility(View.GONE);
		}
		
		// 设置各种号码的类型
		vMobile1Lable.setText(PhoneUtil.getPhoneType(2) + ":");
		vMobile2Lable.setText(PhoneUtil.getPhoneType(10) + ":");
		vOfficePhoneLable.setText(PhoneUtil.getPhoneType(1) + ":");
		vHomePhoneLable.setText(PhoneUtil.getPhoneType(4) + ":");
		vPhsPhoneLable.setText(PhoneUtil.getPhoneType(3) + ":");
		vFaxPhoneLable.setText(PhoneUtil.getPhoneType(5) + ":");
		vOtherPhoneLable.setText(PhoneUtil.getPhoneType(6) + ":");
		
		// Created here but filled only in correction(), once the user commits.
		correction = new CorrectionModel();
		contactId = getIntent().getIntExtra("contactId", 0);
		nodeCode = getIntent().getStringExtra("nodeCode");
		companyId = getIntent().getIntExtra("CompanyId", 0);
		correctionID = getIntent().getIntExtra("CORRECTION_ID", 0);

		L.i("mcm", "Correction contactId===" + contactId + "nodeCode===" + nodeCode + "companyId==" + companyId);
		// Without an account token for this node and company nothing can be loaded or submitted,
		// so the screen closes at once.
		accountToken = BTSPApplication.getInstance().getAccountToken(nodeCode, companyId);
		if (accountToken == null)
		{
			showToast("暂无法编辑该名片");
			finish();
		}else{
			
			// The database-format token is needed by the local query, DbUtil updates and the
			// report submission path.
			token = ModelChangeUtils.accountTokenToToken(accountToken);
			personCenter = getIntent().getStringExtra("correctionType");//获取纠错的类型
			if(CORRECTION_INPUT.equals(personCenter)){
				vTitle.setText("编辑名片");
			}else {
				vTitle.setText("我要报错");
			}
			correcttionTask = new CorrecttionTask(this);
			contact = (ContactsEntity) (getIntent().getSerializableExtra("contact"));
			
			// When the network is reachable the member is always fetched from the server.
			// Otherwise the local database is used if this company's data was downloaded, and if
			// it was not, a second network check decides between fetching and giving up with a
			// toast.
			if (NetIOUtils.httpTest(CorrectionActivity.this))
			{
				showProgressDialog();
				MemberTask memberTask = new MemberTask(CorrectionActivity.this);
				memberTask.getMember(accountToken, contactId + "", CorrectionActivity.this);
			}else{
				showProgressDialog();
				boolean isDownload = CacheConfig.dbIsDownload(CorrectionActivity.this, nodeCode, companyId);
				
				if(!isDownload){
					// 没有下载，并且有网络
					if (NetIOUtils.httpTest(CorrectionActivity.this))
					{
						MemberTask memberTask = new MemberTask(CorrectionActivity.this);
						memberTask.getMember(accountToken, contactId + "", CorrectionActivity.this);
					}else{
						Toast.makeText(CorrectionActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
						dismissProgressDialog();
					}
				}else{
					contactsTask = new ContactDbTask(this);
					contactsTask.queryContactByContactId(this, token, contactId, this);
				}
			}
			
			
			// contactId is compared directly with the member id, so editing one's own card is
			// decided before any data arrives.
			if(contactId != accountToken.getMemberId()){
				L.i("mcm", "不是改自己");
				isEditSelf = false;
			}else {
				isEditSelf = true;
				L.i("mcm", "改自己");
			}
			
			//判断其是否是我要报错页面
			isReport = getIntent().getBooleanExtra("IS_REPORT", false);
			// Report mode locks every text field; the department picker is blocked separately in
			// onClick.
			if(isReport){
				NoEditMode(); 
			}
			
			// Fires the admin query; until its callback arrives the user is treated as a
			// non-admin.
			isAdmini();
		}
	}
	
	/**
	 * Used only in report mode after the fields are filled: a checkbox is shown only next to a
	 * field with text, so the user cannot flag a value that is empty. The departure checkbox is
	 * not touched here.
	 */
	private void initCheckbox(){
		
		//姓名
		if(!vName.getText().toString().isEmpty())
			vNameCheckBox.setVisibility(View.VISIBLE);
		else
			vNameCheckBox.setVisibility(View.GONE);
		
		//职位
		if(!vPost.getText().toString().isEmpty())
			vPositionCheckBox.setVisibility(View.VISIBLE);
		else
			vPositionCheckBox.setVisibility(View.GONE);
		
		
		//部门
		if(!vSelectDepartment.getText().toString().isEmpty())
			vDepartCheckBox.setVisibility(View.VISIBLE);
		else
			vDepartCheckBox.setVisibility(View.GONE);
		
		
		//号码1
		if(!vMobile1.getText().toString().isEmpty())
			vMobile1CheckBox.setVisibility(View.VISIBLE);
		else
			vMobile1CheckBox.setVisibility(View.GONE);
		
		//号码2
		if(!vMobile2.getText().toString().isEmpty())
			vMobile2CheckBox.setVisibility(View.VISIBLE);
		else
			vMobile2CheckBox.setVisibility(View.GONE);
		
		//工作电话
		if(!vOfficePhone.getText().toString().isEmpty())
			vOfficeCheckBox.setVisibility(View.VISIBLE);
		else
			vOfficeCheckBox.setVisibility(View.GONE);
		
		
		//家庭电话
		if(!vHomePhone.getText().toString().isEmpty())
			vHomeCheckBox.setVisibility(View.VISIBLE);
		else
			vHomeCheckBox.setVisibility(View.GONE);
		
		
		//PHS
		if(!vPhsPhone.getText().toString().isEmpty())
			vPhsCheckBox.setVisibility(View.VISIBLE);
		else
			vPhsCheckBox.setVisibility(View.GONE);
	
		
		//传真
		if(!vFaxPhone.getText().toString().isEmpty())
			vFaxCheckBox.setVisibility(View.VISIBLE);
		else
			vFaxCheckBox.setVisibility(View.GONE);
		
		
		//其他电话
		if(!vOtherPhone.getText().toString().isEmpty())
			vOtherCheckBox.setVisibility(View.VISIBLE);
		else
			vOtherCheckBox.setVisibility(View.GONE);
		
		
		//邮箱
		if(!vEmail.getText().toString().isEmpty())
			vEmailCheckBox.setVisibility(View.VISIBLE);
		else
			vEmailCheckBox.setVisibility(View.GONE);
		
		
		//描述
		if(!vDescription.getText().toString().isEmpty())
			vDescCheckBox.setVisibility(View.VISIBLE);
		else
			vDescCheckBox.setVisibility(View.GONE);
	}
	
	/**
	 * 非编辑模式
	 */
	private void NoEditMode() {
		// Fields are both unfocusable and disabled, so the mobile focus listeners never fire in
		// report mode and the keyboard cannot open.
		vName.setFocusable(false);
		vName.setEnabled(false);
		vPost.setFocusable(false);
		vPost.setEnabled(false);
		vMobile1.setFocusable(false);
		vMobile1.setEnabled(false);
		vMobile2.setFocusable(false);
		vMobile2.setEnabled(false);
		vOfficePhone.setFocusable(false);
		vOfficePhone.setEnabled(false);
		vHomePhone.setFocusable(false);
		vHomePhone.setEnabled(false);
		vPhsPhone.setFocusable(false);
		vPhsPhone.setEnabled(false);
		vFaxPhone.setFocusable(false);
		vFaxPhone.setEnabled(false);
		vOtherPhone.setFocusable(false);
		vOtherPhone.setEnabled(false);
		vEmail.setFocusable(false);
		vEmail.setEnabled(false);
		vDescription.setFocusable(false);
		vDescription.setEnabled(false);
		
		// Hides the department row's arrow so it does not look clickable.
		findViewById(R.id.ic_arr).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 是否是管理员
	 */
	private void isAdmini() {
		//是否是管理员
		MemberManagerTask adminTask = new MemberManagerTask(CorrectionActivity.this);
		// The stored token is turned back into an AccountTokenModel for the request; the reply
		// comes back in callBack as DATA_KEY_IS_ADMIN.
		adminTask.isAdminMember(ModelChangeUtils.tokenToAccountToken(token), CorrectionActivity.this);
	}
	
	

	/**
	 * 填充UI数据
	 */
	private void loadDataToUI() {
		// Fills only name, position, the two mobiles, office and home phones, email and department
		// name; PHS, fax, other phone and description start empty. Any exception, such as a null
		// contact, is caught and only printed.
		try {
			L.i("mcm", "loadDataToUI~" + contact.toString());
			vName.setText(contact.name);
			vPost.setText(contact.position);
			vMobile1.setText(contact.mobile1);
			vMobile2.setText(contact.mobile2);
			vOfficePhone.setText(contact.officePhone);
			vHomePhone.setText(contact.homePhone);
			vEmail.setText(contact.email);
			vSelectDepartment.setText(contact.departmentName);
			
			// Checkbox visibility depends on the text just set, so it must run after the setText
			// calls.
			if(isReport){
				initCheckbox();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改手机号码验证码认证
	 * @param mobile
	 */
	private void checkPhone(String mobile){
		// Opens the SMS verification screen for the new number; its result returns through
		// onActivityResult with REQUEST_CODE_VERTIFY_CODE, where a failure restores the field.
		if(!TextUtils.isEmpty(mobile)){
			showLongToast("修改手机号码需进行短信验证码认证");
			Intent intent = new Intent(CorrectionActivity.this,VerifyCheckCodeActivity.class);
			intent.putExtra("mobileNumber", mobile);//手机号码
			intent.putExtra("VERTIFY_MODE", 1);//验证码模式
			startActivityForResult(intent, REQUEST_CODE_VERTIFY_CODE);
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, so views already exist when the base
		// class does its own setup.
		setContentView(R.layout.layout_mine_correction);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Commit goes through checkData, which may stop on a validation error, on no change, or
		// when there is no network.
		case R.id.commit:
			checkData(); // 检测数据
			break;
		case R.id.cancel:
			finish();
			break;
		case R.id.select_department:// 选择部门
			// In report mode the department picker stays closed, so the department can only be
			// flagged, never changed.
			if (!isReport) {
				L.i("mcm", "进入部门选择");
				Intent intent = new Intent(this, SelectDepartmentActivity.class);
				intent.putExtra("CompanyId", companyId);
				intent.putExtra("nodeCode", nodeCode);
				// When a department was already picked, its parent id and id are passed on so the
				// picker can start from that choice.
				if (department != null) {
					L.i("mcm", "department.getParentId()==" + department.getParentId());
					intent.putExtra("parentid", department.getParentId());
					L.i("mcm", "department.getDepartmentId()==" + department.getDepartmentId());
					intent.putExtra("departmentid", department.getDepartmentId());
				}
				startActivityForResult(intent, REQUEST_CODE_SELECT_DEPARTMENT);
			}
			break;
			
		// Clicking anywhere on the departure row flips the checkbox, so the whole row acts as its
		// control.
		case R.id.layout_departure:
			if(vDeparture.isChecked())
				vDeparture.setChecked(false);
			else
				vDeparture.setChecked(true);
			break;

		default:
			break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.d("mcm", "requestCode=" + requestCode + " resultCode=" + resultCode);
		if(requestCode == REQUEST_CODE_SELECT_DEPARTMENT){
			if (resultCode == RESULT_OK) {
				L.d("mcm", "data==" + data);

				// The picker returns a HashSet under "departmentName"; it is copied to a list and
				// the first element is taken. With more than one element the pick follows the
				// set's iteration order, and an empty set would throw.
				department = (DepartmentModel) (new ArrayList<Serializable>((HashSet<Serializable>) data.getSerializableExtra("departmentName")).get(0));
				L.d("mcm", "department=" + department);
				vSelectDepartment.setText(department.getDepartmentName());

			}
		}else if(requestCode == REQUEST_CODE_VERTIFY_CODE){
			if(resultCode == RESULT_OK){
				L.i("mcm", "验证码页面返回成功");
			}else{
				// A failed or cancelled verification rejects the new number, so the field named by
				// currentEditMobile goes back to the stored value.
				L.i("mcm", "验证码页面返回失败");
				//重置手机号码到最初状态,根据编辑的手机号码进行还原数据
				if(currentEditMobile.equals(Mobile1)){
					vMobile1.setText(contact.mobile1);
				}else if(currentEditMobile.equals(Mobile2)){
					vMobile2.setText(contact.mobile2);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 验证输入格式是否正确
	 */
	private void checkData() {
		// The form is read into fields first, because both report() and correction() later use
		// these snapshots.
		name = vName.getText().toString();
		position = vPost.getText().toString();
		mobile1 = vMobile1.getText().toString();
		mobile2 = vMobile2.getText().toString();
		officePhone = vOfficePhone.getText().toString();
		homePhone = vHomePhone.getText().toString();
		phsPhone = vPhsPhone.getText().toString();
		faxPhone = vFaxPhone.getText().toString();
		otherPhone = vOtherPhone.getText().toString();
		email = vEmail.getText().toString();
		description = vDescription.getText().toString();

		// Report mode skips every validation and change check, because its fields cannot be
		// edited.
		if(!isReport){
			if (Utils.isEmpty(name)) {
				showToast("姓名不能为空！");
				return;
			}

			if (Utils.isEmpty(mobile1) && Utils.isEmpty(mobile2)) {
				showToast("手机不能同时为空！");
				return;
			}

			// 检测手机号码输入是否有误
			if (!Utils.isEmpty(mobile1) && (PhoneUtil.getMobileSP(mobile1) == 0 || !Utils.isNumber(mobile1))) {
				Toast.makeText(CorrectionActivity.this, PhoneUtil.getPhoneType(2) + "不符合规则，请重新输入", Toast.LENGTH_SHORT).show();
				vMobile1.setText(contact.mobile1);
				return;
			}
			if (!Utils.isEmpty(mobile2) && (PhoneUtil.getMobileSP(mobile2) == 0 || !Utils.isNumber(mobile2))) {
				Toast.makeText(CorrectionActivity.this, PhoneUtil.getPhoneType(10) + "不符合规则，请重新输入", Toast.LENGTH_SHORT).show();
				L.i("mcm", "contact.mobile2=" + contact.mobile2);
				vMobile2.setText(contact.mobile2);
				return;
			}
			if (!Utils.isEmpty(officePhone) && !Utils.isNumber(officePhone)) {
				Toast.makeText(CorrectionActivity.this, PhoneUtil.getPhoneType(1) + "不符合规则，请重新输入", Toast.LENGTH_SHORT).show();
				vOfficePhone.setText(contact.officePhone);
				return;
			}
			if (!Utils.isEmpty(homePhone) && !Utils.isNumber(homePhone)) {
				Toast.makeText(CorrectionActivity.this, PhoneUtil.getPhoneType(4) + "不符合规则，请重新输入", Toast.LENGTH_SHORT).show();
				vHomePhone.setText(contact.homePhone);
				return;
			}

			if (!Utils.isEmpty(email) && !Utils.isEmail(email)) {
				Toast.makeText(CorrectionActivity.this, "邮箱不符合规则，请重新输入", Toast.LENGTH_SHORT).show();
				vEmail.setText(contact.email);
				return;
			}
			// 判断有无做修改并检测再保存
			if (contact != null) {
				if ((!Utils.isEmpty(name) && !name.trim().equals(contact.name)) || (Utils.isEmpty(name) && !Utils.isEmpty(contact.name))) {
					isChanged = true;
				} else if ((!Utils.isEmpty(position) && !position.trim().equals(contact.position)) || (Utils.isEmpty(position) && !Utils.isEmpty(contact.position))) {
					isChanged = true;
				} else if ((department != null && department.getId() != contact.departmentId)) {
					isChanged = true;
				} else if ((!Utils.isEmpty(mobile1) && !mobile1.trim().equals(contact.mobile1)) || (Utils.isEmpty(mobile1) && !Utils.isEmpty(contact.mobile1))) {
					isChanged = true;
				} else if ((!Utils.isEmpty(mobile2) && !mobile2.trim().equals(contact.mobile2)) || (Utils.isEmpty(mobile2) && !Utils.isEmpty(contact.mobile2))) {
					isChanged = true;
				} else if ((!Utils.isEmpty(officePhone) && !officePhone.trim().equals(contact.officePhone)) || (Utils.isEmpty(officePhone) && !Utils.isEmpty(contact.officePhone))) {
					isChanged = true;
				} else if ((!Utils.isEmpty(homePhone) && !homePhone.trim().equals(contact.homePhone)) || (Utils.isEmpty(homePhone) && !Utils.isEmpty(contact.homePhone))) {
					isChanged = true;
				} else if ((!Utils.isEmpty(email) && !email.trim().equals(contact.email)) || (Utils.isEmpty(email) && !Utils.isEmpty(contact.email))) {
					isChanged = true;
				} else if (!Utils.isEmpty(description)) {
					isChanged = true;
				}else if (vDeparture.isChecked()) {
					isChanged = true;
				}
			}
			if(!isChanged){
				//判断有无修改过，若没有修改则不去上传
				showToast("请先编辑修改后再提交，谢谢！  ");
				return;
			}
		}
		// Without network the commit does nothing visible, and the analytics event is logged only
		// when a request will really be sent.
		if (NetIOUtils.httpTest(CorrectionActivity.this)){
			MobclickAgent.onEvent(CorrectionActivity.this, "correct_the_contact");//自定义事件
			if(isReport){
				report();
			}else{
				correction();
			}
		} 
	}

	/**
	 * 报错一般人员信息时拼的字符串
	 */
	private void report() {
		// The report text starts with a newline and adds one "<field><stored value>有误;" line per
		// ticked box. For example, with name and email ticked it reads
		// "\n姓名<name>有误;\n邮箱<email>有误;\n". With nothing ticked only the leading newline is sent.
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n");
		if(vNameCheckBox.isChecked()){
			buffer.append("姓名" + contact.name+"有误;\n");
		}if(vPositionCheckBox.isChecked()){
			buffer.append("职位"+contact.position+"有误;\n");
		}if(vDepartCheckBox.isChecked()){
			buffer.append("部门"+contact.departmentName+"有误;\n");
		}if(vMobile1CheckBox.isChecked()){
			buffer.append("手机1"+contact.mobile1+"有误;\n");
		}if(vMobile2CheckBox.isChecked()){
			buffer.append("手机2"+contact.mobile2+"有误;\n");
		}if(vOfficeCheckBox.isChecked()){
			buffer.append("办公电话"+contact.officePhone+"有误;\n");
		}if(vHomeCheckBox.isChecked()){
			buffer.append("家庭电话"+contact.homePhone+"有误;\n");
		}if(vEmailCheckBox.isChecked()){
			buffer.append("邮箱"+contact.email+"有误;\n");
		}
		// The progress dialog is shown here because correction(String) does not show one itself;
		// callBack dismisses it.
		showProgressDialog();
		correction(buffer.toString());
	}

	/**
	 * 提交纠错
	 */
	private void correction() {
		
		//如果手机号码输入框处于焦点状态，则取消焦点，防止出现弹出键盘
		if(vMobile1.hasFocus()){
			vMobile1.clearFocus();//取消焦点
			return;
		}
		if(vMobile2.hasFocus()){
			vMobile2.clearFocus();//取消焦点
			return;
		}
		// A ticked departure box sends "离职" as the description, unicode-escaped like the other
		// Chinese text.
		if(vDeparture.isChecked()){
			L.d("mcm", contact.name+"已经离职");
			correction.setDesc(Utils.chinaToUnicode("离职"));//离职
		}
		
		correction.setMemberID(accountToken.getMemberId()); // 设置memberID
																							
		correction.setAssistantID(accountToken.getAssiCompanyId()); // 设置assistantID
		correction.setName(Utils.chinaToUnicode(accountToken.getName())); // 设置纠错人名称备注
		// The submitter's phone comes from the base class's stored preferences, not from the form.
		correction.setTelNumber(spu.getMobile()); // 设置tel
		// 名称有些变化用“//”分隔
		correction.setCorrectedName(Utils.chinaToUnicode(contact.name + "//" + name));
		correction.setGroupID(contact.departmentId); // 设置groupID

		correction.setCorrectedMemberId(Long.valueOf(contact.contactId).intValue()); // 设置correctionMemberID

		// With a newly picked department, the group name and path carry both the old and new
		// values; otherwise the path ends in an empty new part, such as "12//" for department 12.
		if (department != null) {
			correction.setCorrectedGroupName(Utils.chinaToUnicode(contact.departmentName + "//" + department.getDepartmentName()));
			correction.setCorrectedGroupId(department.getDepartmentId()); // 设置部门Id
			correction.setCorrectionPath(Utils.chinaToUnicode(contact.departmentId + "//" + department.getDepartmentId()));
			// 设置通讯录管理员纠错路径
		} else {
			correction.setCorrectedGroupName(Utils.chinaToUnicode(contact.departmentName));
			correction.setCorrectedGroupId(contact.departmentId); // 设置部门Id
			correction.setCorrectionPath(Utils.chinaToUnicode(contact.departmentId + "//"));
		}
		correction.setNodeCode(Utils.chinaToUnicode(accountToken.getNodeCode())); // 设置nodeCode
		correction.setMobile1(contact.mobile1 + "//" + mobile1);
		correction.setMobile2(contact.mobile2 + "//" + mobile2);
		correction.setOfficePhone(contact.officePhone + "//" + officePhone);
		correction.setHomeTel(contact.homePhone + "//" + homePhone);
		correction.setDuty(Utils.chinaToUnicode(contact.position + "//" + position));
		correction.setEmail(contact.email + "//" + email);
		correction.setRemark3(Utils.chinaToUnicode(description));
		L.d("mcm", "correction.toString()" + correction.toString());
		showProgressDialog();
		// Admins and members editing their own card use the direct request, which applies the
		// change at once; everyone else sends a correction to be reviewed.
		if(isAdministrater || isEditSelf){
			correcttionTask.correctionDirectBoth(accountToken, correction, CorrectionActivity.this);
		}else{
			correcttionTask.correction(accountToken, correction, CorrectionActivity.this);
		}
	}
	
	/**
	 * Report-mode submission: every field is sent as "stored//stored" so no value changes, and the
	 * user's list of wrong fields travels in remark3.
	 */
	private void correction(String str) {
		if (token == null) {
			DialogUtils.showToast(CorrectionActivity.this, "暂时无法纠错");
			return;
		}
		// The account model is rebuilt from the stored token, not taken from the accountToken
		// field.
		AccountTokenModel accountToken = ModelChangeUtils.tokenToAccountToken(token);
		CorrectionModel correction = new CorrectionModel();
		correction.setMemberID(accountToken.getMemberId()); // 设置memberID
		correction.setAssistantID(accountToken.getAssiCompanyId()); // 设置assistantID
		correction.setName(Utils.chinaToUnicode(accountToken.getName())); // 设置纠错人名称备注
		correction.setTelNumber(spu.getMobile()); // 设置tel
		// 名称有些变化用“//”分隔
		correction.setCorrectedName(Utils.chinaToUnicode(contact.name + "//" + contact.name));
		correction.setGroupID(contact.departmentId); // 设置groupID
		correction.setCorrectedMemberId(Long.valueOf(contact.contactId).intValue()); // 设置correctionMemberID
		
		correction.setCorrectedGroupName(Utils.chinaToUnicode(contact.departmentName) + "//" +Utils.chinaToUnicode(contact.departmentName));
		correction.setCorrectedGroupId(contact.departmentId); // 设置部门Id
		correction.setCorrectionPath(contact.departmentId + "//" +contact.departmentId);
		// 设置通讯录管理员纠错路径
		correction.setNodeCode(Utils.chinaToUnicode(accountToken.getNodeCode())); // 设置nodeCode
		correction.setMobile1(contact.mobile1 + "//" + contact.mobile1);
		correction.setMobile2(contact.mobile2 + "//" + contact.mobile2);
		correction.setOfficePhone(contact.officePhone + "//" + contact.officePhone);
		correction.setHomeTel(contact.homePhone + "//" + contact.homePhone);
		correction.setDuty(Utils.chinaToUnicode(contact.position + "//" + contact.position));
		correction.setEmail(contact.email + "//" + contact.email);
		correction.setRemark3(Utils.chinaToUnicode(str));
		L.d("mcm", "correction.toString()" + correction.toString());
		// Report mode always uses the reviewed request, even for admins or the user's own card.
		correcttionTask.correction(accountToken, correction, CorrectionActivity.this);
	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		// Dismissed first, so every reply, success or failure, closes the spinner shown before the
		// request.
		dismissProgressDialog();
		// Local database reply: the cached contact is shown at once, then the server is asked
		// again when online, so newer server data replaces it on screen.
		if (dataKey.equals("DATA_KEY_SEARCH_CONTACT_BY_CONTACT_ID")) {//纠错本地返回
			L.i("mcm", "Corretion 本地查询回调");
			L.i("mcm", "resultCode==" + resultCode);
			if (resultCode == 1) {
				contact = (ContactsEntity) data;
				// A null result on success returns before the network refresh below, so the form
				// stays empty.
				if (data == null) { // 查询没有结果
					return;
				}
				L.i("mcm", "纠错页面本地回调 contact=" + contact.toString());
				loadDataToUI();
			}else{
				notFindMember();
			}
			
			if (NetIOUtils.httpTest(CorrectionActivity.this))
			{
				MemberTask memberTask = new MemberTask(CorrectionActivity.this);
				memberTask.getMember(accountToken, contactId + "", CorrectionActivity.this);
			}
		}else if (dataKey.equals("DATA_KEY_GET_MEMBER")) {//纠错网络返回
			L.i("mcm", "Corretion 网络查询回调");
			L.i("mcm", "resultCode==" + resultCode);
			if (resultCode == 1) { // 查询有结果
				try {
					// Server reply: the member is converted into an entity, copied through the
					// model type to build the shown contact, and the converted entity is also
					// written to the local database so the cache stays current.
					MemberModel menber = (MemberModel) data;
					if (data == null) { // 查询没有结果
						return;
					}
					ContactsEntity ec = ModelChangeUtils.memeberToContacts(menber);
					L.i("mcm", "纠错页面网络回调 ec=" + ec.toString());
					contact = ModelChangeUtils.contactsModelToContactsEntity(ModelChangeUtils.contactsEntityToContactsModel(ec));
					
					DbUtil.updateContacts(CorrectionActivity.this, token, ec, null);
					L.i("mcm", "纠错页面网络回调 contact=" + contact.toString());
					loadDataToUI();
				} catch (Exception e) {
					// 返回数据错误
					e.printStackTrace();
				}
			}else {
				notFindMember();
			}
			
		}else if (dataKey.equals("DATA_KEY_CORRECTTION")) {//提交纠错  纠错
			L.i("mcm", "提交纠错  纠错");
			L.i("mcm", "resultCode==" + resultCode);
			dismissProgressDialog();
			if (resultCode == 1) {
				L.d("mcm", "spu.getMemberId()=" + accountToken.getMemberId() + " contact.contactId=" + contact.contactId);
				// contactId is widened to Long and unboxed for the compare, so the self-edit test
				// is a plain numeric equality.
				if (accountToken.getMemberId() == (Long.valueOf(contact.contactId))) {
					L.d("mcm", "自己修改自己");
					updateMyselfData();
				}else{
					feedBackShow();
				}
			}else{
				// The failure dialog is kept in the field so onDestroy can close it.
				dialog = DialogUtils.toastDialog(CorrectionActivity.this, "纠错不成功，请检查网络设置或确认是否重复提交");
			}
		}else if(dataKey.equals("DATA_KEY_CORRECTTION_DIRECT")){//直接修改生成工单并处理
			dismissProgressDialog();
			L.i("mcm", "直接修改生成工单并处理");
			if (resultCode == 1) {
				if(correctionID != 0){
					// The work-order result is only logged; the screen goes on whether or not
					// disposal succeeds.
					new CorrecttionTask(this).disposeCorrection(correctionID, nodeCode, companyId, 2, new UICallBack() {
						
						@Override
						public void callBack(String dataKey, int resultCode, Object data) {
							if(resultCode == 1){
								L.i("mcm", "处理成功");
							}
						}
					});
				}
				
				if (accountToken.getMemberId() == (Long.valueOf(contact.contactId))) {
					L.d("mcm", "自己修改自己");
					updateMyselfData();
				}else{
					feedBackShow();
				}
			}else{
				dialog = DialogUtils.toastDialog(CorrectionActivity.this, "纠错不成功，请检查网络设置或确认是否重复提交");
			}
		}else if(dataKey.equals("DATA_KEY_IS_ADMIN")){
			if(resultCode == 1){
				ResultModel result = (ResultModel)data;
				// An exId of "0" marks the user as an administrator; any other value, or a failed
				// request, leaves or makes it false.
				if(result.getExId().equals("0")){
					//为管理员
					isAdministrater = true;
				}else{
					isAdministrater = false;
				}
			}
		}
	}

	/**
	 * 纠错成功后的提示 设置返回参数，并返回列表
	 */
	private void feedBackShow() {
		// RESULT_OK tells the calling list that a correction was sent.
		setResult(RESULT_OK);//返回成功的结果码
		finish();
	}

	
	/**
	 * 自己修改自己
	 */
	private void updateMyselfData() {
		L.i("mcm", "updateMyselfData");
		// The committed snapshot is copied into the cached contact. The department id changes only
		// when a new department was picked.
		contact.name = name;
		contact.email = email;
		contact.mobile1 = mobile1;
		contact.mobile2 = mobile2;
		contact.officePhone = officePhone;
		contact.homePhone = homePhone;
		contact.position = position;
		if (department != null) {
			contact.departmentId = department.getId();
		}
		
		// Sort keys are rebuilt from the new name, as full pinyin and as pinyin initials, each
		// with a numeric form, so list ordering and quick search follow the rename.
		String sortKey = PinYin.getAllPinyinStr(name);
		contact.sortKey = sortKey;
		contact.sortKeyNum = Utils.sortKey2Num(sortKey);
		String easySortKey = PinYin.getAllPinYinFirstWord(name);
		contact.easySortKey = easySortKey;
		contact.easySortKeyNum = Utils.sortKey2Num(easySortKey);
		
		boolean isDownload = CacheConfig.dbIsDownload(CorrectionActivity.this, nodeCode,
				companyId);
		// The local row is written only when this company's data was downloaded, because otherwise
		// there is no table to update.
		if (isDownload) {
			DbUtil.updateContacts(CorrectionActivity.this, token, contact, null);
		} 
		// 修改本地vcard
		VCard vCard = new VCard();
		vCard.name = name;
		vCard.position = position;
		if (department != null) {
			vCard.department = department.getDepartmentName();
		} else {
			vCard.department = contact.departmentName;
		}
		vCard.company = contact.companyName;
		vCard.address = "";
		vCard.zipCode = "";
		vCard.officePhone = officePhone;
		vCard.mobile1 = mobile1;
		vCard.mobile2 = mobile2;
		vCard.homePhone = homePhone;
		vCard.phsPhone = phsPhone;
		vCard.fax = faxPhone;
		vCard.otherPhone = otherPhone;
		vCard.email = email;
		vCard.website = "";

		String fileFolderPath = CacheConfig.geContactCardFolderPath(null);
		File cardFolder = new File(fileFolderPath);
		if (!cardFolder.exists()) {
			cardFolder.mkdirs();// 如果路径不存在，则创建路径
		}
		// The card file is named "<assiCompanyId>_<memberId>.vcf"; for example, company 7 and
		// member 42 give "7_42.vcf".
		String vcardPath = cardFolder.getPath() + "/" + accountToken.getAssiCompanyId() + "_" + accountToken.getMemberId() + ".vcf";
		
		L.i("mcm", "修改写入的名片url vcardPath=" + vcardPath);
		
		// The message stays at failure unless writeVCard returns without throwing; the exception
		// itself is dropped.
		String res = "名片编辑失败";
		try {
			VCardUtils.writeVCard(vCard, vcardPath);
			res = "名片编辑成功";
		} catch (Exception e) {
		}
		
		// Personal-centre edits announce the result, broadcast BROADCAST_ACTION_REFRESH_VCARD so
		// card screens reload, and close with RESULT_OK; other entry points close through
		// feedBackShow.
		if(CORRECTION_INPUT.equals(personCenter)){
			Toast.makeText(CorrectionActivity.this, res, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setAction("BROADCAST_ACTION_REFRESH_VCARD");
			sendBroadcast(intent);
			//返回结果码
			setResult(RESULT_OK);
			finish();
		}else {
			feedBackShow();
		}
	}
	
	/**
	 * 没有该联系人
	 */
	private void notFindMember() {
		// Confirming the dialog finishes the activity, since the form cannot work without a
		// contact.
		DialogUtils.createConfirmAndCanelDialog(
				CorrectionActivity.this, getString(R.string.alert_dialog_title),
				"没有找到联系人信息。",
				new DialogOnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
						finish();
					}
				}).show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any failure dialog still open, so it does not outlive the activity's window.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
