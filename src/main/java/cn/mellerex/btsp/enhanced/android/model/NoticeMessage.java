package cn.mellerex.btsp.enhanced.android.model;

/**
 * 消息(公告、回复、反馈)
 */
public class NoticeMessage extends BaseModel {

	private static final long serialVersionUID = 1L;

	private long id;
	/** 消息类型 */
	private int type;
	/** 内容 */
	private String content;
	/** 创建时间(毫秒数的字符串) */
	private String createTime;
	/** 回复内容 */
	private String replyContent;
	/** 企业ID */
	private int assiId;
	/** 节点编码 */
	private String nodeCode;
	/** 成员ID */
	private int merberId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setAssiId(int assiId) {
		this.assiId = assiId;
	}

	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}

	public void setMerberId(int merberId) {
		this.merberId = merberId;
	}
}
