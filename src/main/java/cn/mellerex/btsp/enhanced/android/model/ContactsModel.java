/*
 * Holds one contact record, from either the phone's own address book or the platform, with its
 * phone numbers, company and department data, several sort keys and display flags. Almost
 * everything is a plain getter and setter. The exceptions are equals and hashCode, which treat two
 * contacts as the same when companyID, contactId and nodeCode all match, and toString, which
 * prints every field declared here. Because equals and hashCode are overridden together, instances
 * can be kept in hash-based sets without duplicates under that three-field rule.
 */
package cn.mellerex.btsp.enhanced.android.model;

import java.io.Serializable;

/**
 * 代表一个联系人信息对象
 */
public class ContactsModel extends BaseModel implements Serializable {

	/**
	 * The value the class had before hashCode was added, so that sets of contacts stored earlier
	 * (ConferenceHistoryEntity.listItems) can still be read back.
	 */
	private static final long serialVersionUID = -7040776025167804222L;

	/**
	 * Not used by equals or hashCode, so two contacts with different id values but the same
	 * contactId, companyID and nodeCode still count as equal.
	 */
	private int id;
	
	private String name;

	private String serialNumber;

	private String position;

	private String nodeCode;

	private String mobile1;

	private String mobile2;

	private String officePhone;

	private String easySortKey;// 拼音简码
	
	private String sortKey;//排序字段
	
	private String sortKeyNum;//数字排序
	
	private String easySortKeyNum;//数字简码
	
	/**
	 * One of the three identity fields. Changing it on a contact already stored in a HashSet, or
	 * used as a HashMap key, leaves the contact filed under its old hash, so later lookups miss
	 * it. The same holds for companyID and nodeCode.
	 */
	private int contactId;
	
	private int contactIdLocal;//如果是手机上的号码，该字段是手机联系人ID号
	
	private boolean isLocal;//是手机上的联系人还是平台联系人
	
	private String firstWord;
	
	private boolean isShow;//该字段用于手机通讯录中，代表是否显示分组
	
	private int powerLevel;
	

	private int lastVersion;
	
	private String homePhone;
	
	private String email;
	
	private String sex;
	
	//以下是DB连接查询中用到的字段
	private String groupDesc;

	private int companyID;
	
	private int departmentId;
	
	private String departmentName;
	
	private String companyName;
	


	private int intReserve;//整型预留字段
	
	private String strReserve;//字符型预留字段
	
	/**
	 * 是不是已经安装的应用
	 */
	private boolean installed;
	
	/**
	 * 代表下拉栏的联系人组是否展开
	 * true为展开，false为未展开
	 */
	private boolean isOpen;
	
	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public int getContactIdLocal() {
		return contactIdLocal;
	}

	public void setContactIdLocal(int contactId) {
		this.contactIdLocal = contactId;
	}

	/**
	 * The pair is named getIsLocal/setIsLocal, so JavaBeans-style property lookup sees a property
	 * called isLocal rather than local.
	 */
	public boolean getIsLocal() {
		return isLocal;
	}

	public void setIsLocal(boolean isDB) {
		this.isLocal = isDB;
	}

	public String getNodeCode() {
		return nodeCode;
	}

	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	public String getPosition() {
		return this.position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getMobile1() {
		return mobile1;
	}

	public void setMobile1(String mobile1) {
		this.mobile1 = mobile1;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public String getOfficePhone() {
		return officePhone;
	}

	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	
	public int getLastVersion() {
		return lastVersion;
	}

	public void setLastVersion(int lastVersion) {
		this.lastVersion = lastVersion;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getEasySortKey() {
		return easySortKey;
	}

	public void setEasySortKey(String easySortKey) {
		this.easySortKey = easySortKey;
	}
	
	
	public String getSortKeyNum() {
		return sortKeyNum;
	}

	public void setSortKeyNum(String sortKeyNum) {
		this.sortKeyNum = sortKeyNum;
	}

	public String getEasySortKeyNum() {
		return easySortKeyNum;
	}

	public void setEasySortKeyNum(String easySortKeyNum) {
		this.easySortKeyNum = easySortKeyNum;
	}

	public int getPowerLevel() {
		return powerLevel;
	}

	public void setPowerLevel(int powerLevel) {
		this.powerLevel = powerLevel;
	}

	public int getIntReserve() {
		return intReserve;
	}

	public void setIntReserve(int intReserve) {
		this.intReserve = intReserve;
	}

	public String getStrReserve() {
		return strReserve;
	}

	public void setStrReserve(String strReserve) {
		this.strReserve = strReserve;
	}

	public String getFirstWord() {
		return firstWord;
	}

	public void setFirstWord(String firstWord) {
		this.firstWord = firstWord;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public boolean isInstalled() {
		return this.installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	/**
	 * Prints every field declared in this class, with null references appearing as the text null.
	 */
	@Override
	public String toString() {
		return "ContactsModel [id=" + id + ", contactId=" + contactId
				+ ", name=" + name + ", departmentName=" + departmentName
				+ ", companyName=" + companyName + ", departmentId="
				+ departmentId + ", groupDesc=" + groupDesc
				+ ", serialNumber=" + serialNumber + ", companyID=" + companyID
				+ ", position=" + position + ", mobile1=" + mobile1
				+ ", mobile2=" + mobile2 + ", officePhone=" + officePhone
				+ ", homePhone=" + homePhone + ", email=" + email
				+ ", lastVersion=" + lastVersion + ", nodeCode=" + nodeCode
				+ ", sortKey=" + sortKey + ", easySortKey=" + easySortKey
				+ ", sortKeyNum=" + sortKeyNum + ", easySortKeyNum=" + easySortKeyNum
				+ ", powerLevel=" + powerLevel + ", intReserve=" + intReserve 
				+ ", strReserve=" + strReserve + ", firstWord=" + firstWord 
				+ ", sex=" + sex + ", installed=" + installed + ", isOpen=" + isOpen 
				+ ", isShow=" + isShow + ", contactIdLocal=" + contactIdLocal + ", isLocal=" + isLocal +"]";
	}

	/**
	 * Compares only companyID, contactId and nodeCode, ignoring name, phones, sort keys and flags,
	 * so two records that differ only in those fields are duplicates. The getClass check means a
	 * subclass instance never equals a plain ContactsModel, and the reverse holds too.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContactsModel other = (ContactsModel) obj;
		// The two int comparisons come first, so a mismatch returns before any String comparison
		// is made.
		if (companyID != other.companyID)
			return false;
		if (contactId != other.contactId)
			return false;
		// Null-safe nodeCode test: two nulls match, but a null against a non-null does not.
		if (nodeCode == null) {
			if (other.nodeCode != null)
				return false;
		} else if (!nodeCode.equals(other.nodeCode))
			return false;
		return true;
	}

	/**
	 * Combines the same three fields equals uses, so equal objects always get equal hashes; any
	 * field added to equals must also be added here. Example: companyID 2, contactId 5, nodeCode
	 * null gives 31*1+2 = 33, then 31*33+5 = 1028, then 31*1028+0 = 31868. Large values wrap
	 * around silently in int arithmetic.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + companyID;
		result = prime * result + contactId;
		result = prime * result + ((nodeCode == null) ? 0 : nodeCode.hashCode());
		return result;
	}

}
