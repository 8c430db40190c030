// Stand-in for the Baidu location SDK's BDLocation: one fix with its address parts.
// Coordinates are the device's (WGS84); no Baidu coordinate conversion is done.
package com.baidu.location;

public class BDLocation {
	/** Baidu's codes: 61 GPS fix, 161 network fix, 62 no fix could be made. */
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
