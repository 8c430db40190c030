package cn.mellerex.btsp.enhanced.android.model;

/**
 * 企业搜索结果
 */
public class SearchCompanyModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private int id;
	/** 企业名称 */
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
