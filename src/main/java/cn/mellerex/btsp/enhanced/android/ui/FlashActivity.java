/*
 * Splash screen that decides on each resume where the user goes next. A first launch, or a launch
 * where the app data folder is gone, reads the phone number and opens the login introduction after
 * one second; an unauthenticated user takes the same path. An authenticated user triggers sign-in
 * and online account authentication, whose outcomes are handled in callBack by string key:
 * accepted tokens are saved to the database, then a flash background is requested and shown for
 * six seconds before HomeActivity opens. Failures end in HomeActivity with a reason code, or in
 * the gesture unlock screen.
 */
package cn.mellerex.btsp.enhanced.android.ui;

import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.action.CollectionContact;
import cn.mellerex.btsp.enhanced.android.db.action.OftenDepartment;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.db.task.TokenDbTask;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.AssiLogoCompanyModel;
import cn.mellerex.btsp.enhanced.android.model.GroupModel;
import cn.mellerex.btsp.enhanced.android.request.AccountAuthTask;
import cn.mellerex.btsp.enhanced.android.request.FlashTask;
import cn.mellerex.btsp.enhanced.android.request.PublicNumbersTask;
import cn.mellerex.btsp.enhanced.android.request.SignTask;
import cn.mellerex.btsp.enhanced.android.request.SimCardTask;
import cn.mellerex.btsp.enhanced.android.ui.login.LoginIntroductionActivity;
import cn.mellerex.btsp.enhanced.android.ui.login.UnlockGesturePasswordActivity;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.ExitUtil;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.MobileBeaviorStatUtils;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.cndatacom.framework.util.FileUtils;
import com.cndatacom.framework.util.NetworkUtils;
import com.cndatacom.framework.util.SDCardUtils;
import com.cndatacom.framework.util.ZipUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FlashActivity extends BaseActivity {
	private DisplayMetrics dm;
	private ImageView backgroundLayout;

	AccountTokenModel vistorToken = null;
	
	/**
	 * Running sums of the per-token company and personal password flags, added up in
	 * handlerLoginSuccess over accepted tokens only; nothing here resets them, so repeated calls
	 * keep adding.
	 */
	private int isHasCompanyPwd = 0;
	private int isHasPersonalPwd = 0;
	
	Map<Integer, GroupModel> groupMap;
	private String mobile;
	

	private final int GO_HOME_PAGE = 1;
	private final int GO_LOGIN_PAGE = 2;
	private final int SHOW_FLASH_BACKGROUND = 3;
	private final int TOAST_SHOW = 10;
	/**
	 * Created when the flash background reply arrives and cancelled in onDestroy, so it cannot
	 * open HomeActivity after this screen is destroyed.
	 */
	private Timer flashTimer;

	@Override
	protected void initUI() {
		setContentView(R.layout.layout_flash);

		getAppBaseviewSize();// 获取分辨率
		
		
		backgroundLayout = (ImageView) findViewById(R.id.backgroundLayout);
		// Shows the bundled default background at once, so the screen is filled before any
		// downloaded image replaces it.
		loadBackground();

		// The frequent-department and favourite-contact tables are initialised only for
		// non-visitor users.
		if (!spu.isVisitor()) {
			OftenDepartment depDB = new OftenDepartment(getApplicationContext(), null);
			depDB.init(false, "OftenDepartment");

			CollectionContact collectionContact = new CollectionContact(getApplicationContext(), null);
			collectionContact.init(false, "CollectionContact");
		}
		// 校验号码归属地数据库
		new Thread(new Runnable() {
			public void run() {
				verifyDb();
			}
		}).start();
		
		
		// 更新迷你黄页的数据。数据库不存在或日期晚于上次更新时间时自动更新
		
		 if(NetworkUtils.isNetworkAvailable(this)) {
			  	File file = new File(CacheConfig.getDbFolder(FlashActivity.this), "public_numbers.db");
				Log.d("mcm", "LastPublicNumbersUpdateTime="+new Date(spu.getLastPublicNumbersUpdateTime()));
				
				Date midel = new Date();
				Date date = new Date(spu.getLastPublicNumbersUpdateTime());
				
				// Refreshes when the file is missing, or when the stored year, month or
				// day-of-month is below today's; for example, a last update on the 5th checked on
				// the 6th gives 5 < 6 and triggers a refresh.
				if(!file.exists() || (date.getYear() < midel.getYear()) ||
				   		(date.getMonth() < midel.getMonth()) || (date.getDate() < midel.getDate())) {
					
					L.i("mcm", "更新迷你黄页的数据");
					PublicNumbersTask task = new PublicNumbersTask(this);
					task.updatePublicNumbers(this);
					
				}
	    }	
		
	}
	

	/**
	 * Reads the default display's pixel size and stores width and height in shared preferences.
	 */
	public void getAppBaseviewSize() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SharedPreferencesUtils.getInstance(this).setWid(dm.widthPixels);
		SharedPreferencesUtils.getInstance(this).setHeight(dm.heightPixels);
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, not only at creation; if the app data folder has been removed,
		// local data is cleared and the first-use flag is set, so the branch below treats this
		// launch as a fresh install.
		File file = new File(CacheConfig.getAppDataFolderPath(FlashActivity.this));
		L.e("mcm", "file is" + file.getPath());
		if (!file.exists()) {
			AppUtils.backClear(FlashActivity.this);
			spu.setFirstUseApp(true);
			ExitUtil.cleanApplicationData(FlashActivity.this, "");
		}

		
		if (spu.isFirstUseApp()) {
			// 首次使用,第一时间获取手机号
			L.e("mcm","首次使用+spu.isFirstUseApp()="+spu.isFirstUseApp());
			
			// The temporary mobile is cleared before either the fixed fallback number is stored or
			// SimCardTask looks the number up.
			spu.setTempMobile("");
			L.i("mcm", "BTSPApplication.getInstance().getNoSim() = " + BTSPApplication.getInstance().getNoSim());
			if (BTSPApplication.getInstance().getNoSim() == 1) {
				// 获取不到号码
				spu.setMobile("19900000000");// 默认号码
			} else {
				SimCardTask simCardTask = new SimCardTask(this);
					simCardTask.queryTelNumber4SimNumber();
			}

			// 跳转到引导页面
			Handler handler = new Handler();

			// Navigation waits 1000 ms; the first-use flag is cleared only when this runs, so
			// leaving before then keeps the next launch on this branch.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					Intent intent = new Intent(FlashActivity.this, LoginIntroductionActivity.class);
					startActivity(intent);
					spu.setFirstUseApp(false);
					finish();
				}
			}, 1000);

		} else {
			// Only a stored AUTH_SUCCESS leads to the online checks; both tasks receive this
			// activity, and their replies are handled in callBack under "sign" and
			// "DATA_KEY_ACCOUNT_AUTH_COED_AUTH".
			if(spu.getAuth() == CacheConfig.AUTH_SUCCESS){
    			// 在线鉴权处理
				L.i("mcm", "FLASH 在线鉴权");
				
				SignTask task = new SignTask(this);
				task.sign(this);
				
		      L.i("mcm", "flash  accountAuth_v201411 spu.getUUID()"+spu.getUUID());

		        AccountAuthTask authTask = new AccountAuthTask(this);
		        
		        authTask.accountAuth_v201411(99,spu.getMobile(),spu.getUUID(), "", this);
			}else{
				L.i("mcm", "未鉴权");
				spu.setTempMobile("");
				L.i("mcm", "BTSPApplication.getInstance().getNoSim() = " + BTSPApplication.getInstance().getNoSim());
				if (BTSPApplication.getInstance().getNoSim() == 1) {
					// 获取不到号码
					spu.setMobile("19900000000");// 默认号码
				} else {
					SimCardTask simCardTask = new SimCardTask(this);
						simCardTask.queryTelNumber4SimNumber();
				}

				// 跳转到引导页面
				Handler handler = new Handler();

				// Unlike the first-use branch, this path does not touch the first-use flag.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						Intent intent = new Intent(FlashActivity.this, LoginIntroductionActivity.class);
						startActivity(intent);
						finish();
					}
				}, 1000);
			}
		}

	}

	/**
	 * 登录成功调转处理
	 * 
	 * @param tokens
	 */
	private void handlerLoginSuccess(List<AccountTokenModel> tokens) {
		// Keeps tokens whose auth type is neither -32 nor -29 and converts them to entities. For
		// example, three tokens with one of type -29 leave two, so the size mismatch is logged and
		// two are stored. If none remain, auth is marked failed and HomeActivity opens with
		// EXIT_FOR_TOKEN_CHANGE. The outcome of storing is handled in callBack under
		// "DATA_KEY_ADD_ALL".
		List<TokenEntity> addTokens = new ArrayList<TokenEntity>();

		for (AccountTokenModel bat : tokens) {
			// 排除鉴权类型为 -29 和 -32 的账号
			if ((bat.getAuthType() != -32) && (bat.getAuthType() != -29)) {
				isHasCompanyPwd = isHasCompanyPwd + bat.getHasCompanyPwd();// 累计单位密码设置情况
				isHasPersonalPwd = isHasPersonalPwd + bat.getHasPersonPwd();// 累计个人密码设置情况
				addTokens.add(ModelChangeUtils.accountTokenToToken(bat));
			}
		}

		if (Utils.collectionIsNullOrEmpty(addTokens)) {
			Log.d("mcm", "login fail cause by server error");
			spu.setAuth(CacheConfig.AUTH_FAILED);
			
			goHome(CacheConfig.EXIT_FOR_TOKEN_CHANGE);
		} else {
			if (addTokens.size() != tokens.size()) {
				Log.d("mcm", "login fail cause by some server error 单位权限变化");
			}

			L.e("mcm", "tokens=" + addTokens.toString());
			TokenDbTask task = new TokenDbTask(FlashActivity.this);
			
			task.addAll(addTokens, FlashActivity.this);


		}
	}

	@Override
	public void callBack(String key, int result, Object data) {
		if ("DATA_KEY_ACCOUNT_AUTH_COED_AUTH".equals(key)) {
			L.i("mcm", "flash在线鉴权回调");

			if (1 == result) {
				if (data != null) {
					try {
						List<AccountTokenModel> tokens = (List<AccountTokenModel>) data;

						// A reply holding exactly one token of auth type -7 or -33 is treated as a
						// rejection, each with its own exit code; any other list is compared with
						// the locally cached tokens for logging only and then stored.
						if (tokens.size() == 1 && tokens.get(0).getAuthType() == -7) {
							L.i("mcm", "FLASH 鉴权失败!!!! accountTokens.get(0).getAuthType() == -7");
							spu.setAuth(CacheConfig.AUTH_FAILED);
							goHome(CacheConfig.EXIT_FOR_UUID_CHANGE);
							return;
						} else if (tokens.size() == 1 && tokens.get(0).getAuthType() == -33) {
							L.i("mcm", "FLASH 鉴权失败!!!! accountTokens.get(0).getAuthType() == -33");
							spu.setAuth(CacheConfig.AUTH_FAILED);
							goHome(CacheConfig.EXIT_FOR_TOKEN_CHANGE);
							return;
						}else {

							List<AccountTokenModel> tokenModels = BTSPApplication.getInstance().getAccountToken(true);
							L.i("mcm", "flash 本地="+tokenModels.size()+"=网络="+tokens.size());
							if(tokens != null && tokenModels != null ){
								if(tokenModels.size() != (tokens.size())){
									L.i("mcm", "FLASH 鉴权变化");
								}
							}

							handlerLoginSuccess(tokens);
						}

					} catch (Exception e) {
						
						// Any exception while reading the reply, including a failed cast of data,
						// marks auth failed and exits with EXIT_FOR_NO_NOTIFY.
						e.printStackTrace();
						spu.setAuth(CacheConfig.AUTH_FAILED);
						goHome(CacheConfig.EXIT_FOR_NO_NOTIFY);
					}
				} else {
					L.i("mcm", "FLASH data = null" + data);
					spu.setAuth(CacheConfig.AUTH_FAILED);
                    goHome(CacheConfig.EXIT_FOR_NO_NET);
				}

			} else {
				// When the auth request fails, the gesture unlock screen opens only outside debug
				// mode, with the network up and a saved gesture pattern; otherwise auth is marked
				// failed, the press-home flag is set, and HomeActivity opens with CHECK_BY_HOME.
				L.i("mcm", "FLASH result ==  RESULT_CODE_FAILED=debug mode=" + spu.getIsDebugMode());

				// 调试版本不进入手势密码页面，测试使用
				if (!spu.getIsDebugMode() && NetworkUtils.isNetworkAvailable(this)
						&& BTSPApplication.getInstance().getLockPatternUtils().savedPatternExists()) {
					goGeture();
				} else {
					spu.setAuth(CacheConfig.AUTH_FAILED);
					spu.setPressHome(true);

					goHome(CacheConfig.CHECK_BY_HOME);
				}
			}
		} else if ("DATA_KEY_ADD_ALL".equals(key)) {
			// Result 1 means the tokens were written; the cached account and token lists are
			// reloaded with a refresh flag (sizes logged), a launch event is recorded, and the
			// flash background is requested, whose reply arrives as "FLASH_BACKGROUND".
			if (result == 1) {
				L.i("mcm", "login success");
				//成功后再置认证成功标志
				spu.setAuth(CacheConfig.AUTH_SUCCESS);
				
				
				List<AccountTokenModel> tokenModels = BTSPApplication.getInstance().getAccountToken(true);
				L.i("mcm", "flash 本地后=getAccountToken" +tokenModels.size());
				
				List<TokenEntity> tokenEntities = BTSPApplication.getInstance().getToken(true);
				L.i("mcm", "flash 本地后=getTokenEntity" +tokenEntities.size());
				
				MobileBeaviorStatUtils.onEvens(FlashActivity.this, "LAUNCH_CLIENT", "启动客户端");
				
						//获取flash图片 显示 定时6秒
						FlashTask task = new FlashTask(FlashActivity.this);
						task.queryFlashBackground(FlashActivity.this);
				

			} else {// 失败
				L.i("mcm", "login fail cause by add or update tokens fail");
				spu.setAuth(CacheConfig.AUTH_FAILED);
				goHome(CacheConfig.EXIT_FOR_NO_NOTIFY);
			}
		} else if("sign".equals(key)){
			
			if(result == 1){//成功
				L.i("mcm", "签到成功="+key );
			}else{
				L.i("mcm", "签到失败="+key );
			}
		} else if("FLASH_BACKGROUND".equals(key)){
			
			// A failed or empty reply keeps the bundled background; in every case the timer
			// starts, and any earlier timer is cancelled first so only one navigation is pending.
			if(1 == result && data != null){//成功
				AssiLogoCompanyModel model =  (AssiLogoCompanyModel)data;
				
					ImageLoader.getInstance().displayImage(model.getFileName(), backgroundLayout, AppUtils.stubImageOptions(R.drawable.bg_flash));
				
			}
			
			if (flashTimer != null) {
				flashTimer.cancel();
			}
			flashTimer = new Timer();
			flashTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer's own thread and passes AUTH_SUCCESS as the reason code.
					goHome(CacheConfig.AUTH_SUCCESS);
				}
			}, 6*1000);
			
		}
	}

	/**
	 * 验证数据库文件是否缺失 如果缺失重新拷贝数据库文件
	 * 
	 */
	private void verifyDb() {
		// Works only when the SD card is available and number_location.db is missing.
		if (SDCardUtils.isSDCardAvailable()) {
			File dbFile = new File(CacheConfig.getDbFolder(this), "number_location.db");

			if (!dbFile.exists()) {
				// The asset is copied into a temporary zip in the database folder, unzipped there,
				// and the zip deleted; on any exception both a partial database and the zip are
				// removed, so the next launch starts again from scratch.
				File zipFile = new File(CacheConfig.getDbFolder(this), "numberLocationTemp.zip");
				try {
					if (!zipFile.getParentFile().exists()) {
						zipFile.getParentFile().mkdirs();
					}
					InputStream inputStream = getAssets().open("number_location.mp3");// 包括目录的文件名
					FileUtils.copyFile(inputStream, zipFile.getAbsolutePath());
					ZipUtils.unZip(zipFile, CacheConfig.getDbFolder(this));
					if (zipFile.exists()) {
						zipFile.delete();
					}
				} catch (Exception e) {
					if (dbFile.exists()) {
						dbFile.delete();
					}
					if (zipFile.exists()) {
						zipFile.delete();
					}
					L.e("mcm",e.getMessage(), e);
				}
			}
		}
	}

	private void loadBackground() {
		ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bg_flash, backgroundLayout);
	}

	@Override
	protected void onDestroy() {
		if (flashTimer != null) {
			flashTimer.cancel();
			flashTimer = null;
		}
		super.onDestroy();
	}

	public void goHome(int data) {
		// Passes the reason code in the "data" extra and finishes this screen so Back does not
		// return to it.
		Intent intent =new Intent(this,HomeActivity.class);
		intent.putExtra("data", data);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 跳转到手势密码界面
	 */
	private void goGeture() {
		// Opens the gesture unlock screen and finishes this one; callBack chooses this route only
		// when the online auth request fails.
		L.i("mcm", "flash 鉴权超时");
		
		Intent intent = new Intent(this, UnlockGesturePasswordActivity.class);
		startActivity(intent);
		
		finish();
	}
}
