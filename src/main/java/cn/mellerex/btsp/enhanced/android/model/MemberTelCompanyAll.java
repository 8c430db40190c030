/*
 * Holds every phone number recorded for one contact in a company, alongside the contact's name,
 * duty, email and group. Seven number slots (office, home, mobile1, mobile2, phs, ext, other) each
 * carry four parallel fields: the number, an open flag, a queried level and a source. The
 * eight-argument constructor fills only four numbers and the text fields, URL-encoding name and
 * duty as UTF-8. All other fields stay unset until their setters are called. Implements
 * Serializable, so field types must stay serializable.
 */
package cn.mellerex.btsp.enhanced.android.model;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 公司下的所有客户号码信息
 */
@SuppressWarnings("serial")
public class MemberTelCompanyAll implements Serializable {
    
    /**
     * Integer rather than int, so it stays null until setMemberId is called; neither constructor
     * assigns it.
     */
    private Integer memberId;                //联系人编号

    private String nodeCode;                 //节点编码
    private String officeNumber;             //办公电话
    /**
     * Every Open, QueriedLevel and SourceFrom field is a wrapper type left null by both
     * constructors, so callers unboxing them must expect null.
     */
    private Byte officeOpen;             //办公电话是否对外开放
    private Byte officeQueriedLevel;                        
    private Integer officeSourceFrom;        //该办公号码的来源
    private String homeNumber;               //家庭电话
    private Byte homeOpen;                   //家庭电话是否对外开放
    private Byte homeQueriedLevel;
    private Integer homeSourceFrom;           //该家庭号码的来源
    private String mobile1Number;             //手机1
    private Byte mobile1Open;             //手机1是否对外开放
    private Byte mobile1QueriedLevel;
    private Integer mobile1SourceFrom;         //该手机号码的来源
    private String mobile2Number;             //手机2(备用)
    private Byte mobile2Open;             //手机2(备用)是否对外开放
    private Byte mobile2QueriedLevel;
    private Integer mobile2SourceFrom;         //该手机号码的来源
    /**
     * The phs, ext and other slots have no constructor parameter and can only be filled through
     * their setters.
     */
    private String phsNumber;
    private Byte phsOpen;
    private Byte phsQueriedLevel;
    private Integer phsSourceFrom;
    private String extNumber;                  //分机
    private Byte extOpen;
    private Byte extQueriedLevel;
    private Integer extSourceFrom;
    private String otherNumber;
    private Byte otherOpen;
    private Byte otherQueriedLevel;
    private Integer otherSourceFrom;
    /**
     * May hold either URL-encoded or raw text: the constructor stores the encoded form, while
     * setName stores its argument unchanged.
     */
    private String name; 
    private String duty;
    private String email;
    /**
     * Primitive int, so it reads 0 rather than null when never set.
     */
    private int groupId;             //联系人所属组
    
