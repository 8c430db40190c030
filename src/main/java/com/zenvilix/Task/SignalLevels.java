package com.zenvilix.Task;

/**
 * Sorts a reading into five levels by four thresholds: below the first threshold, between each pair, not
 * below the last.
 */
public final class SignalLevels {
	private double[] bounds;
	public int[] counts = new int[5];
	public int total;

	public SignalLevels(int b0, int b1, int b2, int b3) {
		bounds = new double[] {b0, b1, b2, b3};
	}

	public final void reset() {
		counts = new int[5];
		total = 0;
	}

	public final void add(double value) {
		int i = 0;
		while (i < bounds.length && value >= bounds[i]) {
			i++;
		}
		counts[i]++;
		total++;
	}
}
