/*
 * Reads and fills the public_numbers.db table: one query counts entries per TYPE, and a batch
 * insert adds numbers in a single transaction.
 */
package cn.mellerex.btsp.enhanced.android.db.dao;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.db.dto.RawResults;
import cn.mellerex.btsp.enhanced.android.db.entity.PublicNumberEntity;
import cn.mellerex.btsp.enhanced.android.util.L;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.util.Collection;

public class PublicNumbersDao extends BaseDao<PublicNumberEntity, Integer> {

	private String TAG = "mcm";

	public PublicNumbersDao(Context context) {
		super(context, "public_numbers.db", 1);
	}

	/**
	 * 查询所有记录的类型（按照TYPE_ORDER排序，升序）
	 * 
	 * @throws SQLException
	 */
	public RawResults queryAllTypes() throws SQLException {
		// If the rows of one TYPE hold different TYPE_ORDER values, SQLite sorts that group by the
		// value from one of those rows.
		String selectSql = "select TYPE,count(TYPE) as AMOUNT from PUBLIC_NUMBERS group by TYPE order by TYPE_ORDER asc";
		return coverResults(getDao().queryRaw(selectSql));
	}

	/**
	 * 添加公共号码（批量）
	 * 
	 * @param publicNumbers
	 */
	public void addPublicNumbers(Collection<PublicNumberEntity> publicNumbers) {
		ConnectionSource cs = null;
		DatabaseConnection dbc = null;
		// Rollback happens only on failure, and restoring autocommit and releasing the connection
		// each sit in their own try so one failure does not skip the other.
		try {
			cs = getDao().getConnectionSource();
			dbc = cs.getReadWriteConnection();
			getDao().setAutoCommit(dbc, false);
			for (PublicNumberEntity d : publicNumbers) {
				getDao().create(d);
			}
			getDao().commit(dbc);
		} catch (Exception e) {
			L.e(TAG, e.getMessage(), e);
			if (dbc != null) {
				try {
					getDao().rollBack(dbc);
				} catch (Exception ex) {
					L.e(TAG, ex.getMessage(), ex);
				}
			}
		} finally {
			if (dbc != null) {
				try {
					getDao().setAutoCommit(dbc, true);
				} catch (Exception ex) {
					L.e(TAG, ex.getMessage(), ex);
				}
				try {
					cs.releaseConnection(dbc);
				} catch (Exception ex) {
					L.e(TAG, ex.getMessage(), ex);
				}
			}
		}
	}

}
