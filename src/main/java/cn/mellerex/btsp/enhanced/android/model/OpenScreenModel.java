package cn.mellerex.btsp.enhanced.android.model;

/**
 * 企业是否开通来电弹屏
 */
public class OpenScreenModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 对应的认证 */
	private AccountTokenModel model;
	/** 1开通 0未开通 */
	private int isOpen;

	public AccountTokenModel getModel() {
		return model;
	}

	public int getIsOpen() {
		return isOpen;
	}
}
