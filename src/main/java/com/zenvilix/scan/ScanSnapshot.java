/*
 * Holds one combined reading of address, position, radio strengths and device details, and keeps a
 * static history of copies. addSnapshot copies the given snapshot with the private constructor and
 * appends the copy to the class-wide list after trimming the oldest entries. All instances share
 * that one history.
 */
package com.zenvilix.scan;

import com.zenvilix.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public final class ScanSnapshot {
    private static boolean enabled = false;
    /**
     * The oldest entry sits at index 0, which addSnapshot removes first.
     */
    private static List history = new ArrayList();
    public String province;
    public String city;
    public String district;
    public String street;
    public String streetNumber;
    public double longitude;
    public double latitude;
    public double radius;
    public double altitude;
    public int locType;
    public String floor;
    public String networkType;
    public String operator;
    public double signalStrength;
    public double neighborStrength;
    public double wifiStrength;
    public double speed;
    public double bearing;
    public String deviceInfo;
    public String networkInfo;
    public double btStrength;
    private String deviceId;
    private String appVersion;

    /**
     * Strength fields default to -120.0 and the rest to zero or empty strings. deviceId and
     * appVersion are read from AppUtil once, here.
     */
    public ScanSnapshot() {
        this.province = "";
        this.city = "";
        this.district = "";
        this.street = "";
        this.streetNumber = "";
        this.longitude = 0.0d;
        this.latitude = 0.0d;
        this.radius = 0.0d;
        this.altitude = 0.0d;
        this.locType = 0;
        this.floor = "";
        this.networkType = "";
        this.operator = "";
        this.signalStrength = -120.0d;
        this.neighborStrength = -120.0d;
        this.wifiStrength = -120.0d;
        this.speed = 0.0d;
        this.bearing = 0.0d;
        this.deviceInfo = "";
        this.networkInfo = "";
        this.btStrength = -120.0d;
        this.deviceId = AppUtil.getDeviceId();
        this.appVersion = AppUtil.getAppVersion();
    }

    /**
     * Copies every field, including the private device ones, and all of them are primitives or
     * Strings. Later edits to the source therefore leave the stored copy unchanged. scanId is not
     * stored.
     */
    private ScanSnapshot(ScanSnapshot scanSnapshot, int scanId) {
        this.deviceId = scanSnapshot.deviceId;
        this.appVersion = scanSnapshot.appVersion;
        this.province = scanSnapshot.province;
        this.city = scanSnapshot.city;
        this.district = scanSnapshot.district;
        this.street = scanSnapshot.street;
        this.streetNumber = scanSnapshot.streetNumber;
        this.longitude = scanSnapshot.longitude;
        this.latitude = scanSnapshot.latitude;
        this.radius = scanSnapshot.radius;
        this.altitude = scanSnapshot.altitude;
        this.locType = scanSnapshot.locType;
        this.floor = scanSnapshot.floor;
        this.networkType = scanSnapshot.networkType;
        this.operator = scanSnapshot.operator;
        this.signalStrength = scanSnapshot.signalStrength;
        this.neighborStrength = scanSnapshot.neighborStrength;
        this.wifiStrength = scanSnapshot.wifiStrength;
        this.speed = scanSnapshot.speed;
        this.bearing = scanSnapshot.bearing;
        this.deviceInfo = scanSnapshot.deviceInfo;
        this.networkInfo = scanSnapshot.networkInfo;
        this.btStrength = scanSnapshot.btStrength;
    }

    // Keeps a copy of the snapshot, holding at most the ten latest ones
    public static void addSnapshot(ScanSnapshot snapshot, int sampleNumber) {
        // Stores a copy rather than the caller's object, so the caller can reuse its snapshot for
        // the next reading.
        snapshot = new ScanSnapshot(snapshot, sampleNumber);
        // Trims to nine before adding: with ten stored, the oldest is removed and the new one
        // makes ten again.
        while (history.size() > 9) {
            history.remove(0);
        }
        history.add(snapshot);
    }
}
