/*
 * Holds a file name and a byte type code for a company logo, with a fixed serialVersionUID for
 * Java serialization through BaseModel.
 */
package cn.mellerex.btsp.enhanced.android.model;

public class AssiLogoCompanyModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fileName;

	private byte type;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

}
