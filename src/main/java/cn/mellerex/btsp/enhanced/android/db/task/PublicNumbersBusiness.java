/*
 * Wraps PublicNumbersDao for the public-number table with synchronous calls that return directly
 * to the caller. Every method catches the database exception and logs it through L.e. The query
 * methods then return null on error, so callers must handle a null list as well as an empty one.
 */
package cn.mellerex.btsp.enhanced.android.db.task;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.db.dao.PublicNumbersDao;
import cn.mellerex.btsp.enhanced.android.db.dto.RawResults;
import cn.mellerex.btsp.enhanced.android.db.entity.PublicNumberEntity;
import cn.mellerex.btsp.enhanced.android.util.L;

import java.sql.SQLException;
import java.util.List;

public class PublicNumbersBusiness {

	private final String TAG = getClass().getSimpleName();

	private PublicNumbersDao publicNumbersDao;

	public PublicNumbersBusiness(Context context) {
		publicNumbersDao = new PublicNumbersDao(context);
	}

	/**
	 * 根据类型编码查询公众号
	 * 
	 * @param type
	 *            类型编码字符型
	 * @return
	 */
	public List<PublicNumberEntity> queryPublicNumbers(String type) {
		List<PublicNumberEntity> list = null;
		try {
			// queryForEq matches the column named TYPE exactly against the given string.
			list = publicNumbersDao.getDao().queryForEq("TYPE", type);
		} catch (SQLException e) {
			L.e(TAG, e.getMessage(), e);
		}
		return list;
	}

	/**
	 * 获取公众号类型
	 * 
	 * @return 查询结果，出错时返回null
	 */
	public List<String[]> queryPublicTypes() {
		List<String[]> results = null;
		try {
			RawResults rawResults = publicNumbersDao.queryAllTypes();
			// Only the results rows of the raw query are returned, each as a String array.
			results = rawResults.results;
		} catch (SQLException e) {
			L.e(TAG, e.getMessage(), e);
		}
		return results;
	}

	/**
	 * 清空公众号表
	 */
	public void clearAllPublicNumbers() {
		try {
			// The table is emptied by entity class, so the PublicNumberEntity mapping decides
			// which table is affected.
			publicNumbersDao.cleanTable(PublicNumberEntity.class);
		} catch (SQLException e) {
			L.e(TAG, "clearAllPublicNumbers" + e.getMessage(), e);
		}
	}

	/**
	 * 添加公众号
	 * 
	 * @param publicNumbers
	 */
	public void addPublicNumbers(List<PublicNumberEntity> publicNumbers) {
		try {
			// Any exception is caught here, not only SQLException, so a failed insert is only
			// logged.
			publicNumbersDao.addPublicNumbers(publicNumbers);
		} catch (Exception e) {
			L.e(TAG, "addPublicNumbers" + e.getMessage(), e);
		}
	}
}
