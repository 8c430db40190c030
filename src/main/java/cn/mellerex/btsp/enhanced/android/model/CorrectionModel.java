package cn.mellerex.btsp.enhanced.android.model;

/**
 * 纠错单
 */
public class CorrectionModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 纠错单ID */
	private int ID;
	/** 纠错人ID */
	private int memberID;
	/** 企业ID */
	private int assistantID;
	/** 纠错人名称 */
	private String name;
	/** 纠错人号码 */
	private String telNumber;
	/** 节点编码 */
	private String nodeCode;
	/** 被纠错人原部门ID */
	private int groupID;
	/** 被纠错人ID */
	private int correctedMemberId;
	/** 被纠错人名称(原//新) */
	private String correctedName;
	/** 部门名称(原//新) */
	private String correctedGroupName;
	/** 新部门ID */
	private int correctedGroupId;
	/** 部门路径(原//新) */
	private String correctionPath;
	/** 手机1(原//新) */
	private String mobile1;
	/** 手机2(原//新) */
	private String mobile2;
	/** 办公电话(原//新) */
	private String officePhone;
	/** 家庭电话(原//新) */
	private String homeTel;
	/** 职务(原//新) */
	private String duty;
	/** 邮箱(原//新) */
	private String email;
	/** 备注 */
	private String remark3;
	/** 纠错说明 */
	private String desc;
	/** 处理状态 */
	private int state;
	/** 创建时间(毫秒) */
	private long createDate;
	/** 处理时间(毫秒) */
	private long updateDate;

	public int getID() {
		return ID;
	}

	public void setMemberID(int memberID) {
		this.memberID = memberID;
	}

	public int getAssistantID() {
		return assistantID;
	}

	public void setAssistantID(int assistantID) {
		this.assistantID = assistantID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelNumber() {
		return telNumber;
	}

	public void setTelNumber(String telNumber) {
		this.telNumber = telNumber;
	}

	public String getNodeCode() {
		return nodeCode;
	}

	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}

	public int getCorrectedMemberId() {
		return correctedMemberId;
	}

	public void setCorrectedMemberId(int correctedMemberId) {
		this.correctedMemberId = correctedMemberId;
	}

	public String getCorrectedName() {
		return correctedName;
	}

	public void setCorrectedName(String correctedName) {
		this.correctedName = correctedName;
	}

	public String getCorrectedGroupName() {
		return correctedGroupName;
	}

	public void setCorrectedGroupName(String correctedGroupName) {
		this.correctedGroupName = correctedGroupName;
	}

	public void setCorrectedGroupId(int correctedGroupId) {
		this.correctedGroupId = correctedGroupId;
	}

	public void setCorrectionPath(String correctionPath) {
		this.correctionPath = correctionPath;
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

	public String getHomeTel() {
		return homeTel;
	}

	public void setHomeTel(String homeTel) {
		this.homeTel = homeTel;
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

	public String getRemark3() {
		return remark3;
	}

	public void setRemark3(String remark3) {
		this.remark3 = remark3;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getState() {
		return state;
	}

	public long getCreateDate() {
		return createDate;
	}

	public long getUpdateDate() {
		return updateDate;
	}
}
