/*
 * Holds process-wide state for the app. onCreate reads the label, version and manifest meta-data,
 * clears preferences on first use, registers the Yixin API, installs the crash handler and loads
 * login tokens from TokenDao, then sets up the image loader and ACache. The token methods share
 * the static tokenList cache. getToken(boolean) reloads it from the database when asked or when it
 * is empty, and each lookup works on a copy in which entries with equal nodeCode and assiCompanyId
 * collapse to the first one. Account lookups convert those tokens through ModelChangeUtils, and
 * the remaining members are getters and flags read through getInstance.
 */
package cn.mellerex.btsp.enhanced.android;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.mellerex.btsp.enhanced.android.db.dao.TokenDao;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.SmsTempleTypeModel;
import cn.mellerex.btsp.enhanced.android.request.InstallUploadTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.util.ACache;
import cn.mellerex.btsp.enhanced.android.util.ContactsPackageDoloadHelper;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.LockPatternUtils;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.cndatacom.framework.util.CollectionUtils;
import com.cndatacom.framework.util.NetworkUtils;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.YXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BTSPApplication extends Application {

	/**
	 * Assigned in onCreate, so getInstance returns null until the framework has created the
	 * application.
	 */
	private static BTSPApplication instance;
	private LockPatternUtils mLockPatternUtils;
	private IYXAPI yixinApi;
	/**
	 * Static cache shared by getTokenList, setTokenList and every getToken variant; the lookup
	 * methods overwrite it with their deduplicated copy.
	 */
	private static List<TokenEntity> tokenList;
	private List<AccountTokenModel> accountTokens;
	private SharedPreferencesUtils spu;
	public static ContactsPackageDoloadHelper contactsPackageHelper;
	private String appName;
	private int appNameRes;
	private String versionName;
	private int versionCode;
	private String channel;
	
	/**  是否正在检查版本更新 */
	private boolean isCheckingVersion=false;

	public int getLockType() {
		return lockType;
	}
	public void setLockType(int lockType) {
		this.lockType = lockType;
	}
	private int lockType;
	private int nosim;
	
	private int hasCompanyPwd=-1; 
	private int hasPersonalPwd=-1;
	
	private int environmentType;
	/** 桩服务器地址（manifest 的 STUB_SERVER_URL，系统属性 stub.server.url 优先）；设置后所有服务地址都指向它 */
	private String stubServerUrl;
	/** 游客模式id固定 */
	private int vistorEnterpriseId=10504444;
	
	private boolean isUpdatingVersion=false;//是否正在升级版本
	
	private ACache acache;//数据缓存
	
	private List<SmsTempleTypeModel> smsTemplateTypePageDTO;
	/**
	 * Returns a copy with duplicates removed, so the cache itself is left unchanged. tokenList is
	 * loaded at start by initToken.
	 */
	public static List<TokenEntity> getTokenList(){
		// Requires tokenList to be non-null, which getToken(true) from initToken ensures by
		// substituting an empty list.
		List<TokenEntity> tokens = new ArrayList<TokenEntity>(tokenList);
		for(int i=0;i<tokens.size();i++){
			// Scans backward from the end so removing index j never shifts indices still to be
			// checked; the first occurrence stays and later ones go, e.g. [A/1, B/1, A/1, A/2]
			// becomes [A/1, B/1, A/2].
			for(int j=tokens.size()-1;j>i;j--){
				if(tokens.get(i).nodeCode.equals(tokens.get(j).nodeCode)&&tokens.get(i).assiCompanyId==tokens.get(j).assiCompanyId){
					tokens.remove(j);
				}
			}
		}
		L.i("mcm", "tokenList.size="+tokenList.size()+"=tokens.size="+tokens.size());
		return tokens;
	}
	
	public static void setTokenList(List<TokenEntity> tokenList){
		BTSPApplication.tokenList=tokenList;
	}
	
	public static BTSPApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mLockPatternUtils=new LockPatternUtils(this);
		// Any exception in this block, for example a null metaData when the manifest has no
		// meta-data, skips every later step here including initToken, while the analytics and
		// image loader setup below still runs.
		try {
			PackageInfo mPackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			appNameRes = appInfo.labelRes;
			appName = appInfo.loadLabel(getPackageManager()).toString();
			versionName = mPackageInfo.versionName;
			versionCode = mPackageInfo.versionCode;
			// Bundle.getString yields null and getInt yields 0 for keys absent from the manifest.
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
			environmentType = appInfo.metaData.getInt("ENVIRONMENT_TYPE");
			// A stub.server.url system property wins; otherwise the manifest STUB_SERVER_URL value
			// is used, possibly null.
			stubServerUrl = System.getProperty("stub.server.url", appInfo.metaData.getString("STUB_SERVER_URL"));
			lockType = appInfo.metaData.getInt("LOCK_TYPE");
			nosim = appInfo.metaData.getInt("NO_SIM");
			
			// spu has to exist before firstUpdateClear, which reads and clears it.
			spu = SharedPreferencesUtils.getInstance(this);
			firstUpdateClear();
			initYiXin();
			BTSPCrashHandler crashHandler = new BTSPCrashHandler();
			crashHandler.init(this);
			initToken();
		} catch (Exception e) {
			L.e("mcm",e.getMessage(), e);
		}
		MobclickAgent.updateOnlineConfig(this);  
		MobclickAgent.openActivityDurationTrack(false);  
		ImageLoaderConfiguration.Builder imageConfig = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
		try {
			// 104857600 bytes is a 100 MiB limit; if the directory cannot be opened, the
			// configuration keeps the library's default disk cache.
			imageConfig.diskCache(new LruDiskCache(StorageUtils.getOwnCacheDirectory(this, "btsp_3/img/"), new HashCodeFileNameGenerator(), 104857600));
		} catch (IOException e) {
			L.e("mcm", e.getMessage(), e);
		}
		ImageLoader.getInstance().init(imageConfig.build());
		contactsPackageHelper = new ContactsPackageDoloadHelper(getApplicationContext());
		
		acache=ACache.get(this);
	}
	public ACache getAcache() {
		return acache;
	}
	/**
	 * 判断是否是第一次使用
	 * 如果是第一次使用清除所有配置信息
	 */
	public void firstUpdateClear(){
		//如果是第一次启动APP，删除所有配置信息
		if(spu.isFirstUseApp()){
			// Wipes everything stored through spu when it reports a first launch.
			spu.clearAllConfig();
		}
	}

	private void initToken(){
		// Forces a database read so tokenList is filled, or set to an empty list, at startup.
		getToken(true);
	}
	private void uploadInstallInfo(){
		if(TextUtils.isEmpty(spu.getUUID())&&NetworkUtils.isNetworkAvailable(this)){
			InstallUploadTask installReq=new InstallUploadTask(this);
			installReq.mobileInstallNew(new UICallBack(){
				@Override
				public void callBack(String dataKey, int resultCode,Object data) {
				}
			});
		}
	}
	private void initYiXin() {
		yixinApi = YXAPIFactory.createYXAPI(this, "YOUR_YIXIN_APP_ID");
		yixinApi.registerApp();
	}
	public IYXAPI getYixinApi() {
		return yixinApi;
	}
	/**
	 * 获得版本名称
	 * @return
	 */
	public String getVersionName() {
		return versionName;
	}
	/**
	 * 获得版本号
	 * @return
	 */
	public int getVersionCode() {
		return versionCode;
	}
	/**
	 * 获得程序名称
	 * @return
	 */
	public String getAppName() {
		return appName;
	}
	/**
	 * 获得程序名称资源id
	 * @return
	 */
	public int getAppNameRes(){
		return appNameRes;
	}
	/**
	 * 获得渠道
	 * @return
	 */
	public String getChannel() {
		return channel;
	}
	public int getEnvironmentType() {
		return environmentType;
	}
	public String getStubServerUrl() {
		return stubServerUrl;
	}
	public int getNoSim() {
		return nosim;
	}
	/**
	 * 获得游客模式企业ID
	 * @return
	 */
	public int getVistorEnterpriseId() {
		return vistorEnterpriseId;
	}
	/**
	 * 获得包含名称、渠道、版本号等信息的全名
	 * @return
	 */
	public String getFullVersionName(){
		String branchName = null;
		// Picks the edition text from whichever label resource the application uses.
		switch(getInstance().getAppNameRes()){
		case R.string.app_name_standard:
			branchName = "标准版";
			break;
		case R.string.app_name_cmg:
			branchName = "示例集团定制版";
			break;
		}
		// Joins name, edition, the word android, versionCode, versionName and channel with
		// underscores, then passes the result through Utils.chinaToUnicode.
		return Utils.chinaToUnicode(getAppName()+"_"+branchName+"_android_"+getVersionCode()+"_"+getVersionName()+"_"+getChannel());
	}
	/**
	 * 获得已缓存的token列表
	 * @param isRequery 是否需要重新从数据库加载token列表
	 * @return
	 */
	public List<TokenEntity> getToken(boolean isRequery){
		// Reloads when the cache is null or empty or isRequery is true; an empty query result
		// becomes Collections.emptyList, so tokenList is non-null afterwards.
		if(CollectionUtils.collectionIsNullOrEmpty(tokenList)||isRequery){
			tokenList =  new TokenDao(this).queryAll();
			if(CollectionUtils.collectionIsNullOrEmpty(tokenList)){
				tokenList = Collections.emptyList();
			}
		}
		// Same deduplication as getTokenList, on a fresh ArrayList that callers can change without
		// touching the cache.
		List<TokenEntity> tokens = new ArrayList<TokenEntity>(tokenList);
		for(int i=0;i<tokens.size();i++){
			for(int j=tokens.size()-1;j>i;j--){
				if(tokens.get(i).nodeCode.equals(tokens.get(j).nodeCode)&&tokens.get(i).assiCompanyId==tokens.get(j).assiCompanyId){
					tokens.remove(j);
				}
			}
		}
		return tokens;
	}
	/**
	 * 获得节点号、关联企业id相同的token
	 * @param nodeCode 当前用户节点
	 * @param assiCompanyId 关联企业id
	 * @return
	 */
	public TokenEntity getToken(String nodeCode,int assiCompanyId){
		// Replaces the shared cache with the deduplicated copy, then searches it in order; returns
		// null when no entry matches both keys.
		tokenList = getToken(false);
		L.i("mcm", "tokenList.toString()=="+tokenList.toString());
		TokenEntity tokenEntity = null;
		for(TokenEntity token:tokenList){
			if(token.nodeCode.equals(nodeCode)&&token.assiCompanyId==assiCompanyId){
				tokenEntity = token;
				break;
			}
		}
		return tokenEntity;
	}
	/**
	 * 获得关联企业id相同的token
	 * @param assiCompanyId 关联企业id
	 * @return
	 */
	public TokenEntity getToken(int assiCompanyId){
		// Matches on assiCompanyId alone, so when one company has several nodes the first in list
		// order wins.
		tokenList = getToken(false);
		L.i("mcm", "tokenList.toString()=="+tokenList.toString());
		TokenEntity tokenEntity = null;
		for(TokenEntity token:tokenList){
			if(token.assiCompanyId==assiCompanyId){
				tokenEntity = token;
				break;
			}
		}
		return tokenEntity;
	}
	/**
	 * 获得第一个token
	 * @return
	 */
	public TokenEntity getFirstToken(){
		// getToken returns a fresh list, so this yields null only when no tokens are stored.
		tokenList = getToken(false);
		if(tokenList != null && tokenList.size() > 0){
			return tokenList.get(0);
		}
		return null;
	}
	/**
	 * 获得第一个token
	 * @param isRequery 是否需要重新从数据库加载token列表
	 * @return
	 */
	public TokenEntity getFirstToken(boolean isRequery){
		tokenList = getToken(isRequery);
		if(tokenList != null && tokenList.size() > 0){
			return tokenList.get(0);
		}
		return null;
	}
	/**
	 * 获得已登录的token对应的账户信息列表
	 * @param isRequery 是否需要重新从数据库加载token列表
	 * @return
	 */
	public List<AccountTokenModel> getAccountToken(boolean isRequery){
		List<TokenEntity> tokens = getToken(isRequery);
		if(tokens != null){
			// Converts the whole deduplicated list, keeping its order, which
			// getCurrentAccountToken relies on for indexing.
			return ModelChangeUtils.tokenToAccountTokenList(tokens);
		}
		return null;
	}
	/**
	 * 获得节点号、关联企业id相同的token对应的账户信息
	 * @param nodeCode 当前用户节点
	 * @param assiCompanyId 关联企业id
	 * @return
	 */
	public AccountTokenModel getAccountToken(String nodeCode,int assiCompanyId){
		TokenEntity token = getToken(nodeCode, assiCompanyId);
		if(token != null){
			return ModelChangeUtils.tokenToAccountToken(token);
		}
		return null;
	}
	/**
	 * 获得第一个token对应的账户信息
	 * @return
	 */
	public AccountTokenModel getFirstAccountToken(){
		TokenEntity token = getFirstToken();
		if(token != null){
			return ModelChangeUtils.tokenToAccountToken(token);
		}
		return null;
	}
	/**
	 * 获得第一个token对应的账户信息
	 * @param isQuery 是否需要重新从数据库加载token列表
	 * @return
	 */
	public AccountTokenModel getFirstAccountToken(boolean isQuery){
		TokenEntity token = getFirstToken(isQuery);
		if(token != null){
			return ModelChangeUtils.tokenToAccountToken(token);
		}
		return null;
	}
	/**
	 * 获得LockPatternUtils对象
	 * @return
	 */
	public LockPatternUtils getLockPatternUtils(){
		return mLockPatternUtils;
	}
	/**
	 * 获得SharedPreferencesUtils对象
	 * @return
	 */
	public SharedPreferencesUtils getSharedPreferencesUtil(){
		return spu;
	}
	/**
	 * 清除token缓存
	 */
	public void clearCache(){
		// Switches to visitor mode and empties both caches in place; empty caches are skipped,
		// which keeps clear() off Collections.emptyList, since it rejects modification.
		spu.setVisitor(true);
		if(!CollectionUtils.collectionIsNullOrEmpty(accountTokens)){
			accountTokens.clear();
		}
		if(!CollectionUtils.collectionIsNullOrEmpty(tokenList)){
			tokenList.clear();
		}
	}
	public boolean isCheckingVersion() {
		return isCheckingVersion;
	}
	public void setCheckingVersion(boolean isCheckingVersion) {
		L.i("mcm", "isCheckingVersion="+isCheckingVersion);
		this.isCheckingVersion = isCheckingVersion;
	}
	public boolean isUpdatingVersion() {
		return isUpdatingVersion;
	}
	public void setUpdatingVersion(boolean isUpdatingVersion) {
		this.isUpdatingVersion = isUpdatingVersion;
	}
	
	public List<SmsTempleTypeModel> getSmsTemplateTypePageDTO() {
		return smsTemplateTypePageDTO;
	}
	public void setSmsTemplateTypePageDTO(
			List<SmsTempleTypeModel> smsTemplateTypePageDTO) {
		this.smsTemplateTypePageDTO = smsTemplateTypePageDTO;
	}
	/**
	 * 获得当前选中的token
	 * @return
	 */
	public AccountTokenModel getCurrentAccountToken(){
		accountTokens = getAccountToken(false);
		if(!Utils.collectionIsNullOrEmpty(accountTokens)){
			// The stored selected card position indexes the deduplicated account list; returns
			// null when there are no tokens.
			return accountTokens.get(spu.getSelectedCardPosition());
		}
		return null;
	}
}
