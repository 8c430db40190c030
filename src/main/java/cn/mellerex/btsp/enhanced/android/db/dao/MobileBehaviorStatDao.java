/*
 * Stores mobile behaviour statistics in a database file whose name CacheConfig derives from the
 * context. Every method is synchronized on the instance, so adding, batch adding, reading in _ID
 * order and clearing do not interleave on a shared DAO. Failures are logged, and callers see -1 or
 * null instead of an exception.
 */
package cn.mellerex.btsp.enhanced.android.db.dao;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.MobileBehaviorStatEntity;
import cn.mellerex.btsp.enhanced.android.util.L;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.util.List;

/**
 * 手机行为统计上传DAO
 */
public class MobileBehaviorStatDao extends
		BaseDao<MobileBehaviorStatEntity, Integer> {

	private static MobileBehaviorStatDao mobileBehaviorStatDao = null;

	public MobileBehaviorStatDao(Context context) {
		super(context, CacheConfig.getMobileBehaviorStatDbFileName(context), 1);
	}
	
	/**
	 * 保存手机行为
	 * 
	 * @param data
	 */
	public synchronized int add(MobileBehaviorStatEntity data) {
		try {
			// create returns the number of rows inserted, 1 on success, while -1 below marks a
			// failed insert.
			return getDao().create(data);
		} catch (SQLException e) {
			L.e("mcm", e.getMessage(), e);
		} catch (Exception e) {
			L.e("mcm", e.getMessage(), e);
		}
		return -1;
	}

	/**
	 * 保存手机行为
	 * 
	 * @param List
	 */
	public synchronized void addAll(List<MobileBehaviorStatEntity> List) {
		try {
			ConnectionSource cs = getDao().getConnectionSource();
			DatabaseConnection dbc = cs.getReadWriteConnection();
			// The flag tells the finally block whether the batch must be rolled back.
			boolean committed = false;
			try {
				getDao().setAutoCommit(dbc, false);
				for (MobileBehaviorStatEntity d : List) {
					getDao().create(d);
				}
				getDao().commit(dbc);
				committed = true;
			} finally {
				try {
					if (!committed) {
						getDao().rollBack(dbc);
					}
					getDao().setAutoCommit(dbc, true);
				} finally {
					// The connection is released even if the rollback or the autocommit reset
					// throws, and those errors reach the outer catches.
					cs.releaseConnection(dbc);
				}
			}
		} catch (SQLException e) {
			L.e("mcm", e.getMessage(), e);
		} catch (Exception e) {
			L.e("mcm", e.getMessage(), e);
		}
	}

	/**
	 * 取得所有的行为统计
	 * 
	 * @return result 行为统计对象
	 */
	public synchronized List<MobileBehaviorStatEntity> queryAll() {
		List<MobileBehaviorStatEntity> result = null;
		try {
			// Rows come back in ascending _ID. The result is null if the query failed.
			result = getDao().queryBuilder()
					.orderBy("_ID", true)
					.query();
		} catch (SQLException e) {
			L.e("mcm", e.getMessage(), e);
		} catch (Exception e) {
			L.e("mcm", e.getMessage(), e);
		}
		return result;
	}

	public synchronized void deleteAll() {
		try {
			// Loads every row and then deletes those entities, so an empty table deletes nothing.
			getDao().delete(getDao().queryForAll());
		} catch (SQLException e) {
			L.e("mcm", e.getMessage(), e);
		} catch (Exception e) {
			L.e("mcm", e.getMessage(), e);
		}
	}

}
