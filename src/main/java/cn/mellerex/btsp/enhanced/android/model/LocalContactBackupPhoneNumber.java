package cn.mellerex.btsp.enhanced.android.model;

/**
 * 本地联系人备份的一个号码
 */
public class LocalContactBackupPhoneNumber extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 号码 */
	private String number;

	public LocalContactBackupPhoneNumber() {
	}

	public LocalContactBackupPhoneNumber(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
}
