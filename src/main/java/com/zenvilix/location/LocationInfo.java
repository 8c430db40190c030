/*
 * Holds one BDLocation fix as plain address strings and coordinates. update copies a BDLocation
 * into the fields, and toJsonArray appends them in a fixed ten-slot order. CellKey and SignalEntry
 * read the public fields directly when they build scan records.
 */
package com.zenvilix.location;

import com.baidu.location.BDLocation;

import com.zenvilix.Task.common.TaskUtil;

import org.json.JSONArray;

public final class LocationInfo implements Cloneable {
    public String province;
    public String city;
    public String district;
    public String street;
    public String streetNumber;
    public double longitude;
    private String floor;
    public double latitude;
    public double radius;
    public int locType;

    /**
     * Strings start empty so toString and the JSON slots never hold null; locType keeps its
     * default of 0.
     */
    public LocationInfo() {
        this.province = "";
        this.city = "";
        this.district = "";
        this.street = "";
        this.streetNumber = "";
        this.floor = "";
        this.longitude = 0.0d;
        this.latitude = 0.0d;
        this.radius = 0.0d;
    }

    /**
     * Appends to the caller's array when one is given, so several records can share one row; a
     * null argument starts a fresh array.
     */
    public final JSONArray toJsonArray(JSONArray array) {
        if (array == null) {
            array = new JSONArray();
        }
        array.put(this.province);
        array.put(this.city);
        array.put(this.district);
        array.put(this.street);
        array.put(this.streetNumber);
        array.put(this.floor);
        array.put(String.valueOf(this.longitude));
        array.put(String.valueOf(this.latitude));
        array.put(TaskUtil.format(this.radius, 5));
        array.put(String.valueOf(this.locType));
        return array;
    }

    /**
     * A null address part keeps its earlier value, while coordinates, radius and locType are
     * always overwritten. If a getter throws, fields set before it stay updated.
     */
    public final void update(BDLocation loc) {
        if (loc != null) {
            try {
                if (loc.getProvince() != null) {
                    this.province = loc.getProvince();
                }
                if (loc.getCity() != null) {
                    this.city = loc.getCity();
                }
                if (loc.getDistrict() != null) {
                    this.district = loc.getDistrict();
                }
                if (loc.getStreet() != null) {
                    this.street = loc.getStreet();
                }
                if (loc.getStreetNumber() != null) {
                    this.streetNumber = loc.getStreetNumber();
                }
                if (loc.getFloor() != null) {
                    this.floor = loc.getFloor();
                }
                this.longitude = TaskUtil.round(loc.getLongitude(), 5);
                this.latitude = TaskUtil.round(loc.getLatitude(), 5);
                this.radius = loc.getRadius();
                this.locType = loc.getLocType();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Either coordinate at exactly 0.0 counts as missing, so longitude 116.4 with latitude 0.0
     * gives false.
     */
    public final boolean hasCoordinates() {
        return (this.longitude == 0.0d || this.latitude == 0.0d) ? false : true;
    }

    /**
     * Every field is a primitive or an immutable String, so the copy from super.clone is
     * independent of the source.
     */
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Address parts are joined with no separator. CellKey stores this string and compares it in
     * equals.
     */
    public final String toString() {
        return this.province + this.city + this.district + this.street + this.streetNumber;
    }
}
