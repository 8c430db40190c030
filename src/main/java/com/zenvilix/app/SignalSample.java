package com.zenvilix.app;

/**
 * 一次电池读数：时间与电量百分比。deltaTo 给出到下一次读数之间每小时消耗的电量（%/h）。
 */
public final class SignalSample {
	public long time;
	/** 电量百分比，未读到时为 0 */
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
