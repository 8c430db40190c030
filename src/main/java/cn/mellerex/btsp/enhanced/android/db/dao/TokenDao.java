/*
 * Stores the account tokens in the user database named by CacheConfig. Tokens can be inserted one
 * at a time, or in a batch that skips existing ids. They are listed by company name in locale
 * order, optionally narrowed to one IS_SHOW_ADVICE value. The IS_SHOW_ADVICE flag of the token
 * matching a node code and company id can also be updated. Errors are logged or printed and
 * reported as -1, 0 or null.
 */
package cn.mellerex.btsp.enhanced.android.db.dao;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.util.L;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.util.List;

public class TokenDao extends BaseDao<TokenEntity, Integer> {

	public TokenDao(Context context) {
		super(context, CacheConfig.getUserDbName(context), 1);
	}

	/**
	 * 保存一个token
	 * 
	 * @param token
	 */
	public int add(TokenEntity token) {
		int result = -1;
		try {
			// Returns the rows created, 1 on success, or -1 if the insert threw.
			result = getDao().create(token);
		} catch (SQLException e) {
			L.e("mcm", e.getMessage(), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 保存一个tokenList
	 * 
	 * @param tokenList
	 */
	public void addAll(List<TokenEntity> tokenList) {
		ConnectionSource cs = null;
		try {
			cs = getDao().getConnectionSource();
			DatabaseConnection dbc = cs.getReadWriteConnection();
			boolean committed = false;
			try {
				getDao().setAutoCommit(dbc, false);
				for (TokenEntity d : tokenList) {
					// createIfNotExists inserts a token only when no row with its id exists, so
					// repeating the same list adds no duplicates.
					getDao().createIfNotExists(d);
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
					cs.releaseConnection(dbc);
				}
			}
		} catch (SQLException e) {
			L.e("mcm", e.getMessage(), e);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection source is closed after every batch, whether it committed or not.
			if (cs != null) {
				try {
					cs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 查询所有的token
	 * 
	 * @return tokenlist
	 */
	public List<TokenEntity> queryAll() {
		List<TokenEntity> result = null;
		try {
			result = getDao().queryBuilder()
					.orderByRaw("COMPANY_NAME COLLATE LOCALIZED ASC").query();
		} catch (SQLException e) {
			L.e("mcm", e.getMessage(), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除所有的token
	 */
	public void deleteAll() {
		try {
			// Only SQLException is caught here, so other runtime exceptions reach the caller.
			getDao().delete(getDao().queryForAll());
		} catch (SQLException e) {
			L.e("mcm", "TokenDao deleteAll" + e.getMessage(), e);
		}
	}

	public List<TokenEntity> findByIsShow(boolean isShow) {
		List<TokenEntity> result = null;
		try {
			L.e("mcm", "ISSHOW!!!");
			// Same locale order as queryAll but limited to rows whose IS_SHOW_ADVICE equals the
			// argument. The result is null on error.
			result = getDao().queryBuilder()
					.orderByRaw("COMPANY_NAME COLLATE LOCALIZED ASC").where()
					.eq("IS_SHOW_ADVICE", isShow).query();
		} catch (Exception e) {
			L.e("mcm", e.getMessage(), e);
		}
		return result;
	}

	/**
	 * 更新token信息
	 * 
	 * @param token
	 * @return 更新的行数
	 */
	public int updateIsShowAdvice(TokenEntity token) {
		int affectedRows = 0;
		try {
			UpdateBuilder<TokenEntity, Integer> up = getDao().updateBuilder();
			// Changes only IS_SHOW_ADVICE, and only on rows matching both NODE_CODE and
			// ASSI_COMPANY_ID. The result is 0 when nothing matches or the update threw.
			up.updateColumnValue(
					"IS_SHOW_ADVICE",
					token.isShowAdvice)
					.where()
					.eq("NODE_CODE", token.nodeCode)
					.and()
					.eq("ASSI_COMPANY_ID",
							token.assiCompanyId).prepare();
			affectedRows = up.update();
		} catch (SQLException e) {
			L.e("mcm", e.getMessage(), e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return affectedRows;
	}
}
