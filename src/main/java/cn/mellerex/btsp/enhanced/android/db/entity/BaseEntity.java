package cn.mellerex.btsp.enhanced.android.db.entity;

import java.io.Serializable;

/**
 * 所有数据库实体的基类(实体作为Intent的extra传递)
 */
public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

}
