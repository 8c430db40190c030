/*
 * Holds one membership entry of a cluster, linking clusterId to a contact by memberId and
 * optionally to the full MemberCompanyModel. It also stores the node code, the phone used to join,
 * a share flag and a date string. Getters and setters only store and return values; toString also
 * renders the nested member.
 */
package cn.mellerex.btsp.enhanced.android.model;

public class MobileClusterMemberModel extends BaseModel {

    private int id;                   // 主键

    private int clusterId;               // 从属的群组编号

    private int assistantId;

    /**
     * Declared as int and stored and returned as an int.
     */
    private int assistantName;
    
    private int memberId;

    /**
     * Set independently of memberId; nothing here keeps the two consistent, and it may stay null
     * while memberId is set.
     */
    private MemberCompanyModel member;               // 联系人

    /**
     * A byte, so only values from -128 to 127 fit.
     */
    private byte serverId;

    private String nodeCode;               // 节点编码

    private String phone;         // 用户指向管家加入时使用的某一个手机号

    /**
     * Byte flag that reads 0 when never set.
     */
    private byte isOpen;         // 用户允许分享

    /**
     * Kept as a String with no parsing or format check.
     */
    private String dateTime;
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getClusterId() {
        return clusterId;
    }

    public void setClusterId(int clusterId) {
        this.clusterId = clusterId;
    }

    public int getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(int assistantId) {
        this.assistantId = assistantId;
    }

    public int getAssistantName() {
        return assistantName;
    }

    public void setAssistantName(int assistantName) {
        this.assistantName = assistantName;
    }

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public MemberCompanyModel getMember() {
		return member;
	}

	public void setMember(MemberCompanyModel member) {
		this.member = member;
	}

	public byte getServerId() {
		return serverId;
	}

	public void setServerId(byte serverId) {
		this.serverId = serverId;
	}

	public String getNodeCode() {
		return nodeCode;
	}

	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public byte getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(byte isOpen) {
		this.isOpen = isOpen;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	@Override
	public String toString() {
		// Embeds member through its own toString, printing "null" when no member is attached.
		return "MobileClusterMemberModel [id=" + id + ", clusterId="
				+ clusterId + ", assistantId=" + assistantId
				+ ", assistantName=" + assistantName + ", memberId=" + memberId
				+ ", member=" + member + ", serverId=" + serverId
				+ ", nodeCode=" + nodeCode + ", phone=" + phone + ", isOpen="
				+ isOpen + ", dateTime=" + dateTime + "]";
	}

}
