package cn.mellerex.btsp.enhanced.android.model;

/**
 * 部分升级(灰度)查询条件
 */
public class PartAppUpgradeConfigModel extends BaseModel {

	private static final long serialVersionUID = 1L;

}
