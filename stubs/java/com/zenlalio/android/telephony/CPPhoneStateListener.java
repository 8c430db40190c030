// Stand-in for the vendor framework's CPPhoneStateListener (a dual-SIM part no registry serves):
// a PhoneStateListener whose callback is itself, so listenDual registers it with TelephonyManager.
package com.zenlalio.android.telephony;

import android.telephony.PhoneStateListener;

public class CPPhoneStateListener extends PhoneStateListener {
	public final PhoneStateListener callback = this;
}
