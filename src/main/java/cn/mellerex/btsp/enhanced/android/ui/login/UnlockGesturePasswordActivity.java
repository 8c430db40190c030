/*
 * Unlocks the app with a drawn gesture pattern, either by checking it on the device or by sending
 * it to the server and then running token authentication. If the intent's type is one of the two
 * AccountAuthTask login types, a finished pattern, or one passed in with auto=true, is turned into
 * a string and sent through LoginByPSW. Any other type is checked locally with
 * LockPatternUtils.checkPattern, and HomeActivity opens on a match. Server replies arrive in
 * callBack by dataKey, in this order: password login, accountAuth_v201411, handlerLoginSuccess
 * saving tokens through TokenDbTask, then a sign call, and finally goHome. Local and online wrong
 * attempts share one failure counter, and at five the mobile is marked gesture-locked in
 * SharedPreferencesUtils.
 */
package cn.mellerex.btsp.enhanced.android.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.db.task.TokenDbTask;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.request.AccountAuthTask;
import cn.mellerex.btsp.enhanced.android.request.SignTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.ui.FlashActivity;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.ui.LockPatternView;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements UICallBack so that every async task started here can report back to callBack. This
 * same instance is passed as the callback to each task.
 */
public class UnlockGesturePasswordActivity extends Activity implements UICallBack {

    private SharedPreferencesUtils spu;
    private ImageButton back_btn;
    private Button reset_btn;
    private Button right_btn;
    private TextView vTitle;

    private LockPatternView mLockPatternView;
    // 密码输入错误次数
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    /**
     * Only attemptLockout creates this timer. onDestroy cancels it so that ticks do not update
     * views after the activity is gone.
     */
    private CountDownTimer mCountdownTimer = null;
    private Handler mHandler = new Handler();
    // 提示信息
    private TextView mHeadTextView;
    // 手势密码的动画
    private Animation mShakeAnim;
    // 保存需要进行密码校验的手势密码
    protected List<LockPatternView.Cell> mChosenPattern = null;
    private Dialog dialog;

    private Toast mToast;
    private ProgressDialog progressDialog = null;
    /**
     * Shown while accountAuth_v201411 runs. It is dismissed after the DATA_KEY_ADD_ALL result or
     * in onDestroy.
     */
    private Dialog authingDialog;

