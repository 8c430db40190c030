package cn.mellerex.btsp.enhanced.android.model;

/**
 * 微名片扫描上传的内容
 */
public class CardScanningModel extends BaseModel {

	private static final long serialVersionUID = 1L;

}
