/*
 * Runs conference-history DAO operations on new worker threads and reports completion through
 * UICallBack. Each public method makes a Handler on the calling thread and starts a thread that
 * calls one ConferenceHistoryDao method and then posts RESULT_CODE_SUCCESS. The Handler forwards
 * that code with the method's DATA_KEY constant and, for queries, the returned list. There is no
 * error path: if a DAO call throws, nothing is posted and the callback never runs.
 */
package cn.mellerex.btsp.enhanced.android.db.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.mellerex.btsp.enhanced.android.db.dao.ConferenceHistoryDao;
import cn.mellerex.btsp.enhanced.android.db.entity.ConferenceHistoryEntity;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

/**
 * @Description: 会议历史记录操作类
 */

public class ConferenceHistoryTask extends BaseDbTask {
	/**
	 * Static, so every instance shares one DAO, and each constructor replaces it with one built
	 * from the newest Context.
	 */
	private static ConferenceHistoryDao conferenceHistoryDao;
	
	/**
	 * 数据操作返回的Key
	 */
	public static final String DATA_KEY_QUERY_ALL = "DATA_KEY_QUERY_ALL";
	/**
	 * This value ends with a space, so receivers must compare against the constant rather than a
	 * typed literal.
	 */
	public static final String DATA_KEY_ADD = "DATA_KEY_ADD ";
	public static final String DATA_KEY_ADD_ALL = "DATA_KEY_ADD_ALL";
	public static final String DATA_KEY_ADD_BY_TYPE = "DATA_KEY_ADD_BY_TYPE";
	public static final String DATA_KEY_DELETE_ALL = "DATA_KEY_DELETE_ALL";
	public static final String DATA_KEY_DELETE_BY_TYPE = "DATA_KEY_DELETE_BY_TYPE";
	public static final String DATA_KEY_DELETE_BY_ID = "DATA_KEY_DELETE_BY_ID";
	public static final String DATA_KEY_DELETE_BY_NAME = "DATA_KEY_DELETE_BY_NAME";
	public static final String DATA_KEY_DELETE_BY_ITEM = "DATA_KEY_DELETE_BY_ITEM";
	
	/**
	 * 共用的数据
	 */
	private List<ConferenceHistoryEntity> historyList;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public ConferenceHistoryTask(Context context) {
		super(context);
		conferenceHistoryDao = new ConferenceHistoryDao(context);
	}

	/**
	 * 查找全部会议历史记录
	 * @param callBack
	 */
	public void queryAll(final UICallBack callBack) {
		// Cleared on each query; the result travels in the message, not in this field.
		this.historyList = null;
		// Bound to the caller's Looper, so the callback runs on the calling thread. msg.obj
		// carries the DAO's result list and is cast without a type check.
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callBack.callBack(DATA_KEY_QUERY_ALL, msg.what,(List<ConferenceHistoryEntity>) msg.obj);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// The DAO query runs here on the worker thread, before the message is built.
				handler.sendMessage(handler.obtainMessage(BaseDbTask.RESULT_CODE_SUCCESS, conferenceHistoryDao.queryAll()));
				// quit before loop makes loop return at once, so the thread ends after posting.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 按照类型查找会议历史记录
	 * @param actionType
	 * @param callBack
	 */
	public void queryByType(final int actionType,final UICallBack callBack) {
		this.historyList = null;
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Reported under DATA_KEY_QUERY_ALL, the same key queryAll uses, so a receiver
				// handling that key gets both full and filtered lists.
				callBack.callBack(DATA_KEY_QUERY_ALL, msg.what,(List<ConferenceHistoryEntity>) msg.obj);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				handler.sendMessage(handler.obtainMessage(BaseDbTask.RESULT_CODE_SUCCESS, conferenceHistoryDao.queryByType(actionType)));
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 添加会议历史数据（先全部删除，再全部添加）
	 * @param entityList
	 * @param callBack
	 */
	public void addAll(final List<ConferenceHistoryEntity> entityList,final UICallBack callBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Success reaches the callback with a null data object, so only the key and code
				// carry information.
				callBack.callBack(DATA_KEY_ADD_ALL, msg.what,null);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// Deleting first means the table ends up holding only entityList rather than old
				// rows plus new ones. Swapping the two calls would leave the table empty.
				conferenceHistoryDao.deleteAll(); //添加之前先全部删除
				conferenceHistoryDao.addAll(entityList);
				handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 添加一条会议历史数据
	 * @param entity
	 * @param callBack
	 */
	public void add(final ConferenceHistoryEntity entity,final UICallBack callBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callBack.callBack(DATA_KEY_ADD, msg.what,null);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				conferenceHistoryDao.add(entity);
				// Posted only after add returns, so the callback means the write has finished.
				handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 删除所有的会议历史记录
	 * @param callBack
	 */
	public void deleteAll(final UICallBack callBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callBack.callBack(DATA_KEY_DELETE_ALL, msg.what,null);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				conferenceHistoryDao.deleteAll();
				handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 按照actionType删除会议历史记录
	 * @param actionType
	 * @param callBack
	 */
	public void deleteByType(final int actionType,final UICallBack callBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callBack.callBack(DATA_KEY_DELETE_BY_TYPE, msg.what,null);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				conferenceHistoryDao.deleteByType(actionType);
				handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 按照ID删除会议历史记录
	 * @param id
	 * @param callBack
	 */
	public void deleteByID(final int id,final UICallBack callBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callBack.callBack(DATA_KEY_DELETE_BY_ID, msg.what,null);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				conferenceHistoryDao.deleteByID(id);
				handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * 按照name删除会议历史记录
	 * @param name
	 * @param callBack
	 */
	public void deleteByName(final String name,final UICallBack callBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callBack.callBack(DATA_KEY_DELETE_BY_NAME, msg.what,null);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				conferenceHistoryDao.deleteByName(name);
				handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * 按照listItem删除数据库中的会议历史记录
	 * @param listItems
	 * @param callBack
	 */
	public void deleteByItem(final HashSet<Serializable> listItems,final UICallBack callBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callBack.callBack(DATA_KEY_DELETE_BY_ITEM, msg.what,null);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// The whole set goes to the DAO in one call; ConferenceHistoryDao decides how each
				// Serializable item maps to a row.
				conferenceHistoryDao.deleteByItem(listItems);
				handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}	
	
}
