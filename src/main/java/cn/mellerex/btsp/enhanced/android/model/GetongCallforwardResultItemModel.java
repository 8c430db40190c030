package cn.mellerex.btsp.enhanced.android.model;

/**
 * 语音中心 呼叫转移的一项
 */
public class GetongCallforwardResultItemModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 转移类型 */
	private String type;
	/** 转移号码 */
	private String number;

	public String getType() {
		return type;
	}

	public String getNumber() {
		return number;
	}
}
