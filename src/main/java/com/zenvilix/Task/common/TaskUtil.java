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
 * 测试模块的公共工具和共享状态：格式化、流量计数、时钟，以及当前的小区读取器、定位、出口IP。
 */
public final class TaskUtil {
	/** 最近一个测试对象的小区信息读取器 */
	public static CellInfoReader cellInfoReader;
	/** 基站与网管信息提供者 */
	public static TaskInfoProvider btsProvider;
	/** 当前定位，始终非空 */
	public static LocationInfo locationInfo = new LocationInfo();
	public static String outIp = "";
	/** 测试用户，写入作业记录的来源字段 */
	public static String defaults = "";
	/** 测试类型，写入信号采样记录 */
	public static String testType = "";

	/** 清空上一次测试留下的定位和出口IP */
	public static void init() {
		locationInfo = new LocationInfo();
		outIp = "";
	}

	public static void setParam(String user, String type) {
		defaults = user;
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

	/** 字节数或字节速率，按 B/KB/MB/GB 换算 */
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

	/** 毫秒换算成秒 */
	public static String formatSeconds(double ms) {
		return format(ms / 1000.0, 2);
	}

	public static String formatTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
	}

	/** 把 reset 留下的 ±Integer 极值换成 0 */
	public static double normalizeRate(double value) {
		return (value >= Integer.MAX_VALUE || value <= Integer.MIN_VALUE) ? 0 : value;
	}

	public static long normalizeLong(long value) {
		return (value >= Integer.MAX_VALUE || value <= Integer.MIN_VALUE) ? 0 : value;
	}

	/** 本机全部下行字节数 */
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

	/** 计时时钟：1 为单调时钟（毫秒），0 为系统时间 */
	public static int getClockId(Context context) {
		return 1;
	}

	public static long readClock(int clockId) {
		return clockId == 1 ? System.nanoTime() / 1000000 : System.currentTimeMillis();
	}

	public static String buildUserAgent(Context context, String agent) {
		return agent + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	/** 作业类型的编号（1..33） */
	public static int getTaskId(JobType type) {
		return type == null ? 0 : type.ordinal() + 1;
	}
}
