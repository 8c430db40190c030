/*
 * Runs the app's main screen: four bottom-bar tabs swap fragments inside contentLayout, and the
 * same object is the callback target for several network tasks, told apart by the data-key string
 * in callBack. initUI wires the tabs, applies the login state passed in the launching intent,
 * registers a receiver for unread counts, and starts a repeating timer whose ticks are posted to
 * handler so services start from the main looper. On each resume, backToFront re-checks
 * authentication after the Home key was pressed. Failed checks go through loginControl to a dialog
 * that logs out and finishes. The fields recommenders, curFragment and the three unread counters
 * are shared across these paths.
 */
package cn.mellerex.btsp.enhanced.android.ui;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.action.CollectionContact;
import cn.mellerex.btsp.enhanced.android.db.action.OftenDepartment;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.AssiLogoCompanyModel;
import cn.mellerex.btsp.enhanced.android.model.CardScanningSwitch;
import cn.mellerex.btsp.enhanced.android.model.MemberShareModel;
import cn.mellerex.btsp.enhanced.android.model.OpenScreenModel;
import cn.mellerex.btsp.enhanced.android.request.AccountAuthTask;
import cn.mellerex.btsp.enhanced.android.request.MicroCardTask;
import cn.mellerex.btsp.enhanced.android.request.ShareTask;
import cn.mellerex.btsp.enhanced.android.service.CheckAdviceService;
import cn.mellerex.btsp.enhanced.android.service.CheckCorrectionService;
import cn.mellerex.btsp.enhanced.android.service.CheckMessageService;
import cn.mellerex.btsp.enhanced.android.service.CheckVersionService;
import cn.mellerex.btsp.enhanced.android.ui.call.CallLogsFragment;
import cn.mellerex.btsp.enhanced.android.ui.contact.ContactFragment;
import cn.mellerex.btsp.enhanced.android.ui.contact.MoreFragment;
import cn.mellerex.btsp.enhanced.android.ui.explore.ExploreFragment;
import cn.mellerex.btsp.enhanced.android.ui.login.UnlockGesturePasswordActivity;
import cn.mellerex.btsp.enhanced.android.ui.mine.MineFragment;
import cn.mellerex.btsp.enhanced.android.ui.more.UpdateRecommandationActivity;
import cn.mellerex.btsp.enhanced.android.ui.search.SearchActivity;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.ExitUtil;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.MobileBeaviorStatUtils;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;
import cn.mellerex.btsp.enhanced.android.view.MessageDialogFragment;

