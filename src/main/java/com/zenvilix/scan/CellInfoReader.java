package com.zenvilix.scan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.zenvilix.Task.common.TaskUtil;

import java.util.List;

/**
 * Cell and signal reader. Signals fall into four groups: 0 is 4G (RSRP/RSRQ/SINR), 1 is 3G (EVDO or WCDMA), 2
 * is CDMA 1x, 3 is GSM. Cell data: hasData(0) the serving cell, 1 the 4G/3G neighbours, 2 the 2G neighbours,
 * 3 WiFi. A missing reading is Integer.MAX_VALUE.
 */
public final class CellInfoReader {
	private static final double NONE = Integer.MAX_VALUE;

	private Context context;
	private ConfigListener config;
	/** 0 means the current network type; any other value is the given TelephonyManager.NETWORK_TYPE_* */
	private int netType = 0;
	private int neighborGroup = 0;
	private String cellId = "";

	public int sdkVersion = android.os.Build.VERSION.SDK_INT;
	public double rsrp = NONE, rsrq = NONE, sinr = NONE, rx3G = NONE, ecio3G = NONE, snr = NONE, rx2G = NONE, ecio2G = NONE, rxGsm = NONE;
	public double primarySignal = NONE, primaryQuality = NONE, primarySnr = NONE, altSignal = NONE, extraSignal = NONE;
	public double secondSignal = NONE, secondQuality = NONE, secondSnr = NONE, thirdSignal = NONE, thirdQuality = NONE, fourthSignal = NONE;
	public double signal4g = NONE, signal3g = NONE, signal2g = NONE;
	public String mcc = "", mnc = "", lac = "", rat = "";
	public String neighborCellId = "", neighborLac = "", neighborPsc = "", wifiBssid = "", wifiSsid = "";
	public double longitude, latitude;
	public double cellSignal = NONE, cellRsrp = NONE, cellRsrq = NONE, cellTa = NONE;
	public int cellPci = Integer.MAX_VALUE;
	public double wifiLatitude = NONE, wifiLongitude = NONE, wifiStrength = NONE;
	public double neighborStrength = NONE, neighborLevel = NONE, bluetoothStrength = NONE;

