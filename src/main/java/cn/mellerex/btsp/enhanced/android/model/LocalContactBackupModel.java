/*
 * Backup record of one contact: a name, a list of phone numbers, a contact id kept as a String,
 * and a flag saying whether the contact came from the phone. It can be built empty and filled
 * through setters, or built with a name and numbers.
 */
package cn.mellerex.btsp.enhanced.android.model;

import java.util.List;

/*
 * 本地联系人备份model
 */
public class LocalContactBackupModel extends BaseModel{
	
	//联系人姓名
	private String name;
	//联系人电话
	private List<LocalContactBackupPhoneNumber> numbers;
	//本地联系人ID
	private String contact_id;
	//是否是手机上的联系人
	private boolean isLocal;


	public String getContact_id() {
		return contact_id;
	}
	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}
	public LocalContactBackupModel(){};
	/**
	 * Stores the given list reference as is, without copying it; contact_id stays null and isLocal
	 * stays false until they are set.
	 */
	public LocalContactBackupModel(String name,
			List<LocalContactBackupPhoneNumber> numbers) {
		super();
		this.name = name;
		this.numbers = numbers;
	}
	
	public List<LocalContactBackupPhoneNumber> getNumbers() {
		return numbers;
	}
	public void setNumbers(List<LocalContactBackupPhoneNumber> numbers) {
		this.numbers = numbers;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isLocal() {
		return isLocal;
	}
	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}
	
	@Override
	public String toString() {
		// Caps the printed numbers at ten using subList. A list of 25 shows its first 10, a list
		// of 3 shows all 3, and a null list prints as null.
		return "LocalContactBackupModel [isLocal=" + isLocal + ", name="
				+ name + ", numbers=" + ((null!=numbers)?(numbers.subList(0,Math.min(numbers.size(), 10))):null) + ", contact_id=" + contact_id + "]";
	}


	
	
}
