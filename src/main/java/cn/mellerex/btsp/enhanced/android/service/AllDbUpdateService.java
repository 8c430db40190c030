/*
 * Updates the stored data for several accounts in turn, using the token-to-count map passed in the
 * start intent. For each account it asks UpdateTask for changed groups, then for members, and
 * hands each non-empty result to DbUpdateManager as a queued task. The UpdateTask callbacks
 * advance the shared index updateNum to the next account. The run ends once the last account has
 * answered and the manager's queue is empty. Either callBack or the handler's 200 message can see
 * that state, and the isRequestFinish flag makes sure the finishing steps run only once per run.
 */
package cn.mellerex.btsp.enhanced.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.db.action.DbUpdateManager;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.request.UpdateTask;
import cn.mellerex.btsp.enhanced.android.util.DownFileThread;
import cn.mellerex.btsp.enhanced.android.util.DownModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.NotAutoDeleteShareUtil;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

import com.cndatacom.framework.util.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AllDbUpdateService extends Service implements UICallBack {
	/**
	 * Accounts in the map's iteration order. updateNum indexes into this list, so its order must
	 * not change while a run is in progress.
	 */
	private List<AccountTokenModel> accountTokenList = new ArrayList<AccountTokenModel>();
	/**
	 * Total of the map's values, reported in the completion toast.
	 */
	private long sum = 0;
	/**
	 * Set when the reply for the last account has been processed. The path that finishes the run
	 * clears it, so the other path skips the finishing steps.
	 */
	AtomicBoolean isRequestFinish = new AtomicBoolean(false);
	AtomicInteger updateNum = new AtomicInteger(0);// 当前更新的账号序号
	DbUpdateManager dbManager;
	/**
	 * When true, a toast reports the total once the run completes.
	 */
	boolean tips = false;
	private SharedPreferencesUtils spu;
	private NotAutoDeleteShareUtil notDelSpu;
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("mcm", "---onBind----");
		return null;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Each start builds a new manager bound to this service's handler, which is how queued DB
		// work later reports back with message 200.
		dbManager = new DbUpdateManager(this, handler);
		spu = SharedPreferencesUtils.getInstance(this);
		notDelSpu = NotAutoDeleteShareUtil.getInstance(this);
		// The flag is raised before any checks, so every early return below must lower it again.
		spu.setIsDbUpdateIng(true);
		updateNum = new AtomicInteger(0);
		sum = 0;
		accountTokenList.clear();
		if(intent == null) {
			Log.i("mcm", "--intent == null----");
			//结束刚刚开始耗时步骤
			SharedPreferencesUtils.getInstance(this).setIsDbUpdateIng(false);
			return;
		}
		// Example: a map holding two tokens with values 3 and 5 gives two accounts and sum 8.
		Map<TokenEntity, Integer> updateMap = (Map<TokenEntity, Integer>) intent.getSerializableExtra("data");
		tips = intent.getBooleanExtra("tips", false);
		if(updateMap == null){
			Log.i("mcm", "--updateMap == null----");
			//结束刚刚开始耗时步骤
			SharedPreferencesUtils.getInstance(this).setIsDbUpdateIng(false);
			return;
		}
		Set<Entry<TokenEntity, Integer>> set = updateMap.entrySet();
		for (Entry<TokenEntity, Integer> e : set) {
			accountTokenList.add(ModelChangeUtils.tokenToAccountToken(e.getKey()));
			sum += e.getValue();
		}
		Log.i("mcm", "AllDbUpdateService start --- sum=" + sum + " , num=" + accountTokenList.size());
		// An empty map leaves the list empty, so the flag is cleared and no request is made.
		if (accountTokenList == null || accountTokenList.size() <= 0) {
			spu.setIsDbUpdateIng(false);
			Log.i("mcm", "------accountTokenList==null-----------");
			return;
		}
		AccountTokenModel accountToken = accountTokenList.get(0);
		Log.i("mcm", "---queryUpdateGroups----");
		// Only the first account is queried here; each later account is started from callBack.
		new UpdateTask(this).queryUpdateGroups(accountToken, this);
	}
	@Override
	public void callBack(String dataKey, int result, Object data) {
		Log.i("mcm", "ALL DB =+result=" + result);
		if (dataKey.equals("DATA_KEY_QUERY_UPDATE_GROUPS")) {
			Log.i("mcm", "ALLDB DATA_KEY_QUERY_UPDATE_GROUPS=+result=" + result);
			// Index updateNum still points at the current account, because it only moves after
			// that account's members reply.
			if (result == 1) {//查询成功
				List<Serializable> tempList;
				try {
					tempList = (List<Serializable>) data;
					if(!CollectionUtils.collectionIsNullOrEmpty(tempList)){
						dbManager.addDepartmentTask(accountTokenList.get(updateNum.get()), tempList);
					} else {
						Log.i("luohf","---  tempList empty --- queryUpdateGroups---   ");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
			// Runs whatever the groups result was, so a failed or empty groups reply still moves
			// on to members and the chain never stalls.
			new UpdateTask(this).queryUpdateMembersPage(accountTokenList.get(updateNum.get()), this);
		} else if (dataKey.equals("DATA_KEY_QUERY_UPDATE_MEMBERS")) {
			if (result == 1) {
				Log.i("mcm", "ALLDB DATA_KEY_QUERY_UPDATE_MEMBERS=+result=" + result);
				List<Serializable> tempList;
				try {
					tempList = (List<Serializable>) data;
					//判断列表是否为空，避免空指针
					if(!CollectionUtils.collectionIsNullOrEmpty(tempList)){
						dbManager.addContactTask(accountTokenList.get(updateNum.get()), tempList);
					} else {
						Log.i("luohf","---  tempList empty --- queryUpdateMembers---   ");
						//广播下载失败状态
						DownModel model = new DownModel();
						model.setCompanyId(accountTokenList.get(updateNum.get()).getAssiCompanyId());
						model.setNodeCode(accountTokenList.get(updateNum.get()).getNodeCode());
						model.setStatus(DownModel.STATUS_UPDATE_FAIL);
						DownFileThread.sendBroadcast(this ,model);
						//广播告知后台更新失败
						Intent intent = new Intent();
						intent.putExtra("accountToken", accountTokenList.get(updateNum.get()));
						intent.setAction("com.cndatacom.btsp.ACTION_UPDATE_FAIL");
						sendBroadcast(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Example: with three accounts, the third members reply makes num 3, and since 3 > 2
			// the finishing branch is taken.
			int num = updateNum.addAndGet(1);
			L.e("mcm","num ="+num);
			L.e("mcm","=accountTokenList.size() - 1="+(accountTokenList.size() - 1));
			L.e("mcm","=num <= accountTokenList.size() - 1="+(num <= accountTokenList.size() - 1));
			L.e("mcm","dbManager.isEmpty()="+dbManager.isEmpty()+"=isRequestFinish.getAndSet(false)="+isRequestFinish.get());
			if (num <= accountTokenList.size() - 1) {
				AccountTokenModel accountToken = accountTokenList.get(num);
				new UpdateTask(this).queryUpdateGroups(accountToken, this);
			} else {
				// Marks the request side as done. With nothing queued in the DB manager the run
				// completes here; otherwise the handler's 200 message completes it.
				isRequestFinish.set(true);
				L.i("mcm","isRequestFinish="+isRequestFinish.get());
				// getAndSet(false) clears the flag as it is tested, so a 200 message arriving
				// afterwards finds it false and does nothing.
				if (dbManager.isEmpty() && isRequestFinish.getAndSet(false)) {
					Log.i("mcm","ALLDB dbManager.setIsRunning(false);");
					dbManager.setIsRunning(false);
					SharedPreferencesUtils.getInstance(this).setIsDbUpdateIng(false);
					if(tips){
						Toast.makeText(this, "通讯录已自动更新" + sum + "条数据！", Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if (dataKey.equals("DATA_KEY_QUERY_UPDATE_MEMBERS_PAGE")) {
			Log.i("mcm", "DATA_KEY_QUERY_UPDATE_MEMBERS_PAGE=+result=" + result);
			if (result == 1) {
				List<Serializable> tempList;
				try {
					tempList = (List<Serializable>) data;
					// Unlike the members branch, this page reply is queued without an empty check.
					dbManager.addContactTask(accountTokenList.get(updateNum.get()), tempList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Advances exactly like the members branch: move to the next account's groups, or mark
			// the requests finished.
			int num = updateNum.addAndGet(1);
			if (num <= accountTokenList.size() - 1) {
				AccountTokenModel accountToken = accountTokenList.get(num);
				new UpdateTask(this).queryUpdateGroups(accountToken, this);
			} else {
				isRequestFinish.set(true);
				if (dbManager.isEmpty() && isRequestFinish.getAndSet(false)) {
					dbManager.setIsRunning(false);
					SharedPreferencesUtils.getInstance(this).setIsDbUpdateIng(false);
					if(tips){
						Toast.makeText(this, "通讯录已自动更新" + sum + "条数据！", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	/**
	 * Receives status messages from DbUpdateManager; only what 200 is handled, and other values
	 * are logged and ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			L.e("mcm", "AllDbUpdateService收消息msg.what " + msg.what);
			L.e("mcm", "isRequestFinish.get() " +isRequestFinish.get());
			// Only 200 with the request side already finished, and no task left in the queue,
			// counts as completion: a 200 sent before the last task was queued is stale.
			if (msg.what == 200) {
				if (isRequestFinish.get() && dbManager.isEmpty()) {
					// Clearing the flag first stops a repeated 200, or the callBack path, from
					// finishing the same run again.
					isRequestFinish.set(false);
					dbManager.setIsRunning(false);
					SharedPreferencesUtils.getInstance(AllDbUpdateService.this).setIsDbUpdateIng(false);
					if (tips)
						Toast.makeText(AllDbUpdateService.this, "通讯录已自动更新" + sum + "条数据！", Toast.LENGTH_LONG).show();

				}
			}
		}
	};

	public interface OnFinishListener {
		void onFinish();
	}

}
