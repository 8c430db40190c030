/*
 * Maps one version-info row for ORMLite: an update time and a creation date, both saved as epoch
 * milliseconds via DATE_LONG, plus a queried level and an assistant id.
 */
package cn.mellerex.btsp.enhanced.android.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 应用程序-版本信息
 */
@DatabaseTable(tableName = "VERSIONINFO")
public class VersionEntity extends BaseEntity {

	/**
	 * Assigned by the database on insert.
	 */
	@DatabaseField(columnName = "_ID", generatedId = true)
	public int id;

	/** 数据更新时间 */
	@DatabaseField(columnName = "UPDATE_TIME",
			dataType = DataType.DATE_LONG)
	public Date updateTime;

	/** 数据查询级别 */
	@DatabaseField(columnName = "QUERIED_LEVEL")
	public int queriedLevel;

	@DatabaseField(columnName = "CREATE_DATE", dataType = DataType.DATE_LONG)
	public Date createDate;
	
	/** 隶属号码id */
	@DatabaseField(columnName = "ASSISTANT_ID")
	public int assistantId;

}
