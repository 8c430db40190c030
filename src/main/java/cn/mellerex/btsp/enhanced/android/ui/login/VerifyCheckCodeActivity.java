/*
 * Drives the SMS check-code step of login or of changing the phone number. initUI picks the mobile
 * number by mode, then either starts a debug auth call with a notice dialog or registers an SMS
 * observer and, depending on the stored auth state, asks AccountAuthTask to send a code. Server
 * replies arrive in callBack, which starts the resend countdown, updates the tips and the stored
 * auth state, and on a successful check opens the next screen or returns RESULT_OK. One Handler
 * carries both the Timer's countdown ticks and codes read from SMS onto the UI thread.
 */
package cn.mellerex.btsp.enhanced.android.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.observer.SMSContentObserver;
import cn.mellerex.btsp.enhanced.android.request.AccountAuthTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入验证码
 */
public class VerifyCheckCodeActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText vCheckCode;
	private Button vRegetCheckCode;
	private TextView vTips, vVoiceCheckCode;
	private View vBack, vNext, vGetButton;
	// 短信验证码
	private String checkCode;
	// 登录手机号
	private String loginMobile;
	/**
	 * Only set in debug mode; onDestroy dismisses it.
	 */
	private Dialog dialog;

	// 验证码计时器
	private Timer countDownTimer;
	// 刷新倒计时
	private final int REFRESH_COUNT_DOWN = 1;
	// 从短信中读取验证码观察者
	private SMSContentObserver smsContentObserver;
	/**
	 * In MODE_EDIT_MOBILE the auth state stored in spu is never changed, and a successful check
	 * finishes with RESULT_OK instead of opening the gesture-password screen.
	 */
	private int currentMode = MODE_NORMAL;
	public static final int MODE_NORMAL = 0;
	public static final int MODE_EDIT_MOBILE = 1;

	/**
	 * 测试模式,不进行验证码校验
	 */
	private boolean isDebugModel = false;
	/**
	 * 验证码倒计时时间
	 */
	private int countDownTime = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 是否有企业密码、个人密码（暂未使用）
	 */
	private int isHasCompanyPwd = 0;
	private int isHasPersonalPwd = 0;

	@Override
	public void initUI() {
		setContentView(R.layout.layout_verify_check_code);
		showBack();
		setPageTitle("输入验证码");
		// Falls back to MODE_NORMAL when the extra is absent.
		currentMode = getIntent().getIntExtra("VERTIFY_MODE",
				MODE_NORMAL);
		vTips = (TextView) findViewById(R.id.tips);

		// In edit mode the number comes from the intent and the tips get an edit-phone prefix;
		// otherwise the number saved in spu is used.
		if (currentMode == MODE_EDIT_MOBILE) {
			loginMobile = getIntent().getStringExtra(
					"mobileNumber");
			vTips.setText((getString(R.string.edit_phone_check_code))
					+ getString(R.string.sending_check_code, loginMobile));

		} else {
			loginMobile = spu.getMobile();
			vTips.setText(getString(R.string.sending_check_code, loginMobile));

		}
		vNext = findViewById(R.id.next);
		vNext.setClickable(true);
		vNext.setOnClickListener(this);
		vGetButton = findViewById(R.id.phone_get_code);
		vGetButton.setOnClickListener(this);
		vCheckCode = (EditText) findViewById(R.id.check_code);
		vRegetCheckCode = (Button) findViewById(R.id.reget_check_code);
		vRegetCheckCode.setClickable(true);
		vRegetCheckCode.setOnClickListener(this);
		vVoiceCheckCode = (TextView) findViewById(R.id.voice_check_code);
		vVoiceCheckCode.setClickable(true);
		vVoiceCheckCode.setOnClickListener(this);
		vVoiceCheckCode.setText(CacheConfig.getTelNumber(this));
		isDebugModel = getIntent().getBooleanExtra(
				"isDebugModel", false);

		// The debug flag is ignored when editing a mobile number. On this path no SMS observer is
		// registered, so smsContentObserver stays null until a resend creates one.
		if (isDebugModel && currentMode != MODE_EDIT_MOBILE) {
			spu.setIsDebugMode(true);
			spu.setVisitor(false);
			new AccountAuthTask(this).accountAuth_v201206(99,
					spu.getMobile(), spu.getUUID(), "", this);
			dialog = DialogUtils
					.toastDialog(this, "这是测试模式，无需输入验证码，请稍候。");
		} else {
			// 注册监听器
			smsContentObserver = new SMSContentObserver(
					VerifyCheckCodeActivity.this, handler);
			// Watches the SMS provider including descendant URIs (second argument true); the
			// observer posts any code it finds to handler under CHECK_CODE_HANDLE_KEY.
			getContentResolver().registerContentObserver(
					Uri.parse("content://sms/"), true, smsContentObserver);

			Log.d("mcm", "isAuthed=" + spu.getAuth());
			// A code is requested only when none has been sent yet or when editing a mobile; in
			// the other two stored states only the tips change, and no countdown starts, because
			// countDown runs only from the get-code callback.
			if (spu.getAuth() == CacheConfig.AUTH_VERTIFY_UNSEND
					|| currentMode == MODE_EDIT_MOBILE) {
				// 重新获取验证码
				if (NetIOUtils.httpTest(this)) {
					// 调用登录授权接口
					new AccountAuthTask(this)
							.accountAuth_v201206(100, loginMobile, "",
									"", this);
				}
			} else if (spu.getAuth() == CacheConfig.AUTH_VERTIFY_UNVAILABLE) {
				// 已发送验证码,但还没进行验证
				vTips.setText(getString(R.string.sended_check_code_success,
						loginMobile));
			} else if (spu.getAuth() == CacheConfig.AUTH_FAILED) {
				vTips.setText(R.string.login_fail_cause_by_no_auth);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			// 校验验证码是否正确
			checkCode = vCheckCode.getText().toString();
			// Empty input stops here, before the tips change or any request is made.
			if (Utils.isEmpty(checkCode)) {
				DialogUtils.toastDialog(this, "请先输入您接收到的验证码。");
				return;
			}
			vTips.setText(R.string.checking_check_code);

			// 网络可用，则调用接口
			if (NetIOUtils.httpTest(this)) {
				showProgressDialog(getString(R.string.logining));
				// Non-cancelable so the user stays on the progress dialog while the check runs;
				// callBack dismisses it.
				loadingDialogFragment.setCancelable(false);
				// 校验验证码后解除观察者
				getContentResolver().unregisterContentObserver(
						smsContentObserver);

				// 验证码校验接口
				new AccountAuthTask(this).accountAuth_v201206(
						101, loginMobile, "", checkCode, this);
			}
			break;

		case R.id.reget_check_code:
			// 重新获取验证码

			// 注册短信息监听
			if (null != smsContentObserver) {
				getContentResolver().unregisterContentObserver(
						smsContentObserver);
			}
			smsContentObserver = new SMSContentObserver(
					VerifyCheckCodeActivity.this, handler);
			getContentResolver().registerContentObserver(
					Uri.parse("content://sms/"), true, smsContentObserver);
			// 提示发送验证码至xxxxxxxxxxx手机
			vTips.setText(getString(R.string.resending_check_code, loginMobile));
			// 获取短信验证码
			new AccountAuthTask(this).accountAuth_v201206(100,
					loginMobile, "", "", this);
			break;
		case R.id.voice_check_code:
		case R.id.phone_get_code:
			AppUtils.showGetVoiceCheckCodeDialog(this);
			break;
		default:
			break;
		}
	}

	/**
	 * 启动验证码计时器
	 */
	private void countDown() {
		countDownTime = 60;
		if (null != countDownTimer) {
			countDownTimer.cancel();
		}
		countDownTimer = new Timer();
		countDownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				countDownTime--;
				// The tick runs on the Timer thread, so the UI update is posted through handler.
				handler.sendEmptyMessage(REFRESH_COUNT_DOWN);
			}
		}, 1000, 1000);
	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		// 获取验证码接口回调
		if (dataKey.equals("DATA_KEY_GET_CHECKCODE")) {
			// The countdown starts on every reply, success or failure, so the resend button is
			// locked for 60 seconds either way.
			countDown();
			if (resultCode == 1) {
				// 已发送验证码,但还没进行验证
				@SuppressWarnings("unchecked")
				List<AccountTokenModel> accountTokens = (List<AccountTokenModel>) data;
				// A null list leaves the tips unchanged.
				if (null != data) {
					// 通过获取AccountTokenModel中的值给出验证码，登录授权提示码。
					if (accountTokens.size() == 1
							&& accountTokens.get(0).getAuthType() == 108) {
						if (currentMode != MODE_EDIT_MOBILE) {
							spu.setAuth(CacheConfig.AUTH_VERTIFY_UNVAILABLE);
						}
						vTips.setText(R.string.login_fail_cause_by_max_time);
						dismissProgressDialog();

					} else {
						if (currentMode != MODE_EDIT_MOBILE) {
							spu.setAuth(CacheConfig.AUTH_VERTIFY_UNVAILABLE);
						}
						vTips.setText(getString(R.string.sended_check_code_success, loginMobile));
					}
				}

			} else {
				vTips.setText(getString(R.string.sended_check_code_failed, loginMobile));
			}
		} else if (dataKey
				.equals("DATA_KEY_ACCOUNT_AUTH_COED_AUTH")) {
			// 验证码校验接口
			if (resultCode == 1) {
				// The debug flag is read back from spu, where initUI set it, so a debug session
				// goes straight to HomeActivity without inspecting data.
				if (spu.getIsDebugMode() && currentMode != MODE_EDIT_MOBILE) {
					spu.setAuth(CacheConfig.AUTH_SUCCESS);
					Intent intent = new Intent(VerifyCheckCodeActivity.this,
							HomeActivity.class);
					startActivity(intent);
					finish();
				} else {
					if (null != data) {
						@SuppressWarnings("unchecked")
						List<AccountTokenModel> accountTokens = (List<AccountTokenModel>) data;
						// Only a one-element list is inspected: type -16 stores AUTH_FAILED and
						// type -3 keeps the code-sent state for another try; any other content
						// counts as success.
						if (accountTokens.size() == 1) {
							if (accountTokens.get(0).getAuthType() == -16) {
								if (currentMode != MODE_EDIT_MOBILE) {
									spu.setAuth(CacheConfig.AUTH_FAILED);
								}
								vTips.setText(R.string.login_fail_cause_by_no_auth);
								dismissProgressDialog();
								return;
							} else if (accountTokens.get(0).getAuthType() == -3) {
								if (currentMode != MODE_EDIT_MOBILE) {
									spu.setAuth(CacheConfig.AUTH_VERTIFY_UNVAILABLE);
								}
								vTips.setText(R.string.login_fail_cause_by_wrong_check_code);
								dismissProgressDialog();
								return;

							}

						}
						L.i("mcm", "验证码校验成功");
						dismissProgressDialog();
						// Edit mode hands back to the starting activity with RESULT_OK; normal
						// login continues to gesture-password creation.
						if (currentMode == MODE_EDIT_MOBILE) {
							setResult(RESULT_OK);
							finish();
						} else {
							Intent intent = new Intent(
									VerifyCheckCodeActivity.this,
									CreateGesturePasswordActivity.class);
							startActivity(intent);
							finish();
						}

					}
				}
			} else {
				L.i("mcm", "验证码校验失败");
				dismissProgressDialog();
				if (currentMode != MODE_EDIT_MOBILE) {
					spu.setAuth(CacheConfig.AUTH_VERTIFY_UNVAILABLE);
				}
				vTips.setText(R.string.login_fail_cause_by_server_error);
			}
		} else if (dataKey.equals("DATA_KEY_ADD_ALL")) {
			dismissProgressDialog();

		}

	}

	/**
	 * Created with the activity on the UI thread, so messages from the Timer and the SMS observer
	 * are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_COUNT_DOWN:
				// 检查发送验证码按钮是否可以点击
				vRegetCheckCode.setText(countDownTime + "秒后重新获取");
				// Example: after 60 ticks countDownTime is 0, so the timer is cancelled, the
				// button becomes clickable and gets the reget text; values 1 to 59 keep it
				// disabled.
				if (countDownTime <= 0) {
					countDownTimer.cancel();
					vRegetCheckCode.setClickable(true);
					vRegetCheckCode.setText(R.string.reget_check_code);
				} else {
					vRegetCheckCode.setClickable(false);
				}
				break;
			case CacheConfig.CHECK_CODE_HANDLE_KEY:
				// 从短信中读取到验证码
				getContentResolver().unregisterContentObserver(
						smsContentObserver);
				checkCode = msg.getData().getString("checkCode");
				vCheckCode.setText(checkCode);
				vTips.setText(R.string.read_check_code_success);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases what can outlive the screen: the debug dialog, the SMS observer, and the timer
		// whose ticks would otherwise keep posting to handler.
		if (null != dialog) {
			dialog.dismiss();
		}
		if (null != smsContentObserver) {
			getContentResolver().unregisterContentObserver(
					smsContentObserver);
		}
		if (null != countDownTimer) {
			countDownTimer.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
