package cn.mellerex.btsp.enhanced.android.model;

/**
 * 语音中心 通用结果(state为"Y"表示成功)
 */
public class GetongCommonResultModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 结果状态 */
	private String state;
	/** 结果代码 */
	private String code;

	public String getState() {
		return state;
	}

	public String getCode() {
		return code;
	}
}
