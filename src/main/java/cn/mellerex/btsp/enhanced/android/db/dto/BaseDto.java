package cn.mellerex.btsp.enhanced.android.db.dto;

import java.io.Serializable;

/**
 * 所有数据传输对象的基类
 */
public class BaseDto implements Serializable {

	private static final long serialVersionUID = 1L;

}
