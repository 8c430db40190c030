/*
 * Carries the token data returned after a successful login: numeric ids, account and company
 * strings, password-set and group-filter flags, and three parallel arrays of member ids, company
 * ids and levels. Each field has a plain getter and setter, so BaseModel's Jackson mapping reads
 * and writes every field through them. toSignString renders a fixed subset of five ids as a
 * key=value string. toString builds a longer debug line that walks the three arrays together by
 * index.
 */
package cn.mellerex.btsp.enhanced.android.model;

/**
 * 登录成功返回令牌实体
 */
public class AccountTokenModel extends BaseModel {
	private int	serverId;

	private int	authType;

	private String name;

	private int level;

	private int assiCompanyId;

	private int memberId;

	private String nodeCode;

	private String authAccount;

	private int groupId;

	/**
	 * Parallel to memberIds and cassiIds: toString reads entry i of all three arrays in the same
	 * loop pass.
	 */
	private int[] levels;

	/**
	 * Its length drives the toString loop, so cassiIds and levels must be non-null and at least
	 * this long whenever memberIds is non-empty, or toString throws.
	 */
	private int[] memberIds;

	private int[] cassiIds;

	private int parentId;

	private String honorName;

	private String accessNumStr;

	private String authAccountStr;

	private String companyName;

	private String groupSerialNumber;

	private String accessNum;

	private int rootId;

	//企业密码是否设置
	private int hasCompanyPwd;

	//个人密码是否设置
	private int hasPersonPwd;


	//是否为集团群过滤
	private int isGroupFilter;

	//过滤企业
	private String groupFilterScope;

	public int[] getMemberIds() {
		return memberIds;
	}

	public void setMemberIds(int[] memberIds) {
		this.memberIds = memberIds;
	}

	public int[] getCassiIds() {
		return cassiIds;
	}

	public void setCassiIds(int[] cassiIds) {
		this.cassiIds = cassiIds;
	}

	public int[] getLevels() {
		return levels;
	}

	public void setLevels(int[] levels) {
		this.levels = levels;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public int getAuthType() {
		return authType;
	}

	public void setAuthType(int authType) {
		this.authType = authType;
	}

	public int getAssiCompanyId() {
		return assiCompanyId;
	}

	public void setAssiCompanyId(int assiCompanyId) {
		this.assiCompanyId = assiCompanyId;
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

	public String getAuthAccount() {
		return authAccount;
	}

	public void setAuthAccount(String authAccount) {
		this.authAccount = authAccount;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getHonorName() {
		return honorName;
	}

	public void setHonorName(String honorName) {
		this.honorName = honorName;
	}

	public String getAccessNumStr() {
		return accessNumStr;
	}

	public void setAccessNumStr(String accessNumStr) {
		this.accessNumStr = accessNumStr;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getAuthAccountStr() {
		return authAccountStr;
	}

	public void setAuthAccountStr(String authAccountStr) {
		this.authAccountStr = authAccountStr;
	}

	public String getGroupSerialNumber() {
		return groupSerialNumber;
	}

	public void setGroupSerialNumber(String groupSerialNumber) {
		this.groupSerialNumber = groupSerialNumber;
	}

	public String getAccessNum() {
		return accessNum;
	}

	public void setAccessNum(String accessNum) {
		this.accessNum = accessNum;
	}

	public int getRootId() {
		return rootId;
	}

	public void setRootId(int rootId) {
		this.rootId = rootId;
	}

	public int getHasCompanyPwd() {
		return hasCompanyPwd;
	}

	public void setHasCompanyPwd(int hasCompanyPwd) {
		this.hasCompanyPwd = hasCompanyPwd;
	}

	public int getHasPersonPwd() {
		return hasPersonPwd;
	}

	public void setHasPersonPwd(int hasPersonPwd) {
		this.hasPersonPwd = hasPersonPwd;
	}

	public int getIsGroupFilter() {
		return isGroupFilter;
	}

	public void setIsGroupFilter(int isGroupFilter) {
		this.isGroupFilter = isGroupFilter;
	}

	public String getGroupFilterScope() {
		return groupFilterScope;
	}

	public void setGroupFilterScope(String groupFilterScope) {
		this.groupFilterScope = groupFilterScope;
	}

	/**
	 * Keys and their order are fixed text, so any change here changes the output; with serverId=1,
	 * memberId=2, authType=3, level=4 and groupId=5 the result is
	 * "serverId=1,memberId=2,authType=3,level=4,groupid=5", with the last key in lower case.
	 */
	public String toSignString() {
		String str = "serverId=" + serverId + ",memberId=" + memberId + ",authType=" + authType + ",level="
				+ level + ",groupid=" + groupId;
		return str;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("authType=");
		sb.append(authType);
		sb.append(",assiCompanyId=");
		sb.append(assiCompanyId);
		sb.append(",serverId=");
		sb.append(serverId);
		sb.append(",authAccount=");
		sb.append(",level=");
		sb.append(level);
		sb.append(",memberId=");
		sb.append(memberId);
		sb.append(",nodeCode=");
		sb.append(nodeCode);
		sb.append(",groupid=");
		sb.append(groupId);
		sb.append(",parentId=");
		sb.append(parentId);
		// The array section is added only when memberIds holds at least one entry; a null or empty
		// array leaves the string ending at parentId.
		if (memberIds != null && memberIds.length > 0) {
			String ms = "";
			String cs = "";
			String ls = "";
			// Each value is followed by a semicolon, so memberIds {7,8}, cassiIds {1,2} and levels
			// {3,4} append ",memberIds=7;8;,cAssiIds=1;2;,levels=3;4;".
			for (int i = 0; i < memberIds.length; i++) {
				ms += String.valueOf(memberIds[i]) + ";";
				cs += String.valueOf(cassiIds[i]) + ";";
				ls += String.valueOf(levels[i]) + ";";
			}
			sb.append(",memberIds=");
			sb.append(ms);
			sb.append(",cAssiIds=");
			sb.append(cs);
			sb.append(",levels=");
			sb.append(ls);
		}
		return sb.toString();
	}

}
