// Stand-in for the vendor modem service's CPPhoneProperties (a dual-SIM framework part that no
// registry serves): a device stand-in answering as a single-SIM phone. Phone id 1 is the one SIM,
// answered from android-all's TelephonyManager; any other phone id has no card.
package com.zenlalio.android.modemservice;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.TelephonyManager;

public final class CPPhoneProperties {
	/** The phone id of the single SIM. */
	public static final int SIM_PHONE_ID = 1;

	interface Query<T> {
		T get();
	}

	static TelephonyManager telephony() {
		return (TelephonyManager) ActivityThread.currentApplication().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** Answers a query for phoneId from the SIM, or gives none for other ids and on any failure. */
	static <T> T ask(int phoneId, Query<T> query, T none) {
		if (phoneId != SIM_PHONE_ID) {
			return none;
		}
		try {
			return query.get();
		} catch (RuntimeException e) {
			return none;
		}
	}

	public static int getPhoneType(int phoneId) {
		return ask(phoneId, () -> telephony().getPhoneType(), TelephonyManager.PHONE_TYPE_NONE);
	}
}
