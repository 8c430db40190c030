/*
 * Stores and removes conference history rows in their own database file, whose name comes from
 * CacheConfig and which BaseDao.onCreate recognises in order to create the ConferenceHistoryEntity
 * table. Every public method is synchronized on the instance, so calls through one instance run
 * one at a time. Each operation goes through getDao() and logs SQLException rather than throwing
 * it. The deletions first query the matching rows and then delete that list.
 */
package cn.mellerex.btsp.enhanced.android.db.dao;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.ConferenceHistoryEntity;
import cn.mellerex.btsp.enhanced.android.util.L;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;

/**
 * 会议历史记录
 *
 */
public class ConferenceHistoryDao extends BaseDao<ConferenceHistoryEntity, Integer> {

	private static ConferenceHistoryDao conferenceHistoryDao = null;

	public ConferenceHistoryDao(Context context) {
		// Version 1 is passed to the parent helper as the schema version.
		super(context, CacheConfig.getConferenceHistoryDbFileName(context), 1);
	}

	/**
	 * 增加
	 * @param conferenceHistoryEntity
	 * @return
	 */
	public synchronized int add(ConferenceHistoryEntity conferenceHistoryEntity){
		// Returns the row count reported by create, normally 1; a SQLException gives -1 instead,
		// so callers can tell a failure from a success.
		int result = 0;
		try {
			result = getDao().create(conferenceHistoryEntity);
		} catch (SQLException e) {
			L.e("mcm", e.getMessage(), e);
			result = -1;
		}
		return result;
	}
	
	/**
	 * Writes the list in one transaction: autocommit is turned off, every entity is created, and
	 * then the work is committed. A SQLException triggers a rollback. The finally block restores
	 * autocommit and releases the connection on both paths. A null list throws
	 * NullPointerException, which is not caught here.
	 */
	public synchronized void addAll(List<ConferenceHistoryEntity> conHistoryList) {
		ConnectionSource conn = null;
		DatabaseConnection connection = null;
		try {
			conn = getDao().getConnectionSource();
			connection = conn.getReadWriteConnection();
			getDao().setAutoCommit(connection, false);
			for (ConferenceHistoryEntity conferenceHistoryEntity : conHistoryList) {
				getDao().create(conferenceHistoryEntity);
			}
			getDao().commit(connection);
		} catch (SQLException e) {
			L.e("mcm", e.getMessage(), e);
			// The connection is null when getReadWriteConnection itself failed, and then there is
			// nothing to roll back.
			if (connection != null) {
				try {
					getDao().rollBack(connection);
				} catch (SQLException e1) {
					L.e("mcm", e1.getMessage(), e1);
				}
			}
		} finally {
			if (connection != null) {
				try {
					getDao().setAutoCommit(connection, true);
				} catch (SQLException e) {
					L.e("mcm", e.getMessage(), e);
				}
				try {
					conn.releaseConnection(connection);
				} catch (SQLException e) {
					L.e("mcm", e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * 查询所有记录
	 * @return
	 */
	public synchronized List<ConferenceHistoryEntity> queryAll(){
		// Returns every row, or null if the query fails, so callers must handle null apart from an
		// empty list.
		List<ConferenceHistoryEntity> list = null;
		try {
			QueryBuilder<ConferenceHistoryEntity, Integer> queryBuilder = getDao().queryBuilder();
			list = queryBuilder.query();
		} catch (SQLException e) {
			L.e("mcm", e.getMessage(), e);
		}
		return list;
	}

	/**
	 * 根据类型查询
	 * @param conferenceType
	 * @return
	 */
	public synchronized List<ConferenceHistoryEntity> queryByType(int conferenceType){
		// Filters on the CONFERENCE_TYPE column; returns null on failure.
		List<ConferenceHistoryEntity> list = null;
		try {
			QueryBuilder<ConferenceHistoryEntity, Integer> queryBuilder = getDao().queryBuilder();
			Where<ConferenceHistoryEntity, Integer> where = queryBuilder.where();
			where.eq("CONFERENCE_TYPE", conferenceType);
			list = queryBuilder.query();
		} catch (SQLException e) {
			L.e("mcm", e.getMessage(), e);
		}
		return list;
	}

	/**
	 * 删除所有
	 */
	public synchronized void deleteAll(){
		// Loads the whole table into memory and then deletes those rows by entity, so the cost
		// grows with the size of the table.
		try {
			getDao().delete(getDao().queryForAll());
		} catch (SQLException e) {
			L.e("mcm", e.getMessage(), e);
		}
	}

	/**
	 * 根据类型删除
	 * @param conferenceType
	 */
	public synchronized void deleteByType(int conferenceType){
		try {
			QueryBuilder<ConferenceHistoryEntity, Integer> queryBuilder = getDao().queryBuilder();
			Where<ConferenceHistoryEntity, Integer> where = queryBuilder.where();
			where.eq("CONFERENCE_TYPE", conferenceType);
			List<ConferenceHistoryEntity> list = queryBuilder.query();
			getDao().delete(list);
		} catch (SQLException e) {
			L.e("mcm", e.getMessage(), e);
		}
	}

	/**
	 * 根据id删除
	 * @param id
	 */
	public synchronized void deleteByID(int id){
		try {
			QueryBuilder<ConferenceHistoryEntity, Integer> queryBuilder = getDao().queryBuilder();
			Where<ConferenceHistoryEntity, Integer> where = queryBuilder.where();
			where.eq("_ID", id);
			List<ConferenceHistoryEntity> list = queryBuilder.query();
			getDao().delete(list);
		} catch (SQLException e) {
			L.e("mcm", e.getMessage(), e);
		}
	}

	/**
	 * 根据会议名称删除
	 * @param conferenceName
	 */
	public synchronized void deleteByName(String conferenceName){
		// An exact match on CONFERENCE_NAME; rows with any other spelling stay.
		try {
			QueryBuilder<ConferenceHistoryEntity, Integer> queryBuilder = getDao().queryBuilder();
			Where<ConferenceHistoryEntity, Integer> where = queryBuilder.where();
			where.eq("CONFERENCE_NAME", conferenceName);
			List<ConferenceHistoryEntity> list = queryBuilder.query();
			getDao().delete(list);
		} catch (SQLException e) {
			L.e("mcm", e.getMessage(), e);
		}
	}

	/**
	 * 根据参会名单删除
	 * @param listItems
	 */
	public synchronized void deleteByItem(HashSet<Serializable> listItems){
		try {
			QueryBuilder<ConferenceHistoryEntity, Integer> queryBuilder = getDao().queryBuilder();
			Where<ConferenceHistoryEntity, Integer> where = queryBuilder.where();
			where.eq("CONFERENCE_ITEM", listItems);
			List<ConferenceHistoryEntity> list = queryBuilder.query();
			getDao().delete(list);
		} catch (SQLException e) {
			L.e("mcm", e.getMessage(), e);
		}
	}

}
