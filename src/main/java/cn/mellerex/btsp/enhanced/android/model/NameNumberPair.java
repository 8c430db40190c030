/*
 * Holds one contact entry for a searchable contact list: the name and number, the pinyin sets used
 * for matching, and fields recording how and where a search hit (hitType, hitWords, highlight
 * range). One set of constructors fills it as a company-directory entry (org path, company id,
 * node code, icon keys, install flag, sex); another fills it as a personal contact (hasContact,
 * starred). Fields a constructor does not take keep their Java defaults (0, false, null). Identity
 * for equals and hashCode rests only on contactId, name and number, so entries that differ only in
 * search or display fields compare equal.
 */
package cn.mellerex.btsp.enhanced.android.model;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class NameNumberPair extends BaseModel implements Serializable {
    /** 快速拼音匹配 */
    public final static int HIT_TYPE_EASY_PINYIN = 1;
    /** 全拼匹配 */
    public final static int HIT_TYPE_FULL_PINYIN = 2;
    /** 数字匹配 */
    public final static int HIT_TYPE_NUMBER = 3;
    
    /** id */
    public int contactId;
    /** 名称 */
    public String name;
    /** 号码 */
    public String number;
    
    /** 匹配方式:详见HIT_TYPE */
    public int hitType;
    /** 快速拼音 */
    public Set<String> easyPinyin;
    /** 拼音 */
    public Set<String> pinyin;
    /** 匹配的汉字 */
    public String hitWords;
    /** 高亮字符 开始下标 */
    public int highlightStart;
    /** 高亮字符 结束下标 */
    public int highlightEnd;
    
    /**
     * Organisation path entries; left null by the four-argument constructor and by the
     * personal-contact constructor.
     */
    public List<String> orgInfos;//全路径
	/** 标签 */
    public String lable;
    public int assiCompanyId;
    public List<String> iconKeys;
    public String nodeCode;
    /** 是否已安装应用 */
    public boolean installed;
    /** 性别 */
    public int sex;
    
    public boolean hasContact;
    public int starred;
    
    public NameNumberPair() {
    }
    
    /**
     * @param name
     * @param pinyin
     * @param easyPinyin
     * @param number
     */
    public NameNumberPair(String name, Set<String> pinyin,
            Set<String> easyPinyin, String number) {
    	this(name, pinyin, easyPinyin, number, null);
    }
    
    /**
     * @param name
     * @param pinyin
     * @param easyPinyin
     * @param number
     * @param orgInfos
     */
    public NameNumberPair(String name, Set<String> pinyin,
            Set<String> easyPinyin, String number, List<String> orgInfos) {
    	this.name = name;
    	this.pinyin = pinyin;
    	this.easyPinyin = easyPinyin;
    	this.number = number;
    	this.orgInfos = orgInfos;
    }
 
    /**
     * 公司通讯录
     * 
     * @param contactId
     * @param name
     * @param pinyin
     * @param easyPinyin
     * @param number
     * @param lable
     * @param assiCompanyId
     * @param nodeCode
     * @param orgInfos
     * @param iconKeys
     * @param installed
     * @param sex
     */
    public NameNumberPair(int contactId, String name, Set<String> pinyin, Set<String> easyPinyin,
            String number, String lable, int assiCompanyId, String nodeCode,
            List<String> orgInfos, List<String> iconKeys, boolean installed, int sex) {
    	// Company-directory form that takes sex as an int code and stores it unchanged; hasContact
    	// and starred stay false and 0.
    	this.contactId = contactId;
    	this.name = name;
    	this.pinyin = pinyin;
    	this.easyPinyin = easyPinyin;
    	this.number = number;
    	this.lable = lable;
        this.orgInfos = orgInfos;
        this.iconKeys = iconKeys;
        this.assiCompanyId = assiCompanyId;
        this.nodeCode = nodeCode;
        this.installed = installed;
        this.sex = sex;
    }
    /**
     * 公司通讯录
     * 
     * @param contactId
     * @param name
     * @param pinyin
     * @param easyPinyin
     * @param number
     * @param lable
     * @param assiCompanyId
     * @param nodeCode
     * @param orgInfos
     * @param iconKeys
     * @param installed
     * @param sex 男 / 女
     */
    public NameNumberPair(int contactId, String name, Set<String> pinyin, Set<String> easyPinyin,
            String number, String lable, int assiCompanyId, String nodeCode,
            List<String> orgInfos, List<String> iconKeys, boolean installed, String sex) {
    	this.contactId = contactId;
        this.name = name;
        this.pinyin = pinyin;
        this.easyPinyin = easyPinyin;
        this.number = number;
        this.lable = lable;
        this.orgInfos = orgInfos;
        this.iconKeys = iconKeys;
        this.assiCompanyId = assiCompanyId;
        this.nodeCode = nodeCode;
        this.installed = installed;
        // Maps the text sex to the int code: "男" gives 2, "女" gives 1, and any other value leaves
        // sex at 0. A null argument throws NullPointerException here, after the other fields are
        // already set.
        if (sex.equals("男"))
            this.sex = 2;
        else if (sex.equals("女"))
            this.sex = 1;
    }
    
    /**
     * 个人联系人
     * 
     * @param contactId
     * @param name
     * @param pinyin
     * @param easyPinyin
     * @param number
     * @param lable
     * @param hasContact
     * @param starred
     */
    public NameNumberPair(int contactId, String name, Set<String> pinyin, Set<String> easyPinyin,
            String number, String lable, boolean hasContact, int starred) {
    	// Personal-contact form: the company fields (assiCompanyId, nodeCode, orgInfos, iconKeys)
    	// stay unset, as do installed and sex.
    	this.contactId = contactId;
    	this.name = name;
        this.pinyin = pinyin;
        this.easyPinyin = easyPinyin;
        this.number = number;
    	this.lable = lable;
    	this.hasContact = hasContact;
        this.starred = starred;
    }
    
    @Override
    public int hashCode() {
        // Combines only the three fields that equals compares, so equal objects get equal hashes;
        // a null name or number adds 0. Example: contactId 5 with both strings null gives
        // 31*(31*(31+5)) = 34596.
        final int prime = 31;
        int result = 1;
        result = prime * result + contactId;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((number == null) ? 0 : number.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so an instance of a subclass never equals a plain
        // NameNumberPair, even with the same fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        NameNumberPair other = (NameNumberPair) obj;
        if (contactId != other.contactId) {
            return false;
        }
        // Two null names count as equal; number below is handled the same way.
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (number == null) {
            if (other.number != null) {
                return false;
            }
        } else if (!number.equals(other.number)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders as name<number>; a null name or number appears as the text null, e.g.
        // "null<123>".
        StringBuffer builder = new StringBuffer();
        builder.append(name).append("<").append(number).append(">");
        return builder.toString();
    }

	/**
	 * isInstalled and setInstalled read and write the same public field that the company
	 * constructors set.
	 */
	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

}
