package cn.mellerex.btsp.enhanced.android.model;

/**
 * 部分升级(灰度)结果
 */
public class PartAppUpgradeModel extends BaseModel {

	private static final long serialVersionUID = 1L;

}
