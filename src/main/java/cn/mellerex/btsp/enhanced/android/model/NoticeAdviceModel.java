package cn.mellerex.btsp.enhanced.android.model;

/**
 * 通知公告
 */
public class NoticeAdviceModel extends BaseModel {

	private static final long serialVersionUID = 1L;

}
