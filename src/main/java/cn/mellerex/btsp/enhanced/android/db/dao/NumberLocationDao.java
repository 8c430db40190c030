/*
 * Looks up the city of each phone number in the bundled number_location.db with a single IN query
 * and hands the raw rows to coverResults. SQL errors are thrown to the caller, not logged.
 */
package cn.mellerex.btsp.enhanced.android.db.dao;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.db.dto.RawResults;
import cn.mellerex.btsp.enhanced.android.db.entity.NumberLocation;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.sql.SQLException;

public class NumberLocationDao extends BaseDao<NumberLocation, Integer> {

	public NumberLocationDao(Context context) {
		super(context, "number_location.db", 1);
	}

	/**
	 * 根据手机号码查询地址信息
	 * 
	 * @param phones
	 *            手机号码
	 * @return 地址信息
	 * @throws SQLException
	 *             SQLException
	 */
	public RawResults queryNumberLocations(String[] phones) throws SQLException {
		// 转义单引号，避免号码破坏SQL语句
		String[] escapedPhones = null;
		// A null array stays null and is passed to the join as is.
		if (phones != null) {
			escapedPhones = new String[phones.length];
			for (int i = 0; i < phones.length; i++) {
				// Null elements stay null, and the others have each single quote doubled.
				escapedPhones[i] = phones[i] == null ? null : phones[i].replace("'", "''");
			}
		}
		// For ["138", "o'k"] the clause becomes "NUMBER in ('138','o''k')".
		String selectSql = "select NUMBER,CITY from NUMBER_LOCATION where NUMBER in ('"
				+ Utils.array2String(escapedPhones, "','") + "')";
		L.d("mcm", "sql=" + selectSql);
		return coverResults(getDao().queryRaw(selectSql));
	}

}