    /**
     * Leaves every object field null and groupId at 0; meant to be followed by setter calls.
     */
    public MemberTelCompanyAll()
    {
    	
    }
    /**
     * The four numbers, email and groupId are stored as given; only name and duty are transformed.
     */
    public MemberTelCompanyAll(String officeNumber,String homeNumber,String mobile1Number, String mobile2Number,
    		                   String name,String duty,String email,int groupId)
    {
    	this.officeNumber = officeNumber;
    	this.homeNumber = homeNumber;
    	this.mobile1Number = mobile1Number;
    	this.mobile2Number = mobile2Number;
     
    	// Name is encoded before duty, so if the name call throws, duty is never assigned.
    	try {
     
			// URLEncoder turns spaces into '+' and each non-ASCII UTF-8 byte into a %XX escape, so
			// "Sales Manager" is stored as "Sales+Manager".
			this.name = URLEncoder.encode(name,"UTF-8");
			this.duty = URLEncoder.encode(duty,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run; if it did, the remaining encoded fields would stay null and the object would
			// still be built.
			e.printStackTrace();
		}
    	// Email is stored unencoded, unlike name and duty.
    	this.email = email;
    	this.groupId = groupId;
    }
    
	public Integer getMemberId() {
		return memberId;
	}
	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}
	public String getNodeCode() {
		return nodeCode;
	}
	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}
	public String getOfficeNumber() {
		return officeNumber;
	}
	public void setOfficeNumber(String officeNumber) {
		this.officeNumber = officeNumber;
	}
	public Byte getOfficeOpen() {
		return officeOpen;
	}
	public void setOfficeOpen(Byte officeOpen) {
		this.officeOpen = officeOpen;
	}
	public Byte getOfficeQueriedLevel() {
		return officeQueriedLevel;
	}
	public void setOfficeQueriedLevel(Byte officeQueriedLevel) {
		this.officeQueriedLevel = officeQueriedLevel;
	}
	public Integer getOfficeSourceFrom() {
		return officeSourceFrom;
	}
	public void setOfficeSourceFrom(Integer officeSourceFrom) {
		this.officeSourceFrom = officeSourceFrom;
	}
	public String getHomeNumber() {
		return homeNumber;
	}
	public void setHomeNumber(String homeNumber) {
		this.homeNumber = homeNumber;
	}
	public Byte getHomeOpen() {
		return homeOpen;
	}
	public void setHomeOpen(Byte homeOpen) {
		this.homeOpen = homeOpen;
	}
	public Byte getHomeQueriedLevel() {
		return homeQueriedLevel;
	}
	public void setHomeQueriedLevel(Byte homeQueriedLevel) {
		this.homeQueriedLevel = homeQueriedLevel;
	}
	public Integer getHomeSourceFrom() {
		return homeSourceFrom;
	}
	public void setHomeSourceFrom(Integer homeSourceFrom) {
		this.homeSourceFrom = homeSourceFrom;
	}
	public String getMobile1Number() {
		return mobile1Number;
	}
	public void setMobile1Number(String mobile1Number) {
		this.mobile1Number = mobile1Number;
	}
	public Byte getMobile1Open() {
		return mobile1Open;
	}
	public void setMobile1Open(Byte mobile1Open) {
		this.mobile1Open = mobile1Open;
	}
	public Byte getMobile1QueriedLevel() {
		return mobile1QueriedLevel;
	}
	public void setMobile1QueriedLevel(Byte mobile1QueriedLevel) {
		this.mobile1QueriedLevel = mobile1QueriedLevel;
	}
	public Integer getMobile1SourceFrom() {
		return mobile1SourceFrom;
	}
	public void setMobile1SourceFrom(Integer mobile1SourceFrom) {
		this.mobile1SourceFrom = mobile1SourceFrom;
	}
	public String getMobile2Number() {
		return mobile2Number;
	}
	public void setMobile2Number(String mobile2Number) {
		this.mobile2Number = mobile2Number;
	}
	public Byte getMobile2Open() {
		return mobile2Open;
	}
	public void setMobile2Open(Byte mobile2Open) {
		this.mobile2Open = mobile2Open;
	}
	public Byte getMobile2QueriedLevel() {
		return mobile2QueriedLevel;
	}
	public void setMobile2QueriedLevel(Byte mobile2QueriedLevel) {
		this.mobile2QueriedLevel = mobile2QueriedLevel;
	}
	public Integer getMobile2SourceFrom() {
		return mobile2SourceFrom;
	}
	public void setMobile2SourceFrom(Integer mobile2SourceFrom) {
		this.mobile2SourceFrom = mobile2SourceFrom;
	}
	public String getPhsNumber() {
		return phsNumber;
	}
	public void setPhsNumber(String phsNumber) {
		this.phsNumber = phsNumber;
	}
	public Byte getPhsOpen() {
		return phsOpen;
	}
	public void setPhsOpen(Byte phsOpen) {
		this.phsOpen = phsOpen;
	}
	public Byte getPhsQueriedLevel() {
		return phsQueriedLevel;
	}
	public void setPhsQueriedLevel(Byte phsQueriedLevel) {
		this.phsQueriedLevel = phsQueriedLevel;
	}
	public Integer getPhsSourceFrom() {
		return phsSourceFrom;
	}
	public void setPhsSourceFrom(Integer phsSourceFrom) {
		this.phsSourceFrom = phsSourceFrom;
	}
	public String getExtNumber() {
		return extNumber;
	}
	public void setExtNumber(String extNumber) {
		this.extNumber = extNumber;
	}
	public Byte getExtOpen() {
		return extOpen;
	}
	public void setExtOpen(Byte extOpen) {
		this.extOpen = extOpen;
	}
	public Byte getExtQueriedLevel() {
		return extQueriedLevel;
	}
	public void setExtQueriedLevel(Byte extQueriedLevel) {
		this.extQueriedLevel = extQueriedLevel;
	}
	public Integer getExtSourceFrom() {
		return extSourceFrom;
	}
	public void setExtSourceFrom(Integer extSourceFrom) {
		this.extSourceFrom = extSourceFrom;
	}
	public String getOtherNumber() {
		return otherNumber;
	}
	public void setOtherNumber(String otherNumber) {
		this.otherNumber = otherNumber;
	}
	public Byte getOtherOpen() {
		return otherOpen;
	}
	public void setOtherOpen(Byte otherOpen) {
		this.otherOpen = otherOpen;
	}
	public Byte getOtherQueriedLevel() {
		return otherQueriedLevel;
	}
	public void setOtherQueriedLevel(Byte otherQueriedLevel) {
		this.otherQueriedLevel = otherQueriedLevel;
	}
	public Integer getOtherSourceFrom() {
		return otherSourceFrom;
	}
	public void setOtherSourceFrom(Integer otherSourceFrom) {
		this.otherSourceFrom = otherSourceFrom;
	}
	/**
	 * Returns the stored form, which is URL-encoded when the object came from the eight-argument
	 * constructor; decode it before showing it to a user.
	 */
	public String getName() {
		return name;
	}
	/**
	 * Stores the value as given with no encoding, so mixing this setter with the constructor
	 * yields names in two different forms.
	 */
	public void setName(String name) {
		this.name = name;
	}
	public String getDuty() {
		return duty;
	}
	/**
	 * Same as setName: no encoding, unlike the constructor path for duty.
	 */
	public void setDuty(String duty) {
		this.duty = duty;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}

	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	@Override
	public String toString() {
		// Concatenates every field in declaration order; null wrappers print as "null". Name and
		// duty appear in whatever form was stored, which is encoded if they were set by the
		// constructor.
		return "MemberTelCompanyAll [memberId=" + memberId + ", nodeCode="
				+ nodeCode + ", officeNumber=" + officeNumber + ", officeOpen="
				+ officeOpen + ", officeQueriedLevel=" + officeQueriedLevel
				+ ", officeSourceFrom=" + officeSourceFrom + ", homeNumber="
				+ homeNumber + ", homeOpen=" + homeOpen
				+ ", homeQueriedLevel=" + homeQueriedLevel
				+ ", homeSourceFrom=" + homeSourceFrom + ", mobile1Number="
				+ mobile1Number + ", mobile1Open=" + mobile1Open
				+ ", mobile1QueriedLevel=" + mobile1QueriedLevel
				+ ", mobile1SourceFrom=" + mobile1SourceFrom
				+ ", mobile2Number=" + mobile2Number + ", mobile2Open="
				+ mobile2Open + ", mobile2QueriedLevel=" + mobile2QueriedLevel
				+ ", mobile2SourceFrom=" + mobile2SourceFrom + ", phsNumber="
				+ phsNumber + ", phsOpen=" + phsOpen + ", phsQueriedLevel="
				+ phsQueriedLevel + ", phsSourceFrom=" + phsSourceFrom
				+ ", extNumber=" + extNumber + ", extOpen=" + extOpen
				+ ", extQueriedLevel=" + extQueriedLevel + ", extSourceFrom="
				+ extSourceFrom + ", otherNumber=" + otherNumber
				+ ", otherOpen=" + otherOpen + ", otherQueriedLevel="
				+ otherQueriedLevel + ", otherSourceFrom=" + otherSourceFrom
				+ ", name=" + name + ", duty=" + duty + ", email=" + email
				+ ", groupId=" + groupId + "]";
	}
}
