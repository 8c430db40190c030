/*
 * Fetches contact updates one account at a time and hands each result to a DbUpdateManager, which
 * is built with this service's handler. onStart converts every token in the "data" extra into an
 * AccountTokenModel and requests groups for the first account only. callBack then chains the work:
 * a groups result triggers a members-page request for the same account, and a members result
 * advances updateNum and starts the next account. Once the last account has answered, the finish
 * steps run in whichever place first sees both "requests finished" and an empty DbUpdateManager,
 * either callBack or the handler. The finish steps clear the "updating" preference and broadcast
 * ACTION_UPDATE_FINISH.
 */
package cn.mellerex.btsp.enhanced.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.db.action.DbUpdateManager;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsPackageMode;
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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** UPDATE数据库 */
public class SelectDbUpdateService extends Service implements UICallBack {

	/**
	 * Message code the handler treats as its cue to try to finish; any other what value is only
	 * logged.
	 */
	public static int SelectDbUpdateService_MESSAGE = 200;

	/**
	 * Built from updateList in the same order, and updateNum indexes into it, so every callback
	 * reads the account whose request is in flight.
	 */
	private List<AccountTokenModel> accountTokenList = new ArrayList<AccountTokenModel>();
	private long sum = 0;
	
	/**
	 * Set to true once the last account's requests have returned. Each finishing check clears it
	 * with getAndSet(false), so only one of callBack or the handler broadcasts
	 * ACTION_UPDATE_FINISH.
	 */
	AtomicBoolean isRequestFinish = new AtomicBoolean(false);

	/**
	 * Index of the account currently being queried; it moves up by one only after that account's
	 * members result arrives.
	 */
	AtomicInteger updateNum = new AtomicInteger(0);

	List<ContactsPackageMode> updateList;

	DbUpdateManager dbManager;

    private SharedPreferencesUtils spu;
    private NotAutoDeleteShareUtil notDelSpu;

	@SuppressWarnings("unchecked")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The handler is passed in so DbUpdateManager can post SelectDbUpdateService_MESSAGE back
		// to this service.
		dbManager = new DbUpdateManager(this, this.handler);

		spu = SharedPreferencesUtils.getInstance(this);
		notDelSpu = NotAutoDeleteShareUtil.getInstance(this);

		// The busy flag is raised before the input checks, and each early return below lowers it
		// again so it is never left set.
		spu.setIsDbUpdateIng(true);
		updateNum = new AtomicInteger(0);
		sum = 0;
		if (null == intent) {
			Log.i("dbupdate", "--intent == null----");
			SharedPreferencesUtils.getInstance(this).setIsDbUpdateIng(false);
			return;
		}
		// Expects a serializable List under "data"; a value of another type would fail with a cast
		// error here.
		updateList = (List<ContactsPackageMode>) intent.getSerializableExtra("data");
		if (null == updateList) {
			Log.i("dbupdate", "--updateList == null----");
			SharedPreferencesUtils.getInstance(this).setIsDbUpdateIng(false);
			return;
		}
		// Cleared because the same service instance can receive several starts, and leftover
		// tokens would shift the updateNum indexes.
		accountTokenList.clear();
		for (ContactsPackageMode c : updateList) {
			//利用token转accountTokenModel
			accountTokenList.add(ModelChangeUtils.tokenToAccountToken(c.getToken()));
		}
		Log.i("dbupdate", "AllDbUpdateService start --- sum=" + sum + " , num=" + accountTokenList.size());