	public CellInfoReader(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public final void setConfig(ConfigListener config) {
		this.config = config;
	}

	public final void setListener(ConfigListener config) {
		setConfig(config);
	}

	public final void setNetType(int netType) {
		this.netType = netType;
	}

	public final void setPosition(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	/** Starts one sampling: clears the cell data and reads the current cell list and WiFi again */
	public final void start(String tag) {
		android.util.Log.i("CellInfoReader", "start " + tag);
		reset();
		try {
			List<CellInfo> cells = telephony().getAllCellInfo();
			if (cells != null) {
				for (CellInfo c : cells) {
					if (c instanceof CellInfoLte) {
						addLteInfo(c);
					} else if (c instanceof CellInfoCdma) {
						addCdmaInfo(c);
					} else if (c instanceof CellInfoGsm) {
						addGsmInfo(c);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		readWifi();
	}

	/** Clears the cell and neighbour data; signal readings are kept */
	public final void reset() {
		mcc = mnc = lac = rat = cellId = "";
		neighborCellId = neighborLac = neighborPsc = "";
		neighborGroup = 0;
		cellSignal = cellRsrp = cellRsrq = cellTa = extraSignal = neighborStrength = neighborLevel = NONE;
		cellPci = Integer.MAX_VALUE;
	}

	private static String id(int value) {
		return value == Integer.MAX_VALUE || value < 0 ? "" : String.valueOf(value);
	}

	private void setNeighbor(int group, int cell, int area, int code, double strength, double level) {
		if (neighborGroup == 0) {
			neighborGroup = group;
			neighborCellId = id(cell);
			neighborLac = id(area);
			neighborPsc = id(code);
			neighborStrength = strength;
			neighborLevel = level;
		}
	}

	public final void addLteInfo(CellInfo info) {
		CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
		CellSignalStrengthLte s = ((CellInfoLte) info).getCellSignalStrength();
		if (info.isRegistered()) {
			mcc = id.getMccString() == null ? "" : id.getMccString();
			mnc = id.getMncString() == null ? "" : id.getMncString();
			lac = id(id.getTac());
			cellId = id(id.getCi());
			rat = "LTE";
			cellPci = id.getPci();
			cellSignal = extraSignal = s.getDbm();
			cellRsrp = s.getRsrp();
			cellRsrq = s.getRsrq();
			cellTa = s.getTimingAdvance();
		} else {
			setNeighbor(1, id.getCi(), id.getTac(), id.getPci(), s.getRsrp(), s.getRsrq());
		}
	}

	public final void addCdmaInfo(CellInfo info) {
		CellIdentityCdma id = ((CellInfoCdma) info).getCellIdentity();
		CellSignalStrengthCdma s = ((CellInfoCdma) info).getCellSignalStrength();
		if (info.isRegistered()) {
			mnc = id(id.getSystemId());
			lac = id(id.getNetworkId());
			cellId = id(id.getBasestationId());
			rat = "CDMA";
			cellSignal = extraSignal = s.getCdmaDbm();
		} else {
			setNeighbor(2, id.getBasestationId(), id.getNetworkId(), id.getSystemId(), s.getCdmaDbm(), s.getCdmaEcio() / 10.0);
		}
	}

	public final void addGsmInfo(CellInfo info) {
		CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
		CellSignalStrengthGsm s = ((CellInfoGsm) info).getCellSignalStrength();
		if (info.isRegistered()) {
			mcc = id.getMccString() == null ? "" : id.getMccString();
			mnc = id.getMncString() == null ? "" : id.getMncString();
			lac = id(id.getLac());
			cellId = id(id.getCid());
			rat = "GSM";
			cellSignal = extraSignal = s.getDbm();
			cellTa = s.getTimingAdvance();
		} else {
			setNeighbor(2, id.getCid(), id.getLac(), id.getBsic(), s.getDbm(), NONE);
		}
	}

	public final void setCdmaLocation(CellLocation location) {
		CdmaCellLocation l = (CdmaCellLocation) location;
		mnc = id(l.getSystemId());
		lac = id(l.getNetworkId());
		cellId = id(l.getBaseStationId());
		rat = "CDMA";
	}

	public final void setGsmLocation(CellLocation location) {
		GsmCellLocation l = (GsmCellLocation) location;
		lac = id(l.getLac());
		cellId = id(l.getCid());
		if (rat.length() == 0) {
			rat = "GSM";
		}
	}

	/** Reads the signal strength and records where it was sampled */
	public final void updateSignal(SignalStrength ss, double longitude, double latitude) {
		setPosition(longitude, latitude);
		readSignal(ss);
		if (cellId.length() == 0) {
			int type = netType;
			try {
				type = netType != 0 ? netType : telephony().getNetworkType();
			} catch (Exception e) {
				e.printStackTrace();
			}
			rat = ratName(type, TelephonyManager.PHONE_TYPE_NONE);
		}
		readWifi();
	}

	/** Reads the signal strength, taking the type from the given network type and phone type */
	public final void updateSignal(SignalStrength ss, int networkType, int phoneType) {
		readSignal(ss);
		if (cellId.length() == 0) {
			rat = ratName(networkType, phoneType);
		}
	}

	private static String ratName(int networkType, int phoneType) {
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
		case TelephonyManager.NETWORK_TYPE_NR: return "NR";
		case TelephonyManager.NETWORK_TYPE_EVDO_0: case TelephonyManager.NETWORK_TYPE_EVDO_A: case TelephonyManager.NETWORK_TYPE_EVDO_B: case TelephonyManager.NETWORK_TYPE_EHRPD: return "EVDO";
		case TelephonyManager.NETWORK_TYPE_CDMA: case TelephonyManager.NETWORK_TYPE_1xRTT: return "CDMA";
		case TelephonyManager.NETWORK_TYPE_UMTS: case TelephonyManager.NETWORK_TYPE_HSDPA: case TelephonyManager.NETWORK_TYPE_HSUPA: case TelephonyManager.NETWORK_TYPE_HSPA: case TelephonyManager.NETWORK_TYPE_HSPAP: return "WCDMA";
		case TelephonyManager.NETWORK_TYPE_GPRS: case TelephonyManager.NETWORK_TYPE_EDGE: case TelephonyManager.NETWORK_TYPE_GSM: return "GSM";
		default: return phoneType == TelephonyManager.PHONE_TYPE_CDMA ? "CDMA" : phoneType == TelephonyManager.PHONE_TYPE_GSM ? "GSM" : "";
		}
	}

	private void readSignal(SignalStrength ss) {
		if (ss == null) {
			return;
		}
		primarySignal = primaryQuality = primarySnr = altSignal = NONE;
		secondSignal = secondQuality = secondSnr = thirdSignal = thirdQuality = fourthSignal = NONE;
		for (CellSignalStrength s : ss.getCellSignalStrengths()) {
			if (s instanceof CellSignalStrengthLte) {
				CellSignalStrengthLte l = (CellSignalStrengthLte) s;
				cellSignal = cellRsrp = primarySignal = l.getRsrp();
				cellRsrq = primaryQuality = l.getRsrq();
				primarySnr = l.getRssnr();
				altSignal = l.getRssi();
			} else if (s instanceof CellSignalStrengthCdma) {
				CellSignalStrengthCdma c = (CellSignalStrengthCdma) s;
				secondSignal = c.getEvdoDbm();
				secondQuality = c.getEvdoEcio() / 10.0;
				secondSnr = c.getEvdoSnr();
				cellSignal = thirdSignal = c.getCdmaDbm();
				thirdQuality = c.getCdmaEcio() / 10.0;
			} else if (s instanceof CellSignalStrengthWcdma) {
				secondSignal = s.getDbm();
			} else if (s instanceof CellSignalStrengthGsm) {
				cellSignal = fourthSignal = s.getDbm();
			}
		}
		rsrp = signal4g = primarySignal;
		rsrq = primaryQuality;
		sinr = primarySnr;
		rx3G = signal3g = secondSignal;
		ecio3G = secondQuality;
		snr = secondSnr;
		rx2G = thirdSignal;
		ecio2G = thirdQuality;
		rxGsm = fourthSignal;
		signal2g = isValidSignal(thirdSignal) ? thirdSignal : fourthSignal;
	}

	private void readWifi() {
		wifiBssid = wifiSsid = "";
		wifiLatitude = wifiLongitude = wifiStrength = NONE;
		try {
			WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			if (info != null && info.getBSSID() != null && info.getNetworkId() != -1) {
				wifiBssid = info.getBSSID();
				wifiSsid = info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
				wifiLatitude = wifiStrength = info.getRssi();
				// 0 is best, -4 worst
				wifiLongitude = WifiManager.calculateSignalLevel(info.getRssi(), 5) - 4;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private double floor(String key) {
		return config == null ? -1000 : config.get(key, -1000);
	}

	/** Group i has a valid signal reading not below its threshold */
	public final boolean hasSignal(int i) {
		switch (i) {
		case 0: return isValidPrimarySignal(primarySignal) && primarySignal >= floor("rsrp");
		case 1: return isValidSignal(secondSignal) && secondSignal >= floor("rx3G");
		case 2: return isValidSignal(thirdSignal) && thirdSignal >= floor("rx2G");
		case 3: return isValidSignal(fourthSignal) && fourthSignal >= floor("rxGsm");
		default: return false;
		}
	}

	/** 0 is 4G, 1 is 3G, 2 is 2G (CDMA 1x or GSM) */
	public final boolean hasNetwork(int i) {
		return i == 2 ? hasSignal(2) || hasSignal(3) : hasSignal(i);
	}

	/** 0..2 as hasNetwork, 3 is Bluetooth */
	public final boolean isActive(int i) {
		return i == 3 ? isValidSignal(bluetoothStrength) : hasNetwork(i);
	}

	public final boolean hasData(int i) {
		switch (i) {
		case 0: return cellId.length() > 0;
		case 1: case 2: return neighborGroup == i;
		case 3: return wifiBssid.length() > 0;
		default: return false;
		}
	}

	public final boolean isConnected() {
		try {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	public final String getCellId() {
		return cellId;
	}

	private static boolean in(double v, double min, double max) {
		return v >= min && v <= max;
	}

	public static boolean isValidPrimarySignal(double v) {
		return in(v, -140, -44);
	}

	public static boolean isValidPrimaryQuality(double v) {
		return in(v, -34, 3);
	}

	public static boolean isValidPrimarySnr(double v) {
		return in(v, -20, 30);
	}

	public static boolean isValidAltSignal(double v) {
		return in(v, -120, -20);
	}

	public static boolean isValidExtraSignal(double v) {
		return in(v, -140, -20);
	}

	public static boolean isValidSignal(double v) {
		return in(v, -140, -20);
	}

	public static boolean isValidQuality(double v) {
		return in(v, -40, 0);
	}

	public static boolean isValidSnr(double v) {
		return in(v, -20, 30);
	}

	private static String format(double v, boolean valid, boolean withUnit, String unit) {
		if (!valid) {
			return "";
		}
		String s = v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(TaskUtil.round(v, 1));
		return withUnit ? s + unit : s;
	}

	public static String formatLevel(double v, boolean withUnit) {
		return format(v, isValidSignal(v), withUnit, "dBm");
	}

	public static String formatQuality(double v, boolean withUnit) {
		return format(v, isValidQuality(v), withUnit, "dB");
	}

	public static String formatSignal(double v, boolean withUnit) {
		return format(v, isValidSignal(v), withUnit, "dBm");
	}

	public static String formatRsrp(double v, boolean withUnit) {
		return format(v, isValidPrimarySignal(v), withUnit, "dBm");
	}

	public static String formatRsrq(double v, boolean withUnit) {
		return format(v, isValidPrimaryQuality(v), withUnit, "dB");
	}

	public static String formatTa(double v, boolean withUnit) {
		return format(v, in(v, 0, 1282), withUnit, "");
	}

	public static String formatPci(int pci) {
		return pci >= 0 && pci <= 503 ? String.valueOf(pci) : "";
	}

	/** Outputs the level only when the reference level is valid */
	public static String formatLevelWithReference(double v, double reference, boolean withUnit) {
		return isValidSignal(reference) ? formatLevel(v, withUnit) : "";
	}
}
