package cn.mellerex.btsp.enhanced.android.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 手机端用户行为记录表(待上传)
 */
@DatabaseTable(tableName = "MOBILE_BEHAVIOR_STAT")
public class MobileBehaviorStatEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "_ID", generatedId = true)
	private int id;

	@DatabaseField(columnName = "MOBILE")
	private String mobile;

	/** 行为操作代码 */
	@DatabaseField(columnName = "CODE")
	private String code;

	@DatabaseField(columnName = "CODE_DESC")
	private String codeDesc;

	@DatabaseField(columnName = "ASSISTANT_ID")
	private int assistantId;

	@DatabaseField(columnName = "NODE_CODE")
	private String nodeCode;

	@DatabaseField(columnName = "CREATE_TIME")
	private long createTime;

	/** 行为操作的开始时间 */
	@DatabaseField(columnName = "START_TIME")
	private long startTime;

	/** 行为操作的结束时间 */
	@DatabaseField(columnName = "END_TIME")
	private long endTime;

	@DatabaseField(columnName = "EDITION")
	private String edition;

	public MobileBehaviorStatEntity() {
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCodeDesc() {
		return codeDesc;
	}

	public void setCodeDesc(String codeDesc) {
		this.codeDesc = codeDesc;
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

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}
}
