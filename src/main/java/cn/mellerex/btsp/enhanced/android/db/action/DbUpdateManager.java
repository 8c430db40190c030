/*
 * Applies department and contact change lists to the local database on one worker thread.
 * addDepartmentTask and addContactTask queue a typed task and call startWorker, which starts the
 * worker and registers it with ThreadManager; run() takes tasks from TaskQueue and hands type 1 to
 * taskDepartment and type 2 to taskContact. Each of those deletes removed rows, replaces changed
 * ones, stores the newest update time and broadcasts the result. While the queue is empty and
 * isRunning holds, poll waits in one-second steps, so the loop ends only after isRunning is
 * cleared through setIsRunning and loopEnds agrees.
 */
package cn.mellerex.btsp.enhanced.android.db.action;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.db.dao.ContactsDao;
import cn.mellerex.btsp.enhanced.android.db.dao.DepartmentDao;
import cn.mellerex.btsp.enhanced.android.db.dao.VersionDao;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactUpdateJson;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.DepartmentEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.DepartmentUpdateJson;
import cn.mellerex.btsp.enhanced.android.db.entity.VersionEntity;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.util.DownFileThread;
import cn.mellerex.btsp.enhanced.android.util.DownModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.cndatacom.framework.util.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 数据库统一更新管理
 * 
 * @intent: 监听数据库更新器
 * 
 */
public class DbUpdateManager extends Thread {

	public static final String ACTION_UPDATE_FAIL = "com.cndatacom.btsp.ACTION_UPDATE_FAIL";

	public static final String ACTION_UPDATE_SUCCESS = "com.cndatacom.btsp.ACTION_UPDATE_SUCCESS";

	public static final String ACTION_UPDATE_FINISH = "com.cndatacom.btsp.ACTION_UPDATE_FINISH";

	/**
	 * Static and overwritten by every constructor and getInstance call, so DAOs and broadcasts use
	 * the context passed most recently.
	 */
	public static Context context;

	private static DbUpdateManager dbUpdateManager;

	// 线程是否在运行
	private volatile Boolean isRunning = false;
	// 线程是否在处理任务
	private volatile Boolean isTasking = false;
	// Whether a thread is still inside the task loop; read and written only under this object's lock.
	private boolean looping = false;

	private TaskQueue dbTaskQueue = new TaskQueue();

	private Handler handler;

	public DbUpdateManager(Context context, Handler handler) {
		DbUpdateManager.context = context;
		dbTaskQueue = new TaskQueue();
		this.handler = handler;
	}

	/**
	 * Creates the shared instance on the first call only; later calls just replace the static
	 * context.
	 */
	public static DbUpdateManager getInstance(Context context) {
		if (null == dbUpdateManager) {
			dbUpdateManager = new DbUpdateManager(context, null);
		}
		DbUpdateManager.context = context;
		return dbUpdateManager;
	}

	/**
	 * The handler is kept only if this call creates the instance; what is not used.
	 */
	public static DbUpdateManager getInstance(Context context, Handler handler, int what) {
		if (null == dbUpdateManager) {
			dbUpdateManager = new DbUpdateManager(context, handler);
		}
		DbUpdateManager.context = context;
		return dbUpdateManager;
	}

