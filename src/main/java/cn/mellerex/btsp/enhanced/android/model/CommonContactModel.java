package cn.mellerex.btsp.enhanced.android.model;

/**
 * 收藏(常用)联系人
 */
public class CommonContactModel extends ContactsModel {

	private static final long serialVersionUID = 1L;

}
