package cn.mellerex.btsp.enhanced.android.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.request.AccountAuthTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.PhoneUtil;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.umeng.analytics.MobclickAgent;

/**
 * 号码输入界面
 *  
 */
public class MobileLoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText vMobile;				// 手机号码

	private View vBack;
	private View vNext;						// 下一步
	private View vClear;					// 清空
	private TextView vTips;					// 提示文字

	private Dialog dialog;
	private AccountAuthTask accountAuthTask;
	private int isHasCompanyPwd = 0;		// 是否有公司密码
	private int isHasPersonalPwd = 0;		// 是否有个人密码
	private  String loginMobile;
	private String phoneMobile;

    boolean isSetPwd = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		vNext.setEnabled(true);
		super.onResume();
	}

	@Override
	public void initUI() {
		setContentView(R.layout.layout_mobile_login);
		AppManager.getInstance().addActivity(this);
		showBack();
		setPageTitle("输入手机号码");

		vClear = findViewById(R.id.clear);
		vClear.setClickable(true);
		vClear.setOnClickListener(this);

		vNext = findViewById(R.id.next);
		vNext.setClickable(true);
		vNext.setOnClickListener(this);

		vTips = (TextView) findViewById(R.id.tips);
		vMobile = (EditText) findViewById(R.id.mobile);
        phoneMobile = getIntent().getStringExtra("mobileNumber");
        isSetPwd = getIntent().getBooleanExtra("data",false);

		phoneMobile = spu.getTempMobile();
		vMobile.addTextChangedListener(new TextWatcher() {	//设置编辑监听
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {	//监听号码变化
				if(!Utils.isEmpty(phoneMobile) && phoneMobile.equals(s.toString())){
					vTips.setText(R.string.same_mobile_number);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			vMobile.getEditableText().clear();	//清空输入的号码
			vTips.setText(R.string.prepare_to_send_check_code);
			break;
		case R.id.next:
			next();
			break;

		default:
			break;
		}
	}

	/**
	 * 输入完号码后，判断号码是否为空
	 * 输入的号码是不是手机号码
	 * 判断手机号是否设置过密码
	 */
	private void next(){
		loginMobile = vMobile.getText().toString();
		L.i("mcm","backdoor= "+ MobclickAgent.getConfigParams(this, "backdoor"));
		if (Utils.isEmpty(loginMobile)) {
			dialog = DialogUtils.toastDialog(this, "请先输入您要登录的手机号码。");
		}
		else if (!PhoneUtil.isPhoneNumber(loginMobile)) {
			dialog = DialogUtils.toastDialog(this, "请输入正确的手机号码。");
		}else if (NetIOUtils.httpTest(this)) {		//网络测试连接
				spu.setTempMobile(loginMobile);
				spu.setMobile(loginMobile);
				showProgressDialog(getString(R.string.logining));
				loadingDialogFragment.setCancelable(false);
				vTips.setText(R.string.logining);
				vNext.setEnabled(false);
			//弹出输入验证码
				Intent intent = new Intent(this, VerifyCheckCodeActivity.class);
                L.i("mcm","isSetPwd = "+isSetPwd);
                if(isSetPwd){
                    dismissProgressDialog();
                    intent.putExtra("mobileNumber", loginMobile);
                    spu.setAuth(CacheConfig.AUTH_VERTIFY_UNSEND);
                    startActivity(intent);
                    finish();
                }else{
                    L.i("mcm","是否设置过密码");
                    new AccountAuthTask(this).isExistNewPSW(spu.getMobile(),this);		//查询是否设置过密码
                }
			
		}
	}
	
	/**
	 * 进入验证码输入界面
	 */
	public void inputCheckCode() {
		Intent intent = new Intent(this, VerifyCheckCodeActivity.class);
		spu.setAuth(CacheConfig.AUTH_VERTIFY_UNSEND);
		startActivity(intent);
		finish();
	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		dismissProgressDialog();
		if (dataKey.equals("DATA_KEY_IS_EXIST_NEWPSW")) {
			vNext.setEnabled(true);
			if (resultCode == 1) {
				if((boolean)data){	//设置过密码，跳转到密码登录界面，否则跳转到输入验证码界面
                    Intent intent1 = new Intent(this, UnlockGesturePasswordActivity.class);
                    intent1.putExtra("type",AccountAuthTask.LOGIN_TYPE_CHANGE_UUID);
                    startActivity(intent1);
                    finish();
                }else{
					inputCheckCode();		//弹出验证码界面
				}
			}else{
				showLongToast(getString(R.string.alert_dialog_net_fail));
			}			
		}
	}

	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
