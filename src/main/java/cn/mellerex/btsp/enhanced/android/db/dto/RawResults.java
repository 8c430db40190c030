package cn.mellerex.btsp.enhanced.android.db.dto;

import java.util.List;

/**
 * 原生查询的结果集
 */
public class RawResults extends BaseDto {

	private static final long serialVersionUID = 1L;

	public String[] columnNames;

	public int numberColumns;

	/** 每个String[]是一行结果 */
	public List<String[]> results;

	public RawResults(String[] columnNames, int numberColumns, List<String[]> results) {
		this.columnNames = columnNames;
		this.numberColumns = numberColumns;
		this.results = results;
	}
}
