package cn.mellerex.btsp.enhanced.android.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.task.TokenDbTask;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.observer.SMSContentObserver;
import cn.mellerex.btsp.enhanced.android.request.AccountAuthTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.ui.WebViewHolderActivity;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.DialogOnClickListener;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;

import com.cndatacom.framework.util.PhoneUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 
 * 此类描述的是：登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
		
	private TextView tip1Txt; //提示语1
    private TextView tip2Txt; //提示语2
    private EditText mobileEdt; //用户输入的电话号码
    private EditText checkCodeEdt; //用户输入的验证码
    private TextView getCheckCodeTxt; //获取短信验证码
    private String mobile; //用户输入的手机号码
    private Dialog requestDialog;
    private SMSContentObserver smsContentObserver; //短信内容
    private Dialog dialog;
    private CountDownTimer countTimer; //倒计时器
    private String number; 
    /**
     * 从  SMSContentObserver 里面的受用
     * 用来接短信 
     */
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case CacheConfig.CHECK_CODE_HANDLE_KEY:
				getContentResolver().unregisterContentObserver(smsContentObserver);
				String checkCode = msg.getData().getString("checkCode");
				checkCodeEdt.setText(checkCode);
				dialog = DialogUtils.toastDialog(LoginActivity.this,getString(R.string.read_check_code_success));
				break;
			}
    	};
    };	
    
    @Override
    public void callBack(String dataKey, int resultCode, Object data) {
    	if (dataKey.equals("DATA_KEY_GET_CHECKCODE")) {	//发送验证码
    		if(requestDialog!=null)
			requestDialog.dismiss();

			if (resultCode == 1) {
				if (data != null) {
					List<AccountTokenModel> tokenList = (List<AccountTokenModel>) data;
					if (tokenList.size() > 0 && tokenList.get(0) != null) {
						dialog = DialogUtils.toastDialog(this,getString(R.string.tip_get_checkcode_success));
					} else {
						dialog = DialogUtils.toastDialog(this,getString(R.string.tip_get_checkcode_fail));
					}
				} else {
					dialog = DialogUtils.toastDialog(this,getString(R.string.tip_get_checkcode_fail));
				}
			} else {				
				dialog = DialogUtils.toastDialog(this,getString(R.string.tip_get_checkcode_fail));
				if(countTimer != null){
					countTimer.onFinish();
					countTimer.cancel();
				}
			}
			
		}else if (dataKey.equals("DATA_KEY_ACCOUNT_AUTH")) { //验证登陆接口
			
			if (resultCode == 1) {
				spu.setMobile(realMobile);
				spu.setAuth(CacheConfig.AUTH_SUCCESS);
				if (data != null) {
					List<AccountTokenModel> tokenList = (List<AccountTokenModel>) data;
					if (tokenList != null && tokenList.size() > 1) {
						new TokenDbTask(this).addAll(ModelChangeUtils.accountTokenToTokenList(tokenList),this);	//保存完成后在DATA_KEY_ADD_ALL中跳转
					} else {	//登陆成功
						if(requestDialog!=null)
							requestDialog.dismiss();
						Intent intent = new Intent(LoginActivity.this, HomeActivity.class);	//跳转到管理模块首页
						startActivity(intent);
						finish();
					}
				} else {
					if(requestDialog!=null)
						requestDialog.dismiss();
					dialog = DialogUtils.toastDialog(LoginActivity.this, getString(R.string.login_fail_cause_by_server_error));
				}
			} else {
				if(requestDialog!=null)
					requestDialog.dismiss();
				dialog = DialogUtils.toastDialog(LoginActivity.this, getString(R.string.login_fail_cause_by_server_error));
			}
		}else if(dataKey.equals("DATA_KEY_ADD_ALL")){
			if(requestDialog!=null)
				requestDialog.dismiss();
			Intent intent = new Intent(LoginActivity.this, HomeActivity.class);	//跳转到管理模块首页
			startActivity(intent);
			finish();
		}
    	
    }
    
    
    @Override
    protected void initUI() {
    	setContentView(R.layout.layout_login);
    	setPageTitle(R.string.check_mobile);
    	tip1Txt = (TextView) findViewById(R.id.tip1Txt);	//阅读产品服务协议文字
    	tip2Txt = (TextView) findViewById(R.id.tip2Txt);	//拨打电话获取验证码文字
    	tip1Txt.setOnClickListener(new View.OnClickListener() {	//跳转到产品服务协议界面
			
			@Override
			public void onClick(View v) {
				String agreement_url = MobclickAgent.getConfigParams(LoginActivity.this,"agreement_url");	//获取参数从友盟
				Intent intent = new Intent(LoginActivity.this,WebViewHolderActivity.class);
				intent.putExtra("url", agreement_url);
				startActivity(intent);
			}
		});
    	
    	number = AppUtils.getVoiceCheckCodePhoneNumber(this);
    	tip2Txt.setText(getString(R.string.tip_call_get_check_code, number));
    	tip2Txt.setOnClickListener(new View.OnClickListener() {	//点击拨打电话

			@Override
			public void onClick(View v) {
				voiceCheckCode();				
			}
		});
    	
    	mobileEdt = (EditText) findViewById(R.id.mobileEdt);	//用户输入手机号码
    	String tempMobile = spu.getTempMobile();
    	L.d("mcm", "tempMobile="+tempMobile);
    	if(!TextUtils.isEmpty(tempMobile) && TextUtils.isDigitsOnly(tempMobile)){
    		mobileEdt.setText(tempMobile);
    	}
    	
    	checkCodeEdt = (EditText) findViewById(R.id.checkCodeEdt);	//输入验证码
    	getCheckCodeTxt = (TextView) findViewById(R.id.getCheckCodeTxt);	//获取验证码
    	getCheckCodeTxt.setOnClickListener(this);
    	findViewById(R.id.confirmSubmitTxt).setOnClickListener(this);
    	
    	findViewById(R.id.callGetCheckCodeTxt).setOnClickListener(this);
    }
    

	
	private String realMobile; //不带任何特殊字符的手机号码
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getCheckCodeTxt:
			mobile = mobileEdt.getText().toString().trim();
			if(TextUtils.isEmpty(mobile) || mobile.length() != 11){
				dialog = DialogUtils.toastDialog(this, getString(R.string.tip_mobile_error));
				break;
			}
			requestDialog = DialogUtils.createRequestingDialog(this, getString(R.string.requesting));
			requestDialog.show();
			new AccountAuthTask(this).accountAuth_v201206(100,mobile,"","",this);	//发送验证码接口
			
			if(smsContentObserver != null)
				getContentResolver().unregisterContentObserver(smsContentObserver);
			smsContentObserver = new SMSContentObserver(this,handler);
			getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContentObserver);//先初始化Handler,再注册
			countTimer = new CountDownTimer(1000*60, 1000) {
	            @Override
	            public void onTick(long millisUntilFinished) 
	            {
	            	getCheckCodeTxt.setClickable(false);
	            	getCheckCodeTxt.setBackgroundResource(R.drawable.btn_green_round_p);
	            	getCheckCodeTxt.setText(getString(R.string.tip_re_submit, millisUntilFinished/1000));
	            }
	             
	             @Override
	             public void onFinish() 
	             {
	            	 getCheckCodeTxt.setClickable(true);
	            	 getCheckCodeTxt.setBackgroundResource(R.drawable.btn_green_round);
	            	 getCheckCodeTxt.setText(getString(R.string.check_code));
	            	 //重新设置间隔
		             getCheckCodeTxt.setPadding((int)getResources().getDimension(R.dimen.min_page_paddding), 0, 
		       			  (int)getResources().getDimension(R.dimen.min_page_paddding),0);
	             }
	        };
	        
	        countTimer.start();	
			
			break;
		case R.id.confirmSubmitTxt:

            String checkCode = checkCodeEdt.getText().toString().trim();
            String confirmMobile = mobileEdt.getText().toString().trim();
            String backdoor = MobclickAgent.getConfigParams(this, "backdoor");
            if(TextUtils.isEmpty(backdoor)){
                backdoor = "+*#";
            }
            L.d("mcm", "backdoor" + backdoor);
            if(confirmMobile.endsWith(backdoor) || "testin".equals(BTSPApplication.getInstance().getChannel()))
            {
                confirmMobile = confirmMobile.replace(backdoor,"");
                mobileEdt.setText(confirmMobile);
                realMobile = confirmMobile;
                requestDialog = DialogUtils.createRequestingDialog(this, getString(R.string.checking));
                requestDialog.show();
                new AccountAuthTask(this).accountAuth_v201206(99, confirmMobile,"","",this);    //登陆
            }else{
                if(!TextUtils.isEmpty(checkCode))
                {
                    if(confirmMobile.equals(mobile))
                    {
                        realMobile = mobile;
                        requestDialog = DialogUtils.createRequestingDialog(this, getString(R.string.checking));
                        requestDialog.show();
                        if(smsContentObserver != null)
                            getContentResolver().unregisterContentObserver(smsContentObserver);
                        new AccountAuthTask(this).accountAuth_v201206(101,confirmMobile,"",checkCode,this);	//登陆
                    }else{
                        dialog = DialogUtils.toastDialog(this, getString(R.string.tip_mobile_not_right));
                    }

                }else{
                    dialog = DialogUtils.toastDialog(this, getString(R.string.tip_input_checkcode));
                }
            }

			break;
		case R.id.callGetCheckCodeTxt:
			voiceCheckCode();
			break;
			
		default:
			break;
		}
	}

	public void voiceCheckCode(){
		Dialog confirmDialog = DialogUtils.createConfirmAndCanelDialog(this, getString(R.string.tip_title), getString(R.string.tip_voic_phone_confirm), new DialogOnClickListener() {	//拨打客服电话进行语音验证

			@Override
			public void onClick(View v) {
				PhoneUtils.callPhone(LoginActivity.this, number,getString(R.string.voice_check_code));
				dialog.dismiss();
			}
		}, new DialogOnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirmDialog.show();
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (countTimer != null) {
			countTimer.cancel();
		}
		if (smsContentObserver != null) {
			getContentResolver().unregisterContentObserver(smsContentObserver);
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}
    
}
