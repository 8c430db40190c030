/*
 * Call-status result body that adds to GetongCommonResultModel a list of
 * GetongLeaveResultItemModel entries; the list stays null until setList is called.
 */
package cn.mellerex.btsp.enhanced.android.model;

import java.util.List;

/**
 * 语音中心 呼叫状态 消息bodyModel
 * MessageContent格式化成该对象
 * 
 * 获取呼叫状态的result
 */
public class GetongLeaveResultModel extends GetongCommonResultModel{

	private static final long serialVersionUID = 1L;
	
	private List<GetongLeaveResultItemModel> list;

	public List<GetongLeaveResultItemModel> getList() {
		return list;
	}

	public void setList(List<GetongLeaveResultItemModel> list) {
		this.list = list;
	}
	
}
