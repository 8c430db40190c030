/*
 * Holds an id and an on/off flag for business-card scanning; the boolean getter isStasus maps to a
 * JSON property named stasus.
 */
package cn.mellerex.btsp.enhanced.android.model;

/**
 * 扫描识别名片开关模型
 * 
 */
public class CardScanningSwitch extends BaseModel {

	private int id;

	private boolean stasus;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isStasus() {
		return stasus;
	}

	public void setStasus(boolean stasus) {
		this.stasus = stasus;
	}

	@Override
	public String toString() {
		return "CardScanningSwitch [id=" + id + ", stasus=" + stasus + "]";
	}

}
