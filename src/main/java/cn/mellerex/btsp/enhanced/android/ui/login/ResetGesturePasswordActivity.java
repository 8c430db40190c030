/*
 * Asks the user to redraw their old gesture pattern and checks it online by sending it as the
 * account password. onPatternDetected stores the drawn cells in mChosenPattern and starts an
 * AccountAuthTask login. The task's answer comes back through callBack, which reads the same
 * mChosenPattern. On success it saves the pattern and moves on to CreateGesturePasswordActivity.
 * Wrong patterns of four or more cells raise mFailedPatternAttemptsSinceLastTimeout, and the fifth
 * one marks auth as failed and sends the user to HomeActivity.
 */
package cn.mellerex.btsp.enhanced.android.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.request.AccountAuthTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.ui.LockPatternView;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.LockPatternUtils;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

import java.util.List;

public class ResetGesturePasswordActivity extends Activity implements
		UICallBack
{

	private TextView mHeadTextView;
	/**
	 * Counts wrong patterns of at least four cells; callBack compares it against the limit of 5.
	 */
	private int mFailedPatternAttemptsSinceLastTimeout = 0;
	private CountDownTimer mCountdownTimer = null;
	private Handler mHandler = new Handler();
	private LockPatternView mLockPatternView;
	private Animation mShakeAnim;
	private Button reset_btn;
	private SharedPreferencesUtils spu;
	/**
	 * Holds a TextView whose prompt and colour change to show each verification result.
	 */
	private Toast mToast;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gesturepassword_change);
		spu = SharedPreferencesUtils.getInstance(this);
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		mLockPatternView
				.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
		mHeadTextView.setText("请先画出旧的手势密码");
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		// The reset button leaves the gesture check and opens phone login, passing the boolean
		// extra "data" as true.
		reset_btn = (Button) findViewById(R.id.reset_btn);
		reset_btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				AppUtils.backClear(ResetGesturePasswordActivity.this);
				Intent intent = new Intent(ResetGesturePasswordActivity.this,
						MobileLoginActivity.class);
				intent.putExtra("data", true);
				startActivity(intent);
				finish();
			}
		});

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops any running countdown so its callbacks stop touching this activity's views once it
		// is destroyed.
		if (mCountdownTimer != null)
			mCountdownTimer.cancel();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only the first key-down of back returns to the unlock screen (onKeyDown closes this one).
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0)
			startActivity(new Intent(this, UnlockGesturePasswordActivity.class));
		return super.dispatchKeyEvent(event);
	}

	Runnable attemptLockout = new Runnable()
	{
		@Override
		public void run()
		{
			mLockPatternView.clearPattern();
			mLockPatternView.setEnabled(false);
			mCountdownTimer = new CountDownTimer(
					30001L, 1000)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
					int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
					if (secondsRemaining > 0)
					{
						mHeadTextView.setText(secondsRemaining + " 秒后重试");
					}
					else
					{
						mHeadTextView.setText("请绘制手势密码");
						mHeadTextView.setTextColor(Color.WHITE);
					}
				}

				@Override
				public void onFinish()
				{
					mLockPatternView.setEnabled(true);
					mFailedPatternAttemptsSinceLastTimeout = 0;
				}
			}.start();
		}
	};

	/**
	 * Posted with a 2000 ms delay after a failed check, so the wrong pattern stays visible briefly
	 * before it is wiped.
	 */
	private Runnable mClearPatternRunnable = new Runnable()
	{
		public void run()
		{
			mLockPatternView.clearPattern();
		}
	};

	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener()
	{

		public void onPatternStart()
		{
			// Drops a clear that is still pending from the last failure, so it cannot erase the
			// pattern now being drawn.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		public void onPatternCleared()
		{
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern)
		{
			if (pattern != null)
			{
				// Must be stored before the request starts, because callBack later saves it or
				// checks its size.
				mChosenPattern = pattern;
				AccountAuthTask task = new AccountAuthTask(
						ResetGesturePasswordActivity.this);
				String mobile = spu.getMobile();
				// the drawn pattern is verified online as the account password
				task.LoginByPSW(mobile, LockPatternUtils.patternToString2(pattern), AccountAuthTask.LOGIN_TYPE_NO_CHANGE_UUID,
						ResetGesturePasswordActivity.this);
			}
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern)
		{

		}

		private void patternInProgress()
		{

		}

	};

	/**
	 * Written by onPatternDetected and read in callBack; it holds the last pattern sent for
	 * verification.
	 */
	protected List<LockPatternView.Cell> mChosenPattern = null;

	/**
	 * Handles only the DATA_KEY_LOGIN_BY_PSW reply. A resultCode of 1 means the request itself
	 * succeeded, and mlv.isOk() then says whether the pattern matched. Any other resultCode goes
	 * through the same failure counting as a wrong pattern.
	 */
	public void callBack(String dataKey, int resultCode, Object data)
	{
		if ("DATA_KEY_LOGIN_BY_PSW".equals(dataKey))
		{
			if (1 == resultCode)
			{
				L.i("mcm", "在线鉴权  返回成功 ");
				AccountAuthTask.MobileLoginValue mlv;
				try
				{
					// A reply of another type throws on this cast and reaches the catch block,
					// which shows a toast and clears the pattern without counting an attempt.
					mlv = (AccountAuthTask.MobileLoginValue) data;
					if (mlv.isOk())
					{
						L.i("mcm", "在线鉴权  密码正确 ");
						// Saves the verified old pattern before the user is sent on to create a
						// new one.
						BTSPApplication.getInstance().getLockPatternUtils()
								.saveLockPattern(mChosenPattern);
						mLockPatternView
								.setDisplayMode(LockPatternView.DisplayMode.Correct);
						Intent intent = new Intent(this,
								CreateGesturePasswordActivity.class);
						startActivity(intent);
						finish();
					}
					else
					{
						L.i("mcm", "在线鉴权 登陆失败  ---data.isok = " + mlv.isOk());
						mLockPatternView
								.setDisplayMode(LockPatternView.DisplayMode.Wrong);
						// Patterns shorter than four cells only show a toast and are not counted.
						// For example, the first counted failure makes retry 5 - 1 = 4, and the
						// fifth makes it 0.
						if (mChosenPattern.size() >= 4)
						{
							mFailedPatternAttemptsSinceLastTimeout++;
							int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
							if (retry >= 0)
							{
								if (retry == 0)
								{
									Toast.makeText(this, "您已5次输错密码",
											Toast.LENGTH_SHORT).show();
								}
								mHeadTextView
										.setText("密码错误，还可以再输入"
												+ retry + "次");
								mHeadTextView.setTextColor(Color.RED);
								mHeadTextView.startAnimation(mShakeAnim);
							}
						}
						else
						{
							Toast.makeText(this,
									"错误：至少要连接4个点，请重试",
									Toast.LENGTH_SHORT).show();
						}
						// At 5 failures the auth state is reset through exitReLogin. Below that,
						// the pattern is cleared after 2000 ms so the user can try again.
						if (mFailedPatternAttemptsSinceLastTimeout >= 5)
						{
							exitReLogin(CacheConfig.EXIT_FOR_NO_NOTIFY);
							finish();
						}
						else
						{

							mLockPatternView.postDelayed(mClearPatternRunnable,
									2000);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
					mLockPatternView.clearPattern();
				}
			}
			else
			{
				L.i("mcm", "在线鉴权 返回失败  AccountAuthTask.RESULT_CODE_SUCCESS is 1");
				mLockPatternView
						.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				// Uses the same four-cell rule and counter as the wrong-password branch. A failed
				// request therefore uses up an attempt just like a wrong pattern.
				if (mChosenPattern.size() >= 4)
				{
					mFailedPatternAttemptsSinceLastTimeout++;
					int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
					if (retry >= 0)
					{
						if (retry == 0)
						{
							Toast.makeText(this, "您已5次输错密码",
									Toast.LENGTH_SHORT).show();
						}
						mHeadTextView
								.setText("密码错误，还可以再输入"
										+ retry + "次");
						mHeadTextView.setTextColor(Color.RED);
						mHeadTextView.startAnimation(mShakeAnim);
					}
				}
				else
				{
					Toast.makeText(this,
							"错误：至少要连接4个点，请重试",
							Toast.LENGTH_SHORT).show();
				}
				if (mFailedPatternAttemptsSinceLastTimeout >= 5)
				{
					exitReLogin(CacheConfig.EXIT_FOR_NO_NOTIFY);
					finish();
				}
				else
				{

					mLockPatternView.postDelayed(mClearPatternRunnable,
							2000);
				}
			}
		}
	}

	/**
	 * Sets the stored auth state to failed, then opens HomeActivity with the given exit reason in
	 * the "data" extra.
	 */
	public void exitReLogin(int data)
	{
		L.i("mcm", "退出登陆");
		Intent intent = new Intent(this, HomeActivity.class);
		spu.setAuth(CacheConfig.AUTH_FAILED);
		intent.putExtra("data", data);
		startActivity(intent);
		finish();
	}

	/**
	 * Does the same as the overload above but sends no exit reason to HomeActivity.
	 */
	public void exitReLogin()
	{
		L.i("mcm", "退出登陆");
		Intent intent = new Intent(this, HomeActivity.class);
		spu.setAuth(CacheConfig.AUTH_FAILED);
		startActivity(intent);
		finish();
	}

	/**
	 * Back is consumed here by closing the screen, after dispatchKeyEvent has already started the
	 * unlock activity. All other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean keyDown = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		else
		{
			keyDown = super.onKeyDown(keyCode, event);
		}
		return keyDown;
	}
}
