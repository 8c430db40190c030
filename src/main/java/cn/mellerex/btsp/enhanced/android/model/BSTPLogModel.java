/*
 * Implements the framework's LogModel interface, and toStringArray returns null.
 */
package cn.mellerex.btsp.enhanced.android.model;

import com.cndatacom.framework.model.LogModel;

/**
 * BSTP的log模型
 */
public class BSTPLogModel implements LogModel {

	@Override
	public String[] toStringArray() {

		return null;
	}

}
