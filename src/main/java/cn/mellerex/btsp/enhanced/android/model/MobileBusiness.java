/*
 * Holds one company's statistics row: company name, node code and name, a count, an activity ratio
 * kept as text, and assistant and member ids. compareTo orders rows by count, largest first, so
 * sorting a list puts the busiest companies at the front.
 */
package cn.mellerex.btsp.enhanced.android.model;

import java.io.Serializable;

public class MobileBusiness extends BaseModel implements Serializable,Comparable<MobileBusiness>{

	private String companyName;                 // 公司名称

    private String nodeCode;                 // 节点编码

    private String nodeName;                   // 统计情况--节点名称

    private int record;                       // 统计情况--次数

    /**
     * Kept as a String; nothing here parses or validates it.
     */
    private String activeDegree;               // 活跃度：表示一家公司内活跃联系人的比例

    private int assistantId;

    private int memberId;

    public String getActiveDegree() {
        return activeDegree;
    }

    public void setActiveDegree(String activeDegree) {
        this.activeDegree = activeDegree;
    }

    public int getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(int assistantId) {
        this.assistantId = assistantId;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getNodeCode() {
        return nodeCode;
    }

    public void setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public int getRecord() {
        return record;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    // 按次数从多到少排序
    @Override
    public int compareTo(MobileBusiness mc) {
        // A null argument or an equal count compares as 0, so equal rows keep their relative order
        // under a stable sort.
        if (null == mc || (this.record == mc.getRecord())) {
            return 0;
        }
        else {
            // Inverted on purpose for descending order: record 5 against 3 returns -1, so the 5
            // sorts first.
            return this.record > mc.getRecord() ? -1 : 1;
        }
    }

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyName() {
		return companyName;
	}

}
