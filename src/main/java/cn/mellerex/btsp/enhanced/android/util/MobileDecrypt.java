package cn.mellerex.btsp.enhanced.android.util;

import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;

/**
 * Decrypts each of a contact's numbers (MobileEncryptor.getDecryptString) in place and returns the object;
 * null is returned as it is.
 */
public class MobileDecrypt {

	public static ContactsEntity decryptPhones(ContactsEntity contact) {
		if (contact != null) {
			contact.mobile1 = MobileEncryptor.getDecryptString(contact.mobile1);
			contact.mobile2 = MobileEncryptor.getDecryptString(contact.mobile2);
			contact.officePhone = MobileEncryptor.getDecryptString(contact.officePhone);
			contact.homePhone = MobileEncryptor.getDecryptString(contact.homePhone);
		}
		return contact;
	}
}
