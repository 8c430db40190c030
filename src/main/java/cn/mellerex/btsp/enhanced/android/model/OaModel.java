package cn.mellerex.btsp.enhanced.android.model;

/**
 * 成员是否由OA维护
 */
public class OaModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 是否OA维护 */
	private boolean iSOA;
	/** 说明 */
	private String memo;

	public boolean isiSOA() {
		return iSOA;
	}

	public void setiSOA(boolean iSOA) {
		this.iSOA = iSOA;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
