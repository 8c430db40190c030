/*
 * Holds a member's company-side settings as plain fields behind getters and setters: whether the
 * entry is expanded, a power level, whether the member uses the mobile client, sex, a group serial
 * number and ValetSMS.
 */
package cn.mellerex.btsp.enhanced.android.model;

/**
 * 该对象对应ENT_CONTRACT_MEMBER表
 *
 */
public class MemberCompanyModel extends BaseModel {

	private boolean isOpen;
	
	/**
	 * Starts at 2 for every new instance, whereas the other fields start at false, 0 or null.
	 */
	private int PowerLevel = 2;
	
	private boolean isMobileClientUser;
	
	/**
	 * sex and ValetSMS are bytes, so they hold only -128 to 127, and toString prints them as
	 * numbers.
	 */
	private byte sex;
	
	private String groupSerialNumber;
	
	private byte ValetSMS;

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public int getPowerLevel() {
		return PowerLevel;
	}

	public void setPowerLevel(int powerLevel) {
		PowerLevel = powerLevel;
	}

	public boolean isMobileClientUser() {
		return isMobileClientUser;
	}

	public void setMobileClientUser(boolean isMobileClientUser) {
		this.isMobileClientUser = isMobileClientUser;
	}

	public byte getSex() {
		return sex;
	}

	public void setSex(byte sex) {
		this.sex = sex;
	}

	public String getGroupSerialNumber() {
		return groupSerialNumber;
	}

	public void setGroupSerialNumber(String groupSerialNumber) {
		this.groupSerialNumber = groupSerialNumber;
	}

	public byte getValetSMS() {
		return ValetSMS;
	}

	public void setValetSMS(byte valetSMS) {
		this.ValetSMS = valetSMS;
	}

	@Override
	public String toString() {
		// Prints the six fields declared here under their names as written, including the
		// capitalised PowerLevel and ValetSMS.
		return "MemberCompanyModel [isOpen=" + isOpen + ", PowerLevel="
				+ PowerLevel + ", isMobileClientUser=" + isMobileClientUser
				+ ", sex=" + sex + ", groupSerialNumber=" + groupSerialNumber
				+ ", ValetSMS=" + ValetSMS + "]";
	}
	
}
