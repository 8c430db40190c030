/*
 * Maps one contact row of the CONTACTS table for ORMLite, holding company, department, name,
 * phone, sort-key and display flags as public columns. Identity is defined only by companyID,
 * contactId and nodeCode. equals and hashCode both read just these three, so the generated _ID and
 * every other column can differ between equal objects.
 */
package cn.mellerex.btsp.enhanced.android.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 应用程序-通讯录表
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "CONTACTS")
public class ContactsEntity extends BaseEntity implements Serializable {

	/**
	 * Assigned by the database on insert; not part of equality.
	 */
	@DatabaseField(columnName = "_ID", generatedId = true)
	public int id;

	@DatabaseField(columnName = "CONTACT_ID")
	public int contactId;
	
	@DatabaseField(columnName = "NODE_CODE")
	public String nodeCode;
	
	@DatabaseField(columnName = "SERIAL_NUMBER")
	public String serialNumber;

	/**
	 * One of the three identity fields; changing it on a stored object changes its hashCode, so
	 * leave it alone while the object is in a HashSet or used as a HashMap key.
	 */
	@DatabaseField(columnName = "COMPANY_ID")
	public int companyID;
	
	@DatabaseField(columnName = "COMPANY_NAME")
	public String companyName;
	
	/**
	 * Indexed in the database, as are the four phone columns below.
	 */
	@DatabaseField(columnName = "DEPARTMENT_ID", index = true)
	public int departmentId;

	@DatabaseField(columnName = "DEPARTMENT_NAME")
	public String departmentName;
	
	@DatabaseField(columnName = "GROUP_DESC")
	public String groupDesc;	
	
	@DatabaseField(columnName = "FIRST_WORD")
	public String firstWord;

	@DatabaseField(columnName = "POSITION")
	public String position;

	@DatabaseField(columnName = "NAME")
	public String name;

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
	
	@DatabaseField(columnName = "LAST_VERSION")
	public int lastVersion;
	
	/**
	 * Four sort-key columns, two plain and two numeric variants; this class only stores them and
	 * never derives them.
	 */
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
	
	@DatabaseField(columnName = "INT_RESERVE")
	public int intReserve;
	
	@DatabaseField(columnName = "STR_RESERVE")
	public String strReserve;
	
	@DatabaseField(columnName = "SEX")
	public String sex;
	
	/**
	 * installed, isOpen and isShow are boolean columns and are ignored by equals.
	 */
	@DatabaseField(columnName = "INSTALLED")
	public boolean installed;
	
	@DatabaseField(columnName = "ISOPEN")
	public boolean isOpen;

	@DatabaseField(columnName = "ISSHOW")
	public boolean isShow;
	
	@Override
	public String toString() {
		return "ContactsEntity [id=" + id + ", contactId=" + contactId
				+ ", name=" + name + ", departmentName=" + departmentName
				+ ", departmentId=" + departmentId + ", companyName="
				+ companyName + ", nodeCode=" + nodeCode + ", groupDesc="
				+ groupDesc + ", serialNumber=" + serialNumber
				+ ", companyID=" + companyID + ", position=" + position
				+ ", mobile1=" + mobile1 + ", mobile2=" + mobile2
				+ ", officePhone=" + officePhone + ", homePhone=" + homePhone
				+ ", email=" + email + ", lastVersion=" + lastVersion
				+ ", sortKey=" + sortKey + ", easySortKey=" + easySortKey
				+ ", sortKeyNum=" + sortKeyNum + ", easySortKeyNum="
				+ easySortKeyNum + ", powerLevel=" + powerLevel
				+ ", intReserve=" + intReserve + ", strReserve=" + strReserve
				+ ", firstWord=" + firstWord + ", sex=" + sex + ", installed="
				+ installed + ", isOpen=" + isOpen + ", isShow=" + isShow
				+ "]";
	}
	
	   @Override
	    public int hashCode() {
	        // Example: companyID 2, contactId 5, nodeCode null gives 31*1+2=33, then 31*33+5=1028,
	        // then 31*1028+0=31868.
	        final int prime = 31;
	        int result = 1;
	        result = prime * result + companyID;
	        result = prime * result + contactId;
	        result = prime * result + ((nodeCode == null) ? 0 : nodeCode.hashCode());
	        return result;
	    }
	
	    /**
	     * Must stay in step with hashCode: both use exactly companyID, contactId and nodeCode.
	     */
	    @Override
	    public boolean equals(Object obj) {
	        if (this == obj)
	            return true;
	        if (obj == null)
	            return false;
	        // Requires an exact class match, so a subclass instance never equals a ContactsEntity.
	        if (getClass() != obj.getClass())
	            return false;
	        ContactsEntity other = (ContactsEntity) obj;
	        if (companyID != other.companyID)
	            return false;
	        if (contactId != other.contactId)
	            return false;
	        // A null nodeCode equals only another null nodeCode.
	        if (nodeCode == null) {
	            if (other.nodeCode != null)
	                return false;
	        } else if (!nodeCode.equals(other.nodeCode))
	            return false;
	        return true;
	    }	
}
