/*
 * Maps one row of the frequently-used contacts table for ORMLite, copying the contact columns of
 * ContactsEntity and adding a hit count and an update time. Its columns differ from
 * ContactsEntity: ASSI_COMPANY_ID replaces COMPANY_ID, NODE_CODE is indexed and DEPARTMENT_ID is
 * not, and there are no group, version or reserve columns. It defines no equals or hashCode and is
 * not Serializable, so instances compare by identity.
 */
package cn.mellerex.btsp.enhanced.android.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 应用程序-常用联系人表
 *
 */
@DatabaseTable(tableName = "OFTEN_CONTACTS")
public class OftenContacts extends BaseEntity {

	/**
	 * Assigned by the database on insert.
	 */
	@DatabaseField(columnName = "_ID", generatedId = true)
	public int id;

	@DatabaseField(columnName = "CONTACT_ID")
	public int contactId;

	/**
	 * Indexed, as is nodeCode below.
	 */
	@DatabaseField(columnName = "ASSI_COMPANY_ID", index = true)
	public int assiCompanyId;
	
	@DatabaseField(columnName = "NODE_CODE", index = true)
	public String nodeCode;

	@DatabaseField(columnName = "NAME")
	public String name;

	@DatabaseField(columnName = "DEPARTMENT_NAME")
	public String departmentName;

	@DatabaseField(columnName = "DEPARTMENT_ID")
	public int departmentId;

	@DatabaseField(columnName = "COMPANY_NAME")
	public String companyName;

	@DatabaseField(columnName = "SERIAL_NUMBER")
	public String serialNumber;

	@DatabaseField(columnName = "POSITION")
	public String position;

	/**
	 * The four phone columns are indexed, as in ContactsEntity.
	 */
	@DatabaseField(columnName = "MOBILE1", index = true)
	public String mobile1;
	
	@DatabaseField(columnName = "MOBILE2", index = true)
	public String mobile2;
	
	@DatabaseField(columnName = "OFFICE_PHONE", index = true)
	public String officePhone;
	
	@DatabaseField(columnName = "HOME_PHONE", index = true)
	public String homePhone;
	
	@DatabaseField(columnName = "EMAIL")
	public String email;
		
	@DatabaseField(columnName = "SORT_KEY")
	public String sortKey;
	
	@DatabaseField(columnName = "EASY_SORT_KEY")
	public String easySortKey;
	
	@DatabaseField(columnName = "SORT_KEY_NUM")
	public String sortKeyNum;
	
	@DatabaseField(columnName = "EASY_SORT_KEY_NUM")
	public String easySortKeyNum;
	
	@DatabaseField(columnName = "POWER_LEVEL")
	public int powerLevel;
	
	@DatabaseField(columnName = "FIRST_WORD")
	public String firstWord;

	@DatabaseField(columnName = "SEX")
	public String sex;
	
	@DatabaseField(columnName = "INSTALLED")
	public boolean installed;
	
	@DatabaseField(columnName = "ISOPEN")
	public boolean isOpen;

	@DatabaseField(columnName = "ISSHOW")
	public boolean isShow;
	
	/**
	 * An int counter stored as is; nothing in this class increments it.
	 */
	@DatabaseField(columnName = "HIT_NUM")
	public int hitNum;
	
	/**
	 * DATE_LONG stores the Date as epoch milliseconds in a numeric column rather than as a date
	 * string.
	 */
	@DatabaseField(columnName = "UPDATE_TIME", dataType = DataType.DATE_LONG)
	public Date updateDate;

	/**
	 * Prints every column, including id, hitNum and updateDate.
	 */
	@Override
	public String toString() {
		return "OftenContacts [id=" + id + ", contactId=" + contactId
				+ ", assiCompanyId=" + assiCompanyId + ", nodeCode="
				+ nodeCode + ", name=" + name + ", departmentName="
				+ departmentName + ", departmentId=" + departmentId
				+ ", companyName=" + companyName + ", serialNumber="
				+ serialNumber + ", position=" + position + ", mobile1="
				+ mobile1 + ", mobile2=" + mobile2 + ", officePhone="
				+ officePhone + ", homePhone=" + homePhone + ", email="
				+ email + ", sortKey=" + sortKey + ", easySortKey="
				+ easySortKey + ", sortKeyNum=" + sortKeyNum
				+ ", easySortKeyNum=" + easySortKeyNum + ", powerLevel="
				+ powerLevel + ", firstWord=" + firstWord + ", sex=" + sex
				+ ", installed=" + installed + ", isOpen=" + isOpen
				+ ", isShow=" + isShow + ", hitNum=" + hitNum
				+ ", updateDate=" + updateDate + "]";
	}

}
