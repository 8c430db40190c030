// Stand-in for the vendor's dual-SIM extension of the phone service interface (ITelephony with
// getDual* calls, which android-all's ITelephony lacks): a device stand-in answering as a
// single-SIM phone from android-all's TelephonyManager (see CPPhoneProperties). The vendor ioctl
// and RIL command calls find no modem extension here and answer false.
package com.zenlalio.android.modemservice;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

import static com.zenlalio.android.modemservice.CPPhoneProperties.ask;
import static com.zenlalio.android.modemservice.CPPhoneProperties.telephony;

public final class ITelephony {
	public static final class Stub {
		/** The binder is not used: every call is answered by the single-SIM stand-in. */
		public static ITelephony asInterface(IBinder binder) {
			return new ITelephony();
		}
	}

	public Bundle getDualCellLocation(int phoneId) throws RemoteException {
		return ask(phoneId, () -> {
			CellLocation location = telephony().getCellLocation();
			if (location == null) {
				return null;
			}
			Bundle bundle = new Bundle();
			location.fillInNotifierBundle(bundle);
			return bundle;
		}, null);
	}

	/** Location updates need no switching on this stand-in; the request is only logged. */
	public void enableDualLocationUpdates(int phoneId) throws RemoteException {
		Log.i("ITelephony", "enableDualLocationUpdates " + phoneId);
	}

	public void disableDualLocationUpdates(int phoneId) throws RemoteException {
		Log.i("ITelephony", "disableDualLocationUpdates " + phoneId);
	}

	public List<NeighboringCellInfo> getDualNeighboringCellInfo(int phoneId) throws RemoteException {
		return ask(phoneId, () -> telephony().getNeighboringCellInfo(), null);
	}

	public int getDualActivePhoneType(int phoneId) throws RemoteException {
		return CPPhoneProperties.getPhoneType(phoneId);
	}

	public boolean hasDualIccCard(int phoneId) throws RemoteException {
		return ask(phoneId, () -> telephony().hasIccCard(), false);
	}

	public int getDualVoiceMessageCount(int phoneId) throws RemoteException {
		return ask(phoneId, () -> telephony().getVoiceMessageCount(), 0);
	}

	public int getDualNetworkType(int phoneId) throws RemoteException {
		return ask(phoneId, () -> telephony().getNetworkType(), TelephonyManager.NETWORK_TYPE_UNKNOWN);
	}

	public int getDualCallState(int phoneId) throws RemoteException {
		return ask(phoneId, () -> telephony().getCallState(), TelephonyManager.CALL_STATE_IDLE);
	}

	public int getDualDataActivity(int phoneId) throws RemoteException {
		return ask(phoneId, () -> telephony().getDataActivity(), TelephonyManager.DATA_ACTIVITY_NONE);
	}

	public int getDualDataState(int phoneId) throws RemoteException {
		return ask(phoneId, () -> telephony().getDataState(), TelephonyManager.DATA_DISCONNECTED);
	}

	public boolean telephonyIoControl(int ioCode, Bundle inData, Bundle outData) throws RemoteException {
		return false;
	}

	public boolean telephonyDualIoControl(int ioCode, Bundle inData, Bundle outData, int phoneId) throws RemoteException {
		return false;
	}

	public void sendCommandToRil(int phoneId, String command) throws RemoteException {
		Log.i("ITelephony", "no RIL command channel: " + command);
	}
}
