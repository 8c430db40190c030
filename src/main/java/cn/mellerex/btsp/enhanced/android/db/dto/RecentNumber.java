/*
 * Describes a recently contacted number with its contact count, last contact time, optional member
 * details and a type code from the three constants below; toString prints every field.
 */
package cn.mellerex.btsp.enhanced.android.db.dto;

import cn.mellerex.btsp.enhanced.android.model.BaseModel;
import cn.mellerex.btsp.enhanced.android.model.MemberShareModel;

import java.util.Date;

public class RecentNumber extends BaseModel {
	
	public static final int NUMBER_TYPE_ENTERPRISE = 1;
	
	public static final int NUMBER_TYPE_LOCAL = 2;
	
	public static final int NUMBER_TYPE_STRANGER = 3;
	
	public String number;
    public int contactId;
    public String name;
    public int contactTimes;
    public Date lastContactTime;
    /**
     * New instances count as enterprise numbers (1) until type is set.
     */
    public int type = NUMBER_TYPE_ENTERPRISE;
    public MemberShareModel member;
	@Override
	public String toString() {
		return "RecentNumber [number=" + number + ", contactId=" + contactId
				+ ", name=" + name + ", contactTimes=" + contactTimes
				+ ", lastContactTime=" + lastContactTime + ", type=" + type
				+ ", member=" + member + "]";
	}

	
}
