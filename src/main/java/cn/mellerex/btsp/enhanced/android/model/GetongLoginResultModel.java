/*
 * Login result body that adds three number items to GetongCommonResultModel: loginNumber,
 * localNumber and localNumber2. Each is a GetongLoginResultItemModel and stays null until its
 * setter runs.
 */
package cn.mellerex.btsp.enhanced.android.model;

/**
 * 语音中心 获取通讯号码 消息bodyModel
 * MessageContent格式化成该对象
 */
public class GetongLoginResultModel extends GetongCommonResultModel{
	
	private static final long serialVersionUID = 1L;

	// 格通号码
	private GetongLoginResultItemModel loginNumber;
	
	// 本地号码1
	private GetongLoginResultItemModel localNumber;
	
	// 本地号码2
	private GetongLoginResultItemModel localNumber2;

	public GetongLoginResultItemModel getLoginNumber() {
		return loginNumber;
	}

	public void setLoginNumber(GetongLoginResultItemModel loginNumber) {
		this.loginNumber = loginNumber;
	}

	public GetongLoginResultItemModel getLocalNumber() {
		return localNumber;
	}

	public void setLocalNumber(GetongLoginResultItemModel localNumber) {
		this.localNumber = localNumber;
	}

	public GetongLoginResultItemModel getLocalNumber2() {
		return localNumber2;
	}

	public void setLocalNumber2(GetongLoginResultItemModel localNumber2) {
		this.localNumber2 = localNumber2;
	}

	/**
	 * Shows only the three number items, each through its own toString or as null; nothing
	 * inherited from GetongCommonResultModel is printed.
	 */
	@Override
	public String toString() {
		return "GetongLoginResultModel [loginNumber=" + loginNumber
				+ ", localNumber=" + localNumber + ", localNumber2="
				+ localNumber2 + "]";
	}
}
