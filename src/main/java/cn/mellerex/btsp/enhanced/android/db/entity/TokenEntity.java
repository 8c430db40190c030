/*
 * Maps the authentication record for ORMLite: server and auth type, a single access number and
 * account plus their list strings, node and company links, and member, level and group details.
 * The two has-password flags are ints, not booleans. isShowAdvice starts true only for objects
 * built in code, since ORMLite sets it from the column when reading a row.
 */
package cn.mellerex.btsp.enhanced.android.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 核心-认证表
 */
@DatabaseTable(tableName = "TOKEN")
public class TokenEntity extends BaseEntity {

	/**
	 * Assigned by the database on insert.
	 */
	@DatabaseField(columnName = "_ID", generatedId = true)
	public int id;

	/** 服务器ID */
	@DatabaseField(columnName = "SERVER_ID")
	public int serverId;

	/** 认证类型 */
	@DatabaseField(columnName = "AUTH_TYPE")
	public int authType;
	
	/** 当前用户是否拥有公司密码 */
	@DatabaseField(columnName = "HAS_COMPANY_PWD")
	public int hasCompanyPwd;
	
	/** 当前用户是否拥有个人密码 */
	@DatabaseField(columnName = "HAS_PERSON_PWD")
	public int hasPersonPwd;
	
	/** 接入号 */
	@DatabaseField(columnName = "ACCESS_NUM")
	public String accessNum;
	
	/** 认证账号 */
	@DatabaseField(columnName = "AUTH_ACCOUNT")
	public String authAccount;
	
	/** 接入号列表字符串 */
	@DatabaseField(columnName = "COL_ACCESS_NUM_STR")
	public String accessNumStr;
	
	/** 认证账号列表字符串 */
	@DatabaseField(columnName = "COL_AUTH_ACCOUNT_STR")
	public String authAccountStr;
	
	/** 当前节点编码 */
	@DatabaseField(columnName = "NODE_CODE")
	public String nodeCode;
	
	/**
	 * Stored as an int, so an unset parent reads as 0.
	 */
	@DatabaseField(columnName = "PARENT_ID")
	public int parentId;
	
	/** 根节点编码 */
	@DatabaseField(columnName = "ROOT_ID")
	public int rootId;

	/** 关联企业编号 */
	@DatabaseField(columnName = "ASSI_COMPANY_ID")
	public int assiCompanyId;
	
	/** 关联的企业名称 */
	@DatabaseField(columnName = "COMPANY_NAME")
	public String companyName;

	/**
	 * Stored as an int in MEMBER_ID, so an unset member id reads as 0.
	 */
	@DatabaseField(columnName = "MEMBER_ID")
	public int memberId;
	
	/** 用户名 */
	@DatabaseField(columnName = "NAME")
	public String name;
	
	/** 会员权限等级 */
	@DatabaseField(columnName = "LEVEL")
	public int level;
	
	/** 团队ID */
	@DatabaseField(columnName = "GROUP_ID")
	public int groupId;
	
	/** 头衔 */
	@DatabaseField(columnName = "HONOR_NAME")
	public String honorName;
	
	/** 企业序列号 */
	@DatabaseField(columnName = "GROUP_SERIAL_NUMBER")
	public String groupSerialNumber;
	
	/** 团队可见筛选范围 */
	@DatabaseField(columnName = "GROUP_FILTER_SCOPE")
	public String groupFilterScope;
	
	/** 是否开启团队筛选 */
	@DatabaseField(columnName = "IS_GROUP_FILTER")
	public int isGroupFilter;
	
	/** 是否显示广告 */
	@DatabaseField(columnName = "IS_SHOW_ADVICE")
	public boolean isShowAdvice = true;
	
}
