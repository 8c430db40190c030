package com.zenvilix.Task;

import android.content.Context;
import android.telephony.SignalStrength;

import com.zenvilix.scan.CellInfoReader;
import com.zenvilix.scan.ConfigListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds a time-ordered list of SignalStrength snapshots and tallies each signal group (hasSignal 0
 * to 3) into level buckets. It also counts how many samples pass fixed thresholds.
 */
public final class SignalSampler {
    public SignalLevels altSignalLevels;
    public SignalLevels fourthSignalLevels;
    public int secondSampleCount = 0;
    public SignalLevels secondSignalLevels;
    public SignalLevels secondSnrLevels;
    public int secondValidCount = 0;
    public int sampleCount = 0;
    private CellInfoReader reader;
    public SignalLevels signalLevels;
    public SignalLevels snrLevels;
    public SignalLevels thirdSignalLevels;
    public SignalLevels thirdSignalLevels2;
    public int validSampleCount = 0;
    /**
     * Volatile makes a replaced list visible to other threads; it does not guard concurrent
     * changes to the list contents.
     */
    public volatile List<SignalSample> samples = new ArrayList();

    public SignalLevels qualityLevels;
    public SignalLevels thirdQualityLevels;
    public SignalLevels secondQualityLevels;
    public int fourthSampleCount = 0;
    public int fourthValidCount = 0;
    public int thirdValidCount = 0;
    public int thirdSampleCount = 0;

    public SignalSampler() {
        altSignalLevels = new SignalLevels(-105, -90, -80, -70);
        signalLevels = new SignalLevels(-105, -90, -80, -70);
        qualityLevels = new SignalLevels(-12, -9, -6, -3);
        snrLevels = new SignalLevels(-3, 0, 10, 20);
        thirdSignalLevels = new SignalLevels(-105, -90, -80, -70);

        secondSignalLevels = new SignalLevels(-105, -90, -75, -60);
        secondQualityLevels = new SignalLevels(-12, -9, -6, -3);
        secondSnrLevels = new SignalLevels(-3, 0, 10, 20);
        thirdSignalLevels2 = new SignalLevels(-105, -90, -75, -60);
        thirdQualityLevels = new SignalLevels(-12, -9, -6, -3);
        fourthSignalLevels = new SignalLevels(-105, -90, -75, -60);
    }

    /**
     * Uses the application context so the reader does not hold the caller's Context. The bucket
     * bounds here must stay identical to the no-argument constructor.
     */
    public SignalSampler(Context context, ConfigListener callback) {
        this.reader = new CellInfoReader(context.getApplicationContext());
        this.reader.setListener(callback);
        altSignalLevels = new SignalLevels(-105, -90, -80, -70);
        signalLevels = new SignalLevels(-105, -90, -80, -70);
        qualityLevels = new SignalLevels(-12, -9, -6, -3);
        snrLevels = new SignalLevels(-3, 0, 10, 20);
        thirdSignalLevels = new SignalLevels(-105, -90, -80, -70);

        secondSignalLevels = new SignalLevels(-105, -90, -75, -60);
        secondQualityLevels = new SignalLevels(-12, -9, -6, -3);
        secondSnrLevels = new SignalLevels(-3, 0, 10, 20);
        thirdSignalLevels2 = new SignalLevels(-105, -90, -75, -60);
        thirdQualityLevels = new SignalLevels(-12, -9, -6, -3);
        fourthSignalLevels = new SignalLevels(-105, -90, -75, -60);
    }