	@Override
	public void run() {

		// Needed because Looper.loop() runs after the task loop ends; from then on the thread
		// handles messages until its looper quits instead of finishing.
		Looper.prepare();

		super.run();
		// When isRunning is false, loopEnds() decides under the lock whether this thread leaves
		// the loop, so a task added at the same moment is never left without a worker.
		while (isRunning || !loopEnds()) {
			isTasking = false;
			// Waits while the queue is empty and isRunning is true; null means isRunning turned
			// false, and continue goes back to the while condition, which then asks loopEnds().
			MyTask myTask = dbTaskQueue.poll();
			if (myTask == null) {
				continue;
			}
			// Stays true while the task runs so isEmpty() does not report done between poll and
			// the end of the task.
			isTasking = true;
			try {
				if (myTask.getType() == 1) {
					taskDepartment(myTask);
				} else if (myTask.getType() == 2) {
					taskContact(myTask);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// An exception from a task skips that task, and the loop goes on with later tasks.
				continue;
			}
		}
		ThreadManager.unregister(this);
		Looper.loop();
	}

	/**
	 * 
	 * @param accountToken
	 *            账户信息
	 * @param updateList
	 *            要更新的部门数据列表
	 */
	public void addDepartmentTask(AccountTokenModel accountToken, List<Serializable> updateList) {
		dbTaskQueue.offer(new MyTask(1, accountToken, updateList));
		// The worker is started only when it is not running; later calls just enqueue and the
		// running loop picks them up.
		startWorker();
	}

	public void addContactTask(AccountTokenModel accountToken, List<Serializable> updateList) {
		dbTaskQueue.offer(new MyTask(2, accountToken, updateList));
		L.i("mcm", "addContactTask");
		L.i("mcm", "isRunning=+" + isRunning);
		L.i("mcm", "dbTaskQueue.size=+" + dbTaskQueue.getSize());
		startWorker();
	}

	// Starts the worker when it is not running; a thread object that has already been started
	// cannot start again, so a new thread then runs this worker's loop. A thread that has not yet
	// left the loop just goes on with it.
	private synchronized void startWorker() {
		if (!isRunning) {
			isRunning = true;
			ThreadManager.register(this);
			// A thread object can be started only once: the first call sees NEW and calls start(),
			// later calls need another thread.
			if (getState() == Thread.State.NEW) {
				start();
			} else if (!looping) {
				// The wrapper runs this object's run(), sharing queue and flags; ThreadManager
				// still tracks this object, not the wrapper.
				new Thread(this).start();
			}
			// Set under the lock, so a concurrent loopEnds() either ran before this call or sees
			// isRunning true and returns false.
			looping = true;
		}
	}

	// Called by the worker once isRunning is false: it leaves the loop unless startWorker has
	// set isRunning again in the meantime.
	private synchronized boolean loopEnds() {
		if (isRunning) {
			return false;
		}
		looping = false;
		return true;
	}

	/**
	 * 更新联系人到数据库
	 * 
	 * @param task
	 */
	private void taskContact(MyTask task) {
		L.i("mcm", "taskContact");
		AccountTokenModel accountToken = task.getAccountToken();
		ContactsDao contactsDao = new ContactsDao(context, accountToken);
		List<Serializable> updateList = task.getUpdateList();
		// 需要有更新的信息
		List<Integer> contactIdsNeedDel = new ArrayList<Integer>();
		List<ContactsEntity> contactsNeedAddOrUpdate = new ArrayList<ContactsEntity>();
		// Newest update time in the list; an empty list leaves it 0, which skips all writes but
		// still broadcasts success.
		long updateTime = 0;
		for (Serializable serializable : updateList) {
			ContactUpdateJson contactUpdate = (ContactUpdateJson) serializable;
			L.i("mcm", "contactUpdate.getUpdateTime()=" + contactUpdate.getUpdateTime() + "=updateTime=" + updateTime);
			if (contactUpdate.getUpdateTime() > updateTime) {
				updateTime = contactUpdate.getUpdateTime();
			}
			switch (contactUpdate.getOperate()) {
			// Operate 3 collects the id for deletion; every other value is converted into an
			// entity to write.
			case 3:
				contactIdsNeedDel.add(contactUpdate.getId());
				break;
			default:
				// Converts the entry a second time just for the log line.
				L.i("mcm", "taskContact contact =" + ModelChangeUtils.jsonToContact(contactUpdate) + "=ContactUpdateJson=" + contactUpdate);
				ContactsEntity contactsEntity = ModelChangeUtils.jsonToContact(contactUpdate);
				contactsNeedAddOrUpdate.add(contactsEntity);
				break;
			}

		}
		L.i("mcm", "updateTime=" + updateTime);
		// 更新了才会更新时间
		try {
			if (updateTime != 0) {
				// 删除掉数据库
				if (!CollectionUtils.collectionIsNullOrEmpty(contactIdsNeedDel)) {
					contactsDao.delByContactIds(contactIdsNeedDel.toArray(new Integer[contactIdsNeedDel.size()]));
				}
				// 增加或者修改
				if (!CollectionUtils.collectionIsNullOrEmpty(contactsNeedAddOrUpdate)) {
					List<Integer> contactIds = new ArrayList<Integer>();
					for (ContactsEntity departmentEntity : contactsNeedAddOrUpdate) {
						contactIds.add(departmentEntity.contactId);
					}
					// Updates are done as delete-then-insert: changes for ids 5 and 7 first delete
					// any rows 5 and 7, then insert the new entities, so new and existing ids take
					// the same path.
					contactsDao.delByContactIds(contactIds.toArray(new Integer[contactIds.size()]));
					contactsDao.addContacts(contactsNeedAddOrUpdate);
				}
				// 保存时间
				VersionDao versionDao = new VersionDao(context, accountToken);
				// Reads the current version row and hands it to a second VersionDao that writes
				// the new contact time.
				VersionEntity versionEntity = versionDao.getVersionInfo();
				VersionDao dao = new VersionDao(context, accountToken);
				dao.updateContactUpdateTime(versionEntity, updateTime);
				L.i("dbupdate", "---spu---" + "companyId=\t" + accountToken.getAssiCompanyId());
			}
			// 更新完毕，要广播给UI说，我更新了没。。。。。。。。
			// 将数据装入中间对象
			DownModel downModel = new DownModel();
			downModel.setCompanyId(accountToken.getAssiCompanyId());
			downModel.setNodeCode(accountToken.getNodeCode());
			downModel.setStatus(DownModel.STATUS_UPDATE_SUCCESS);
			// Reports success for this account's company and node through the DownModel broadcast.
			DownFileThread.sendBroadcast(context, downModel);
			// 发送广播通知联系人界面更新
			Intent intent = new Intent();
			intent.setAction("cn.mellerex.btsp.enhanced.android.updateContact");
			intent.putExtra("data", accountToken);
			// The account token travels as the extra so receivers can tell which account changed.
			context.sendBroadcast(intent);
		} catch (Exception e) {
			// Any exception inside the try ends here and sends the same two broadcasts with
			// STATUS_UPDATE_FAIL, so it never reaches run(); exceptions in the loop above still
			// do.
			e.printStackTrace();
			// 更新完毕，要广播给UI说，我更新了没。。。。。。。。
			// 将数据装入中间对象
			DownModel downModel = new DownModel();
			downModel.setCompanyId(accountToken.getAssiCompanyId());
			downModel.setNodeCode(accountToken.getNodeCode());
			// 有错误，需要看是否还有更
			downModel.setStatus(DownModel.STATUS_UPDATE_FAIL);
			DownFileThread.sendBroadcast(context, downModel);
			// 发送广播通知联系人界面更新
			Intent intent = new Intent();
			intent.setAction("cn.mellerex.btsp.enhanced.android.updateContact");
			intent.putExtra("data", accountToken);
			context.sendBroadcast(intent);
		}

	}

	/**
	 * 更新部门到数据库
	 * 
	 * @param task
	 */
	private void taskDepartment(MyTask task) {

		// Same steps as taskContact but without a try/catch, so an exception here reaches run(),
		// which skips this task and goes on with the next.
		AccountTokenModel accountToken = task.getAccountToken();
		DepartmentDao departmentDao = new DepartmentDao(context, accountToken);
		List<Serializable> updateList = task.getUpdateList();
		// 需要有更新的信息
		List<Integer> departmentIdsNeedDel = new ArrayList<Integer>();
		List<DepartmentEntity> departmentsNeedAddOrUpdate = new ArrayList<DepartmentEntity>();
		long updateTime = 0;
		for (Serializable serializable : updateList) {
			// An element of another type throws ClassCastException here; run() catches it and the
			// task is dropped with no broadcast.
			DepartmentUpdateJson update = (DepartmentUpdateJson) serializable;
			if (update.getUpdateTime() > updateTime) {
				updateTime = update.getUpdateTime();
			}
			L.i("mcm", "update.getUpdateTime()=" + update.getUpdateTime() + "=updateTime=" + updateTime);
			if (update.getOperate() == 3) {
				departmentIdsNeedDel.add(update.getId());
				continue;
			}
			DepartmentEntity department = ModelChangeUtils.jsonToDepartment(update);
			departmentsNeedAddOrUpdate.add(department);
		}
		// 更新时间
		try {
		// Time 0 means no entries, so nothing is written and the version time is left as it was.
		if (updateTime != 0) {
			// 删除掉数据库
			if (!CollectionUtils.collectionIsNullOrEmpty(departmentIdsNeedDel)) {
				departmentDao.delByDepartmentIds(departmentIdsNeedDel.toArray(new Integer[departmentIdsNeedDel.size()]));
			}

			// 增加或者修改
			if (!CollectionUtils.collectionIsNullOrEmpty(departmentsNeedAddOrUpdate)) {
				List<Integer> departmentIds = new ArrayList<Integer>();
				for (DepartmentEntity departmentEntity : departmentsNeedAddOrUpdate) {
					departmentIds.add(departmentEntity.departmentId);
				}
				// Same delete-then-insert as for contacts, keyed by departmentId.
				departmentDao.delByDepartmentIds(departmentIds.toArray(new Integer[departmentIds.size()]));
				departmentDao.addDepartments(departmentsNeedAddOrUpdate);
			}
			// 保存时间
			VersionDao versionDao = new VersionDao(context, accountToken);
			VersionEntity versionEntity = versionDao.getVersionInfo();
			VersionDao dao = new VersionDao(context, accountToken);
			dao.updateDepartmentUpdateTime(versionEntity, updateTime);
			Log.i("dbupdate", "---spu---" + "companyId=\t" + accountToken.getAssiCompanyId() + ", time=" + updateTime);
		}
		} finally {
			// 释放掉数据库
			departmentDao.close();
		}
		// Sent only when the writes succeed; departments have no failure broadcast.
		Intent intent = new Intent();
		intent.setAction("cn.mellerex.btsp.enhanced.android.updateDepartment");
		intent.putExtra("data", accountToken);
		context.sendBroadcast(intent);
	}

	// 队列中的一条更新任务
	class MyTask {
		/**
		 * contactUpdateList is never set by the constructor; the processing code reads updateList.
		 */
		public List<ContactUpdateJson> getContactUpdateList() {
			return contactUpdateList;
		}

		public void setContactUpdateList(
				List<ContactUpdateJson> contactUpdateList) {
			this.contactUpdateList = contactUpdateList;
		}

		public MyTask(int type, AccountTokenModel accountToken,
				List<Serializable> updateList) {
			this.type = type;
			this.accountToken = accountToken;
			this.updateList = updateList;
		}

		/**
		 * 1 部门 2 联系人
		 * 
		 * @return
		 */
		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		/**
		 * 账户信息
		 * 
		 * @return
		 */
		public AccountTokenModel getAccountToken() {
			return accountToken;
		}

		public void setAccountToken(AccountTokenModel accountToken) {
			this.accountToken = accountToken;
		}

		/**
		 * 要更新的联系人或者部门
		 * 
		 * @return
		 */
		public List<Serializable> getUpdateList() {
			return updateList;
		}

		public void setUpdateList(List<Serializable> updateList) {
			this.updateList = updateList;
		}

		/**
		 * 1 for departments, 2 for contacts; run() does nothing with other values, so such a task
		 * is dropped.
		 */
		int type;
		AccountTokenModel accountToken;
		List<Serializable> updateList;
		List<ContactUpdateJson> contactUpdateList;

	}

	// 自定义一个阻塞队列
	private class TaskQueue {
		/**
		 * ConcurrentLinkedQueue lets adding threads and the worker share the queue without locks.
		 */
		private Queue<MyTask> taskList = new ConcurrentLinkedQueue<MyTask>();

		public int getSize() {
			int size = 0;
			size = Utils.collectionIsNullOrEmpty(taskList) ? 0 : taskList.size();
			return size;
		}

		public TaskQueue() {
		}

		// 从队尾插入一条任务
		public void offer(MyTask task) {
			taskList.offer(task);
		}

		// 从队头弹出一条任务，队列为空时等待
		public MyTask poll() {
			MyTask task = null;
			// Checks isRunning each round, so clearing it ends the wait within about a second.
			while ((task = taskList.poll()) == null) {
				try {
					if (isRunning) {
						if (null != handler) {
							// 消息通知停留页面
							L.e("mcm", "发消息");
							// Message 200 is sent once per empty second while running.
							handler.sendEmptyMessage(200);
						}
						Thread.sleep(1000);
					} else {
						return null;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return task;
		}
	}

	public boolean isEmpty() {
		L.i("mcm", "dbTaskQueue.taskList.isEmpty()=" + dbTaskQueue.taskList.isEmpty() + "=dbTaskQueue.taskList=" + dbTaskQueue.taskList.size() + "=isTasking=" + isTasking);
		// True only when nothing is queued and no task is in progress; isTasking covers a polled
		// task that is no longer in the queue.
		return dbTaskQueue.taskList.isEmpty() && !isTasking;
	}

	public Boolean getIsRunning() {
		return isRunning;
	}

	public void setIsRunning(Boolean isRunning) {
		// Clearing this makes the worker leave the loop at its next check, leaving any
		// still-queued tasks there; setting it true starts no thread, unlike startWorker.
		this.isRunning = isRunning;
	}

}
