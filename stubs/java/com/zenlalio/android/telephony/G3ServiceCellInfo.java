// Stand-in for the vendor framework's G3ServiceCellInfo: the 3G serving-cell fields from the cell-test ioctl 129.
package com.zenlalio.android.telephony;

public class G3ServiceCellInfo {
	public int rscp, pathLoss, arfcn, rssi, mMcc, mMnc, mLac, mT3212, mRac, mNmo;
}
