/*
 * Request body for fetching adverts, holding a phone number, an order id, a platform byte and a
 * size byte. It has no setters, so all four values are fixed when the constructor runs.
 */
package cn.mellerex.btsp.enhanced.android.model;

/**
 * 广告客户端请求实体
 */
public class ClientAdvertDTO extends BaseModel {

	// 电话号码
	private String telNumber;

	// 订单id
	private int orderID;

	// 平台
	private byte platform;
	
	private byte size;

	public ClientAdvertDTO(String telNumber, int orderID, byte platform, byte size) {
		super();
		this.telNumber = telNumber;
		this.orderID = orderID;
		this.platform = platform;
		this.size = size;
	}

	@Override
	public String toString() {
		return "ClientAdvertDTO [telNumber=" + telNumber + ", orderID=" + orderID + ", platform=" + platform + ", size="
				+ size + "]";
	}
	
}
