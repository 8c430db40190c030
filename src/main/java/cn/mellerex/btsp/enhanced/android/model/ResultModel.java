/*
 * Carries a service call result as three strings: an exception id, its description, and a payload
 * held as a string in object. The setters store values unchanged, and toString prints all three.
 */
package cn.mellerex.btsp.enhanced.android.model;

import java.io.Serializable;

public class ResultModel implements Serializable {
	private String exId;
	private String exDesc;
	private String object;
	
	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getExId() {
		return exId;
	}

	public void setExId(String exId) {
		this.exId = exId;
	}

	public String getExDesc() {
		return exDesc;
	}

	public void setExDesc(String exDesc) {
		this.exDesc = exDesc;
	}

	@Override
	public String toString() {
		return "ResultModel [exId=" + exId + ", exDesc=" + exDesc + ", object="
				+ object + "]";
	}
	
}
