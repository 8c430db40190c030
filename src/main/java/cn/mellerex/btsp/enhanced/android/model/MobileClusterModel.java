/*
 * Describes one cluster: id, owner, name, description, level, type, member count, creation date,
 * local change flags and a user cap. The static TYPE_* bytes give the values compared against
 * clusterType, with 0 and 1 for private and public and 2 and 3 for their title variants. Fields
 * are only stored and returned; no method enforces relationships between them.
 */
package cn.mellerex.btsp.enhanced.android.model;

public class MobileClusterModel extends BaseModel {


    /**
     * These constants are static but not final, so assigning to one changes the value every
     * comparison sees across the app.
     */
    public static byte TYPE_PUBLIC = 1; // 公共群组

    public static byte TYPE_PRIVATE = 0; // 私有群组
    
    public static byte TYPE_PUBLIC_TITLE = 2; // 公共群组title

    public static byte TYPE_PRIVATE_TITLE = 3; // 私有群组title
	
    private int id;       // 主键
	
	private int assistantId;
	
	private String creater ;     // 群主
    /**
     * 群名称
     */
	private String clusterName;  // 群名称
	
	private String clusterDesc;   // 群描述
	
	/**
	 * Byte defaulting to 0; no values are defined for it here.
	 */
	private byte clusterLevel;    // 状态
	
	/**
	 * Expected to hold one of the TYPE_* values, but the setter accepts any byte.
	 */
	private byte clusterType;    // 公共群 或私有群
	
	/**
	 * Stored as given; nothing checks it against maxUser.
	 */
	private int count;    // 数量
	
	/**
	 * A String, not a date type, so ordering or arithmetic needs parsing elsewhere.
	 */
	private String createDate;    // 创建日期
	
	/**
	 * isRead, isAddnew, isDelete and isRename are byte flags that read 0 until set.
	 */
	private byte isRead;            // 是否已读
	
	private byte isAddnew;            // 是否新增
	
	private byte isDelete;            // 是否删除对本地
	
	private byte isRename;            // 是否修改
	
	/**
	 * Not checked against count when either is set.
	 */
	private int maxUser;          // 最大上限
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAssistantId() {
		return assistantId;
	}

	public void setAssistantId(int assistantId) {
		this.assistantId = assistantId;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public String getClusterDesc() {
		return clusterDesc;
	}

	public void setClusterDesc(String clusterDesc) {
		this.clusterDesc = clusterDesc;
	}

	public byte getClusterLevel() {
		return clusterLevel;
	}

	public void setClusterLevel(byte clusterLevel) {
		this.clusterLevel = clusterLevel;
	}

	public byte getClusterType() {
		return clusterType;
	}

	public void setClusterType(byte clusterType) {
		this.clusterType = clusterType;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public byte getIsRead() {
		return isRead;
	}

	public void setIsRead(byte isRead) {
		this.isRead = isRead;
	}

	public byte getIsAddnew() {
		return isAddnew;
	}

	public void setIsAddnew(byte isAddnew) {
		this.isAddnew = isAddnew;
	}
	
	public byte getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(byte isDelete) {
		this.isDelete = isDelete;
	}

	public byte getIsRename() {
		return isRename;
	}

	public void setIsRename(byte isRename) {
		this.isRename = isRename;
	}

	public int getMaxUser() {
		return maxUser;
	}

	public void setMaxUser(int maxUser) {
		this.maxUser = maxUser;
	}

	@Override
	public String toString() {
		// Prints the flags as numbers, so an unset flag shows 0.
		return "MobileClusterModel [id=" + id + ", assistantId=" + assistantId
				+ ", creater=" + creater + ", clusterName=" + clusterName
				+ ", clusterDesc=" + clusterDesc + ", clusterLevel="
				+ clusterLevel + ", clusterType=" + clusterType + ", count="
				+ count + ", createDate=" + createDate + ", isRead=" + isRead
				+ ", isAddnew=" + isAddnew + ", isDelete=" + isDelete
				+ ", isRename=" + isRename + ", maxUser=" + maxUser + "]";
	}



}
