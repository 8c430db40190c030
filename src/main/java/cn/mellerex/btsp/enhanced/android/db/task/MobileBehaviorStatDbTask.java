/*
 * Reads and writes mobile behaviour statistics through one MobileBehaviorStatDao, created in the
 * constructor and shared by every method. Each method builds a Handler on the calling thread,
 * starts a worker thread for the DAO call, and has the worker post a result code, with the list
 * for queryAll, so the Handler can call UICallBack with that method's DATA_KEY.
 */
package cn.mellerex.btsp.enhanced.android.db.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.mellerex.btsp.enhanced.android.db.dao.MobileBehaviorStatDao;
import cn.mellerex.btsp.enhanced.android.db.entity.MobileBehaviorStatEntity;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;

import java.util.List;

public class MobileBehaviorStatDbTask extends BaseDbTask {

	private static MobileBehaviorStatDbTask task = null;
	
	public MobileBehaviorStatDbTask(Context mcontext) {
		super(mcontext);
		// Built once here; every worker thread uses this same DAO, and several may use it at the
		// same time.
		mobileBehaviorStatDao = new MobileBehaviorStatDao(mcontext);
	}

	private MobileBehaviorStatDao mobileBehaviorStatDao;

	public final static String DATA_KEY_QUERY_ALL = "DATA_KEY_QUERY_ALL";
	private List<MobileBehaviorStatEntity> entityList;

	/**
	 * synchronized holds the lock only while the Handler is built and the thread started; the DAO
	 * work runs after the method returns, outside the lock, so calls on this task are not
	 * serialized.
	 */
	public synchronized void queryAll(final UICallBack callBack) {
		entityList = null;
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				@SuppressWarnings("unchecked")
				List<MobileBehaviorStatEntity> result = (List<MobileBehaviorStatEntity>) msg.obj;
				callBack.callBack(DATA_KEY_QUERY_ALL, msg.what, result);
			}
		};
		// The catch covers creating and starting the thread, not the DAO work inside run(), which
		// happens on the new thread.
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					List<MobileBehaviorStatEntity> result = mobileBehaviorStatDao.queryAll();
					// The list is handed to the callback through msg.obj, always with
					// RESULT_CODE_SUCCESS.
					handler.sendMessage(handler.obtainMessage(BaseDbTask.RESULT_CODE_SUCCESS, result));
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final static String DATA_KEY_ADD_ALL = "DATA_KEY_ADD_ALL";
	public synchronized void addAll(final List<MobileBehaviorStatEntity> entityList, final UICallBack callBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callBack.callBack(DATA_KEY_ADD_ALL, msg.what, null);
			}
		};
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					// Every stored row is deleted before inserting, so the table ends up holding
					// entityList in place of its old contents.
					mobileBehaviorStatDao.deleteAll();
					mobileBehaviorStatDao.addAll(entityList);
					handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final static String DATA_KEY_ADD = "DATA_KEY_ADD ";
	public synchronized void add(final MobileBehaviorStatEntity entity, final UICallBack callBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callBack.callBack(DATA_KEY_ADD, msg.what, null);
			}
		};
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					// Inserts one row without clearing, unlike addAll.
					mobileBehaviorStatDao.add(entity);
					handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final static String DATA_KEY_DELETE_ALL = "DATA_KEY_DELETE_ALL";
	public synchronized void deleteAll(final UICallBack callBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callBack.callBack(DATA_KEY_DELETE_ALL, msg.what, null);
			}
		};
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					mobileBehaviorStatDao.deleteAll();
					// The callback gets RESULT_CODE_SUCCESS and null data once deleteAll returns.
					handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
