package cn.mellerex.btsp.enhanced.android.model;

/**
 * 微名片二维码请求
 */
public class CardQrcodeModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String key;
	private String userId;

	public void setKey(String key) {
		this.key = key;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
