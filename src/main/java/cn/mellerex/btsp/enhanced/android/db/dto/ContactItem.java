/*
 * Holds one local address-book contact as plain public fields; phoneNumbers and emails start as
 * empty lists, so a contact with no entries can be iterated without null checks.
 */
package cn.mellerex.btsp.enhanced.android.db.dto;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地通讯录项
 *
 */
public class ContactItem extends BaseDto{
    public int id;
    /** 联系人ID */
    public int contactId;
    /** 原始联系人ID */
    public int rawContactId;
    /** 姓名 */
    public String displayName;

    public Bitmap photo;
    
    /** 0:非标星联系人;1:标星联系人 */
    public int starred;

    /** 电话号码列表 */
    public List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();

    /** 邮件列表 */
    public List<Email> emails = new ArrayList<Email>();
}
