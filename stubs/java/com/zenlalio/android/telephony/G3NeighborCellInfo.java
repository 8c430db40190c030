// Stand-in for the vendor framework's G3NeighborCellInfo: one 3G neighbour from the cell-test ioctl 130.
package com.zenlalio.android.telephony;

public class G3NeighborCellInfo {
	public int cellParaId, cellArfcn, cellRscp;
}
