package cn.mellerex.btsp.enhanced.android.model;

/**
 * 短信模板类型
 */
public class SmsTempleTypeModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private int id;
	/** 类型名称 */
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
