package com.zenvilix.Task;

/**
 * 按四个门限把读数分到五档：低于第一门限、各门限之间、不低于最后门限。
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
