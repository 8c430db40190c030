package cn.mellerex.btsp.enhanced.android.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.request.AccountAuthTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.util.L;

/**
 * 号码选择界面
 *  
 */
public class NumberChooseActivity extends BaseActivity implements View.OnClickListener {

	private View vOther;
	private View vNext;	
	private TextView vTips;
	
	private String number;
	private AccountAuthTask accountAuthTask;
	@SuppressWarnings("unused")
	private int isHasCompanyPwd = 0;		// 是否有公司密码 标示0
	@SuppressWarnings("unused")
	private int isHasPersonalPwd = 0;		// 是否有个人密码标示0
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		setContentView(R.layout.layout_number_choose);
		setPageTitle("身份验证");
		showBack();
	
		vNext = findViewById(R.id.next);
		vNext.setClickable(true);
		vNext.setOnClickListener(this);

		vTips = (TextView) findViewById(R.id.tips);
		vTips.setClickable(true);
		vTips.setOnClickListener(this);
		
		vOther = findViewById(R.id.other);
		vOther.setClickable(true);
		vOther.setOnClickListener(this);
		AppManager.getInstance().addActivity(this);
		number = spu.getTempMobile();
		vTips.setText(getString(R.string.fetch_mobile_number_success, number));
		accountAuthTask = new AccountAuthTask(this);
	}

	public void inputCheckCode() {	//输入验证码
		Intent intent = new Intent(this, VerifyCheckCodeActivity.class);
		spu.setAuth(CacheConfig.AUTH_VERTIFY_UNSEND);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			spu.setMobile(number);
			spu.setTempMobile(number);
			showProgressDialog(getString(R.string.logining));
			loadingDialogFragment.setCancelable(false);
			vTips.setText(R.string.logining);
			vNext.setEnabled(false);
			new AccountAuthTask(this).isExistNewPSW(spu.getMobile(),this);	//是否设置过密码
			break;
		case R.id.other:
			Intent intent = new Intent(this, MobileLoginActivity.class);
			finish();
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		if (dataKey.equals("DATA_KEY_IS_EXIST_NEWPSW")) {
			dismissProgressDialog();
			vNext.setEnabled(true);
			if (resultCode == 1) {
				if((boolean)data){
					L.i("mcm","设置过密码，跳转到输入密码界面  type =2 ");
					//设置了密码直接跳转到输入密码界面
					Intent intent1 = new Intent(this, UnlockGesturePasswordActivity.class);
					intent1.putExtra("type",AccountAuthTask.LOGIN_TYPE_CHANGE_UUID);
					startActivity(intent1);
					finish();
				}else{
					L.i("mcm","没有设置密码，发送验证码，并跳转到输入验证码界面");
					inputCheckCode();
				}
			}else{//如果请求失败就跳转到输入验证码控制
				L.i("mcm","查询是否设置密码失败  ");
				inputCheckCode();
			}
		}
		
	}

}
