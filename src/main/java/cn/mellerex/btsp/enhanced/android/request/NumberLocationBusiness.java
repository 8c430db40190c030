/*
 * Turns a set of phone numbers into prefixes and passes all of them to NumberLocationDao in one
 * query. A number classified as mobile contributes its first seven characters. A number starting
 * with 0 that has at least four characters contributes its three- and four-character prefixes. Any
 * other number contributes nothing.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.db.dao.NumberLocationDao;
import cn.mellerex.btsp.enhanced.android.db.dto.RawResults;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.PhoneUtil;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * 号码归属地查询业务类
 *
 */
public class NumberLocationBusiness {
	/** 号码归属地数据访问对象 **/
    private NumberLocationDao numberLocationDao;
    /**该业务类名**/
    private final String TAG = getClass().getSimpleName();
    
    public NumberLocationBusiness(Context context) {
        numberLocationDao = new NumberLocationDao(context);
    }
    /**根据指定号码的集合,返回号码归属地查询表对应记录**/
    public RawResults queryNumberLocation(Set<String> numberSet) {
        Set<String> numberList = new HashSet<String>();
        try {
            for (String number : numberSet) {
                // Strips only a leading +86: "+8613812345678" becomes "13812345678", which gives
                // "1381234" if PhoneUtil classifies it as mobile. The + is escaped because
                // replaceFirst takes a regular expression.
                if (number.startsWith("+86")) {
                    number = number.replaceFirst("\\+86", "");
                }
                if (PhoneUtil.getMobileSP(number) > 0) {
                    // 手机号码取前7位
                    numberList.add(number.substring(0, 7));
                } else {
                    // 固话: 取区号3位和4位的结果
                    if (number.startsWith("0") && number.length() >= 4) {
                        // 取号码区号3位的结果
                        numberList.add(number.substring(0, 3));
                        // 取号码区号4位的结果
                        numberList.add(number.substring(0, 4));
                    }
                }
            }
            return numberLocationDao.queryNumberLocations(numberList.toArray(new String[numberList.size()]));
        } catch (SQLException e) {
            L.e(TAG, e.getMessage(), e);
        }
        // Null is returned only when the DAO throws SQLException.
        return null;
    }
		
}
