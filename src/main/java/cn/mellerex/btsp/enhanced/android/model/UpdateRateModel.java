/*
 * Tracks progress as an updated count against a total and turns it into a fraction, a whole
 * percentage or a size string.
 */
package cn.mellerex.btsp.enhanced.android.model;

import cn.mellerex.btsp.enhanced.android.util.AppUtils;

import java.io.Serializable;

public class UpdateRateModel implements Serializable {
	private long updateCount;
	private long totalCount;

	public long getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(long updateCount) {
		this.updateCount = updateCount;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public float getPercent() {
		float percent = 0F;
		if (totalCount == 0 || updateCount == 0) {
			percent = 0F;
		} else {
			percent = (float)updateCount / totalCount;
			// Nonzero progress never shows as zero: 5 of 1000 gives 0.005, which is returned as
			// 0.01. No upper clamp applies.
			if (percent < 0.01F) percent = 0.01F; 
		}
		return percent;
	}

	public int getPercentInt() {
		// Rounds up, so 1 of 300 gives 1. The later checks override in order: a total that is
		// reached or not positive gives 100, and a zero updateCount finally gives 0. Division is
		// in double, so a zero total throws nothing.
		int percent = (int) Math.ceil((double)updateCount / totalCount * 100);
		if (totalCount <= updateCount) {
			percent = 100;
		}
		if(totalCount <= 0){
			percent = 100;
		}
		if (updateCount == 0) {
			percent = 0;
		}
		return percent;
	}

	public String getSize() {
		String size = "0M";
		if (updateCount == 0) {
			size = AppUtils.byteToM(0L) + "M";
		} else {
			long byteUpdateCount = updateCount * 100;
			size = AppUtils.byteToMLimit(byteUpdateCount) + "M";
		}
		return size;
	}
}