    /**
     * Login mode read from the intent extra "type", or -1 when the extra is absent. Only
     * LOGIN_TYPE_CHANGE_UUID and LOGIN_TYPE_NO_CHANGE_UUID select online checking; any other value
     * checks the pattern locally.
     */
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_unlock);

        spu = SharedPreferencesUtils.getInstance(this);

        type = getIntent().getIntExtra("type", -1);

        ((TextView) findViewById(R.id.pageTitleTxt)).setText("输入手势密码");

        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
        // Every finished pattern goes to onPatternDetected in this listener.
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);
        mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
        mShakeAnim = AnimationUtils
                .loadAnimation(this, R.anim.shake_x);

        reset_btn = (Button) findViewById(R.id.reset_btn);
        reset_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only when NetIOUtils.httpTest returns true. It clears the back stack with
                // AppUtils.backClear, opens MobileLoginActivity with data=true and closes this
                // screen; otherwise the click does nothing.
                if (NetIOUtils.httpTest(UnlockGesturePasswordActivity.this)) {
                    AppUtils.backClear(UnlockGesturePasswordActivity.this);
                    Intent pwdIntent = new Intent(UnlockGesturePasswordActivity.this, MobileLoginActivity.class);
                    pwdIntent.putExtra("data", true);
                    startActivity(pwdIntent);
                    UnlockGesturePasswordActivity.this.finish();
                }
            }
        });
        right_btn = (Button) findViewById(R.id.right_btn);
        right_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same network test as reset_btn, then opens ResetGesturePasswordActivity
                // and finishes this activity.
                if (NetIOUtils.httpTest(UnlockGesturePasswordActivity.this)) {
                    startActivity(new Intent(UnlockGesturePasswordActivity.this,
                            ResetGesturePasswordActivity.class));
                    UnlockGesturePasswordActivity.this.finish();
                }
            }
        });

        back_btn = (ImageButton) findViewById(R.id.pageBackImg);
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns to FlashActivity. showBack makes this button visible after a gesture
                // lock.
                Intent intent = new Intent(UnlockGesturePasswordActivity.this, FlashActivity.class);
                startActivity(intent);
                UnlockGesturePasswordActivity.this.finish();
            }
        });


        // With auto=true and an online type, the pattern from the serializable extra "pattern" is
        // sent at once, with no drawing. mChosenPattern must be set here because callBack later
        // saves it and counts its cells. Touch stays off until callBack handles
        // DATA_KEY_LOGIN_BY_PSW.
        if (getIntent().getBooleanExtra("auto", false) &&
                (type == AccountAuthTask.LOGIN_TYPE_CHANGE_UUID || type == AccountAuthTask.LOGIN_TYPE_NO_CHANGE_UUID)) {        // 设置成手势在线登录
            setTouchStatus(false);
            mChosenPattern = (List<LockPatternView.Cell>) getIntent().getSerializableExtra("pattern");
            AccountAuthTask accountAuthTask = new AccountAuthTask(this);
            String mobile = spu.getMobile();
            // The string from patternToString2 is the password sent with the stored mobile number.
            String newPsw = BTSPApplication.getInstance().getLockPatternUtils().patternToString2(mChosenPattern);
            accountAuthTask.LoginByPSW(mobile, newPsw, type, this);
        }
    }

    /**
     * 是否屏蔽手势密码
     *
     * @param work
     */
    private void setTouchStatus(boolean work) {
        // The null check lets this run even if the view has not been found yet.
        if (mLockPatternView != null) {
            mLockPatternView.setEnabled(work);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 当activity销毁时取消计时器
     */
    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy, so the timer and dialog no longer refer to a window
        // that is gone.
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
        
        if (authingDialog != null) {
            authingDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key event finishes the activity, and the event is still passed on for normal
        // dispatch.
        this.finish();
        return super.dispatchKeyEvent(event);
    }

    // 输入密码过程中
    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView
            .OnPatternListener() {

        // Removing the queued clear stops the 2000 ms clear, posted after a wrong attempt, from
        // wiping a new pattern while it is being drawn.
        @Override
        public void onPatternStart() {
            // 首先移除掉异步任务
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }

        @Override
        public void onPatternCleared() {
            // 首先移除掉异步任务
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern != null) {
                // If checkIsLockNumber reports the mobile as locked, the lock is applied again and
                // a toast points to the forgotten-pattern option. The drawn pattern is not
                // checked.
                if (spu.checkIsLockNumber(spu.getMobile())) {
                    LockGesture(spu.getMobile());
                    Toast.makeText(UnlockGesturePasswordActivity.this,
                            "已经错误5次，建议点忘记手势密码找回", Toast.LENGTH_SHORT).show();
                } else {
                    // Stored so that callBack can save it with saveLockPattern, or count its
                    // cells, once the server answers.
                    mChosenPattern = pattern;

                    if ((type == AccountAuthTask.LOGIN_TYPE_CHANGE_UUID || type == AccountAuthTask.LOGIN_TYPE_NO_CHANGE_UUID)) {
                        L.i("mcm", "login by psw and type = " + type);
                        // Touch is disabled so that no second pattern is sent while this request
                        // is pending.
                        setTouchStatus(false);
                        Toast.makeText(UnlockGesturePasswordActivity.this, "手势密码在线登录，请稍候…", Toast.LENGTH_SHORT).show();
                        AccountAuthTask accountAuthTask = new AccountAuthTask(UnlockGesturePasswordActivity.this);
                        String mobile = spu.getMobile();
                        String newPsw = BTSPApplication.getInstance().getLockPatternUtils().patternToString2(pattern);
                        accountAuthTask.LoginByPSW(mobile, newPsw, type, UnlockGesturePasswordActivity.this);

                    } else {

                        // Offline path: the pattern is compared with the locally saved one, and no
                        // server call is made.
                        if (BTSPApplication.getInstance().getLockPatternUtils().checkPattern(pattern)) {
                            L.i("mcm", "离线登录login local psw");
                            //验证账号密码成功

                            mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                            Toast.makeText(UnlockGesturePasswordActivity.this, "解锁成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(UnlockGesturePasswordActivity.this, HomeActivity.class);
                            intent.putExtra("data", CacheConfig.AUTH_SUCCESS);
                            // Auth state and the press-home flag are written before HomeActivity
                            // starts.
                            spu.setAuth(CacheConfig.AUTH_SUCCESS);
                            spu.setPressHome(false);
                            startActivity(intent);
                            finish();
                        } else {
                            mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            // Patterns under four cells do not count as failures and only show a
                            // toast. The lock check below still runs with the counter unchanged.
                            if (pattern.size() >= 4) {
                                mFailedPatternAttemptsSinceLastTimeout++;
                                // Worked example: after the third counted failure, retry is 5-3=2,
                                // shown as the tries left. On the fifth it is 0, which also shows
                                // the five-errors toast. A negative value skips the message.
                                int retry = 5 -
                                        mFailedPatternAttemptsSinceLastTimeout;
                                if (retry >= 0) {
                                    if (retry == 0) {
                                        Toast.makeText(UnlockGesturePasswordActivity.this,
                                                "已经错误5次，建议点忘记手势密码找回", Toast.LENGTH_SHORT).show();//has been wrong 5 times
                                    }
                                    mHeadTextView.setText("密码错误，还可以再输入"
                                            + retry + "次");
                                    mHeadTextView.setTextColor(Color.RED);
                                    mHeadTextView.startAnimation(mShakeAnim);
                                }
                            } else {
                                // 密码输入太少
                                Toast.makeText(
                                        UnlockGesturePasswordActivity.this,
                                        "错误：至少要连接4个点，请重试",
                                        Toast.LENGTH_SHORT).show();
                            }
                            // At five or more failures the mobile is locked and the back button is
                            // shown. Below five, the wrong pattern stays on screen for 2000 ms
                            // before mClearPatternRunnable clears it.
                            if (mFailedPatternAttemptsSinceLastTimeout >= 5) {

                                LockGesture(spu.getMobile());
                            } else {
                                mLockPatternView
                                        .postDelayed(mClearPatternRunnable, 2000);
                            }
                        }
                    }


                }
            }
        }

        private void patternInProgress() {
        }
    };

    /**
     * Posted on the pattern view after a wrong attempt. onPatternStart and onPatternCleared remove
     * it.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {

            mLockPatternView.clearPattern();
        }
    };

    /**
     * Disables the pattern view and starts a countdown. onFinish enables the view again and resets
     * the failure counter to zero.
     */
    Runnable attemptLockout = new Runnable() {

        public void run() {
            mLockPatternView.clearPattern();
            mLockPatternView.setEnabled(false);
            mCountdownTimer = new CountDownTimer(
                    30001, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Worked example: the first tick sees about 30001 ms, so the result is 30-1=29
                    // seconds. When the whole seconds fall to 1 the value is 0, and the draw
                    // prompt comes back in white.
                    int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
                    if (secondsRemaining > 0) {
                        mHeadTextView
                                .setText(secondsRemaining + " 秒后重试");
                    } else {
                        mHeadTextView
                                .setText("请绘制手势密码");
                        mHeadTextView.setTextColor(Color.WHITE);
                    }
                }

                @Override
                public void onFinish() {
                    mLockPatternView.setEnabled(true);
                    mFailedPatternAttemptsSinceLastTimeout = 0;
                }
            }.start();
        }
    };

    /**
     * Running totals of getHasCompanyPwd and getHasPersonPwd over the tokens kept by
     * handlerLoginSuccess.
     */
    private int isHasCompanyPwd = 0;
    private int isHasPersonalPwd = 0;
    /**
     * Converts server tokens to TokenEntity and stores them. TokenDbTask.addAll reports as
     * DATA_KEY_ADD_ALL, which completes the login in callBack.
     */
    private void handlerLoginSuccess(List<AccountTokenModel> data) {
        List<TokenEntity> veTokens = new ArrayList<TokenEntity>();
        for (AccountTokenModel bat : data) {
            // Tokens with auth type -32 or -29 are dropped. Example: three tokens with one of type
            // -29 give two entities, so the sizes differ, and only a log line records it.
            if (bat.getAuthType() == -32 || bat.getAuthType() == -29) {
                continue;
            }
            isHasCompanyPwd += bat.getHasCompanyPwd();
            isHasPersonalPwd += bat.getHasPersonPwd();
            veTokens.add(ModelChangeUtils.accountTokenToToken(bat));
        }
        // If every token was dropped, or data was empty, login fails with EXIT_FOR_TOKEN_CHANGE
        // and nothing is written.
        if (Utils.collectionIsNullOrEmpty(veTokens)) {
            Log.d("mcm", "login fail cause by server error");
            spu.setAuth(CacheConfig.AUTH_FAILED);
            goHome(CacheConfig.EXIT_FOR_TOKEN_CHANGE);
        } else {
            if (veTokens.size() != data.size()) {
                Log.d("mcm", "login fail cause by some server error 单位权限变化");
            }
            new TokenDbTask(this).addAll(veTokens, this);
        }
    }

    // 跳转首页 data 为跳转方式
    public void goHome(int data) {
        // 打印测试用
        L.i("mcm", getClass().getName() + "=" + "data" + "= " + data);
        // The data extra tells HomeActivity how it was reached. Callers set the auth state in spu
        // before calling here.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("data", data);
        startActivity(intent);
        finish();
    }

    @Override
    public void callBack(String dataKey, int resultCode, Object data) {
        // Only this branch turns touch back on, undoing the setTouchStatus(false) made before
        // LoginByPSW.
        if ("DATA_KEY_LOGIN_BY_PSW".equals(dataKey)) {
            setTouchStatus(true);
            // A resultCode of 1 means the request completed. isOk then tells whether the server
            // accepted the pattern.
            if (1 == resultCode) {
                L.i("mcm", "在线鉴权  返回成功 ");
                try {
                    // A wrong type or null data throws here. The catch below shows a login-failed
                    // toast and clears the pattern, and the counter stays unchanged.
                    AccountAuthTask.MobileLoginValue mobileLoginValue = (AccountAuthTask.MobileLoginValue) data;
                    if (mobileLoginValue.isOk()) {
                        L.i("mcm", "在线鉴权  密码正确 ");
                        //验证账号密码成功

                        mHeadTextView.setText("");
                        mHeadTextView.setTextColor(Color.WHITE);
                        mHeadTextView.startAnimation(mShakeAnim);
                        Toast.makeText(this, "解锁成功", Toast.LENGTH_SHORT).show();
                        // The accepted pattern replaces the local one, so later offline checks in
                        // onPatternDetected compare against it.
                        BTSPApplication.getInstance().getLockPatternUtils().saveLockPattern(mChosenPattern);
                        if (!TextUtils.isEmpty(mobileLoginValue.getUserUUID())) {
                            L.i("mcm", "对比本地密码 ");
                            L.i("mcm", "unlock gesture  " + "网络UUID---> received");
                            L.i("mcm", "写入本地密码 ");
                            // The UUID is kept only when it is non-empty. accountAuth_v201411
                            // below reads it back through spu.getUUID().
                            spu.setUUID(mobileLoginValue.getUserUUID());
                        } else {
                            L.i("mcm", "unlock gesture  " + "网络UUID---> " + "null");
                        }
                        // Online types go on to token authentication with code 99, the mobile and
                        // the stored UUID, and show authingDialog until DATA_KEY_ADD_ALL arrives.
                        // Other types mark auth failed and go home with EXIT_FOR_NO_NOTIFY.
                        if ((type == AccountAuthTask.LOGIN_TYPE_CHANGE_UUID || type == AccountAuthTask.LOGIN_TYPE_NO_CHANGE_UUID)) {

                            new AccountAuthTask(this).accountAuth_v201411(99,
                                    spu.getMobile(), spu.getUUID(), "", this);
                            L.i("mcm", "login without password");
                            authingDialog = DialogUtils.createAuthingDialog(this);
                            authingDialog.show();


                        } else {
                            spu.setAuth(CacheConfig.AUTH_FAILED);
                            goHome(CacheConfig.EXIT_FOR_NO_NOTIFY);
                        }
                    } else {
                        L.i("mcm", "在线鉴权 登陆失败  ---data.isok = " + mobileLoginValue.isOk());

                        // Same failure handling as the offline path, using the same counter. Local
                        // and online wrong attempts together reach the limit of five.
                        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        // mChosenPattern is always set before each LoginByPSW call, so it is not
                        // null here.
                        if (mChosenPattern.size() >= 4) {
                            mFailedPatternAttemptsSinceLastTimeout++;
                            int retry = 5 -
                                    mFailedPatternAttemptsSinceLastTimeout;
                            if (retry >= 0) {
                                if (retry == 0) {
                                    Toast.makeText(UnlockGesturePasswordActivity.this,
                                            "已经错误5次，建议点忘记手势密码找回", Toast.LENGTH_SHORT).show();//has been wrong 5 times
                                }
                                mHeadTextView.setText("密码错误，还可以再输入"
                                        + retry + "次");
                                mHeadTextView.setTextColor(Color.RED);
                                mHeadTextView.startAnimation(mShakeAnim);
                            }
                        } else {
                            // 密码输入太少
                            Toast.makeText(
                                    UnlockGesturePasswordActivity.this,
                                    "错误：至少要连接4个点，请重试",
                                    Toast.LENGTH_SHORT).show();
                        }
                        if (mFailedPatternAttemptsSinceLastTimeout >= 5) {

                            LockGesture(spu.getMobile());
                        } else {
                            mLockPatternView
                                    .postDelayed(mClearPatternRunnable, 2000);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                    // 重置输入密码状态，方便下次再输一次
                    mLockPatternView.clearPattern();
                }
            } else {
                // A transport failure shows the network-failure toast and clears the pattern. It
                // does not count as a wrong attempt.
                Toast.makeText(this, getString(R.string.alert_dialog_net_fail),
                        Toast.LENGTH_SHORT).show();
                // 重置输入密码状态，方便下次再输一次
                mLockPatternView.clearPattern();
                L.i("mcm", "在线鉴权 返回失败  AccountAuthTask.RESULT_CODE_FAILED is "
                );
            }

        } else if ("DATA_KEY_ACCOUNT_AUTH_COED_AUTH".equals(dataKey)) {
            L.i("mcm", "在线鉴权回调");
            if (1 == resultCode) {
                if (data != null) {
                    try {
                        @SuppressWarnings("unchecked")
                        final List<AccountTokenModel> accountTokens = (List<AccountTokenModel>) data;
                        // A single token with auth type -7 or -33 ends authentication with
                        // EXIT_FOR_UUID_CHANGE or EXIT_FOR_TOKEN_CHANGE. Any other list, including
                        // one with several tokens, goes to handlerLoginSuccess.
                        if (accountTokens.size() == 1) {
                            if (accountTokens.get(0).getAuthType() == -7) {
                                L.i("mcm", "鉴权失败!!!! accountTokens.get(0).getAuthType() == -7");
                                spu.setAuth(CacheConfig.AUTH_FAILED);
                                goHome(CacheConfig.EXIT_FOR_UUID_CHANGE);
                                return;
                            } else if (accountTokens.get(0).getAuthType() == -33) {
                                spu.setAuth(CacheConfig.AUTH_FAILED);
                                goHome(CacheConfig.EXIT_FOR_TOKEN_CHANGE);
                                return;
                            }

                        }

                        L.i("mcm", "data = " + data);
                        L.i("mcm", "鉴权成功");
                        handlerLoginSuccess(accountTokens);


                    } catch (Exception e) {
                        // A failed cast or conversion ends login with EXIT_FOR_NO_NOTIFY, and auth
                        // is marked failed.
                        e.printStackTrace();
                        spu.setAuth(CacheConfig.AUTH_FAILED);
                        goHome(CacheConfig.EXIT_FOR_NO_NOTIFY);
                    }
                } else {
                    // Null data is handled like a non-1 result: auth failed, exit reason
                    // EXIT_FOR_NO_NET.
                    L.i("mcm", "data = " + data);
                    spu.setAuth(CacheConfig.AUTH_FAILED);
                    goHome(CacheConfig.EXIT_FOR_NO_NET);

                }
            } else {
                L.i("mcm", "result == DataProvider.RESULT_CODE_FAILED");
                spu.setAuth(CacheConfig.AUTH_FAILED);
                goHome(CacheConfig.EXIT_FOR_NO_NET);
            }

        } else if ("DATA_KEY_ADD_ALL".equals(dataKey)) {
            // After a successful save, the sign request is sent, the debug and first-use flags are
            // cleared, clearGestureLock runs, and HomeActivity opens with AUTH_SUCCESS. The result
            // comes back under "sign" and is only logged.
            if (resultCode == 1) {
                L.i("mcm", "login success");
                new SignTask(this).sign(this);
                spu.setAuth(CacheConfig.AUTH_SUCCESS);
                spu.setPressHome(false);
                spu.setIsDebugMode(false);
                spu.setFirstUseApp(false);
                spu.clearGestureLock();
                goHome(CacheConfig.AUTH_SUCCESS);
            } else {
                L.i("mcm", "login fail cause by add or update tokens fail");
                spu.setAuth(CacheConfig.AUTH_FAILED);
                goHome(CacheConfig.EXIT_FOR_NO_NOTIFY);
            }
            // Dismissed after either outcome. onDestroy also dismisses it if this step is skipped.
            if (authingDialog != null && authingDialog.isShowing()) {
                authingDialog.dismiss();
            }

        } else if ("sign".equals(dataKey)) {
            if (resultCode == 1) {
                L.i("mcm", "签到成功=" + dataKey);
            } else {
                L.i("mcm", "签到失败=" + dataKey);
            }
        }

    }
    /**
     * Clears the drawing, records the lock for this mobile with setIsGestureLock, and shows the
     * back button. The pattern view stays enabled here. The DATA_KEY_ADD_ALL success branch calls
     * clearGestureLock.
     */
    private void LockGesture(String mobile) {

        mLockPatternView.clearPattern();
        spu.setIsGestureLock(mobile);

        showBack();
    }

    private void showBack() {
        // The view is found again by id rather than through back_btn, though the id is the same
        // one.
        findViewById(R.id.pageBackImg).setVisibility(View.VISIBLE);

    }
}
