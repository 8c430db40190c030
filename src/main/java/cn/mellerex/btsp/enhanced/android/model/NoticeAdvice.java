/*
 * Notice data object that adds a title, a top flag stored as a byte, and the reading-grade and
 * node-code restrictions to the fields inherited from NoticeAdviceModel, each exposed through a
 * plain getter and setter.
 */
package cn.mellerex.btsp.enhanced.android.model;

public class NoticeAdvice extends NoticeAdviceModel {
	private String title;
	private byte isTop;
	/** 可阅读人员层级 */
	private String grade;
	/** 可阅读数据权限节点 */
	private String nodeCode;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public byte getIsTop() {
		return isTop;
	}
	public void setIsTop(byte isTop) {
		this.isTop = isTop;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getNodeCode() {
		return nodeCode;
	}
	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}
	
}
