/*
 * Keeps the VERSIONINFO record of one company's database, and the file is picked from the token's
 * node code and company id. Each constructor makes sure an UPDATE_TIME column exists and, when it
 * adds the column, fills it from CREATE_DATE. Callers read the first record, set createDate or
 * updateTime to a millisecond time and save it. addVersionInfo clears the table before inserting,
 * so after it succeeds the table holds only that record.
 */
package cn.mellerex.btsp.enhanced.android.db.dao;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.VersionEntity;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Date;

public class VersionDao extends BaseDao<VersionEntity, Integer> {

	private TokenEntity token;

	public VersionDao(Context context, AccountTokenModel token) {
		super(context, CacheConfig.getDbFileName(token.getNodeCode(),
				token.getAssiCompanyId()), 1);
		this.token = ModelChangeUtils.accountTokenToToken(token);
		createUpdateTime();
	}

	public VersionDao(Context context, TokenEntity token) {
		super(context, CacheConfig.getDbFileName(token.nodeCode,
				token.assiCompanyId), 1);
		this.token = token;
		createUpdateTime();
	}

	/**
	 * Public, so it can be called again. If the column is already in the table's CREATE text, it
	 * returns without changing anything.
	 */
	public void createUpdateTime() {
		try {
			GenericRawResults<String[]> select = getDao().queryRaw(
					"select sql from sqlite_master where tbl_name='VERSIONINFO' and type='table'");
			if (select != null) {
				String[] results = null;
				try {
					results = select.getFirstResult();
					if (results != null && results.length > 0
							&& results[0].contains("UPDATE_TIME")) {// 已存在该字段则无需添加
						// The finally below still runs on this early return, so the raw results
						// are always closed once opened.
						return;
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					try {
						select.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// When the column is added, every existing row gets UPDATE_TIME copied from
			// CREATE_DATE so it starts with a value. If the ALTER throws, the copy is skipped.
			getDao().executeRaw("ALTER TABLE VERSIONINFO ADD UPDATE_TIME timestamp");
			L.d("mcm", "----version update----");
			getDao().executeRaw("update VERSIONINFO set UPDATE_TIME=CREATE_DATE");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public VersionEntity getVersionInfo() {
		VersionEntity verInfo = null;
		try {
			// Returns the first row in default order, or null if the table is empty or the query
			// failed.
			verInfo = getDao().queryForFirst(
					getDao().queryBuilder().prepare());
		} catch (SQLException e) {
			L.e("mcm", e.getMessage(), e);
		}
		return verInfo;
	}

	// 更新本地通讯录时间
	public void updateDepartmentUpdateTime(VersionEntity newVersionInfo,
			long updateTime) {

		try {
			// The epoch-millisecond value goes into createDate, and the row is saved by its id.
			newVersionInfo.createDate = new Date(updateTime);
			getDao().update(newVersionInfo);
			L.i("devtag", "---updateVersionInfo=\t" + 123 + " ok=----");

		} catch (Exception e) {

			L.i("devtag", "---updateVersionInfo=\t" + 123 + " error=----");
			e.printStackTrace();
		}

	}

	// 更新本地通讯录时间
	public void updateContactUpdateTime(VersionEntity newVersionInfo,
			long updateTime) {

		try {
			// Same as updateDepartmentUpdateTime but stores the time in updateTime. For example, 0
			// becomes the epoch date.
			newVersionInfo.updateTime = new Date(updateTime);
			getDao().update(newVersionInfo);
			L.i("devtag", "---updateVersionInfo=\t" + 123 + " ok=----");

		} catch (Exception e) {

			L.i("devtag", "---updateVersionInfo=\t" + 123 + " error=----");
			e.printStackTrace();
		}

	}

	// 添加本地数据库通讯录时间
	public void addVersionInfo(VersionEntity versionInfo) {
		try {
			// Clearing first means a later failing create leaves the table empty, and both steps
			// run without a shared transaction.
			TableUtils.clearTable(getConnectionSource(), VersionEntity.class);//先清除表中数据
			getDao().create(versionInfo);

		} catch (SQLException e) {
			L.e("mcm", e.getMessage(), e);
		}
	}
}
