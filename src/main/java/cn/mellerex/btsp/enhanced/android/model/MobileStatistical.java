/*
 * Holds per-node counts of companies, clients and new additions. compareTo sorts by client count,
 * largest first.
 */
package cn.mellerex.btsp.enhanced.android.model;

public class MobileStatistical implements Comparable<MobileStatistical>{

	private String nodeCode;

    private int companyCount;          // 统计情况--公司数量

    private int clientCount;               // 统计情况--客户数量

    private int newAddCount;

    public String getNodeCode() {
        return nodeCode;
    }

    public void setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
    }

    public int getCompanyCount() {
        return companyCount;
    }

    public void setCompanyCount(int companyCount) {
        this.companyCount = companyCount;
    }

    public int getClientCount() {
        return clientCount;
    }

    public void setClientCount(int clientCount) {
        this.clientCount = clientCount;
    }

    public int getNewAddCount() {
        return newAddCount;
    }

    public void setNewAddCount(int newAddCount) {
        this.newAddCount = newAddCount;
    }

    // 按客户数量从多到少排序
    @Override
    public int compareTo(MobileStatistical ms) {
        // A null argument or an equal client count gives 0, so ties keep their order under a
        // stable sort.
        if (null == ms || (this.clientCount == ms.getClientCount())) {
            return 0;
        }
        else {
            // Reversed for descending order: 10 against 4 returns -1, so the node with 10 clients
            // sorts first.
            return (this.clientCount > ms.getClientCount()) ? -1 : 1;
        }
    }
}
