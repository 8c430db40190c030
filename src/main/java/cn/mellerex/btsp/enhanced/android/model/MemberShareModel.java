/*
 * Holds a shared member entry: an AccountTokenModel, a duty, a phone, a users flag and a group
 * full name, read and written through getters and setters.
 */
package cn.mellerex.btsp.enhanced.android.model;

/**
 *通微对象
 */
public class MemberShareModel extends BaseModel {

	/**
	 * token, duty, users and gourpFullName have package access, so other classes in this package
	 * can change them directly and bypass the setters; only phone is private.
	 */
	AccountTokenModel token;
	
	String duty;
	
	private String phone;
	
	boolean users;
	
	String gourpFullName;
	
	

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public boolean isUsers() {
		return users;
	}

	public void setUsers(boolean users) {
		this.users = users;
	}

	public String getGourpFullName() {
		return gourpFullName;
	}

	public void setGourpFullName(String gourpFullName) {
		this.gourpFullName = gourpFullName;
	}

	public AccountTokenModel getToken() {
		return token;
	}

	public void setToken(AccountTokenModel token) {
		this.token = token;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Labels the users flag as Users in the output.
	 */
	@Override
	public String toString() {
		return "MemberShareModel [token=" + token + ", duty=" + duty
				+ ", phone=" + phone + ", Users=" +users
				+", gourpFullName=" + gourpFullName + "]";
	}

	
}
