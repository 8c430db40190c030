package cn.mellerex.btsp.enhanced.android.model;

/**
 * 多方通话发起人
 */
public class MeetFunMessageModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 企业ID */
	private int assistantId;
	/** 成员ID */
	private int memberId;
	/** 发起号码 */
	private String memberTel;

	public void setAssistantId(int assistantId) {
		this.assistantId = assistantId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getMemberTel() {
		return memberTel;
	}

	public void setMemberTel(String memberTel) {
		this.memberTel = memberTel;
	}
}
