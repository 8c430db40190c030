package cn.mellerex.btsp.enhanced.android.model;

/**
 * 业务统计
 */
public class BusinessStatModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 地市 */
	private String cityName;
	/** 业务名称 */
	private String businessName;
	/** 新增数 */
	private int newBusinessCount;

	public String getCityName() {
		return cityName;
	}

	public String getBusinessName() {
		return businessName;
	}

	public int getNewBusinessCount() {
		return newBusinessCount;
	}
}
