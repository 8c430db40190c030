package cn.mellerex.btsp.enhanced.android.model;

/**
 * 意见反馈
 */
public class FeedBackMessage extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 状态 */
	private int status;
	/** 标题 */
	private String title;
	/** 内容 */
	private String content;
	/** 企业ID */
	private int assiId;
	/** 成员ID */
	private int memberId;
	/** 认证账号 */
	private byte[] authAccount;
	/** 认证账号 */
	private String authAccountStr;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAssiId(int assiId) {
		this.assiId = assiId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public void setAuthAccount(byte[] authAccount) {
		this.authAccount = authAccount;
	}

	public void setAuthAccountStr(String authAccountStr) {
		this.authAccountStr = authAccountStr;
	}
}
