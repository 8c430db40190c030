/*
 * Builds display names for sets of conference participants and stores conference history through
 * ConferenceHistoryTask. The static name helpers join at most three participant labels, while each
 * instance method uses the stored context to create a new task and passes the result to a
 * UICallBack. Saving runs on its own Looper thread: it queries the entries of the same type,
 * deletes each one equal to the new entry, then adds the new entry and ends its loop when the add
 * answers.
 */
package cn.mellerex.btsp.enhanced.android.util;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.db.entity.ConferenceHistoryEntity;
import cn.mellerex.btsp.enhanced.android.db.task.ConferenceHistoryTask;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ConferenceHistoryUtils {

	/**
	 * Every instance method uses this context to create its ConferenceHistoryTask.
	 */
	private Context context;
	
	/**
	 * <p>功能描述:获取会议名称</p>
	 * @param numbers
	 * @return
	 */
	public static String getConferenceName(HashSet<Serializable> numbers) {
		StringBuilder buffer = new StringBuilder();
		Iterator<Serializable> iterator = numbers.iterator();
		// 大于3个联系人显示省略号
		int max = 3;
		int count = 0;
		// Takes at most three items in HashSet iteration order, which is not insertion order; each
		// counted item appends its name or number and a comma, and an item of any other type still
		// counts but appends nothing.
		while (iterator.hasNext()) {
			if (count >= max) {
				break;
			}
			Serializable serializable = iterator.next();
			if (serializable instanceof ContactsModel) {
				ContactsModel contactsModel = (ContactsModel) serializable;
				buffer.append(contactsModel.getName() + ",");
			} else if (serializable instanceof NameNumberPair) {
				NameNumberPair contactsModel = (NameNumberPair) serializable;
				buffer.append(contactsModel.name + ",");
			} else if (serializable instanceof String) {
				String number = (String) serializable;
				buffer.append(number + ",");
			}
			count++;
		}
		// Removes the trailing comma; an empty set leaves an empty string.
		if (buffer.length() > 0) {
			buffer.deleteCharAt(buffer.length() - 1);
		}
		// The ellipsis depends on the size of the set, not on how much was appended, so four
		// contacts A, B, C and D give A,B,C...
		if (numbers.size() > 3) {
			buffer.append("...");
		}
		L.i("mcm", "conference name = " + buffer.toString());
		return buffer.toString();
	}

	public static String getConferenceName(HashSet<Serializable> numbers, String hostNumber){
		// A non-empty hostNumber is returned as the name unchanged, and the set is ignored.
		if (!TextUtils.isEmpty(hostNumber)) {
			return hostNumber;
		}else {
			return getConferenceName(numbers);
		}
	}
	
	public ConferenceHistoryUtils(Context context){
		this.context = context;
	}

	public void saveConferenceHistory(HashSet<Serializable> numbers, String conferenceName, int conferenceType){
		// Copied into final locals so that the anonymous thread and its callbacks can read them.
		final HashSet<Serializable> items = numbers;
		final String conference = conferenceName;
		final int type = conferenceType;
		Thread t = new Thread(){
			public void run() {
				//添加、修改数据库操作，每个请求异步需独立启动子线程
				Looper.prepare();
				
				// The new entry is stamped with the current time; its equals decides which stored
				// entries count as duplicates.
				final ConferenceHistoryEntity entity = new ConferenceHistoryEntity(conference, new Date().getTime(), items, type);
				loadConferenceHistory(type, new UICallBack() {

					@Override
					public void callBack(String dataKey, int resultCode, Object data) {
						// A failed query skips the duplicate search, but the add below still runs.
						if (resultCode == 1) {
							List<ConferenceHistoryEntity> list = (List<ConferenceHistoryEntity>) data;
							if (!Utils.collectionIsNullOrEmpty(list)) {
								for (ConferenceHistoryEntity tEntity : list) {
									if (tEntity.equals(entity)) {
										L.i("mcm", "有相同");
										// Each matching entry is deleted by id, and a failed
										// delete is only logged.
										deleteConferenceHistoryByID(tEntity.getId(), new UICallBack() {
											
											@Override
											public void callBack(String dataKey, int resultCode, Object data) {
												if (resultCode == 1) {
													L.i("mcm", "ConferenceHistoryTask(this).del successed");
												} else {
													L.i("mcm", "ConferenceHistoryTask(this).del failed");
												}
											}
										});
									} else {
										L.i("mcm", "无相同");
									}
								}
							}
						}
						// The add is issued once the query has answered, so the query never
						// sees the new entry. It does not wait for the duplicate deletes to finish.
						new ConferenceHistoryTask(context).add(entity, new UICallBack() {

							@Override
							public void callBack(String dataKey, int resultCode, Object data) {
								if (resultCode == 1) {
									L.i("mcm", "ConferenceHistoryTask(this).add successed");
								} else {
									L.i("mcm", "ConferenceHistoryTask(this).add failed");
								}
								// The add's answer is the last one this thread waits for.
								Looper.myLooper().quit();
							}
						});
					}
				});
				// The thread removes itself from ThreadManager after sending the query and before
				// its loop starts.
				ThreadManager.unregister(this);
				// Runs the message loop and returns only after the add's callback calls quit, so
				// the thread lives until the add answers.
				Looper.loop();
			}
		};
		// The thread is registered before start(), and ThreadManager.clear() in backClear drops it
		// along with the rest of the pool.
		ThreadManager.register(t);
		t.start();
		
	}
	
	/**
	 * 获取所有会议历史记录
	 * @param callBack
	 */
	public void loadConferenceHistory(UICallBack callBack){
		// Each call creates a new task from the stored context, and results come back only through
		// callBack.
		new ConferenceHistoryTask(context).queryAll(callBack);
	}
	
	/**
	 * 按会议类型获取会议历史记录
	 * @param callBack
	 */
	public void loadConferenceHistory(int conferenceType, UICallBack callBack){
		// saveConferenceHistory uses this query to find duplicates among entries of the same type.
		new ConferenceHistoryTask(context).queryByType(conferenceType, callBack);
	}
	
	/**
	 * 删除所有会议历史记录
	 * @param callBack
	 */
	public void deleteConferenceHistory(UICallBack callBack){
		// Removes every entry, whatever its type.
		new ConferenceHistoryTask(context).deleteAll(callBack);
	}
	
	/**
	 * 按会议类型删除会议历史记录
	 * @param callBack
	 */
	public void deleteConferenceHistoryByType(int conferenceType, UICallBack callBack){
		new ConferenceHistoryTask(context).deleteByType(conferenceType, callBack);
	}
	
	/**
	 * 按ID删除会议历史记录
	 * @param callBack
	 */
	public void deleteConferenceHistoryByID(int id, UICallBack callBack){
		// saveConferenceHistory uses this to remove each stored duplicate of a new entry.
		new ConferenceHistoryTask(context).deleteByID(id, callBack);
	}
}
