/*
 * Carries one phone number of a local contact with its type code and label text; the label
 * resource id is looked up from phoneType on each call, and no constructor here sets isAdd.
 */
package cn.mellerex.btsp.enhanced.android.db.dto;

import android.provider.ContactsContract;

/**
 *本地通讯录电话号码项
 *
 */
public class PhoneNumber extends BaseDto{ 
	/**id*/
    public int id;
	/** 联系人ID */
	public int contactId;
    /** 原始联系人ID */
    public int rawContactId;
	/** 电话号码*/
	public String phoneNumber;
    /** 号码类型 */
    public int phoneType;
    /** 号码类型描述 */
    public String phoneTypeStr;
    
    /** 已添加标记，只做本地临时用处 */
    public boolean isAdd;
	
	/** 号码类型描述的资源ID */
	public int phoneTypeDescResId(){
		// Only phoneType feeds this lookup; phoneTypeStr plays no part in it.
		return ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(phoneType);
	}
	
	public PhoneNumber(){
		
	}
	
	/**
	 * Takes id first, then contactId and rawContactId, unlike Email.
	 */
	public PhoneNumber(int id ,int contactId, int rawContactId, String phoneNumber, int phoneType, String phoneTypeStr){
		this.contactId = contactId;
		this.rawContactId = rawContactId;
		this.id = id;
		this.phoneNumber = phoneNumber;
		this.phoneType = phoneType;
		this.phoneTypeStr = phoneTypeStr;
	}

	/**
	 * Leaves id, rawContactId and phoneType at 0.
	 */
	public PhoneNumber( int contactId, String phoneNumber, String phoneTypeStr){
		this.contactId = contactId;
		this.phoneNumber = phoneNumber;
		this.phoneTypeStr = phoneTypeStr;
	}
}
