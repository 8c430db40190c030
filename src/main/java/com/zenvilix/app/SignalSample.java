package com.zenvilix.app;

/**
 * One battery reading: time and charge percentage. deltaTo gives the charge used per hour (%/h) up to the
 * next reading.
 */
public final class SignalSample {
	public long time;
	/** Charge percentage, 0 when not read */
	public double level;

	public final double deltaTo(SignalSample next) {
		if (next == null || next.time <= time || level <= 0 || next.level <= 0) {
			return 0;
		}
		return (level - next.level) * 3600000.0 / (next.time - time);
	}

	public final double getValue() {
		return level;
	}
}
