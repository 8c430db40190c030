/*
 * A serializable holder whose public fields pair a company id and node code with a DB size.
 */
package cn.mellerex.btsp.enhanced.android.model;

import java.io.Serializable;

/**
 * 一个公司对应的DB信息，比如公司地址码，DB大小
 */
public class DbInfoMode implements Serializable {
	private static final long serialVersionUID = 1L;

	public String companyId;

	public String nodeCode;

	public int dbSize;
}
