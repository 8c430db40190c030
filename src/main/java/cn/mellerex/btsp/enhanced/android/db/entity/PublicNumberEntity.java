/*
 * Maps one public number entry for ORMLite. TYPE and NAME must be non-null, and the two numbers
 * and the email are indexed with fixed column widths. The two order columns are boxed Integers, so
 * they can be stored as NULL.
 */
package cn.mellerex.btsp.enhanced.android.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 应用程序-公共号码
 *
 */
@DatabaseTable(tableName = "PUBLIC_NUMBERS")
public class PublicNumberEntity extends BaseEntity {

	/**
	 * Assigned by the database on insert.
	 */
	@DatabaseField(columnName = "_ID", generatedId = true)
	public int id;

	/** 号码类型 */
	@DatabaseField(columnName = "TYPE", canBeNull = false,
			index = true)
	public String type;

	/** 名称 */
	@DatabaseField(columnName = "NAME", canBeNull = false)
	public String name;

	/** 号码一 */
	@DatabaseField(columnName = "NUMBER1",
			index = true, width = 20)
	public String number1;

	/** 号码二 */
	@DatabaseField(columnName = "NUMBER2",
			index = true, width = 20)
	public String number2;

	/** 相关邮箱 */
	@DatabaseField(columnName = "EMAIL", index = true,
			width = 128)
	public String email;

	/** 注意事项 */
	@DatabaseField(columnName = "NOTICE", width = 256)
	public String notice;

	/** 号码类型排序号 */
	@DatabaseField(columnName = "TYPE_ORDER")
	public Integer typeOrder;

	/** 号码显示排序号 */
	@DatabaseField(columnName = "SHOW_ORDER")
	public Integer showOrder;

}
