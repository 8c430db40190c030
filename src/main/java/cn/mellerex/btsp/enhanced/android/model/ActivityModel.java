package cn.mellerex.btsp.enhanced.android.model;

/**
 * 我的活动
 */
public class ActivityModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private int id;
	/** 标题 */
	private String title;
	/** 内容 */
	private String content;
	/** 图标地址 */
	private String logourl;
	/** 详情地址 */
	private String detailurl;
	/** 开始时间(毫秒) */
	private long start_time;
	/** 结束时间(毫秒) */
	private long end_time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getLogourl() {
		return logourl;
	}

	public String getDetailurl() {
		return detailurl;
	}

	public long getStart_time() {
		return start_time;
	}

	public long getEnd_time() {
		return end_time;
	}
}
