/*
 * Builds one ContactsPackageMode per account token, fills in each package's size and update
 * progress, and downloads the selected databases one after another, reporting progress through
 * broadcasts. init starts two asynchronous queries at once: the all-database size query and a
 * chain of member-count queries that walks the list one index at a time. Whichever query finishes
 * last clears its flag and calls initCallBack. update splits a selection into packages to download
 * and packages already downloaded, and walks the download list through MyUpdateTask. Each task
 * reports back to callBack under "update_task" with its index, and the last one hands over to
 * SelectDbUpdateService; status_is_update blocks delete and update while that chain runs.
 */
package cn.mellerex.btsp.enhanced.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsPackageMode;
import cn.mellerex.btsp.enhanced.android.model.DbInfoMode;
import cn.mellerex.btsp.enhanced.android.model.UpdateRateModel;
import cn.mellerex.btsp.enhanced.android.request.DbInfoTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.request.UpdateTask;
import cn.mellerex.btsp.enhanced.android.service.SelectDbUpdateService;

import com.cndatacom.framework.util.CollectionUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通讯录包属性管理
 */
public class ContactsPackageDoloadHelper implements UICallBack {
	
	/**
	 * Data key passed to the init callback, with result 200 and null data, once both init queries
	 * have finished.
	 */
	public static final String INIT_CONTACTS_DOWN_HELPER = "INIT_CONTACTS_DOWN_HELPER";
	/**
	 * Broadcast actions that carry the package as extra "mode"; the download-progress ones also
	 * carry the DownModel as "downMode".
	 */
	public static final String ACTION_DOWN_DB_INIT = "com.cndatacom.btsp.ACTION_DOWN_DB_INIT";
	public static final String ACTION_DOWN_DB_INIT_FINISH = "com.cndatacom.btsp.ACTION_DOWN_DB_INIT_FINISH";
	public static final String ACTION_DOWN_DB_UPDATE = "com.cndatacom.btsp.ACTION_DOWN_DB_UPDATE";
	public static final String ACTION_DOWN_DB_FINISH = "com.cndatacom.btsp.ACTION_DOWN_DB_FINISH";
	public static final String ACTION_DOWN_DB_DOWNALL = "ACTION_DOWN_DB_DOWNALL";
	public static final String ACTION_DOWN_DB_ERROR = "com.cndatacom.btsp.ACTION_DOWN_DB_ERROR";
	public static final String ACTION_DOWN_DB_OK = "com.cndatacom.btsp.ACTION_DOWN_DB_OK";
	public static final String ACTION_DOWN_DB_UNZIP_FINISH = "com.cndatacom.btsp.ACTION_DOWN_DB_UNZIP_FINISH";
	public static final String ACTION_QUERY_DB_URL_START = "com.cndatacom.btsp.ACTION_QUERY_DB_URL_START";
	public static final String ACTION_QUERY_DB_URL_ERROR = "com.cndatacom.btsp.ACTION_QUERY_DB_URL_ERROR";
	public static final String ACTION_QUERY_DB_URL_OK = "com.cndatacom.btsp.ACTION_QUERY_DB_URL_OK";

	/*************** 对应消息值 *****************/

	/** 初始化 */
	public static final int DOWN_INIT = 1;
	/** 更新 */
	public static final int DOWN_UPDATE = 2;
	/** 下载结束 */
	public static final int DOWN_FINISH = 3;
	/** 下载失败 */
	public static final int DOWN_ERROR = 5;
	/** 解压 */
	public final static int UNZIP_FINISH = 6;
	/** 下载完成 */
	public static final int DB_OK = 7;
	/** 查询根部门完成 */
	public static final int QUERY_ROOT_DEPARTMENT = 8;
	/** 下载状态已初始化 */
	public static final int DOWN_INIT_FINISH = 10;

	/**
	 * Rebuilt from the tokens on every init; the member-count chain addresses its entries by
	 * currentIndex.
	 */
	private List<ContactsPackageMode> contactsPackageModes;

	private DbInfoTask companyDownPackageTask;

	private UpdateTask queryMemberCountsTask;

	private Context context;

