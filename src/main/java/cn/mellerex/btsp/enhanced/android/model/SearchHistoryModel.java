package cn.mellerex.btsp.enhanced.android.model;

/**
 * 搜索历史列表的一行
 */
public class SearchHistoryModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 1标题 2搜索记录 */
	private int type;
	private String keyword;

	public SearchHistoryModel(int type, String keyword) {
		this.type = type;
		this.keyword = keyword;
	}

	public int getType() {
		return type;
	}

	public String getKeyword() {
		return keyword;
	}
}
