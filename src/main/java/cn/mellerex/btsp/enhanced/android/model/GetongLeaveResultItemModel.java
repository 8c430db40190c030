package cn.mellerex.btsp.enhanced.android.model;

/**
 * 语音中心 呼叫状态的一项
 */
public class GetongLeaveResultItemModel extends BaseModel {

	private static final long serialVersionUID = 1L;

}
