/*
 * Carries one email entry of a contact with its type code and label text; the label resource id is
 * looked up from emailType on each call, not stored.
 */
package cn.mellerex.btsp.enhanced.android.db.dto;

import android.provider.ContactsContract;

/**
 *邮件
 */
public class Email extends BaseDto{
	/**id*/
    public int id;
	/** 联系人ID */
	public int contactId;
    /** 原始联系人ID */
    public int rawContactId;
	/** 电子邮件*/
	public String email;
    /** 邮件类型 */
    public int emailType;
    /** 邮件类型描述 */
    public String emailTypeStr;
    
    /** 邮件类型描述的资源ID */
    public int emailDescResId(){
    	return ContactsContract.CommonDataKinds.Email.getTypeLabelResource(emailType);
    }
    
    public Email(){
    	
    }
    
    /**
     * Takes contactId, rawContactId, id in that order, unlike PhoneNumber.
     */
    public Email(int contactId, int rawContactId, int id, String email, int emailType, String emailTypeStr){
    	this.contactId = contactId;
    	this.rawContactId = rawContactId;
    	this.id = id;
    	this.email = email;
    	this.emailType = emailType;
    	this.emailTypeStr = emailTypeStr;
    }
    
    /**
     * Leaves id, rawContactId and emailType at 0.
     */
    public Email( int contactId, String email, String emailTypeStr){
    	this.contactId = contactId;
    	this.email = email;
    	this.emailTypeStr = emailTypeStr;
    }

}
