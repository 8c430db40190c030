package cn.mellerex.btsp.enhanced.android.util;

import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;

/**
 * 解密联系人的各个号码（MobileEncryptor.getDecryptString），原对象上修改并返回；null 原样返回。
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
