/*
 * Maps one conference-history row for ORMLite: conference name, creation time, action type and a
 * participant set that ORMLite stores as a single serialized column. Equality is by content, not
 * by id or name. Two entries are equal when they share action type and participant count and every
 * participant here finds an equal participant of the same kind there.
 */
package cn.mellerex.btsp.enhanced.android.db.entity;

import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.util.L;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashSet;

/**
 * 应用程序-线上会议-会议历史数据
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "CONFERENCE_HOSTORY")
public class ConferenceHistoryEntity extends BaseEntity implements Serializable {

	/**
	 * Assigned by the database on insert; ignored by equals.
	 */
	@DatabaseField(columnName = "_ID", generatedId = true)
	public int id;
	
	@DatabaseField(columnName = "CONFERENCE_NAME")
	String conferenceName; // 会议名称
	
	@DatabaseField(columnName = "CONFERENCE_TIME")
	long conferenceCreateTime; // 会议时间
	
	/**
	 * The whole set is serialized into one column, so every element must be Serializable; equals
	 * only recognizes ContactsModel, NameNumberPair and String elements.
	 */
	@DatabaseField(columnName = "CONFERENCE_ITEM", dataType=DataType.SERIALIZABLE)
	HashSet<Serializable> listItems; // 参与人列表
		
	/**
	 * Stored in CONFERENCE_TYPE and compared directly in equals.
	 */
	@DatabaseField(columnName = "CONFERENCE_TYPE")	
	int actiontype; // 操作类型
	
	public ConferenceHistoryEntity() {
		
	}
	
	public ConferenceHistoryEntity(String conferenceName, long conferenceCreateTime, HashSet<Serializable> listItems, int actiontype) {
		this.conferenceName = conferenceName;
		this.conferenceCreateTime = conferenceCreateTime;
		this.listItems = listItems;
		this.actiontype = actiontype;
	}
	
	public int getId() {
		return this.id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getConferenceName() {
		return conferenceName;
	}
	public void setConferenceName(String conferenceName) {
		this.conferenceName = conferenceName;
	}

	public long getConferenceCreateTime() {
		return conferenceCreateTime;
	}
	public void setConferenceCreateTime(long conferenceCreateTime) {
		this.conferenceCreateTime = conferenceCreateTime;
	}
	
	public HashSet<Serializable> getListItems() {
		return listItems;
	}
	public void setListItems(HashSet<Serializable> listItems) {
		this.listItems = listItems;
	}
	
	@Override
	public String toString() {
		return "ConferenceHistoryEntity [id=" + id + ", conferenceName="
				+ conferenceName + ", conferenceCreateTime="
				+ conferenceCreateTime + ", listItems=" + listItems
				+ ", actiontype=" + actiontype + "]";
	}
	
	public int getActiontype() {
		return actiontype;
	}
	public void setActiontype(int actiontype) {
		this.actiontype = actiontype;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Both sides need non-null listItems, since size() is called on each before any element is
		// compared.
		if (obj instanceof ConferenceHistoryEntity) {
			ConferenceHistoryEntity conferenceHistoryEntity = (ConferenceHistoryEntity) obj;
			int count = 0;
			if (this.getListItems().size() == conferenceHistoryEntity.getListItems().size() && this.getActiontype() == conferenceHistoryEntity.getActiontype())
			{
				// For each element here, count the elements of the same kind in the other set that
				// equal it; an element of any other type adds nothing to the count.
				for (Serializable entity : this.getListItems()) {
					if (entity instanceof ContactsModel) {
						ContactsModel contactsModel = (ContactsModel) entity;
						for (Serializable serializable : conferenceHistoryEntity.getListItems()) {
							if (serializable instanceof ContactsModel) 
							{
								if (contactsModel.equals((ContactsModel) serializable)) 
								{
									count++;
								}								
							}
						}
					}
					else 
					{
						if (entity instanceof NameNumberPair) 
						{
							NameNumberPair nameNumberPair = (NameNumberPair) entity;
							for (Serializable serializable : conferenceHistoryEntity.getListItems()) 
							{
								if (serializable instanceof NameNumberPair) 
								{
									if (nameNumberPair.equals((NameNumberPair) serializable)) 
									{
										count++;
									}
								}
							}
						}
						else
						{
							if (entity instanceof String) {
								String mum = (String) entity;
								for (Serializable serializable : conferenceHistoryEntity.getListItems()) {
									if (serializable instanceof String) {
										if (mum.equals((String) serializable)) {
											count++;
										}
									}
								}
							}
						}
					}
				}
				
				L.i("mcm", "count="+count + "== this.getListItems().size()==" + this.getListItems().size());
					
				// Example: {"A","B"} against {"A","C"} with equal sizes and action types counts
				// only A, giving 1 != 2, so false; conferenceName and conferenceCreateTime never
				// enter the result.
				return count == this.getListItems().size();
			}
		}
		
		// Reached for arguments that are not ConferenceHistoryEntity and for size or action type
		// mismatches.
		return false;
	}
}
