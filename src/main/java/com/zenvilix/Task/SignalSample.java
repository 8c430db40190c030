package com.zenvilix.Task;

import android.telephony.SignalStrength;

public final class SignalSample {
    public long timestamp;
    public SignalStrength signalStrength;

    public SignalSample(SignalStrength signalStrength) {
        // Wall-clock time; addSample measures sample age against this value.
        this.timestamp = System.currentTimeMillis();
        this.signalStrength = signalStrength;
    }
}