		if (null != accountTokenList && accountTokenList.size() > 0) {
			AccountTokenModel accountToken = accountTokenList.get(0);
			Log.i("dbupdate", "---queryUpdateGroups----");
			// Only the first account is queried here; callBack chains the remaining accounts one
			// after another.
			new UpdateTask(this).queryUpdateGroups(accountToken, this);
		} else {
			spu.setIsDbUpdateIng(false);
			Log.i("dbupdate", "------accountTokenList==null-----------");
			return;
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void callBack(String dataKey, int result, Object obj) {
		if (dataKey.equals("DATA_KEY_QUERY_UPDATE_GROUPS")) {
			Log.i("dbupdate", "--- result --- queryUpdateGroups---   ");
			if (result == 1) {
				try {
					List<Serializable> tempList = (List<Serializable>) obj;
					if (!CollectionUtils.collectionIsNullOrEmpty(tempList)) {
						// updateNum has not moved yet at this point, so these groups are stored
						// under the account whose request just returned.
						dbManager.addDepartmentTask(accountTokenList.get(updateNum.get()), tempList);
					} else {
						Log.i("dbupdate", "---  tempList empty --- queryUpdateGroups---   ");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Requested whatever the groups result was, so a failed or empty groups query still
			// lets this account's members be fetched.
			new UpdateTask(this).queryUpdateMembersPage(accountTokenList.get(updateNum.get()), this);
		} else if (dataKey.equals("DATA_KEY_QUERY_UPDATE_MEMBERS")) {
			Log.i("mcm", "DATA_KEY_QUERY_UPDATE_MEMBERS=+result=" + result);
			if (result == 1) {
				try {
					List<Serializable> tempList = (List<Serializable>) obj;
					if (!CollectionUtils.collectionIsNullOrEmpty(tempList)) {
						dbManager.addContactTask(accountTokenList.get(updateNum.get()), tempList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Advances to the next account. With 3 accounts, the third members result gives
				// num = 3, and 3 <= 2 is false, so the finish branch runs.
				int num = updateNum.addAndGet(1);
				L.i("mcm","num ="  +  num  + "=" + "accountTokenList.size() - 1=" + (accountTokenList.size() - 1) +
						"=num <= accountTokenList.size() - 1=" + (num <= accountTokenList.size() - 1) +
						"dbManager.isEmpty()=" + dbManager.isEmpty() + "=" + "isRequestFinish.getAndSet(false)=" + isRequestFinish.get());
				if (num <= accountTokenList.size() - 1) {
					AccountTokenModel accountToken = accountTokenList.get(num);
					new UpdateTask(this).queryUpdateGroups(accountToken, this);
					L.i("mcm","DATA_KEY_QUERY_UPDATE_MEMBERS_PAGE 没更新完成");
				} else {
					L.i("mcm","DATA_KEY_QUERY_UPDATE_MEMBERS_PAGE 更新完成");
					isRequestFinish.set(true);
					// Finishes only if DbUpdateManager has nothing queued. Otherwise the flag
					// stays true and the handler completes the job when the manager posts its
					// message.
					if(dbManager.isEmpty() && isRequestFinish.getAndSet(false)){
						dbManager.setIsRunning(false);
                        SharedPreferencesUtils.getInstance(this).setIsDbUpdateIng(false);
						Toast.makeText(this, "通讯录已自动更新" + sum + "条数据！", Toast.LENGTH_LONG).show();
						L.i("mcm","ACTION_UPDATE_FINISH 发广播");

                        Intent it = new Intent();
		                it.setAction("com.cndatacom.btsp.ACTION_UPDATE_FINISH");
			            this.sendBroadcast(it);
					}
				}
			} else {
				/** 此account更新失败时发送广播通知 **/
			    DownModel dto = new DownModel();
			    // The failure broadcast carries the company and node of the account that failed;
			    // updateNum still points at it because it is advanced only below.
			    dto.setCompanyId(accountTokenList.get(updateNum.get()).getAssiCompanyId());
			    dto.setNodeCode(accountTokenList.get(updateNum.get()).getNodeCode());
			    dto.setStatus(DownModel.STATUS_UPDATE_FAIL);
			    DownFileThread.sendBroadcast(SelectDbUpdateService.this, dto);
			    Intent it = new Intent();
			    it.putExtra("accountToken", accountTokenList.get(updateNum.get()));
			            it.setAction("com.cndatacom.btsp.ACTION_UPDATE_FAIL");
			    SelectDbUpdateService.this.sendBroadcast(it);
			    // A failed account is skipped rather than retried, so the remaining accounts are
			    // still processed.
			    int num = updateNum.addAndGet(1);
			    if (num <= accountTokenList.size() - 1) {
			        new UpdateTask(this).queryUpdateGroups(accountTokenList.get(num), this);
			    } else {
			        isRequestFinish.set(true);
			        if (dbManager.isEmpty() && isRequestFinish.getAndSet(false)) {
			            dbManager.setIsRunning(false);
			            SharedPreferencesUtils.getInstance(this).setIsDbUpdateIng(false);
			            Intent finishIt = new Intent();
			            finishIt.setAction("com.cndatacom.btsp.ACTION_UPDATE_FINISH");
			            this.sendBroadcast(finishIt);
			        }
			    }
			}
		} else if (dataKey.equals("DATA_KEY_QUERY_UPDATE_MEMBERS_PAGE") && result == 1) {
			try {
				List<Serializable> tempList = (List<Serializable>) obj;
				if (!CollectionUtils.collectionIsNullOrEmpty(tempList)) {
					dbManager.addContactTask(accountTokenList.get(updateNum.get()), tempList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			int num = updateNum.addAndGet(1);
			L.i("mcm","num ="  +  num  + "=" + "accountTokenList.size() - 1=" + (accountTokenList.size() - 1) +
					"=num <= accountTokenList.size() - 1=" + (num <= accountTokenList.size() - 1) +
					"dbManager.isEmpty()=" + dbManager.isEmpty() + "=" + "isRequestFinish.getAndSet(false)=" + isRequestFinish.getAndSet(false));
			if (num <= accountTokenList.size() - 1) {
				L.i("mcm","没更新完成");
				AccountTokenModel accountToken = accountTokenList.get(num);
				new UpdateTask(this).queryUpdateGroups(accountToken, this);
			} else {
				L.i("mcm","更新完成");
				isRequestFinish.set(true);
				if(dbManager.isEmpty() && isRequestFinish.getAndSet(false)){
					dbManager.setIsRunning(false);
                    SharedPreferencesUtils.getInstance(this).setIsDbUpdateIng(false);
					Toast.makeText(this, "通讯录已自动更新" + sum + "条数据！", Toast.LENGTH_LONG).show();

                    Intent it = new Intent();
	                it.setAction("com.cndatacom.btsp.ACTION_UPDATE_FINISH");
		            this.sendBroadcast(it);
				}
			}
		}
	}

	public interface OnFinishListener {
		abstract void onFinish();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.i("dbupdate", "---onBind----");
		return null;
	}

	/**
	 * Created during service construction, so it runs on that thread's looper. It is the second
	 * way to finish, used when the database work outlasts the network requests.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
            L.e("mcm","SelectDbUpdateService收消息" + "msg.what " + msg.what);
            L.e("mcm","isRequestFinish.get() " + isRequestFinish.get());
			if (msg.what == SelectDbUpdateService_MESSAGE ) {
				if (isRequestFinish.get()) {
					// Cleared first so a later callBack check cannot broadcast the finish a second
					// time.
					isRequestFinish.set(false);
					dbManager.setIsRunning(false);
                    SharedPreferencesUtils.getInstance(SelectDbUpdateService.this).setIsDbUpdateIng(false);
					Intent it = new Intent();
			        it.setAction("com.cndatacom.btsp.ACTION_UPDATE_FINISH");
			        SelectDbUpdateService.this.sendBroadcast(it);
					// Clears the open-department preference, a step the finish branches in
					// callBack do not take.
					SharedPreferencesUtils.getInstance(SelectDbUpdateService.this).clearOpenMyDepartment();
				}
			}
		};
	};

}
