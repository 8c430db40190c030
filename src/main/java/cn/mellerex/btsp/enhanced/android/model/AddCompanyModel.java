/*
 * Holds a request to join a company: company id, account strings, member id, status and a message
 * body. The four-argument setContent composes that body from the applicant's details, the app's
 * full version name and the device brand and model, then stores it after passing it through
 * Utils.chinaToUnicode.
 */
package cn.mellerex.btsp.enhanced.android.model;

import android.os.Build;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.util.Utils;

public class AddCompanyModel extends BaseModel {
	//企业id
	private int		assiId;

	//企业认证帐号
	private String	authAccount;

	private String	authAccountStr;

	private String	content;

	private int		memberId;

	private int		status;

	public int getAssiId() {
		return assiId;
	}

	public void setAssiId(int assiId) {
		this.assiId = assiId;
	}

	public String getAuthAccount() {
		return authAccount;
	}

	public void setAuthAccount(String authAccount) {
		this.authAccount = authAccount;
	}

	public String getAuthAccountStr() {
		return authAccountStr;
	}

	public void setAuthAccountStr(String authAccountStr) {
		this.authAccountStr = authAccountStr;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 设置短信内容信息
	 * @param tel 未使用
	 * @param name 申请人姓名及部门
	 * @param colleague 同事姓名及手机
	 * @param company 申请加入的单位
	 */
	public void setContent(String tel, String name, String colleague, String company) {
		// Segments go in the order name, company, colleague, which is not the parameter order;
		// e.g. name "A", colleague "C", company "B" give "申请人姓名及部门：A 申请加入的单位：B 同事姓名及手机：C["
		// followed by version, brand and model.
		StringBuilder contentBuilder = new StringBuilder();
		contentBuilder.append("申请人姓名及部门：").append(name);

		contentBuilder.append(" 申请加入的单位：").append(company).append("");
		contentBuilder.append(" 同事姓名及手机：").append(colleague).append("");

		// Requires the application singleton to exist already, since the version name is read from
		// BTSPApplication.getInstance().
		contentBuilder.append("[").append(BTSPApplication.getInstance().getFullVersionName()).append(" ").append(Build.BRAND)
				.append(" ");
		contentBuilder.append(Build.MODEL + "]");

		// The stored content is the converted string, not the raw text built above, and it
		// replaces any value set earlier through the one-argument setter.
		content = Utils.chinaToUnicode(contentBuilder.toString());
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
