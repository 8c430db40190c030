package cn.mellerex.btsp.enhanced.android.model;

/**
 * 语音中心 获取通讯号码的一个号码结果
 */
public class GetongLoginResultItemModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 状态,"F"表示失败 */
	private String state;
	/** 号码的setid */
	private String setid;

	public String getState() {
		return state;
	}

	public String getSetid() {
		return setid;
	}
}
