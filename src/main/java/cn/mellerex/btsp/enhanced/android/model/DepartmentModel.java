package cn.mellerex.btsp.enhanced.android.model;

/**
 * 组织架构中的一个部门(树形列表的一行)
 * 同一部门以departmentId判等,可作为Set/Map的键
 */
public class DepartmentModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 本地表主键 */
	private int id;
	private int departmentId;
	private String departmentName;
	private int parentId;
	/** 树中的层级,根为1 */
	private int level;
	private boolean canClick;
	/** 子部门是否已展开 */
	private boolean childShow;
	/** 子部门是否已加载 */
	private boolean loaded;
	private boolean show;
	/** 子部门数 */
	private int groupCount;
	/** 本部门人数 */
	private int count;
	/** 总人数(含下级部门) */
	private int sum;
	private float showOrder;
	private String nickName;
	private String serialNumber;
	private String description;
	private int intReserve;
	private String strReserve;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isCanClick() {
		return canClick;
	}

	public void setCanClick(boolean canClick) {
		this.canClick = canClick;
	}

	public boolean isChildShow() {
		return childShow;
	}

	public void setChildShow(boolean childShow) {
		this.childShow = childShow;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public int getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(int groupCount) {
		this.groupCount = groupCount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getSum() {
		return sum;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}

	public float getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(float showOrder) {
		this.showOrder = showOrder;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIntReserve(int intReserve) {
		this.intReserve = intReserve;
	}

	public void setStrReserve(String strReserve) {
		this.strReserve = strReserve;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DepartmentModel && ((DepartmentModel) o).departmentId == departmentId;
	}

	@Override
	public int hashCode() {
		return departmentId;
	}

	@Override
	public String toString() {
		return "DepartmentModel [departmentId=" + departmentId + ", departmentName=" + departmentName
				+ ", parentId=" + parentId + ", level=" + level + "]";
	}
}
