/*
 * Loads department rows for one company on worker threads and returns them through UICallBack,
 * tagged with a DATA_KEY per operation. Each method builds a Handler on the calling thread, starts
 * a worker that opens a DepartmentDao with the given token, and posts the list in the message's
 * obj for the Handler to pass on. The three queries give a department's chain of ancestors
 * root-first, a department followed by its direct children, and the direct children alone.
 */
package cn.mellerex.btsp.enhanced.android.db.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.mellerex.btsp.enhanced.android.db.dao.DepartmentDao;
import cn.mellerex.btsp.enhanced.android.db.entity.DepartmentEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.util.L;

import com.cndatacom.framework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门操作
 */
public class DepartmentDbTask extends BaseDbTask {
	/**
	 * Cleared by each query, while the workers build their lists in locals that travel in the
	 * message instead.
	 */
	private List<DepartmentEntity> departmentList;

	public DepartmentDbTask(Context context) {
		super(context);
	}

	public final static String DATA_KEY_QUERY_DEPARTMENT = "DATA_KEY_QUERY_DEPARTMENT";

	/**
	 * 通过部门id来查询对应部门数据
	 * 
	 * @param departmentId
	 *            部门id
	 * @param callBack
	 *            回调接口
	 */
	public void queryDepartmentById(final TokenEntity token, final int departmentId,
			final UICallBack callBack) {
		// Cleared before the query starts; each result travels in its own message.
		departmentList = null;
		// Handler() binds to the calling thread's Looper, so the callback runs on the thread that
		// called this method.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callBack.callBack(DATA_KEY_QUERY_DEPARTMENT, msg.what, (List<DepartmentEntity>) msg.obj);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// This builds the ancestor chain root-first by inserting at index 0. Example: 5
				// (parent 3), 3 (parent 1), 1 (parent 0) gives [1, 3, 5]. If the starting
				// department's parentId is 0, the list holds only that department.
				List<DepartmentEntity> departmentList = new ArrayList<DepartmentEntity>();
				DepartmentDao departmentDao = new DepartmentDao(context, token);
				int tmpId = departmentId;
				DepartmentEntity curDepartment = departmentDao
						.queryDepartmentByDepartmentId(tmpId);
				do {
					curDepartment = departmentDao.queryDepartmentByDepartmentId(tmpId);
					departmentList.add(0, curDepartment);
					tmpId = curDepartment.parentId;
				} while (curDepartment.parentId != 0);
				// The whole chain is reported as RESULT_CODE_SUCCESS in the message's obj.
				handler.obtainMessage(BaseDbTask.RESULT_CODE_SUCCESS, departmentList).sendToTarget();
				Looper.myLooper().quit();
				// quit() before loop() makes loop() return at once, so the worker ends after
				// posting.
				Looper.loop();
			}
		}).start();
	}

	public final static String DATA_KEY_QUERY_SELF_AND_SUBDEPARTMENTS = "DATA_KEY_QUERY_SELF_AND_SUBDEPARTMENTS";

	/**
	 * 查询根节点和根节点下的子节点的部门信息
	 * 
	 * @param departmentId
	 *            部门id，-1表示根节点
	 * @param callBack
	 *            回调接口
	 */
	public void querySelfAndSubDepartments(final TokenEntity token, final int departmentId,
			final UICallBack callBack) {
		departmentList = null;
		L.i("mcm", "querySelfAndSubDepartments = departmentId" + departmentId);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callBack.callBack(DATA_KEY_QUERY_SELF_AND_SUBDEPARTMENTS, msg.what, (List<DepartmentEntity>) msg.obj);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				List<DepartmentEntity> departmentList = null;
				try {
					DepartmentDao departmentDao = new DepartmentDao(context, token);
					//根节点，第一次创建获取根节点与根节点下的节点的部门名称
					if (departmentId == -1) {
						departmentList = departmentDao.queryDepartmentsByParentId(0L);
						List<DepartmentEntity> temp = departmentDao
								.queryDepartmentsByParentId(departmentList.get(0).departmentId);
						if (!CollectionUtils.collectionIsNullOrEmpty(temp)) {
							departmentList.addAll(temp);
						}
					} else {
						//只查询本节点对应的部门名称与本节点下的节点对应的名称
						DepartmentEntity curDepartment = departmentDao
								.queryDepartmentByDepartmentId(departmentId);
						// A specific id gives that department at index 0 followed by its direct
						// children; for department 3 with children 7 and 8 the list is [3, 7, 8].
						departmentList = departmentDao.queryDepartmentsByParentId(departmentId);
						departmentList.add(0, curDepartment);
					}
					handler.obtainMessage(BaseDbTask.RESULT_CODE_SUCCESS, departmentList).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_FAIL);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	public final static String DATA_KEY_QUERY_SUBDEPARTMENTS = "DATA_KEY_QUERY_SUBDEPARTMENTS";

	/**
	 * 查询下级部门信息
	 * 
	 * @param departmentId
	 *            父部门id
	 * @param callBack
	 *            回调接口
	 */
	public void querySubDepartments(final TokenEntity token, final int departmentId,
			final UICallBack callBack) {
		departmentList = null;
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callBack.callBack(DATA_KEY_QUERY_SUBDEPARTMENTS, msg.what, (List<DepartmentEntity>) msg.obj);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				DepartmentDao departmentDao = new DepartmentDao(context, token);
				// Only direct children are returned, not deeper levels, and the result is sent as
				// RESULT_CODE_SUCCESS whether it is empty or not.
				List<DepartmentEntity> departmentList = departmentDao.queryDepartmentsByParentId(departmentId);
				handler.obtainMessage(BaseDbTask.RESULT_CODE_SUCCESS, departmentList).sendToTarget();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
}