    // Re-reads every stored sample and sorts its values into the level buckets of each signal group (0-3).
    protected final void evaluateSamples() {
        // Buckets are cleared first so each call rebuilds them from the current samples instead of
        // adding to earlier results.
        this.signalLevels.reset();
        this.altSignalLevels.reset();
        this.qualityLevels.reset();
        this.snrLevels.reset();
        this.thirdSignalLevels.reset();
        this.secondSignalLevels.reset();
        this.secondQualityLevels.reset();
        this.secondSnrLevels.reset();
        this.thirdSignalLevels2.reset();
        this.thirdQualityLevels.reset();
        this.fourthSignalLevels.reset();
        this.sampleCount = 0;
        this.validSampleCount = 0;
        this.secondSampleCount = 0;
        this.secondValidCount = 0;
        this.thirdSampleCount = 0;
        this.thirdValidCount = 0;
        this.fourthSampleCount = 0;
        this.fourthValidCount = 0;
        this.samples.size();
        for (SignalSample signalSample : this.samples) {
            // A sampler made with the no-argument constructor has no reader and tallies nothing.
            if (signalSample.signalStrength != null && this.reader != null) {
                // Loads this snapshot into the reader; the reader fields used below reflect only
                // this sample.
                this.reader.updateSignal(signalSample.signalStrength, 0.0, 0.0);
                if (this.reader.hasSignal(0)) {
                    boolean signalValid = CellInfoReader.isValidPrimarySignal(this.reader.primarySignal);
                    if (signalValid) {
                        this.signalLevels.add(this.reader.primarySignal);
                    }
                    boolean qualityValid = CellInfoReader.isValidPrimaryQuality(this.reader.primaryQuality);
                    if (qualityValid) {
                        this.qualityLevels.add(this.reader.primaryQuality);
                    }
                    boolean altSignalValid = CellInfoReader.isValidAltSignal(this.reader.altSignal);
                    if (altSignalValid) {
                        this.altSignalLevels.add(this.reader.altSignal);
                    }
                    boolean snrValid = CellInfoReader.isValidPrimarySnr(this.reader.primarySnr);
                    if (snrValid) {
                        this.snrLevels.add(this.reader.primarySnr);
                    }
                    boolean extraSignalValid = CellInfoReader.isValidExtraSignal(this.reader.extraSignal);
                    if (extraSignalValid) {
                        this.thirdSignalLevels.add(this.reader.extraSignal);
                    }
                    // A sample is counted only when both signal and SNR pass validity. It is valid
                    // when signal >= -105 and SNR >= -3, the lowest bounds of signalLevels and
                    // snrLevels. For example, -100 with SNR 5 is valid, but -110 with SNR 5 is
                    // not.
                    if (signalValid && snrValid) {
                        this.sampleCount++;
                        if (this.reader.primarySignal >= -105.0d && this.reader.primarySnr >= -3.0d) {
                            this.validSampleCount++;
                        }
                    }
                }
                if (this.reader.hasSignal(1)) {
                    boolean signalValid = CellInfoReader.isValidSignal(this.reader.secondSignal);
                    if (signalValid) {
                        this.secondSignalLevels.add(this.reader.secondSignal);
                    }
                    boolean qualityValid = CellInfoReader.isValidQuality(this.reader.secondQuality);
                    if (qualityValid) {
                        this.secondQualityLevels.add(this.reader.secondQuality);
                    }
                    boolean snrValid = CellInfoReader.isValidSnr(this.reader.secondSnr);
                    if (snrValid) {
                        this.secondSnrLevels.add(this.reader.secondSnr);
                    }
                    // Group 1 counts as valid at signal >= -90 and quality >= -6, a stricter bar
                    // than group 0.
                    if (signalValid && qualityValid) {
                        this.secondSampleCount++;
                        if (this.reader.secondSignal >= -90.0d && this.reader.secondQuality >= -6.0d) {
                            this.secondValidCount++;
                        }
                    }
                }
                if (this.reader.hasSignal(2)) {
                    boolean signalValid = CellInfoReader.isValidSignal(this.reader.thirdSignal);
                    if (signalValid) {
                        this.thirdSignalLevels2.add(this.reader.thirdSignal);
                    }
                    boolean qualityValid = CellInfoReader.isValidQuality(this.reader.thirdQuality);
                    if (qualityValid) {
                        this.thirdQualityLevels.add(this.reader.thirdQuality);
                    }
                    // Group 2 needs signal >= -90, but quality only needs >= -12, the lowest
                    // bucket bound.
                    if (signalValid && qualityValid) {
                        this.thirdSampleCount++;
                        if (this.reader.thirdSignal >= -90.0d && this.reader.thirdQuality >= -12.0d) {
                            this.thirdValidCount++;
                        }
                    }
                }
                // Group 3 has no validity check, so every reading is bucketed and counted.
                if (this.reader.hasSignal(3)) {
                    this.fourthSignalLevels.add(this.reader.fourthSignal);
                    this.fourthSampleCount++;
                    if (this.reader.fourthSignal >= -90.0d) {
                        this.fourthValidCount++;
                    }
                }
            }
        }
    }

    /**
     * A null snapshot is ignored. When maxAgeMs is 0 or less, nothing is pruned. For example, with
     * maxAgeMs 5000 and samples aged 8000, 6000 and 1000 ms, the first two are removed.
     */
    public final void addSample(SignalStrength signalStrength, long maxAgeMs) {
        if (signalStrength != null) {
            this.samples.add(new SignalSample(signalStrength));
            // Drops samples older than maxAgeMs from the head of the list.
            if (maxAgeMs > 0) {
                long now = System.currentTimeMillis();
                Iterator<SignalSample> iterator = this.samples.iterator();
                while (iterator.hasNext()) {
                    // The scan stops at the first sample young enough to keep. This relies on
                    // samples being appended in time order, so everything after it is newer.
                    if ((now - iterator.next().timestamp) <= maxAgeMs) {
                        break;
                    }
                    iterator.remove();
                }
            }
        }
    }
}
