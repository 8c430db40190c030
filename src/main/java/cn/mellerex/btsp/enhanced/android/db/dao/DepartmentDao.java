/*
 * Keeps the DEPARTMENT table of one company's database, and the file is picked from the token's
 * nodeCode and assiCompanyId. Both constructors first make sure the table has an UPDATE_TIME
 * column. Reads fetch the children of a parent in SHOW_ORDER, narrowed by the token's group filter
 * scope when isGroupFilter is 1, or fetch a single department by id. Deletes use the Android
 * database directly and report false when no rows went away. Batch update and insert each run in
 * one transaction that finishBatch rolls back if needed and then closes out.
 */
package cn.mellerex.btsp.enhanced.android.db.dao;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.DepartmentEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;

import com.cndatacom.framework.util.CollectionUtils;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class DepartmentDao extends BaseDao<DepartmentEntity, Long> {

	private TokenEntity token;

	public DepartmentDao(Context context, TokenEntity token) {
		// The database file name comes from the token's node code and company id, so each company
		// gets its own file at schema version 1.
		super(context, CacheConfig.getDbFileName(token.nodeCode,
				token.assiCompanyId), 1);
		this.token = token;

		// Runs on every construction, so each new DAO checks the schema again before any query.
		addUpdateTimeColumn();
	}

	public DepartmentDao(Context context, AccountTokenModel token) {
		super(context, CacheConfig.getDbFileName(token.getNodeCode(),
				token.getAssiCompanyId()), 1);
		// Converted to a TokenEntity so the filter code reads the same fields whichever
		// constructor was used.
		this.token = ModelChangeUtils.accountTokenToToken(token);
		addUpdateTimeColumn();
	}

	// 通讯录中需要新增一个字段，所以这里先判断是否存在这个字段
	private void addUpdateTimeColumn() {
		try {
			// Reads the CREATE TABLE text of DEPARTMENT from sqlite_master, and the column check
			// is a substring test on that text.
			GenericRawResults<String[]> select = getDao().queryRaw(
					"select sql from sqlite_master where tbl_name='DEPARTMENT' and type='table'");
			if (select != null) {
				String[] results = null;
				try {
					results = select.getFirstResult();
					if (results != null && results.length > 0
							&& results[0].contains("UPDATE_TIME")) {// 已存在该字段则无需添加
						return;
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// Reached when there is no result row, the text lacks UPDATE_TIME, or reading the
			// first row threw. If the ALTER itself fails, the exception is printed and
			// construction still finishes.
			getDao().executeRaw("ALTER TABLE DEPARTMENT ADD UPDATE_TIME timestamp");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据父节点id查询 子节点
	 * 
	 * @param parentId
	 *            父节点id
	 * @return 子节点列表
	 */
	public List<DepartmentEntity> queryDepartmentsByParentId(long parentId) {
		List<DepartmentEntity> result = null;
		try {
			// Children are ordered by SHOW_ORDER ascending, and the optional scope clause below is
			// ANDed onto the PARENT_ID match.
			Where<DepartmentEntity, Long> where = getDao().queryBuilder()
					.orderBy("SHOW_ORDER", true)
					.where().eq("PARENT_ID", parentId);

			// 如果是否群管家要过滤部门还需要判断群管家范围
			if (token.isGroupFilter == 1
					&& !CollectionUtils.isEmpty(token.groupFilterScope)) {
				// 获取过滤范围
				String[] serialNumberSplits = token.groupFilterScope.split(",");
				// Starting with "1=0" gives every later term a leading " or ". If no entry
				// qualifies, the clause ends as "(1=0)" and the query returns no rows.
				StringBuffer selection = new StringBuffer("(1=0");
				// 遍历群管家范围
				for (String serialNumber : serialNumberSplits) {
					// Only entries beginning with N0001 or -N0001 add a term, and all others are
					// ignored.
					if (!CollectionUtils.isEmpty(serialNumber)
							&& (serialNumber.startsWith("N0001") || serialNumber
									.startsWith("-N0001"))) {
						// 处理大中小群情况下不加like
						if (serialNumber.startsWith("-N")) {
							// A leading minus means an exact match with the minus dropped, so
							// "-N0001B" adds " or SERIAL_NUMBER='N0001B'".
							selection.append(" or ")
									.append("SERIAL_NUMBER")
									.append("=").append("'")
									.append(serialNumber.substring(1).replace("'", "''"))
									.append("'");
						} else {
							// Other entries become prefix matches, so "N0001A" adds " or
							// SERIAL_NUMBER like 'N0001A%'". Single quotes are doubled so a value
							// cannot end the literal early.
							selection
									.append(" or ")
									.append("SERIAL_NUMBER")
									.append(" like ")
									.append("'")
									.append(serialNumber.replace("'", "''")).append("%")
									.append("'");
						}
					}
				}
				selection.append(")");
				L.d("mcm", "selection.toString()=" + selection.toString());
				where.and().raw(selection.toString());
			}
			L.d("mcm", "sql=" + where.getStatement() + ", where="
					+ where.toString());
			// Any exception during building or querying is logged, and the method returns null
			// instead of an empty list.
			result = where.query();

			L.d("mcm", "result=" + result);
			return result;
		} catch (Exception e) {
			L.e("mcm", e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 根据部门编号查询部门信息
	 * 
	 * @param departmentId
	 *            部门编号
	 * @return 部门信息
	 */
	public DepartmentEntity queryDepartmentByDepartmentId(long departmentId) {
		List<DepartmentEntity> result = null;
		try {
			// Returns the first matching row, or null when there is none or the query failed.
			result = getDao().queryForEq("DEPARTMENT_ID", departmentId);
			L.d("mcm", "result=" + result);
		} catch (Exception e) {
			L.e("mcm", e.getMessage(), e);
		}
		return CollectionUtils.collectionIsNullOrEmpty(result) ? null
				: result.get(0);
	}

	/**
	 * 通过条目的ids（单个删除） 或者(多个删除)
	 * 
	 * @param ids
	 *            删除部门的id
	 * @return boolean 是否删除成功
	 */
	public boolean delByDepartmentIds(Integer[] ids) {
		boolean isSuccess = true;
		try {
			// The ids are joined inside quotes, so [3, 7] gives "DEPARTMENT_ID in ('3','7')".
			// delete returns the number of rows removed.
			int affectedRows = getWritableDatabase()
					.delete(
							"DEPARTMENT",
							"DEPARTMENT_ID in ('"
									+ CollectionUtils.array2String(ids, "','")
									+ "')", null);
			// Zero rows removed counts as failure, so ids that are not present give false.
			if (affectedRows <= 0) {
				isSuccess = false;
			}
		} catch (Exception e) {
			L.e("mcm", e.getMessage(), e);
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 通过条目的parentId 删除 该部门的所有子项（单个删除）
	 * 
	 * @param parentId
	 *            删除的部门的id
	 * @return boolean 是否删除成功
	 */
	public boolean delByParentId(int parentId) {
		boolean isSuccess = true;
		try {
			int affectedRows = getWritableDatabase()
					.delete("DEPARTMENT",
							"PARENT_ID=?",
							new String[] { String.valueOf(parentId) });
			if (affectedRows <= 0) {
				isSuccess = false;
			}
		} catch (Exception e) {
			L.e("mcm", e.getMessage(), e);
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 更新通讯录信息（批量）
	 * 
	 * @param departments
	 */
	public void updateDepartments(Collection<DepartmentEntity> departments) {
		// All updates share one read-write connection with autocommit off, so they commit
		// together. Any exception, including a null collection, is logged and the batch is rolled
		// back.
		ConnectionSource cs = null;
		DatabaseConnection con = null;
		boolean committed = false;
		try {
			cs = getDao().getConnectionSource();
			con = cs.getReadWriteConnection();
			getDao().setAutoCommit(con, false);
			for (DepartmentEntity d : departments) {
				getDao().update(d);
			}
			getDao().commit(con);
			committed = true;
		} catch (Exception e) {
			L.e("mcm", e.getMessage(), e);
		} finally {
			// con is null only when getting the connection failed, and then there is nothing to
			// roll back or release.
			if (con != null) {
				finishBatch(cs, con, committed);
			}
		}
	}

	/**
	 * 添加通讯录信息分组（批量）
	 * 
	 * @param departments
	 */
	public void addDepartments(Collection<DepartmentEntity> departments) {
		// Same transaction pattern as updateDepartments but with create, so one failing insert,
		// such as a duplicate key, undoes the whole batch.
		ConnectionSource cs = null;
		DatabaseConnection con = null;
		boolean committed = false;
		try {
			cs = getDao().getConnectionSource();
			con = cs.getReadWriteConnection();
			getDao().setAutoCommit(con, false);
			for (DepartmentEntity d : departments) {
				getDao().create(d);
			}
			getDao().commit(con);
			committed = true;
		} catch (Exception e) {
			L.e("mcm", e.getMessage(), e);
		} finally {
			if (con != null) {
				finishBatch(cs, con, committed);
			}
		}
	}

	/**
	 * Rolls back an uncommitted batch, always turns autocommit back on, and then releases the
	 * connection even if those steps threw. The connection therefore goes back to the source in
	 * autocommit mode.
	 */
	private void finishBatch(ConnectionSource cs, DatabaseConnection con,
			boolean committed) {
		try {
			try {
				if (!committed) {
					getDao().rollBack(con);
				}
			} finally {
				getDao().setAutoCommit(con, true);
			}
		} catch (Exception e) {
			L.e("mcm", e.getMessage(), e);
		} finally {
			try {
				cs.releaseConnection(con);
			} catch (Exception e) {
				L.e("mcm", e.getMessage(), e);
			}
		}
	}

}
