package cn.mellerex.btsp.enhanced.android.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.request.AccountAuthTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.ui.LockPatternView;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.LockPatternUtils;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

/**
 * 绘制两次新手势，然后设为账号密码（输入短信验证码之后）或修改旧密码
 * （ResetGesturePasswordActivity 已保存验证过的旧手势之后），再经
 * UnlockGesturePasswordActivity 用它登录。
 */
public class CreateGesturePasswordActivity extends Activity implements UICallBack {
	private LockPatternView mLockPatternView;
	private TextView mHeadTextView;
	private SharedPreferencesUtils spu;
	private LockPatternUtils lpu;
	private List<LockPatternView.Cell> mFirstPattern = null;
	private List<LockPatternView.Cell> mChosenPattern = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_change);
		spu = SharedPreferencesUtils.getInstance(this);
		lpu = BTSPApplication.getInstance().getLockPatternUtils();
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		mLockPatternView.setOnPatternListener(mListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
		mHeadTextView.setText("请绘制新的手势密码");
		Button reset_btn = (Button) findViewById(R.id.reset_btn);
		reset_btn.setText("重新绘制");
		reset_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mFirstPattern = null;
				mLockPatternView.clearPattern();
				mHeadTextView.setText("请绘制新的手势密码");
			}
		});
	}

	protected LockPatternView.OnPatternListener mListener = new LockPatternView.OnPatternListener() {
		public void onPatternStart() {
		}

		public void onPatternCleared() {
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null)
				return;
			if (pattern.size() < 4) {
				Toast.makeText(CreateGesturePasswordActivity.this, "错误：至少要连接4个点，请重试", Toast.LENGTH_SHORT).show();
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				mLockPatternView.clearPattern();
				return;
			}
			if (mFirstPattern == null) {
				mFirstPattern = new ArrayList<LockPatternView.Cell>(pattern);
				mHeadTextView.setText("请再次绘制手势密码");
				mHeadTextView.setTextColor(Color.WHITE);
				mLockPatternView.clearPattern();
				return;
			}
			String newPsw = LockPatternUtils.patternToString2(pattern);
			if (!newPsw.equals(LockPatternUtils.patternToString2(mFirstPattern))) {
				mFirstPattern = null;
				mHeadTextView.setText("两次绘制不一致，请重新绘制");
				mHeadTextView.setTextColor(Color.RED);
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				mLockPatternView.clearPattern();
				return;
			}
			mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
			mLockPatternView.setEnabled(false);
			AccountAuthTask task = new AccountAuthTask(CreateGesturePasswordActivity.this);
			// 已保存的手势即 ResetGesturePasswordActivity 验证过的旧密码。
			if (lpu.savedPatternExists())
				task.UpDatePSW(spu.getMobile(), lpu.getSavedPatternString(), newPsw, CreateGesturePasswordActivity.this);
			else
				task.setPwd201411(spu.getMobile(), newPsw, CreateGesturePasswordActivity.this);
		}
	};

	public void callBack(String dataKey, int resultCode, Object data) {
		if (!AccountAuthTask.DATA_KEY_SET_PWD_201411.equals(dataKey) && !AccountAuthTask.DATA_KEY_UPDATE_PSW.equals(dataKey))
			return;
		String uuid = data == null ? "" : data.toString().trim();
		if (resultCode == 1 && uuid.length() > 0) {
			L.i("mcm", "手势密码设置成功");
			spu.setUUID(uuid);
			lpu.saveLockPattern(mChosenPattern);
			Intent intent = new Intent(this, UnlockGesturePasswordActivity.class);
			intent.putExtra("auto", true);
			intent.putExtra("type", AccountAuthTask.LOGIN_TYPE_NO_CHANGE_UUID);
			intent.putExtra("pattern", (Serializable) mChosenPattern);
			startActivity(intent);
			finish();
		} else {
			L.i("mcm", "手势密码设置失败 " + resultCode);
			Toast.makeText(this, "手势密码设置失败，请重试", Toast.LENGTH_SHORT).show();
			mFirstPattern = null;
			mHeadTextView.setText("请绘制新的手势密码");
			mLockPatternView.setEnabled(true);
			mLockPatternView.clearPattern();
		}
	}
}
