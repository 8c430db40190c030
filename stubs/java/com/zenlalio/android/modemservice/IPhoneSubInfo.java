// Stand-in for the vendor's dual-SIM extension of the subscriber-info service (IPhoneSubInfo with
// getDual* calls, which android-all's IPhoneSubInfo lacks): a device stand-in answering as a
// single-SIM GSM/LTE phone from android-all's TelephonyManager (see CPPhoneProperties). CDMA-only
// data (PRL, UIM id, MIN, ERI) and RF calibration do not exist on such a phone.
package com.zenlalio.android.modemservice;

import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

import static com.zenlalio.android.modemservice.CPPhoneProperties.ask;
import static com.zenlalio.android.modemservice.CPPhoneProperties.telephony;

public final class IPhoneSubInfo {
	private static final Map<String, String> backCallNumbers = new HashMap<String, String>();

	public static final class Stub {
		/** The binder is not used: every call is answered by the single-SIM stand-in. */
		public static IPhoneSubInfo asInterface(IBinder binder) {
			return new IPhoneSubInfo();
		}
	}

	public String getDualDeviceSvn(int phoneId) throws RemoteException {
		return ask(phoneId, () -> telephony().getDeviceSoftwareVersion(), null);
	}

	public String getDualDeviceId(int phoneId) throws RemoteException {
		return ask(phoneId, () -> telephony().getDeviceId(), null);
	}

	public String getDualSnId(int phoneId) throws RemoteException {
		return ask(phoneId, () -> Build.SERIAL, null);
	}

	public String getDualIccSerialNumber(int phoneId) throws RemoteException {
		return ask(phoneId, () -> telephony().getSimSerialNumber(), null);
	}

	public String getDualSubscriberId(int phoneId) throws RemoteException {
		return ask(phoneId, () -> telephony().getSubscriberId(), null);
	}

	public String getDualLine1Number(int phoneId) throws RemoteException {
		return ask(phoneId, () -> telephony().getLine1Number(), null);
	}

	public void setDualLine1Number(String alphaTag, String number, int phoneId) throws RemoteException {
		ask(phoneId, () -> telephony().setLine1NumberForDisplay(alphaTag, number), false);
	}

	public String getDualLine1AlphaTag(int phoneId) throws RemoteException {
		return ask(phoneId, () -> telephony().getLine1AlphaTag(), null);
	}

	public String getDualVoiceMailNumber(int phoneId) throws RemoteException {
		return ask(phoneId, () -> telephony().getVoiceMailNumber(), null);
	}

	public String getDualCompleteVoiceMailNumber(int phoneId) throws RemoteException {
		return getDualVoiceMailNumber(phoneId);
	}

	public String getDualVoiceMailAlphaTag(int phoneId) throws RemoteException {
		return ask(phoneId, () -> telephony().getVoiceMailAlphaTag(), null);
	}

	public int[] getDualRFCalibration(int phoneId) throws RemoteException {
		return new int[6];
	}

	public String getDualAudioRevision(int phoneId) throws RemoteException {
		return null;
	}

	public String getDualPrlVersion(int phoneId) throws RemoteException {
		return null;
	}

	public String getDualUimId(int phoneId) throws RemoteException {
		return null;
	}

	public int getDualEriVersion(int phoneId) throws RemoteException {
		return 0;
	}

	public String getDualMin(int phoneId) throws RemoteException {
		return null;
	}

	/** No address rewriting on a single-SIM phone. */
	public String filterSmsAddress(String address, int phoneId) throws RemoteException {
		return address;
	}

	public String filterCallAddress(String address, int phoneId) throws RemoteException {
		return address;
	}

	public String getRegIdd(int phoneId) throws RemoteException {
		return "";
	}

	public String getDualBackCallNumber(String key) throws RemoteException {
		synchronized (backCallNumbers) {
			return backCallNumbers.get(key);
		}
	}

	public void setDualBackCallNumber(String key, String value) throws RemoteException {
		synchronized (backCallNumbers) {
			backCallNumbers.put(key, value);
		}
	}
}
