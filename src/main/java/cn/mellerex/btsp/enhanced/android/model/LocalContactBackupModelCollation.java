package cn.mellerex.btsp.enhanced.android.model;

import java.util.List;

/**
 * 同名的备份联系人归为一组,供恢复时选择
 */
public class LocalContactBackupModelCollation extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 是否选中 */
	private boolean isCheck;
	/** 同名的联系人 */
	private List<LocalContactBackupModel> personList;

	public LocalContactBackupModelCollation(List<LocalContactBackupModel> personList) {
		this.personList = personList;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public List<LocalContactBackupModel> getPersonList() {
		return personList;
	}
}
