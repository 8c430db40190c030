// Stand-in for the vendor's dual-SIM extension of the telephony registry (listenDual, which
// android-all's ITelephonyRegistry lacks): registers the listener with android-all's
// TelephonyManager for the single SIM.
package com.zenlalio.android.modemservice;

import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;

public final class ITelephonyRegistry {
	public static final class Stub {
		/** The binder is not used: registrations go to TelephonyManager. */
		public static ITelephonyRegistry asInterface(IBinder binder) {
			return new ITelephonyRegistry();
		}
	}

	public void listenDual(String pkgForDebug, PhoneStateListener callback, int events, boolean notifyNow) throws RemoteException {
		CPPhoneProperties.telephony().listen(callback, events);
	}
}
