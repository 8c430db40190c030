package cn.mellerex.btsp.enhanced.android;

import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * A broadcast reaches its receivers as a parcelled copy of the intent, as on a phone. Robolectric
 * hands on the sent object itself, so a receiver that runs later would read extras that the
 * sender has changed since (the company download reports DOWNLOADING, then SUCCESS, in one model).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ParcelledBroadcasts extends ShadowContextImpl {

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			super.sendBroadcast(Intent.CREATOR.createFromParcel(parcel));
		} finally {
			parcel.recycle();
		}
	}
}
