// Stand-in for the vendor framework's G2NeighborCellInfo: one 2G neighbour from the cell-test ioctl 128.
package com.zenlalio.android.telephony;

public class G2NeighborCellInfo {
	public int arfcn, rxlevMin, gprsSupp, band, bsic, c1, rxlev, c2, c31, c32;
}
