package cn.mellerex.btsp.enhanced.android.model;

/**
 * 短信模板
 */
public class SmsTempleModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private long id;
	/** 模板内容 */
	private String content;

	public long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
