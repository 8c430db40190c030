package cn.mellerex.btsp.enhanced.android.db.entity;

import cn.mellerex.btsp.enhanced.android.model.GroupModel;

/**
 * 部门增量更新记录: 部门信息加操作类型和更新时间
 */
public class DepartmentUpdateJson extends GroupModel {

	private static final long serialVersionUID = 1L;

	/** 操作类型,3为删除,其它为新增或修改 */
	private int operate;
	/** 更新时间(毫秒) */
	private long updateTime;

	public int getOperate() {
		return operate;
	}

	public long getUpdateTime() {
		return updateTime;
	}
}
