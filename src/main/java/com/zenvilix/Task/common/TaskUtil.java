package com.zenvilix.Task.common;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;

import com.zenvilix.Task.base.TaskInfoProvider;
import com.zenvilix.location.LocationInfo;
import com.zenvilix.scan.CellInfoReader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Common tools and shared state of the test module: formatting, traffic counts, the clock, and the current
 * cell reader, location and outbound IP.
 */
public final class TaskUtil {
	/** Cell info reader of the latest test object */
	public static CellInfoReader cellInfoReader;
	/** Base station and network management info provider */
	public static TaskInfoProvider btsProvider;
	/** Current location, never null */
	public static LocationInfo locationInfo = new LocationInfo();
	public static String outIp = "";
	/** Test user, written into the job record's source field */
	public static String testUser = "";
	/** Test type, written into the signal sample records */
	public static String testType = "";

	/** Clears the location and outbound IP the last test left */
	public static void init() {
		locationInfo = new LocationInfo();
		outIp = "";
	}

	public static void setParam(String user, String type) {
		testUser = user;
		testType = type;
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static double round(double value, int digits) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return 0;
		}
		return new java.math.BigDecimal(value).setScale(digits, java.math.BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static String roundValue(double value, int digits) {
		return format(value, digits);
	}

	public static String format(double value, int digits) {
		return String.format(Locale.US, "%." + digits + "f", round(value, digits));
	}

	public static String formatDecimal(double value, int digits) {
		return format(value, digits);
	}

	public static String formatNumber(double value, int digits) {
		return format(value, digits);
	}

	/** A byte count or byte rate, scaled to B/KB/MB/GB */
	public static String formatValue(double value) {
		String[] units = {"B", "KB", "MB", "GB"};
		int i = 0;
		while (Math.abs(value) >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		return format(value, 2) + units[i];
	}

	public static String formatSpeed(double bytesPerSecond) {
		return formatValue(bytesPerSecond) + "/s";
	}

	public static String formatBytes(double bytes) {
		return formatValue(bytes);
	}

	public static String formatSize(long bytes) {
		return formatValue(bytes);
	}

	/** Milliseconds to seconds */
	public static String formatSeconds(double ms) {
		return format(ms / 1000.0, 2);
	}

	public static String formatTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
	}

	/** Turns the +/-Integer extremes that reset leaves into 0 */
	public static double normalizeRate(double value) {
		return (value >= Integer.MAX_VALUE || value <= Integer.MIN_VALUE) ? 0 : value;
	}

	public static long normalizeLong(long value) {
		return (value >= Integer.MAX_VALUE || value <= Integer.MIN_VALUE) ? 0 : value;
	}

	/** All bytes the device has received */
	public static long getRxBytes(Context context) {
		return Math.max(0, TrafficStats.getTotalRxBytes());
	}

	public static long getTxBytes(Context context) {
		return Math.max(0, TrafficStats.getTotalTxBytes());
	}

	public static long getRxBytes(int uid) {
		return TrafficStats.getUidRxBytes(uid);
	}

	public static long getTxBytes(int uid) {
		return TrafficStats.getUidTxBytes(uid);
	}

	public static long getTotalBytes(Context context) {
		return getRxBytes(context) + getTxBytes(context);
	}

	/** Timing clock: 1 is the monotonic clock (ms), 0 the system time */
	public static int getClockId(Context context) {
		return 1;
	}

	public static long readClock(int clockId) {
		return clockId == 1 ? System.nanoTime() / 1000000 : System.currentTimeMillis();
	}

	public static String buildUserAgent(Context context, String agent) {
		return agent + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	/** Number of the job type (1..33) */
	public static int getTaskId(JobType type) {
		return type == null ? 0 : type.ordinal() + 1;
	}
}
