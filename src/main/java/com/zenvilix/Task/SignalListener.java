/*
 * Forwards telephony callbacks to a task. Cell-info and cell-location updates first clear
 * task.cellMonitor and then feed it entries chosen by their exact runtime class. Signal updates
 * are stored on the task, announced through onSignalUpdated, and then handed to the monitor along
 * with the device's network and phone type.
 */
package com.zenvilix.Task;

import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

public final class SignalListener extends PhoneStateListener {

    private AbsTask task;

    protected SignalListener(AbsTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void onCellInfoChanged(List cellInfo) {
        super.onCellInfoChanged(cellInfo);
        try {
           
            // Resetting first keeps only the latest list; a null list leaves the monitor empty.
            task.cellMonitor.reset();
            if (cellInfo != null) {
                for (CellInfo c : (Iterable<CellInfo>)cellInfo) {
                    // Matching on the exact class name means a subclass does not match, and any
                    // other CellInfo class is skipped.
                    String type = c.getClass().getName();
                    if (type
                            .equals(CellInfoLte.class.getName()))
                    {
                        task.cellMonitor.addLteInfo(c);
                    }else if (type
                            .equals(CellInfoCdma.class.getName()))
                    {
                        task.cellMonitor.addCdmaInfo(c);
                    }else if (type
                            .equals(CellInfoGsm.class.getName()))
                    {
                        task.cellMonitor.addGsmInfo(c);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are printed and the callback returns normally.
            e.printStackTrace();
        }
    }
    @Override
    public final void onCellLocationChanged(CellLocation location) {
        super.onCellLocationChanged(location);
        try {
            // This reset also clears whatever onCellInfoChanged gathered before it.
            task.cellMonitor.reset();
            if (location != null) {
            	String type = location.getClass().getName();
            	if (type
                        .equals(CdmaCellLocation.class.getName()))
                {
                    task.cellMonitor.setCdmaLocation(location);
                }else  if (type
                        .equals(GsmCellLocation.class.getName()))
                {
                    task.cellMonitor.setGsmLocation(location);
                }
			}
			

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength ){
    	super.onSignalStrengthsChanged(signalStrength);
    	// The signal is stored before onSignalUpdated, so the task sees the new value there. No
    	// try block guards these calls.
    	task.signalStrength=signalStrength;
    	task.onSignalUpdated();
    	task.cellMonitor.updateSignal(signalStrength, task.deviceInfo.networkType,task.deviceInfo.phoneType);
    	
    }
  
}