import com.Telrerix.Object.SignalTestObject;
import com.PelraRex.Object.TaskMsgCallBack;
import com.PelraRex.Object.TaskMsgCallBack.MsgJobResult;
import com.PelraRex.Object.TaskMsgCallBack.MsgSignalInfo;
import com.PelraRex.Object.TaskMsgCallBack.MsgTaskRetult;
import com.PelraRex.Object.TaskMsgCallBack.MsgType;
import com.PelraRex.Object.TaskTestObject;
import com.cndatacom.framework.util.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides tab clicks, the activity receives task results in callBack and test-object messages in
 * onReceveMsg, so every network path shown here reports back to this one instance.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener ,TaskMsgCallBack {
    /**
     * All five fragments are built once per activity; switchContent adds each one to the container
     * at most once and afterwards only hides or shows it, so each tab keeps its state.
     */
    private ContactFragment contactFragment = new ContactFragment();
    private MoreFragment moreFragment = new MoreFragment();
    private MineFragment mineFragment = new MineFragment();
    private ExploreFragment exploreFragment = new ExploreFragment();
    private CallLogsFragment callLogsFragment = new CallLogsFragment();
    private FrameLayout contentLayout;
    private TextView contactTxt;
    private TextView exploreTxt;
    private TextView meTxt;
    public TextView phoneTxt;
    /**
     * The fragment now on screen. It is null until the first switchContent call, and switchContent
     * uses it to skip re-showing the same fragment.
     */
    private Fragment curFragment;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first back
     * press always falls outside the 2000 ms window.
     */
    private long firstTime;
    private Boolean ifExit;
    /**
     * Created in doWork when authenticated, or lazily in showRecommendersDialog; dismissed by the
     * submit-success branch of callBack.
     */
    private DialogFragment vSelectRecommenderDialog;
    /**
     * The four what-codes handled by handler; they must stay distinct because handleMessage
     * switches on them.
     */
    private final int CHECK_PERSONAL_NOTICES = 1;
    private final int CHECK_ENTERPRISE_ADVICE = 2;
    private final int SHOW_RECOMMENDERS_DIALOG = 3;
    private final int CHECK_CORRECTION = 4;
    /**
     * Starts empty and is replaced as a whole by the recommender-list callback; the dialog and the
     * picker both read it by index.
     */
    private List<MemberShareModel> recommenders = new ArrayList<MemberShareModel>();
    /**
     * Set by Receiver from broadcast extras; their sum decides whether the vMeTips dot shows. All
     * three are 0 until a broadcast arrives.
     */
    private int lastMessageNewCount = 0;
    private int lastNoticeNewCount = 0;
    private int lastCorrectionNewCount = 0;
    private ImageView vMeTips;
    private Receiver receiver;
    /**
     * Assigned in initUI and read by doWorkInResume as the context for MicroCardTask.
     */
    public static HomeActivity self;
    /**
     * Read once in initUI, so a later change of lock type is not seen until the activity is
     * created again. The value 1 turns on the Home-key receiver in onResume and onPause.
     */
    private int lockcode;
    /**
     * Dismissed after the account-auth result and in onDestroy, each time only when non-null.
     */
    private Dialog authingDialog;

    private ShareTask shareTask;
    
    /**
     * Returns the last count broadcast for this kind, or 0 if none has arrived.
     */
    public int getLastMessageNewCount() {
        return lastMessageNewCount;
    }

    public int getLastNoticeNewCount() {
        return lastNoticeNewCount;
    }
    
    public int getLastCorrectionNewCount() {
        return lastCorrectionNewCount;
    }

    @Override
    public void callBack(String dataKey, int resultCode, Object data) {
        if (dataKey.equals("DATA_KEY_ACCOUNT_AUTH_COED_AUTH")) {
        	L.i("mcm", "home在线鉴权回调");
            // 获取令牌之后的成功回调
            if (1 == resultCode) {
                if (data != null) {
                    try {
                        @SuppressWarnings("unchecked")
                        List<AccountTokenModel> accountTokens = (List<AccountTokenModel>) data;
                        // A single token whose authType is -7 or -33 marks auth failed and opens
                        // the matching logout dialog. The early return skips the contact reload
                        // and the dialog dismissal below.
                        if(accountTokens.size() == 1 ){
                        	if (accountTokens.get(0).getAuthType() == -7){
                        		L.i("mcm", "鉴权失败!!!! accountTokens.get(0).getAuthType() == -7");
                        		spu.setAuth(CacheConfig.AUTH_FAILED);
                        		loginControl(CacheConfig.EXIT_FOR_UUID_CHANGE);
                        		return;
                        	}else if (accountTokens.get(0).getAuthType() == -33){
                        		L.i("mcm", "鉴权失败!!!! accountTokens.get(0).getAuthType() == -33");
                        		spu.setAuth(CacheConfig.AUTH_FAILED);
                        		loginControl(CacheConfig.EXIT_FOR_TOKEN_CHANGE);
                        		return;
                        	}
                        }
                        
                        // A difference in count between the fresh tokens and the cached ones is
                        // only logged; no state changes here.
                        List<AccountTokenModel> tokenList = BTSPApplication.getInstance().getAccountToken(false);
                        if(accountTokens != null && tokenList != null){
	                        if(tokenList.size() != accountTokens.size()){
	                        	L.i("mcm", "HOME 鉴权变化");
	                        	L.i("mcm", "    tokenList.size()="+tokenList.size()+"=accountTokens.size()="+accountTokens.size());
	                        }
                        }
                        
                        // Authentication succeeded, so contacts are reloaded with the current
                        // tokens.
                        if (contactFragment != null) {
                            contactFragment.loadData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        spu.setAuth(CacheConfig.AUTH_FAILED);
                        loginControl(CacheConfig.EXIT_FOR_NO_NET);
                    }
                } else {
                    // With null data or a failed result, a saved gesture pattern wins: goGeture
                    // finishes this activity and no failed-auth state is written. Only without a
                    // pattern does the code mark auth failed.
                    if(BTSPApplication.getInstance().getLockPatternUtils().savedPatternExists()){
                        goGeture();
                        return;
                    }
                	L.i("mcm", "data = null");
                    spu.setAuth(CacheConfig.AUTH_FAILED);
                    loginControl(CacheConfig.EXIT_FOR_TOKEN_CHANGE);
                }
            } else {
            	L.i("mcm", "result ==  RESULT_CODE_FAILED");
                if(BTSPApplication.getInstance().getLockPatternUtils().savedPatternExists()){
                    goGeture();
                    return;
                }
                spu.setAuth(CacheConfig.AUTH_FAILED);
                loginControl(CacheConfig.EXIT_FOR_NO_NET);
            }
            if(authingDialog != null){
                authingDialog.dismiss();
            }
            
        } else if ("FLASH_BACKGROUND".equals(dataKey)) {
            if (1 == resultCode && data != null) {
                AssiLogoCompanyModel assiLogoCompany = (AssiLogoCompanyModel) data;
                final File flashFile = new File(getFilesDir(), "flash.png");
                // Refreshes when the file is missing or older than six hours, that is 6 ×
                // 3,600,000 = 21,600,000 ms. A file written 7 hours ago (25,200,000 ms) is
                // reloaded; one written 2 hours ago is kept. && binds tighter than ||, so this
                // reads (exists && old) || missing.
                if (flashFile.exists() && (System.currentTimeMillis() - flashFile.lastModified() > AlarmManager.INTERVAL_HOUR * 6)
                        || !flashFile.exists()) {
                    // Loads asynchronously. Only a finished load overwrites flash.png; on failure
                    // or cancel the old file stays as it was.
                    ImageLoader.getInstance().loadImage(assiLogoCompany.getFileName(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Utils.saveBitmap(flashFile, loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                }
            }
        } else if (ShareTask.DATA_KEY_GET_RECOMMENDER_LIST.equals(dataKey)) {
            // This logs the size of the previous list, before the new one replaces it.
            Log.d("mcm", "---===---memberShareList.size=" + recommenders.size());
            if (1 == resultCode) {
                if (data != null) {
                    recommenders = (List<MemberShareModel>) data;
                    L.d("mcm", "---===---memberShareList.size=" + recommenders.size());
                    // The dialog opens only when more than one recommender came back, and it is
                    // posted through handler so it is shown from the main looper.
                    if (recommenders.size() > 1) {
                        handler.sendEmptyMessage(SHOW_RECOMMENDERS_DIALOG);
                    }
                }
            } else if (-3 == resultCode) {
                L.d("mcm", "memberShareList is empty.");
            } else {
                L.d("mcm", "推荐人列表加载失败。");
            }

        } else if (ShareTask.DATA_KEY_SUMIT_RECOMMENDER.equals(dataKey)) {
            if (1 == resultCode) {
                showToast("推荐人提交成功！");
                // On failure the dialog stays open so the user can submit again.
                if (vSelectRecommenderDialog != null && vSelectRecommenderDialog.isVisible()) {
                    vSelectRecommenderDialog.dismiss();
                }
            } else {
                showToast("推荐人提交失败，请稍候再试。");
            }
        }else if("DATA_KEY_CHECK_IS_OPEN_SCREEN".equals(dataKey)){
            if(1 == resultCode){
                List<OpenScreenModel> models = (List<OpenScreenModel>) data;
                // Stores each company's open-screen flag, keyed by its company id turned into a
                // string.
                for(OpenScreenModel model:models){
                    spu.setOpenCompanyScreen(model.getModel().getAssiCompanyId()+"", model.getIsOpen());
                }
            }
        }else if("DATA_KEY_MICRO_SWITCHS".equals(dataKey)){
            if(1 == resultCode){
                List<CardScanningSwitch> models = (List<CardScanningSwitch>) data;
                // Builds a comma-separated list of the ids of enabled switches. Example: ids 12
                // (on), 15 (off), 20 (on) give "12,20". A comma is added only once the string is
                // non-empty, so there is no leading comma; with nothing enabled an empty string is
                // saved.
                String companyIds = "";
                for(CardScanningSwitch model:models){
                    if(model.isStasus()){
                        if(!TextUtils.isEmpty(companyIds)){
                            companyIds = companyIds + ",";
                        }
                        companyIds = companyIds + model.getId();
                    }
                }
                // The saved id list is written before the contact reload, so the reload sees the
                // new switches.
                BTSPApplication.getInstance().getSharedPreferencesUtil().setMicroCompanyId(companyIds);
                if (contactFragment != null) {
                    contactFragment.loadData();
                }
            }
        }
    }

    @Override
    protected void initUI() {
        setContentView(R.layout.layout_home);
        AppManager.getInstance().addActivity(this);
        setPageTitle("通讯录");
        findViewById(R.id.searchImg).setVisibility(View.VISIBLE);
        findViewById(R.id.searchImg).setOnClickListener(this);
        // Fixes lockcode for the activity's lifetime, which keeps the register and unregister
        // calls in onResume and onPause balanced.
        lockcode = BTSPApplication.getInstance().getLockType();
        contentLayout = (FrameLayout) findViewById(R.id.contentLayout);
        contactTxt = (TextView) findViewById(R.id.contactTxt);
        exploreTxt = (TextView) findViewById(R.id.exploreTxt);
        meTxt = (TextView) findViewById(R.id.meTxt);
        
        phoneTxt = (TextView) findViewById(R.id.phoneTxt);
        
        contactTxt.setOnClickListener(this);
        exploreTxt.setOnClickListener(this);
        meTxt.setOnClickListener(this);
        phoneTxt.setOnClickListener(this);
        
        vMeTips = (ImageView) findViewById(R.id.me_new_tips);
        self = this;
        // Opens on the contacts tab. curFragment is still null, so switchContent just adds
        // contactFragment.
        switchBottom(contactTxt);
        Log.i("mcm", "getIntent().getIntExtra(data, CacheConfig.AUTH_SUCCESS)="+getIntent().getIntExtra("data", CacheConfig.AUTH_SUCCESS));
        // The "data" extra defaults to AUTH_SUCCESS, so a launch without it shows no dialog.
        loginControl(getIntent().getIntExtra("data", CacheConfig.AUTH_SUCCESS));
        L.i("mcm", "spu.isVisitor()="+spu.isVisitor());
        // Visitors skip setting up the often-used department and favourite contact stores.
        if(!spu.isVisitor()){
        	OftenDepartment oftenDepartment = new OftenDepartment(getApplicationContext(),null);
        	oftenDepartment.init(false,"OftenDepartment");
        	CollectionContact collectionContact = new CollectionContact(getApplicationContext(),null);
        	collectionContact.init(false,"CollectionContact");
        }
        // Registered here and unregistered in onDestroy; the REFRESH_VCARD action updates no
        // counter but still re-evaluates the dot.
        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_ACTION_NEW_PERSON_NOTICE_COUNT");
        intentFilter.addAction("BROADCAST_ACTION_REFRESH_NEW_ADVICE_TIPS");
        intentFilter.addAction("BROADCAST_ACTION_REFRESH_CORRECTION_TIPS");
        intentFilter.addAction("BROADCAST_ACTION_REFRESH_VCARD");
        registerReceiver(receiver, intentFilter);
        doWork();
        signalTask();
        AppUtils.getPhoneInfo();
    }
    /**
     * Created in doWork and cancelled either in onDestroy or by its own task once the app is no
     * longer running.
     */
    private Timer mTimer = null;
    private TaskTestObject m_taskTestObj = null;
    private SignalTestObject m_signalObj = null;
    /**
     * Each object is created, then Init, then Start. The task object receives this activity twice
     * in newInstance, and the activity implements TaskMsgCallBack, whose messages onReceveMsg
     * logs.
     */
    private void signalTask()
    {
    	m_signalObj = SignalTestObject.newInstance(getApplicationContext());
    	m_signalObj.Init();
    	m_signalObj.Start();
    	
    	
    	m_taskTestObj = TaskTestObject.newInstance(this,this);
    	m_taskTestObj.Init();
    	m_taskTestObj.Start();
    }
    
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CHECK_PERSONAL_NOTICES:
                L.i("mcm", "总机小蜜定时检查");
                if (NetIOUtils.isNetworkAvailable(HomeActivity.this) && spu.getAuth() == CacheConfig.AUTH_SUCCESS) {
                    Intent intent = new Intent(HomeActivity.this, CheckMessageService.class);
                    intent.putExtra("isImmediate", true);
                    startService(intent);
                }
                break;
            case CHECK_ENTERPRISE_ADVICE:
                if (NetIOUtils.isNetworkAvailable(HomeActivity.this) && spu.getAuth() == CacheConfig.AUTH_SUCCESS) {
                    Intent intent = new Intent(HomeActivity.this, CheckAdviceService.class);
                    intent.putExtra("isImmediate", true);
                    startService(intent);
                }
                break;
            case CHECK_CORRECTION:
                // Limits correction checks to one per day: 1000*60*60*24 = 86,400,000 ms, which
                // fits in an int. If the last check was 20 hours ago (72,000,000 ms), this tick
                // skips it.
                if(System.currentTimeMillis()-spu.getLastCorrectionCheckTime() > 1000*60*60*24){
                    if (NetIOUtils.isNetworkAvailable(HomeActivity.this) && spu.getAuth() == CacheConfig.AUTH_SUCCESS) {
                        Intent intent = new Intent(HomeActivity.this, CheckCorrectionService.class);
                        intent.putExtra("isImmediate", true);
                        startService(intent);
                    }
                }
                break;
            case SHOW_RECOMMENDERS_DIALOG:
                showRecommendersDialog();
                break;
            default:
                break;
            }
        }
    };

    
    /**
     * The timer first fires after 10,000 ms and then every 300,000 ms. The TimerTask runs on the
     * timer's own thread, so it only posts what-codes to handler.
     */
    private void doWork() {
        // 总机小蜜定时检查
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (AppUtils.isAppRunning(getBaseContext(), getPackageName())) {
                    handler.sendEmptyMessage(CHECK_PERSONAL_NOTICES);
                    handler.sendEmptyMessage(CHECK_ENTERPRISE_ADVICE);
                    handler.sendEmptyMessage(CHECK_CORRECTION);
                } else {
                    // Cancelling from inside the task stops every later run of this timer.
                    mTimer.cancel();
                }
            }
        }, 10 * DateUtils.SECOND_IN_MILLIS, 5 * DateUtils.MINUTE_IN_MILLIS);

        // The steps below run only if the network is up when the activity is created; nothing here
        // retries them later.
        if (NetIOUtils.isNetworkAvailable(this)) {
            // 检查升级
            Intent intent = new Intent(this, CheckVersionService.class);
            intent.putExtra("toast", false);
            startService(intent);
            // 上传数据统计
            if(AppUtils.isSendStatExpired(this)){
            	L.i("mcm", "上传数据统计");
                MobileBeaviorStatUtils.upLoadEven(this);
            }
            // shareTask is assigned only here, and the dialog's submit button calls it; the
            // recommender list comes back to callBack.
            if (spu.getAuth() == CacheConfig.AUTH_SUCCESS) {
            	L.i("mcm", "spu.getIsFirstTimeLogin()="+spu.getIsFirstTimeLogin());
                vSelectRecommenderDialog = new RecommendersDialog();
                shareTask = new ShareTask(this);
                shareTask.getRecommenderList(this);
            }
        }
    }
    
    /**
     * Runs on every resume with network and auth. The open-screen and micro-switch results come
     * back to callBack under their data keys, where they are stored and contacts reloaded.
     */
    private void doWorkInResume() {
        if (NetIOUtils.isNetworkAvailable(this) && spu.getAuth() == CacheConfig.AUTH_SUCCESS) {
            // 检查开屏
            AccountAuthTask accountTask = new AccountAuthTask(this);
            accountTask.checkOpenScreen(this);
            //名片扫描开关配置
            MicroCardTask mcTask = new MicroCardTask(self);
            mcTask.microcardCompanySwitches(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.searchImg:
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
            break;
        case R.id.phoneTxt:
        	   MobileBeaviorStatUtils.onEvens(this,"MODULE","拨号盘");
            switchBottom(v);
            break;
        case R.id.contactTxt:
            switchBottom(v);
            break;
        case R.id.exploreTxt:
            switchBottom(v);
            break;
        case R.id.meTxt:
            switchBottom(v);
            break;
        default:
            break;
        }

    }

    private void switchBottom(View v) {
        // Tapping the tab that is already selected does nothing, except on the call tab, where it
        // toggles the dial pad; switchContent returns early because callLogsFragment is already
        // current.
        if (v.isSelected()) {
            if (v.getId() == R.id.phoneTxt) {
                switchContent(curFragment, callLogsFragment);
                callLogsFragment.toggleDialPad(!callLogsFragment.isDialPadShown());
            }
            return;
        }

        // Clears all four tabs and then selects v, so only the tapped tab stays selected.
        contactTxt.setSelected(false);
        exploreTxt.setSelected(false);
        meTxt.setSelected(false);

        phoneTxt.setSelected(false);
        v.setSelected(true);
        
        // The call tab shows a collapse label and icon only while it is selected; any other tab
        // restores its call label and icon.
        if(v.getId() == R.id.phoneTxt){
        	phoneTxt.setText("收起");
            Drawable drawable = getResources().getDrawable(R.drawable.ic_bottom_bar_collapse_selected);
            // setCompoundDrawables uses the drawable's existing bounds, so they must be set here
            // or the icon draws with empty bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            phoneTxt.setCompoundDrawables(null, drawable, null, null);
        }else{
        	 phoneTxt.setText("通话");
             Drawable drawable = getResources().getDrawable(R.drawable.ic_bottom_bar_call_normal);
             drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
             phoneTxt.setCompoundDrawables(null, drawable, null, null);
        }
       

        // Sets the title and search-icon visibility for each tab; the search icon is visible only
        // on contacts.
        switch (v.getId()) {
        case R.id.phoneTxt:
            setPageTitle("通话记录");
            findViewById(R.id.searchImg).setVisibility(View.INVISIBLE);
            switchContent(curFragment, callLogsFragment);
            break;
        case R.id.contactTxt:
            setPageTitle("通讯录");
            findViewById(R.id.searchImg).setVisibility(View.VISIBLE);
            switchContent(curFragment, contactFragment);
            break;
        case R.id.exploreTxt:
            setPageTitle("探索");
            findViewById(R.id.searchImg).setVisibility(View.INVISIBLE);
            switchContent(curFragment, exploreFragment);
            break;
        case R.id.meTxt:
            setPageTitle("我的");
            findViewById(R.id.searchImg).setVisibility(View.INVISIBLE);
            switchContent(curFragment, mineFragment);
            break;
        }
    }

    /**
     * Returns early when the target is already current. A fragment not yet added is added (hiding
     * from, if any); one already added is shown, so fragments are never removed or recreated.
     */
    public void switchContent(Fragment from, Fragment to) {
        if (curFragment != null && curFragment == to)
            return;
        curFragment = to;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!to.isAdded()) {
            if (from == null) {
                transaction.add(R.id.contentLayout, to).commit();
            } else {
                transaction.hide(from).add(R.id.contentLayout, to).commit();
            }
        } else {
            if (from == null) {
                transaction.show(to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }

    }
    
    /**
     * Logs the client out through ExitUtil; callers that must leave the screen call finish
     * themselves.
     */
    public void exitReLogin(){
        ExitUtil exitUtil = new ExitUtil(this);
        exitUtil.logoutClient();
    }
    
    /**
     * Finishes after starting the unlock screen, so this home instance is not kept behind it.
     */
    private void goGeture(){
        Intent intent = new Intent(this, UnlockGesturePasswordActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * AUTH_SUCCESS and CHECK_BY_HOME do nothing. The literal 3 is the code backToFront passes when
     * offline auth has expired. Each dialog branch logs out and finishes on OK. EXIT_FOR_NO_NOTIFY
     * logs out with no dialog and does not finish; EXIT_FOR_TOKEN_NUM_CHANGE only shows a toast.
     * Other codes do nothing.
     */
    public void loginControl(int data) {
    	Log.i("mcm", "--data---="+data);
        if (data == CacheConfig.AUTH_SUCCESS || data == CacheConfig.CHECK_BY_HOME) {
        } else if (data == 3) {
            showMessageDialog(getString(R.string.alert_dialog_tips_login_failed), "您已三天未联网进行身份识别，为了您的通讯录安全，请重新登录验证",
                    getString(R.string.alert_dialog_ok), new MessageDialogFragment.Button1ClickListener() {
                        @Override
                        public void onClick(MessageDialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                            HomeActivity.this.exitReLogin();
                            HomeActivity.this.finish();
                        }
                    });
        } else if (data == CacheConfig.EXIT_FOR_TOKEN_CHANGE) {
            showMessageDialog(getString(R.string.alert_dialog_tips_login_failed), "您的单位权限已变化，为了通讯录安全，请重新登录。",
                    getString(R.string.alert_dialog_ok), new MessageDialogFragment.Button1ClickListener() {
                        @Override
                        public void onClick(MessageDialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                            HomeActivity.this.exitReLogin();
                            HomeActivity.this.finish();
                        }
                    });
        } else if (data == CacheConfig.EXIT_FOR_UUID_CHANGE) {
        	showMessageDialog(getString(R.string.alert_dialog_tips_login_failed), "您已在另一台手机登录客户端，为了通讯录安全，请重新登录。",
                    getString(R.string.alert_dialog_ok), new MessageDialogFragment.Button1ClickListener() {
                        @Override
                        public void onClick(MessageDialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                            HomeActivity.this.exitReLogin();
                            HomeActivity.this.finish();
                        }
                    });
        } else if (data == CacheConfig.EXIT_FOR_NO_NET) {
        	showMessageDialog(getString(R.string.alert_dialog_tips_login_failed), "您的网络不给力，请重新登录验证再使用",
                    getString(R.string.alert_dialog_ok), new MessageDialogFragment.Button1ClickListener() {
                        @Override
                        public void onClick(MessageDialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                            // The only branch that writes the failed state itself at click time,
                            // so auth ends up failed even when the caller did not set it first.
                            HomeActivity.this.spu.setAuth(CacheConfig.AUTH_FAILED);
                            HomeActivity.this.exitReLogin();
                            HomeActivity.this.finish();
                        }
                    });
        } else if (data == CacheConfig.EXIT_FOR_NO_NOTIFY) {
            // 重新登录
            exitReLogin();
        } else if (data == CacheConfig.EXIT_FOR_TOKEN_NUM_CHANGE) {
        	L.i("mcm", "权限变化");
        	DialogUtils.showToast(this, "您的单位通讯录查看权限已经变化，请知悉！");
            return;
        }
    }

    /**
     * Re-authenticates only after the Home flag was set and only outside debug mode. The flag is
     * cleared first, so one Home press causes one check. Online, an auth request is sent with this
     * activity as callback; offline, an expired auth leads to the forced-login dialog and an
     * unexpired one to gesture unlock.
     */
    private void backToFront() {
        L.i("mcm", "isPressHome==" + spu.isPressHome()+"==getIsDebugMode=="+spu.getIsDebugMode());
        if (spu.isPressHome() && !spu.getIsDebugMode()) {
            spu.setPressHome(false);
            if (NetworkUtils.isNetworkAvailable(this)) {
            	L.i("mcm", "home 网络 可用，联网鉴权 ");
            	new AccountAuthTask(this).accountAuth_v201411(99, spu.getMobile(), spu.getUUID(), "",this);
            } else {
                if (AppUtils.isAuthExpired(this)) {
                	L.i("mcm", "home 网络不可用，联网鉴权过期");
                    spu.setAuth(-1);
                    loginControl(3);
                } else {
                	L.i("mcm", "home 网络不可用，联网鉴权未过期");
                    goGeture();
                }
            }
        }
        // Checked on every resume, whatever the Home flag says: while a forced update is running,
        // the update screen replaces this one.
        if(BTSPApplication.getInstance().isUpdatingVersion()){
        	L.i("mcm", "home 正在强制更新");
            Intent intent = new Intent(this, UpdateRecommandationActivity.class);
            startActivity(intent);
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        if(authingDialog != null){
            authingDialog.dismiss();
        }
        unregisterReceiver(receiver);
        if (mTimer != null) {
            mTimer.cancel();
        }
        AppManager.getInstance().exitApp(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        backToFront();
        if(lockcode ==1){
            registerReceiver(this.mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        doWorkInResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if(lockcode ==1){
        unregisterReceiver(this.mHomeKeyEventReceiver);
        }
        super.onPause();
    }

    // ---------------------------------------------------------------------------------------------------------
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.d("mcm", "onReceive action:" + intent.getAction());
            if ("BROADCAST_ACTION_NEW_PERSON_NOTICE_COUNT".equals(intent.getAction())) {
                lastMessageNewCount = intent.getIntExtra("count", 0);
            } else if ("BROADCAST_ACTION_REFRESH_NEW_ADVICE_TIPS".equals(intent.getAction())) {
                lastNoticeNewCount = intent.getIntExtra("count", 0);
            } else if ("BROADCAST_ACTION_REFRESH_CORRECTION_TIPS".equals(intent.getAction())) {
                lastCorrectionNewCount = intent.getIntExtra("count", 0);
            }
            int count = lastNoticeNewCount + lastMessageNewCount+lastCorrectionNewCount;
            L.d("mcm", "Home count = " + count + "=lastNoticeNewCount="+lastNoticeNewCount+"=lastMessageNewCount="+lastMessageNewCount+"=lastCorrectionNewCount="+lastCorrectionNewCount);
            vMeTips.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Extra name and values checked on ACTION_CLOSE_SYSTEM_DIALOGS to tell Home presses from other
     * dialog-closing events.
     */
    private String SYSTEM_REASON = "reason";
    private String SYSTEM_HOME_KEY = "homekey"; // home key
    private String SYSTEM_HOME_KEY_LONG = "recentapps"; // long home key
    /**
     * Both Home reasons set the press-Home flag, which backToFront reads and clears on the next
     * resume.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    Log.i("mcm", "---spu.setPressHome(true)---");
                    // 短按Home键
                    spu.setPressHome(true);
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    // 长按Home键 或者 activity切换键
                    spu.setPressHome(true);
                }
            }
        }
    };

    // ---------------------------------------------------------------------------------------------------------

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the call-log fragment is current and consumes the key, the method returns true and
        // goes no further.
        L.d("mcm", "key press keyCode=" + keyCode);
        if(!(curFragment instanceof CallLogsFragment && callLogsFragment.onKeyDown(keyCode, event))){
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Two back presses within 2000 ms exit. Example: a press at t=0 sets firstTime and
                // shows the toast; a second at t=1500 exits; at t=2500 a new window starts
                // instead.
                if ((System.currentTimeMillis() - firstTime) < 2000) {
                    ifExit = true;
                } else {
                    firstTime = System.currentTimeMillis();
                    ifExit = false;
                    Toast.makeText(
                            this,
                            getResources().getString(R.string.press_again_exit) + getResources().getString(BTSPApplication.getInstance().getAppNameRes()),
                            Toast.LENGTH_SHORT).show();
                }
                if (ifExit) {
                    finish();
                    // Setting the Home flag on exit makes the next resume of a home screen
                    // re-authenticate through backToFront.
                    spu.setPressHome(true);
                }
                return true;
            }else{
                return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }

    /**
     * 显示选择推荐人的窗体
     */
    private void showRecommendersDialog() {
        // Creates the dialog lazily and shows it only when it is not already visible, so repeated
        // list callbacks do not stack copies.
        if (vSelectRecommenderDialog == null)
            vSelectRecommenderDialog = new RecommendersDialog();
        if (!vSelectRecommenderDialog.isVisible())
            vSelectRecommenderDialog.show(getSupportFragmentManager(), "selectRecommenderDialog");
    }

    /**
     * 选择推荐人
     */
    private void showRecommenderListDialog() {
        // Builds "name(duty)" labels in list order, so the index 'which' in the click handler maps
        // back to the same entry in recommenders.
        String[] recommendersArr = new String[recommenders.size()];
        int i = 0;
        for (MemberShareModel recommender : recommenders) {
            recommendersArr[i++] = recommender.getToken().getName() + "(" + new String(recommender.getDuty()) + ")";
        }
        Dialog recommenderListDialog = new AlertDialog.Builder(this).setItems(recommendersArr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Copies the chosen entry into the open dialog's name and number views; submit
                // later reads the number from that view, not from the list.
                MemberShareModel recommender = recommenders.get(which);
                ((TextView) vSelectRecommenderDialog.getView().findViewById(R.id.name)).setText(recommender.getToken().getName());
                ((TextView) vSelectRecommenderDialog.getView().findViewById(R.id.number)).setText(recommender.getPhone());
                dialog.dismiss();
            }
        }).create();

        recommenderListDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        recommenderListDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        recommenderListDialog.setCancelable(true);
        recommenderListDialog.setCanceledOnTouchOutside(true);
        recommenderListDialog.show();
    }

    @SuppressLint("ValidFragment")
    private class RecommendersDialog extends DialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.dialog_select_recommender, container, false);
            if (!Utils.collectionIsNullOrEmpty(recommenders)) {
                TextView vName = (TextView) view.findViewById(R.id.name);
                TextView vNumber = (TextView) view.findViewById(R.id.number);
                MemberShareModel recommender = recommenders.get(0);
                vName.setText(recommender.getToken().getName());
                vNumber.setText(recommender.getPhone());
            }
            View vSelectRecommender = view.findViewById(R.id.select_recommender);
            final TextView vTips = (TextView) view.findViewById(R.id.tips);
            vSelectRecommender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRecommenderListDialog();
                }
            });
            View vSubmit = view.findViewById(R.id.submit);
            View vCancel = view.findViewById(R.id.cancel);
            vSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submits whatever number the view shows, either the pre-filled first entry or
                    // the one picked from the list; the outcome arrives in callBack under the
                    // submit key.
                    String number = ((TextView) view.findViewById(R.id.number)).getText().toString();
                    vTips.setVisibility(View.VISIBLE);
                    vTips.setText("数据提交中，请稍候。");
                    shareTask.submitRecommender(number, HomeActivity.this);
                }
            });
            vCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getDialog().getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
            setCancelable(false);
            return view;
        }
    }

    @Override
	public void onReceveMsg(MsgType type, Object objInfo) {
		 String strMsg="";
		 switch (type) {
		 	case eCurSpeed:
            {
                if(objInfo != null) {
                    double dSpeed = (Double) objInfo;

                    // The speed value is shown as its decimal string followed by "Byte/s".
                    strMsg = String.valueOf(dSpeed) + "Byte/s";
                }
            }
		 		break;
		 	case eSignal:
            {
                if(objInfo != null) {
                    MsgSignalInfo signalInfo = (MsgSignalInfo) objInfo;
                    strMsg = signalInfo.toString();
                }
            }
		 		break;
		 	case eTestState:
            {
                if(objInfo != null) {
                    strMsg = (String) objInfo;
                }
            }
		 		break;
		 	case eTaskRet:
            {
                if(objInfo != null) {
                    MsgTaskRetult taskRet = (MsgTaskRetult) objInfo;
                    strMsg = taskRet.toString();
                }
            }
		 		break;
		 	case eJobRet:
            {
                if(objInfo != null) {
                    MsgJobResult jobRet = (MsgJobResult) objInfo;
                    strMsg = jobRet.toString();
                }
            }
		 		break;
		 	default:
		 		break;
		 }
		 L.i("TaskMsgCallBack", type.name() + ":" + strMsg);
	}
}
