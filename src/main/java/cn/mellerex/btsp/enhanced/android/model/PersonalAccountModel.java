package cn.mellerex.btsp.enhanced.android.model;

/**
 * 个人状态与签名
 */
public class PersonalAccountModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 0上班 1忙碌 2出差 3休假 4开会 */
	private int userStatus;
	/** 签名 */
	private String userSign;

	public int getUserStatus() {
		return userStatus;
	}

	public String getUserSign() {
		return userSign;
	}
}
