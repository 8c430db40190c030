// Stand-in for com.cndatacom.framework.model.LogModel (cndatacom framework, not served): a log
// record given as an array of fields.
package com.cndatacom.framework.model;

public interface LogModel {
	String[] toStringArray();
}
