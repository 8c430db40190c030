/*
 * Records one accepted sample from ScanSession.collect. It holds network type and operator,
 * serving-cell, Wi-Fi, neighbor and Bluetooth readings from a CellInfoReader, plus gain, current
 * and position. toJsonArray turns it into one fixed-width row tied to its CellKey by key, writing
 * empty strings for readings whose presence flag is false so that columns stay aligned.
 * ScanSession reads timestamp for pruning and reads gain and current for averages.
 */
package com.zenvilix.scan;

import android.content.Context;

import com.zenvilix.util.AppUtil;
import com.zenvilix.location.LocationInfo;
import com.zenvilix.Task.common.TaskUtil;

import org.json.JSONArray;

public final class SignalEntry {
    private Boolean hasWifi;
    private double wifiLatitude;
    private double wifiLongitude;
    private double wifiStrength;
    private Boolean hasNeighbor;
    private double neighborStrength;
    private double neighborLevel;
    private double bluetoothStrength;
    public long timestamp;
    private int networkType;
    private String networkOperator;
    private boolean hasCell;
    private double cellSignal;
    private double cellRsrp;
    private double cellRsrq;
    private double cellTa;
    private int cellPci;
    private double longitude;
    private double latitude;
    private double radius;
    private double sampleLatitude;
    private double sampleLongitude;
    double current;
    double gain;
    private int locType;
    private boolean hasBluetooth;

    /**
     * Presence flags come from cellInfo.hasData for indexes 0, 1 and 2 and from isActive for index
     * 3. Network type and operator stay 0 and empty when context is null.
     */
    public SignalEntry(ScanSession session, Context context, long timestamp, CellInfoReader cellInfo, LocationInfo loc, double gainValue, double currentValue, double latitudeValue, double longitudeValue) {
        this.networkType = 0;
        this.networkOperator = "";
        this.radius = 0.0d;
        this.timestamp = timestamp;
        if (context != null) {
            this.networkType = AppUtil.getNetworkType(context);
            this.networkOperator = AppUtil.getNetworkOperator(context.getApplicationContext());
        }

        // Position starts from the reader and is replaced by the LocationInfo fix when one is
        // given; radius and locType are set only from the fix.
        this.longitude = cellInfo.longitude;
        this.latitude = cellInfo.latitude;
        this.hasCell = cellInfo.hasData(0);
        this.cellSignal = cellInfo.cellSignal;
        this.cellRsrp = cellInfo.cellRsrp;
        this.cellRsrq = cellInfo.cellRsrq;
        this.cellTa = cellInfo.cellTa;
        this.cellPci = cellInfo.cellPci;
        this.hasWifi = cellInfo.hasData(1);
        this.wifiLatitude = cellInfo.wifiLatitude;
        this.wifiLongitude = cellInfo.wifiLongitude;
        this.wifiStrength = cellInfo.wifiStrength;
        this.hasNeighbor = cellInfo.hasData(2);
        this.neighborStrength = cellInfo.neighborStrength;
        this.neighborLevel = cellInfo.neighborLevel;
        this.hasBluetooth = cellInfo.isActive(3);
        this.bluetoothStrength = cellInfo.bluetoothStrength;
        // These two hold the last two constructor arguments, which collect fills with its gain and
        // current parameters.
        this.sampleLatitude = latitudeValue;
        this.sampleLongitude = longitudeValue;
        this.gain = gainValue;
        this.current = currentValue;
        if (loc != null) {
            this.longitude = loc.longitude;
            this.latitude = loc.latitude;
            this.radius = loc.radius;
            this.locType = loc.locType;
        }
    }

    /**
     * Columns are timestamp, key, network type and operator, then five serving-cell values, three
     * Wi-Fi values, two neighbor values and one Bluetooth value. They are followed by the two
     * sample values, current, gain, longitude, latitude, radius and locType, for 23 columns in
     * every row.
     */
    public final JSONArray toJsonArray(String key) {
        JSONArray signalArray = new JSONArray();
        signalArray.put(String.valueOf(this.timestamp));
        signalArray.put(key);
        signalArray.put(String.valueOf(this.networkType));
        signalArray.put(this.networkOperator);

        // The two Wi-Fi values are blanked together if either formats to an empty string, so a row
        // never carries only one of them.
        String wifiLat = CellInfoReader.formatLevel(this.wifiLatitude, false);
        String wifiLng = CellInfoReader.formatQuality(this.wifiLongitude, false);
        if (wifiLat.length() == 0 || wifiLng.length() == 0) {
            wifiLat = "";
            wifiLng = "";
        }

        if (this.hasCell) {
            signalArray.put(CellInfoReader.formatSignal(this.cellSignal, false));
            signalArray.put(CellInfoReader.formatRsrp(this.cellRsrp, false));
            signalArray.put(CellInfoReader.formatRsrq(this.cellRsrq, false));
            signalArray.put(CellInfoReader.formatTa(this.cellTa, false));
            signalArray.put(CellInfoReader.formatPci(this.cellPci));
        } else {
            signalArray.put("");
            signalArray.put("");
            signalArray.put("");
            signalArray.put("");
            signalArray.put("");
        }

        if (this.hasWifi.booleanValue()) {
            signalArray.put(wifiLat);
            signalArray.put(wifiLng);
            // The third Wi-Fi column formats wifiStrength with wifiLatitude passed as the
            // reference.
            signalArray.put(CellInfoReader.formatLevelWithReference(this.wifiStrength, this.wifiLatitude, false));
        } else {
            signalArray.put("");
            signalArray.put("");
            signalArray.put("");
        }

        if (this.hasNeighbor.booleanValue()) {
            signalArray.put(CellInfoReader.formatLevel(this.neighborStrength, false));
            signalArray.put(CellInfoReader.formatQuality(this.neighborLevel, false));
        } else {
            signalArray.put("");
            signalArray.put("");
        }

        if (this.hasBluetooth) {
            signalArray.put(CellInfoReader.formatLevel(this.bluetoothStrength, false));
        } else {
            signalArray.put("");
        }

        // Sample values are formatted to two places, unlike radius, which uses five.
        signalArray.put(TaskUtil.format(this.sampleLatitude, 2));
        signalArray.put(TaskUtil.format(this.sampleLongitude, 2));

        signalArray.put(String.valueOf(this.current));
        signalArray.put(String.valueOf(this.gain));
        signalArray.put(String.valueOf(this.longitude));
        signalArray.put(String.valueOf(this.latitude));
        signalArray.put(TaskUtil.format(this.radius, 5));
        signalArray.put(String.valueOf(this.locType));
        return signalArray;
    }

    /**
     * Equality is by identity only, so two entries with the same readings are distinct; hashCode
     * is inherited from Object.
     */
    public final boolean equals(Object other) {
        return other == this;
    }
}
