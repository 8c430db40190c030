package cn.mellerex.btsp.enhanced.android.model;

import java.util.List;

/**
 * 企业成员(服务器返回的联系人)
 */
public class MemberModel extends MemberCompanyModel {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/** 所属部门ID */
	private int groupId;
	/** 所属企业ID */
	private int assistantId;
	private String nodeCode;
	private String companyName;
	/** 部门全称,如"公司 部门"或"a/b" */
	private String groupFullName;
	/** 职务 */
	private String duty;
	private String email;
	/** 号码列表,type: 1办公 2手机 4家庭 10手机2 */
	private List<TelModel> tels;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getAssistantId() {
		return assistantId;
	}

	public void setAssistantId(int assistantId) {
		this.assistantId = assistantId;
	}

	public String getNodeCode() {
		return nodeCode;
	}

	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getGroupFullName() {
		return groupFullName;
	}

	public void setGroupFullName(String groupFullName) {
		this.groupFullName = groupFullName;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public List<TelModel> getTels() {
		return tels;
	}

	public void setTels(List<TelModel> tels) {
		this.tels = tels;
	}

	@Override
	public String toString() {
		return "MemberModel [id=" + id + ", name=" + name + ", groupId=" + groupId
				+ ", assistantId=" + assistantId + ", nodeCode=" + nodeCode
				+ ", groupFullName=" + groupFullName + ", tels=" + tels + "]";
	}
}
