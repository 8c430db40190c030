// Stand-in for the vendor framework's G2ServiceCellInfo: the 2G serving-cell fields the modem's
// cell-test ioctl 127 fills (left at 0 when the modem has no such ioctl).
package com.zenlalio.android.telephony;

public class G2ServiceCellInfo {
	public int mMcc, mMnc, mLac, mT3212, mRac, mNmo, mServCELLBcchArfcn, mServCellCi, mServCellGprsSupp, mServSysInfoRxlexMin,
			mServCellBand, mServCellDscMax, mEdgeSupport, mGprsSupport, mServSysInfoDtxInd, mServCellRxlev, mServCellBsic,
			mServCellC1, mServCellC2, mServCellC31, mServCellC32, mSCellDsc;
}
