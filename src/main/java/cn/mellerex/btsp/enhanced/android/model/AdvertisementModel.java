package cn.mellerex.btsp.enhanced.android.model;

/**
 * 首页广告
 */
public class AdvertisementModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 标题 */
	private String title;
	/** 标记,-1表示不展示 */
	private int mark;
	/** 广告序号 */
	private int orderID;
	/** 图片地址 */
	private String imgUrl;
	/** 分享缩略图地址 */
	private String smallPicURL;
	/** 链接地址 */
	private String linkUrl;
	/** 描述 */
	private String desc;
	/** 扩展内容 */
	private String extend;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getMark() {
		return mark;
	}

	public int getOrderID() {
		return orderID;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getSmallPicURL() {
		return smallPicURL;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getDesc() {
		return desc;
	}

	public String getExtend() {
		return extend;
	}
}
