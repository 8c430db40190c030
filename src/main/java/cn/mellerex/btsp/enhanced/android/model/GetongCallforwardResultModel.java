/*
 * Call-forward result body that adds to GetongCommonResultModel a list of
 * GetongCallforwardResultItemModel entries; the list stays null until setList is called.
 */
package cn.mellerex.btsp.enhanced.android.model;

import java.util.List;

/**
 * 语音中心 呼叫转移 消息bodyModel
 * MessageContent格式化成该对象
 */
public class GetongCallforwardResultModel extends GetongCommonResultModel{

	private static final long serialVersionUID = 1L;
	
	private List<GetongCallforwardResultItemModel> list;

	public List<GetongCallforwardResultItemModel> getList() {
		return list;
	}

	public void setList(List<GetongCallforwardResultItemModel> list) {
		this.list = list;
	}
	
}
