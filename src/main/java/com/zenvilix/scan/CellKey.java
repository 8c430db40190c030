/*
 * Identifies a combination of cell, Wi-Fi and address that ScanSession uses as a HashMap key to
 * group SignalEntry lists. The constructor copies serving, neighbor and Wi-Fi fields from a
 * CellInfoReader only when the matching hasData index is set, and it copies address parts when a
 * LocationInfo is given. equals and hashCode ignore key, so samples taken at different times with
 * identical readings land under the first key stored. The two JSON methods emit the same leading
 * columns, with or without the address.
 */
package com.zenvilix.scan;

import com.zenvilix.location.LocationInfo;

import org.json.JSONArray;

public final class CellKey {
    private ScanSession session;
    public String key;
    private String mcc;
    private String mnc;
    private String lac;
    private String cellId;
    private String rat;
    private String neighborCellId;
    private String neighborLac;
    private String neighborPsc;
    private String wifiBssid;
    private String wifiSsid;
    private String location;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNumber;

    /**
     * Every field starts empty, so a skipped section compares and serializes as an empty string.
     */
    public CellKey(ScanSession session, CellInfoReader cellInfo, LocationInfo loc, long stampSuffix) {
        this.session = session;
        this.key = "";
        this.mcc = "";
        this.mnc = "";
        this.lac = "";
        this.cellId = "";
        this.rat = "";
        this.neighborCellId = "";
        this.neighborLac = "";
        this.neighborPsc = "";
        this.wifiBssid = "";
        this.wifiSsid = "";
        this.location = "";
        this.province = "";
        this.city = "";
        this.district = "";
        this.street = "";
        this.streetNumber = "";

        // key is the session's idPrefix, an underscore and the stamp; ScanSession passes its
        // sample time, so prefix P with stamp 5000 gives P_5000.
        this.key = session.idPrefix + "_" + stampSuffix;
        if (cellInfo.hasData(0)) {
            this.mcc = cellInfo.mcc;
            this.mnc = cellInfo.mnc;
            this.lac = cellInfo.lac;
            this.cellId = cellInfo.getCellId();
            this.rat = cellInfo.rat;
        }

        // Neighbor fields are taken if either index 1 or index 2 reports data.
        if (cellInfo.hasData(1) || cellInfo.hasData(2)) {
            this.neighborCellId = cellInfo.neighborCellId;
            this.neighborLac = cellInfo.neighborLac;
            this.neighborPsc = cellInfo.neighborPsc;
        }

        if (cellInfo.hasData(3)) {
            this.wifiBssid = cellInfo.wifiBssid;
            this.wifiSsid = cellInfo.wifiSsid;
        }
        if (loc != null) {
            // location is the concatenated address from LocationInfo.toString and takes part in
            // equality, so the same cell seen at two addresses gives two keys.
            this.location = loc.toString();
            this.province = loc.province;
            this.city = loc.city;
            this.district = loc.district;
            this.street = loc.street;
            this.streetNumber = loc.streetNumber;
        }
    }

    /**
     * Columns are key, recordId, the optional cellTag, five serving fields, three neighbor fields,
     * two Wi-Fi fields and five address parts. When the session's cellTag is null, every later
     * column shifts left by one.
     */
    public final JSONArray toJsonWithLocation(String recordId) {
        JSONArray cellArray = new JSONArray();
        cellArray.put(this.key);
        cellArray.put(recordId);
        if (this.session.cellTag != null) {
            cellArray.put(this.session.cellTag);
        }
        cellArray.put(this.mcc);
        cellArray.put(this.mnc);
        cellArray.put(this.lac);
        cellArray.put(this.cellId);
        cellArray.put(this.rat);

        cellArray.put(this.neighborCellId);
        cellArray.put(this.neighborLac);
        cellArray.put(this.neighborPsc);

        cellArray.put(this.wifiBssid);
        cellArray.put(this.wifiSsid);

        cellArray.put(this.province);
        cellArray.put(this.city);
        cellArray.put(this.district);
        cellArray.put(this.street);
        cellArray.put(this.streetNumber);
        return cellArray;
    }

    /**
     * Gives the same columns as toJsonWithLocation but without the trailing five address parts.
     */
    public final JSONArray toJsonBasic(String recordId) {
        JSONArray cellArray = new JSONArray();
        cellArray.put(this.key);
        cellArray.put(recordId);
        if (this.session.cellTag != null) {
            cellArray.put(this.session.cellTag);
        }
        cellArray.put(this.mcc);
        cellArray.put(this.mnc);
        cellArray.put(this.lac);
        cellArray.put(this.cellId);
        cellArray.put(this.rat);

        cellArray.put(this.neighborCellId);
        cellArray.put(this.neighborLac);
        cellArray.put(this.neighborPsc);

        cellArray.put(this.wifiBssid);
        cellArray.put(this.wifiSsid);
        return cellArray;
    }

    /**
     * Compares every field except key and session, so keys built at different times match when
     * their readings and address agree.
     */
    public final boolean equals(Object other) {
        CellKey cellKey = (CellKey) other;
        if (this.mcc.equals(cellKey.mcc) &&
                this.mnc.equals(cellKey.mnc) &&
                this.lac.equals(cellKey.lac) &&
                this.cellId.equals(cellKey.cellId) &&
                this.rat.equals(cellKey.rat) &&
                this.neighborCellId.equals(cellKey.neighborCellId) &&
                this.neighborLac.equals(cellKey.neighborLac) &&
                this.neighborPsc.equals(cellKey.neighborPsc) &&
                this.wifiBssid.equals(cellKey.wifiBssid) &&
                this.wifiSsid.equals(cellKey.wifiSsid) &&
                this.location.equals(cellKey.location)) {
            return true;
        }
        return false;
    }

    /**
     * Sums the hashes of the same eleven fields that equals checks, so equal keys give equal
     * hashes.
     */
    public final int hashCode() {
        return this.mcc.hashCode() +
                this.mnc.hashCode() +
                this.lac.hashCode() +
                this.cellId.hashCode() +
                this.rat.hashCode() +
                this.neighborCellId.hashCode() +
                this.neighborLac.hashCode() +
                this.neighborPsc.hashCode() +
                this.wifiBssid.hashCode() +
                this.wifiSsid.hashCode() +
                this.location.hashCode();
    }
}
