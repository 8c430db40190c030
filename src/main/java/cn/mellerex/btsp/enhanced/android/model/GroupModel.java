package cn.mellerex.btsp.enhanced.android.model;

/**
 * 部门(服务器的群组)
 * 以(assistantId, nodeCode, id)判等,用于常用部门集合的查找
 */
public class GroupModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private int id;
	private int parentId;
	/** 下级部门数 */
	private int subGroupCount;
	/** 本部门人数 */
	private int groupMemCount;
	/** 总人数(含下级部门) */
	private int memCount;
	private String name;
	private String description;
	private float showOrder;
	private String serialNumber;
	/** 所属企业ID */
	private int assistantId;
	private String nodeCode;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getSubGroupCount() {
		return subGroupCount;
	}

	public void setSubGroupCount(int subGroupCount) {
		this.subGroupCount = subGroupCount;
	}

	public int getGroupMemCount() {
		return groupMemCount;
	}

	public void setGroupMemCount(int groupMemCount) {
		this.groupMemCount = groupMemCount;
	}

	public int getMemCount() {
		return memCount;
	}

	public void setMemCount(int memCount) {
		this.memCount = memCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public float getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(float showOrder) {
		this.showOrder = showOrder;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setAssistantId(int assistantId) {
		this.assistantId = assistantId;
	}

	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GroupModel)) {
			return false;
		}
		GroupModel g = (GroupModel) o;
		return g.id == id && g.assistantId == assistantId
				&& (nodeCode == null ? g.nodeCode == null : nodeCode.equals(g.nodeCode));
	}

	@Override
	public int hashCode() {
		return (id * 31 + assistantId) * 31 + (nodeCode == null ? 0 : nodeCode.hashCode());
	}

	@Override
	public String toString() {
		return "GroupModel [id=" + id + ", name=" + name + ", parentId=" + parentId
				+ ", assistantId=" + assistantId + ", nodeCode=" + nodeCode + "]";
	}
}