	/**
	 * True from the first download in update until callBack handles the last download index; while
	 * true, update and all delete methods do nothing and return false.
	 */
	private boolean status_is_update = false;
	/**
	 * Cleared by the size-query branch of callBack; the init callback fires only once both this
	 * flag and is_querying_db_update_size are false.
	 */
	private boolean is_querying_db_down_size = false;
	private boolean is_querying_db_update_size = false;
	/**
	 * Index of the entry whose member-count answer is awaited; only one query is outstanding at a
	 * time, so each reply belongs to this index.
	 */
	private int currentIndex = 0;
	private UICallBack initCallBack;

	/**
	 * Both lists are null until update runs; the "update_task" branch of callBack reads
	 * dbDownloadList.
	 */
	private List<ContactsPackageMode> dbDownloadList = null;
	private List<ContactsPackageMode> dbUpdateList = null;

	/**
	 * Registers every action this class broadcasts except ACTION_DOWN_DB_UNZIP_FINISH.
	 */
	public static IntentFilter getFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_DOWN_DB_INIT);	// 接收 数据库正在进行初始化 获取所要下载文件的 大小
		filter.addAction(ACTION_DOWN_DB_INIT_FINISH);
		filter.addAction(ACTION_DOWN_DB_UPDATE);//接收 数据库已下载大小 进度 下载比例 (通过contactsPackageMode)
		filter.addAction(ACTION_DOWN_DB_FINISH);
		filter.addAction(ACTION_DOWN_DB_ERROR);
		filter.addAction(ACTION_DOWN_DB_OK);//接收 数据库下载完成
		filter.addAction(ACTION_DOWN_DB_DOWNALL);
		filter.addAction(ACTION_QUERY_DB_URL_ERROR);
		filter.addAction(ACTION_QUERY_DB_URL_OK);
		filter.addAction(ACTION_QUERY_DB_URL_START);//接收 获取数据库下载的 downloadUrl 或者 downloadKey
		// These three actions are never sent from this class.
		filter.addAction("com.cndatacom.btsp.ACTION_UPDATE_FAIL");
		filter.addAction("com.cndatacom.btsp.ACTION_UPDATE_FINISH");
		filter.addAction("com.cndatacom.btsp.ACTION_UPDATE_SUCCESS");
		return filter;
	}

	public ContactsPackageDoloadHelper(Context context) {
		super();
		this.context = context;

	}

	/**
	 * Rebuilds the package list and sets both query flags before starting the queries, so neither
	 * reply can fire the init callback early.
	 */
	public void init(UICallBack callBack) {
		setContactsPackageModes(getData());
		this.initCallBack = callBack;
		if(companyDownPackageTask == null){
			companyDownPackageTask = new DbInfoTask(context);
		}
		is_querying_db_update_size = true;
		is_querying_db_down_size = true;
		companyDownPackageTask.queryAllDbSize(BTSPApplication.getInstance().getAccountToken(false), this);

		// If no entry is downloaded, this chain finishes synchronously, and the size-query reply
		// alone then fires the init callback.
		refreshUpdateInfo();
	}

	@Override
	public void callBack(String dataKey, int result, Object data) {
		L.i("mcm", "datakey==" + dataKey + "==result==" + result
				+ "==data==" + data);
		try {
			if ("DATA_KEY_QUERY_MEMBER_COUNTS".equals(dataKey)) {
				UpdateRateModel updateRate = (UpdateRateModel) data;
				Log.e("wxz","DATA_KEY_QUERY_MEMBER_COUNTS callback");

				if (data != null) {
					// The reply gives the percent still to update, so progress is its complement;
					// for example, 30 gives a progress of 70.
					getContactsPackageModes().get(currentIndex).setProgress(100 - updateRate.getPercentInt());
					DecimalFormat df = new DecimalFormat("0.00");
					getContactsPackageModes().get(currentIndex).setDesc(updateRate.getSize());
				}else{
					// A missing reply marks the entry as complete, with a failure text, so the
					// chain can still move on.
					getContactsPackageModes().get(currentIndex).setProgress(100);
					getContactsPackageModes().get(currentIndex).setDesc("查询失败");

				}
				// Moves to the next entry only after this reply, which keeps the queries serial.
				currentIndex ++;
				requestUpdateData(currentIndex);

			}else if ("DATA_KEY_QUERY_ALL_DB_SIZE".equals(dataKey)) {
				if (result == 1 && data != null) {
					List<DbInfoMode> infos = (List<DbInfoMode>) data;
					if (infos != null && infos.size() > 0) {
						for (DbInfoMode item : infos) {
							ContactsPackageMode com = findItemById(
									item.companyId, item.nodeCode);
							if (com != null && !com.isDbDownloaded()) {
								try {
									// An entry with a 2.5M database, for example, shows
									// "0.00M/2.5M"; entries that are already downloaded keep their
									// member-count text.
									com.setDesc("0.00M/"
											+ AppUtils
													.byteToMLimit(item.dbSize)
											+ "M");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				} 
				// Cleared even when the query failed, so a failed size query still lets init
				// complete.
				is_querying_db_down_size = false;
				// 查询完成
				if (initCallBack != null && !is_querying_db_update_size) {
					initCallBack.callBack(INIT_CONTACTS_DOWN_HELPER,
							200, null);

				}
			}else if("update_task".equals(dataKey)){
				// The result code is ignored, so a failed download advances the chain just like a
				// successful one.
				Bundle bundle = (Bundle) data;
				if(bundle != null){
					int index = bundle.getInt("index");
					// After the last download, the already-downloaded packages go to the update
					// service; if there are none, a DOWNALL broadcast is sent.
					if(index == dbDownloadList.size() -1){
						//下载完成
						if(!Utils.collectionIsNullOrEmpty(dbUpdateList)){
							L.i("mcm", "有需要更新");
							UpdateAll();
						}else{
							L.i("mcm", "无需要更新");
							Intent broadcast = new Intent(ACTION_DOWN_DB_DOWNALL);
							context.sendBroadcast(broadcast);
						}
						setStatus_is_update(false);
					}else if(index < dbDownloadList.size()-1){
						// Each next task is started from the previous one's report, so downloads
						// never overlap.
						MyUpdateTask task = new MyUpdateTask(dbDownloadList.get(index+1),index+1,context,this);
						task.start();
					}
					

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hands the whole dbUpdateList to SelectDbUpdateService as a Serializable extra.
	 */
	private void UpdateAll(){
		L.i("mcm", "启动数据库条数更新 dbUpdateList.size()=="+dbUpdateList.size());
		Intent i = new Intent(context,SelectDbUpdateService.class);
		i.putExtra("data", (Serializable) dbUpdateList);
		context.startService(i);
	}
	
	/**
	 * Restarts the member-count chain from index 0 and creates the UpdateTask lazily; it always
	 * returns true.
	 */
	private boolean refreshUpdateInfo() {
				
				currentIndex = 0;
				if (queryMemberCountsTask == null) {
					queryMemberCountsTask = new UpdateTask(context);
				}
				requestUpdateData(currentIndex);
			
		return true;
	}

	/**
	 * Entries that are not downloaded get progress 0 and are skipped by direct recursion. A
	 * downloaded entry issues an asynchronous query whose reply re-enters this method through
	 * callBack. When the index reaches the list size, the chain is done.
	 */
	public void requestUpdateData(int index) {
		Log.e("mcm","getContactsPackageModes().size()"+getContactsPackageModes().size());
		if(index< getContactsPackageModes().size()){
			if(getContactsPackageModes().get(index).isDbDownloaded()){
				queryMemberCountsTask.queryMemberCounts(
						ModelChangeUtils.tokenToAccountToken(
								getContactsPackageModes().get(index).getToken()), this);
			}else
			{
				getContactsPackageModes().get(index).setProgress(0);
				currentIndex ++;
				requestUpdateData(currentIndex);
			}
			
		}else if(getContactsPackageModes().size()== index){
			Log.e("mcm","查询完成");
			is_querying_db_update_size = false;
			
		if (initCallBack != null&&!is_querying_db_down_size) {
				initCallBack.callBack(INIT_CONTACTS_DOWN_HELPER, 200, null);
				
			}
		}
		
	}

	/**
	 * Works on copies of both token lists, so changes to the application's lists during the loop
	 * do not affect it.
	 */
	private List<ContactsPackageMode> getData() {

		List<TokenEntity> tokens = new ArrayList<TokenEntity>(
				BTSPApplication.getInstance().getToken(false));
		List<AccountTokenModel> actkoens = new ArrayList<AccountTokenModel>(
				BTSPApplication.getInstance().getAccountToken(false));
		Log.e("mcm", "tokens.size=" + tokens.size());
		Log.e("mcm","BTSPApplication.tokenList.size=" + BTSPApplication.getTokenList().size());
		Log.e("mcm", "actkoens.size=" + actkoens.size());
		List<ContactsPackageMode> list = new ArrayList<ContactsPackageMode>();
		for (int i = 0; i < tokens.size(); i++) {
			TokenEntity token = tokens.get(i);
			// Pairs tokens by position, so the account-token list must be at least as long as the
			// token list.
			AccountTokenModel aTokenModel = actkoens.get(i);
			ContactsPackageMode contactsPackageMode = new ContactsPackageMode();
			
			// Whether a package counts as downloaded comes from the cache, keyed by nodeCode and
			// assiCompanyId.
			contactsPackageMode.setDbDownloaded(CacheConfig.dbIsDownload(context, token.nodeCode,token.assiCompanyId));
			contactsPackageMode.setChecked(false);
			contactsPackageMode.setNodeCode(token.nodeCode);
			contactsPackageMode.setToken(token);
			contactsPackageMode.setAccountToken(aTokenModel);
			contactsPackageMode.setComName(token.companyName);
			contactsPackageMode.setCompanyId(token.assiCompanyId + "");
			contactsPackageMode.setDownLoadedLength("");
			contactsPackageMode.setTotalLength("");
			contactsPackageMode.setProgress(0);
			list.add(contactsPackageMode);
		}
		return list;
	}

	/**
	 * 删除账户所属的数据库
	 * @param updateList
	 * @param callBack
	 * @return 操作成功或失败
	 */
	public boolean deleteAccountToken(List<AccountTokenModel> updateList, UICallBack callBack) {
		// Deletes the databases and then calls init, which requeries sizes and counts and later
		// reports through callBack.
		if (!isStatus_is_update()) {
				for (int i = 0; i < updateList.size(); i++) {
					AccountTokenModel model = updateList.get(i);
					Utils.deleteDB(context, model.getNodeCode(),model.getAssiCompanyId()+"");
				}
				init(callBack);
				return true;
			}
			 return false;


	}
	
	/**
	 * 删除所选通讯录包的数据库并重新初始化
	 * @param updateList
	 * @param callBack
	 * @return 操作成功或失败
	 */
	public boolean delete(List<ContactsPackageMode> updateList,UICallBack callBack) {
		if(!isStatus_is_update()){
			for (int i = 0; i < updateList.size(); i++) {
				ContactsPackageMode model = updateList.get(i);
				Utils.deleteDB(context, model.getNodeCode(),model.getCompanyId());
				// Clearing the flag on the caller's models matters only to the caller, because
				// init rebuilds the list.
				model.setDbDownloaded(false);
			}
			init(callBack);
			return true;
		}
		return false;
		
	}

	/**
	 * Only the map keys are used, and callBack is ignored; init is not called, so the package list
	 * keeps its old download flags.
	 */
	public boolean delete(Map<TokenEntity, Integer> updateMap,
			UICallBack callBack) {
		Set<Map.Entry<TokenEntity, Integer>> set = updateMap.entrySet();
		if(!isStatus_is_update()){
			for (Map.Entry<TokenEntity, Integer> e : set) {
				AccountTokenModel model = ModelChangeUtils.tokenToAccountToken(e.getKey());
				Utils.deleteDB(context, model.getNodeCode(),model.getAssiCompanyId()+"");
			}
			return true;
		}
		 return false;

	}

	/**
	 * 更新: 未下载的数据库按顺序依次下载, 已下载的数据库启动条数更新服务
	 * @param updateList
	 * @return true 操作成功 false 失败
	 */
	public boolean update(List<ContactsPackageMode> updateList) {
		// Downloaded packages go to dbUpdateList and the rest to dbDownloadList.
		if(!isStatus_is_update()){
			dbUpdateList = new ArrayList<ContactsPackageMode>();
			dbDownloadList = new ArrayList<ContactsPackageMode>();
			for (int i = 0; i < updateList.size(); i++) {
				ContactsPackageMode model = updateList.get(i);
				if(model.isDbDownloaded()){
					dbUpdateList.add(model);
				}else{
					dbDownloadList.add(model);
				}
			}
			
			if(dbDownloadList.size()>0){
				L.i("mcm", "启动 数据库下载更新 dbDownloadList.size()=="+dbDownloadList.size());
				setStatus_is_update(true);
				MyUpdateTask task = new MyUpdateTask(dbDownloadList.get(0),0,context,this);
				task.start();
			}
			
			// The service starts right away only when nothing needs downloading; otherwise
			// dbUpdateList is replaced by the whole selection, so UpdateAll later receives the
			// newly downloaded packages as well.
			if(dbUpdateList.size()>0&&dbDownloadList.size()==0){
				L.i("mcm", "启动数据库条数更新 dbUpdateList.size()=="+dbUpdateList.size());
				Intent i = new Intent(context,SelectDbUpdateService.class);
				i.putExtra("data", (Serializable) dbUpdateList);
				context.startService(i);
			}else{
				dbUpdateList.clear();
				dbUpdateList.addAll(updateList);
			}
				
			return true;
		}
		return false;
		

	}

	/**
	 * Matches on companyId, which getData builds as assiCompanyId + "", and on the token's
	 * nodeCode; the first match wins.
	 */
	private ContactsPackageMode findItemById(String companyId, String nodeCode) {
		if (contactsPackageModes != null) {
			for (int i = 0; i < contactsPackageModes.size(); i++) {
				ContactsPackageMode item = contactsPackageModes.get(i);
				if (item.getCompanyId().equals(companyId)
						&& item.getToken().nodeCode.equals(nodeCode)) {
					return item;
				}
			}
		}
		return null;
	}

	public List<ContactsPackageMode> getContactsPackageModes() {

		return contactsPackageModes;
	}

	public void setContactsPackageModes(
			List<ContactsPackageMode> contactsPackageModes) {
		// Clearing the old list also empties it for any holder of that reference before the new
		// list takes its place.
		if (this.contactsPackageModes!=null&&this.contactsPackageModes.size()!=0) {
			this.contactsPackageModes.clear();
		}
		this.contactsPackageModes = contactsPackageModes;
		
	}

	public boolean isStatus_is_update() {
		return status_is_update;
	}

	public void setStatus_is_update(boolean status_is_update) {
		this.status_is_update = status_is_update;
	}
	
	/**
	 * Downloads one package. It asks for a download key, starts a DownFileThread, and turns the
	 * thread's messages into broadcasts. It reports SUCCESS, ERROR_DB_URL or ERROR_DOWN_DB with
	 * its index to callBack.
	 */
	class MyUpdateTask implements UICallBack{
		private ContactsPackageMode contactsPackageMode;
		private int index = 0;
		private Context context;
		private UICallBack callBack;
		public static final String  update_dataKey  = "update_task";
		public static final  int SUCCESS = 200;
		public static final int ERROR_DOWN_DB = 400;
		public static final int ERROR_DB_URL = 500;

		
		
		
		
		public MyUpdateTask(ContactsPackageMode contactsPackageMode , int index,
				Context context , UICallBack callBack) {
			super();
			this.contactsPackageMode = contactsPackageMode;
			this.context = context;
			this.callBack = callBack;
			this.index = index;
		}


		/**
		 * A package that is already downloaded is reported as SUCCESS synchronously, so the outer
		 * callback starts the next task inside this call.
		 */
		public void start(){
			if(contactsPackageMode.isDbDownloaded()){
				//已经下载过的就我不管了
				Bundle bundle = new Bundle();
				bundle.putInt("index", index);
				callBack.callBack(update_dataKey, SUCCESS, bundle);
				
			}else{
				//没有下载过的去获取它的downloadurl 
				DbInfoTask task = new DbInfoTask(context);
				// The key arrives asynchronously in this task's callBack under
				// DATA_KEY_GET_DOWNLOAD_KEY.
				task.getDownloadKey(contactsPackageMode.getAccountToken(), this);
				
				//广播 当前模式的状态
				Intent broadcast = new Intent(ACTION_QUERY_DB_URL_START);
				broadcast.setPackage(context.getPackageName());
				broadcast.putExtra("mode", contactsPackageMode);
				context.sendBroadcast(broadcast);

			}
		}


		@Override
		public void callBack(String dataKey, int resultCode, Object data) {
			// A result code of 1 sends the OK broadcast even if the key later proves empty or
			// "PATH_NO_EXIST"; those cases then report ERROR_DB_URL.
			if(dataKey.equals("DATA_KEY_GET_DOWNLOAD_KEY")){
				//请求下载key 回调结果
				Intent broadcast = new Intent();
				broadcast.setPackage(context.getPackageName());
				if(resultCode == 1){
					
					broadcast.setAction(ACTION_QUERY_DB_URL_OK);
					broadcast.putExtra("mode", contactsPackageMode);
					context.sendBroadcast(broadcast);
					
					//如果是正确的downloadkey
					String downloadKey = data.toString();
					String downloadUrl = AppUtils.createDbDownloadUrl(context, contactsPackageMode.getAccountToken(),
							downloadKey);
					L.i("mcm", "downloadKey=="+downloadKey+"==downloadUrl="+downloadUrl+"==accountToken=="+contactsPackageMode.getAccountToken());
					if (CollectionUtils.isEmpty(downloadKey) || downloadKey.equals("PATH_NO_EXIST")) {
						Bundle bundle = new Bundle();
						bundle.putInt("index", index);
						callBack.callBack(update_dataKey, ERROR_DB_URL, bundle);
					} else {
						// 开始下载
						DownFileThread dft = new DownFileThread(context, getHandler(), downloadUrl);
						// All download progress comes back through the handler built by
						// getHandler.
						dft.start();
					}
					
				}else{
					broadcast.setAction(ACTION_QUERY_DB_URL_ERROR);
					broadcast.putExtra("mode", contactsPackageMode);
					context.sendBroadcast(broadcast);

					//错误的key
					Bundle bundle = new Bundle();
					bundle.putInt("index", index);
					callBack.callBack(update_dataKey, ERROR_DB_URL, bundle);
				}
			}
			
		}
		
		/**
		 * The no-argument Handler binds to the calling thread's Looper, so this must run on a
		 * thread that has one.
		 */
		private Handler getHandler() {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Intent broadcast = new Intent();
					broadcast.setPackage(context.getPackageName());

					broadcast.putExtra("mode", contactsPackageMode);
					// Assumes msg.obj holds a DownModel or null; any other type fails the cast.
					broadcast.putExtra("downMode", (DownModel) msg.obj);
					switch (msg.what) {
					case DOWN_UPDATE:
						broadcast.setAction(ACTION_DOWN_DB_UPDATE);
						context.sendBroadcast(broadcast);
						break;
					case DOWN_FINISH:
						broadcast.setAction(ACTION_DOWN_DB_FINISH);
						context.sendBroadcast(broadcast);
						break;
					case DB_OK:
						//通知该数据库下载完成
						Bundle bundle = new Bundle();
						bundle.putInt("index", index);
						callBack.callBack(update_dataKey, SUCCESS, bundle);
						
						// The outer callback runs before this broadcast, so the next task's start
						// broadcast, or DOWNALL after the last task, is sent before this OK.
						broadcast.setAction(ACTION_DOWN_DB_OK);
						context.sendBroadcast(broadcast);
						
						break;

					// A download error still advances the chain, because the outer callback
					// ignores the result code.
					case DOWN_ERROR:
						Bundle bundle1 = new Bundle();
						bundle1.putInt("index", index);
						callBack.callBack(update_dataKey, ERROR_DOWN_DB, bundle1);
						
						broadcast.setAction(ACTION_DOWN_DB_ERROR);
						context.sendBroadcast(broadcast);

						break;
					case UNZIP_FINISH:
						broadcast.setAction(ACTION_DOWN_DB_UNZIP_FINISH);
						context.sendBroadcast(broadcast);
						break;
					case DOWN_INIT:
						broadcast.setAction(ACTION_DOWN_DB_INIT);
						context.sendBroadcast(broadcast);
						break;
					case DOWN_INIT_FINISH:
						broadcast.setAction(ACTION_DOWN_DB_INIT_FINISH);
						context.sendBroadcast(broadcast);
						break;
					}
					// Message codes outside the switch, such as QUERY_ROOT_DEPARTMENT, produce no
					// broadcast.
					super.handleMessage(msg);
				}
			};

			return handler;
		}
	}
}
