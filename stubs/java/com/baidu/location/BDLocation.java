// 百度定位 SDK 中 BDLocation 的替身：一次定位及其地址各部分。
// 坐标为设备给出的坐标（WGS84），不做百度坐标转换。
package com.baidu.location;

public class BDLocation {
	/** 百度的结果码：61 GPS 定位，161 网络定位，62 无法定位。 */
	public static final int TypeGpsLocation = 61, TypeNetWorkLocation = 161, TypeCriteriaException = 62;

	double latitude, longitude;
	float radius;
	int locType = TypeCriteriaException;
	String province, city, district, street, streetNumber, floor;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public int getLocType() {
		return locType;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public String getFloor() {
		return floor;
	}
}
