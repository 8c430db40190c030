package cn.mellerex.btsp.enhanced.android.db.entity;

import cn.mellerex.btsp.enhanced.android.db.dto.BaseDto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 应用程序-电话归属地
 *
 */
@DatabaseTable(tableName = "NUMBER_LOCATION")
public class NumberLocation extends BaseDto {

	/** 号码 */
	@DatabaseField(columnName = "NUMBER", canBeNull = false,
			index = true, width = 7)
	public String number;

	/** 归属地 */
	@DatabaseField(columnName = "CITY", canBeNull = false,
			index = true, width = 20)
	public String city;

}
