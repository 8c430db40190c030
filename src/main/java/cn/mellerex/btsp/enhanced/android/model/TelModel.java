/*
 * Holds one phone number of a member together with its type, an assistant id and which account
 * table the record was queried from. These are exposed through getters and setters, with a
 * toString listing all five fields.
 */
package cn.mellerex.btsp.enhanced.android.model;

/**
 * 成员手机号
 */
public class TelModel extends BaseModel {
	
	private int memberId;
	private String telNumber;
	/**
	 * Protected, unlike the other fields, so subclasses can read and assign type directly without
	 * the setter.
	 */
	protected byte type;
	private int assistantId;
	/**0 主账号表数据    1 副账号表数据*/ 
	private byte queriedLevel;
	
	public int getMemberId() {
		return memberId;
	}
	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}
	public String getTelNumber() {
		return telNumber;
	}
	public void setTelNumber(String telNumber) {
		this.telNumber = telNumber;
	}
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public int getAssistantId() {
		return assistantId;
	}
	public void setAssistantId(int assistantId) {
		this.assistantId = assistantId;
	}
	public byte getQueriedLevel() {
		return queriedLevel;
	}
	public void setQueriedLevel(byte queriedLevel) {
		this.queriedLevel = queriedLevel;
	}
	
	@Override
	public String toString() {
		return "TelModel [memberId=" + memberId + ", telNumber=" + telNumber
				+ ", type=" + type + ", assistantId=" + assistantId
				+ ", queriedLevel=" + queriedLevel + "]";
	}
	
}
