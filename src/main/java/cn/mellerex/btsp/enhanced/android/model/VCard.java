package cn.mellerex.btsp.enhanced.android.model;

/**
 * 联系人
 */
public class VCard extends BaseModel {
	/** 名称 */
	public String name;
	/** 移动电话1 */
	public String mobile1;
	/** 移动电话2 */
	public String mobile2;
	/** 固话 */
	public String officePhone;
	/** 家庭电话 */
	public String homePhone;
	/** 传真 */
	public String fax;
	/** 邮政编码 */
	public String zipCode;
	/** PHS */
	public String phsPhone;
	/** 其他电话 */
	public String otherPhone;

	/** 单位 */
	public String company;
	/** 部门 */
	public String department;
	/** 职位 */
	public String position;
	/** 地址 */
	public String address;
	/** 个人主页 */
	public String website;
	/** 邮箱 */
	public String email;
}
