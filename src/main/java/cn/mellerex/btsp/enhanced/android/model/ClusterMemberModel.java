/*
 * Describes one member row in a group-call group list: it holds ids linking the member to its
 * directory, group and group assistant, plus a phone, an open flag and a time. It can also hold a
 * nested MemberModel. Plain getters and setters expose each field to BaseModel's Jackson mapping,
 * and toString prints every field, the nested member included.
 */
package cn.mellerex.btsp.enhanced.android.model;

/**
 * 群通话群列表页群成员实体
 */

public class ClusterMemberModel extends BaseModel {
	/**
	 * Nested member detail; toString embeds this object's own toString, and a null member prints
	 * as the text null.
	 */
	private MemberModel member;

	/**
	 * 主键id
	 */
	private int id;

	/**
	 * 通讯录id
	 */
	private int serverId;

	/**
	 * 成员id
	 */
	private int memberId;

	/**
	 * 成员nodecode
	 */
	private String nodeCode;

	/**
	 * 群助手id
	 */
	private int assistantId;

	/**
	 * 群id
	 */
	private int clusterId;

	/**
	 * 手机号
	 */
	private String phone;

	private int isOpen;

	/**
	 * 群助手姓名
	 */
	private int assistantName;

	/**
	 * 时间
	 */
	private long dateTime;

	public MemberModel getMember() {
		return member;
	}

	public void setMember(MemberModel member) {
		this.member = member;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getNodeCode() {
		return nodeCode;
	}

	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}

	public int getAssistantId() {
		return assistantId;
	}

	public void setAssistantId(int assistantId) {
		this.assistantId = assistantId;
	}

	public int getClusterId() {
		return clusterId;
	}

	public void setClusterId(int clusterId) {
		this.clusterId = clusterId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public int getAssistantName() {
		return assistantName;
	}

	public void setAssistantName(int assistantName) {
		this.assistantName = assistantName;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	/**
	 * String concatenation turns null references such as member, nodeCode or phone into the text
	 * null rather than throwing.
	 */
	@Override
	public String toString() {
		return "ClusterMemberModel [member=" + member + ", id=" + id + ", serverId=" + serverId + ", memberId="
				+ memberId + ", nodeCode=" + nodeCode + ", assistantId=" + assistantId + ", clusterId=" + clusterId
				+ ", phone=" + phone + ", isOpen=" + isOpen + ", assistantName=" + assistantName + ", dateTime="
				+ dateTime + "]";
	}

}
