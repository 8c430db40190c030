/*
 * Formats dates for display in several ways: with an explicit pattern, as a yyyy-MM-dd short date,
 * as a relative label chosen by comparing the date with yesterday and the end of last year, and as
 * a part-of-day label taken from the hour. All patterns use SimpleDateFormat with the device's
 * default locale and time zone.
 */
package cn.mellerex.btsp.enhanced.android.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	private final static String TAG = "TimeUtil";

	/**
	 * 将Date转换成指定格式的String
	 * 
	 * @param date
	 *            时间
	 * @param dateFormat
	 *            日期格式
	 * @return 格式化后的时间
	 */
	public static String formatDate(Date date, String dateFormat){
		// A new formatter is built on each call; an invalid pattern throws
		// IllegalArgumentException.
		SimpleDateFormat df = new SimpleDateFormat(dateFormat);
		return df.format(date);
	}

	public static String formatDate(Date date){
		try
        {
            // 昨天开始时间
            Calendar yesterdayBegin = Calendar.getInstance();
            // The calendar is lenient by default, so moving back one day on January 1 lands on
            // December 31 of the previous year.
            yesterdayBegin.set(Calendar.DAY_OF_YEAR, yesterdayBegin.get(Calendar.DAY_OF_YEAR) - 1);
            yesterdayBegin.set(Calendar.HOUR_OF_DAY, 0);
            yesterdayBegin.set(Calendar.MINUTE, 0);
            yesterdayBegin.set(Calendar.SECOND, 0);
            // 昨天结束时间
            Calendar yesterdayEnd = Calendar.getInstance();
            yesterdayEnd.set(Calendar.DAY_OF_YEAR, yesterdayEnd.get(Calendar.DAY_OF_YEAR) - 1);
            yesterdayEnd.set(Calendar.HOUR_OF_DAY, 23);
            yesterdayEnd.set(Calendar.MINUTE, 59);
            yesterdayEnd.set(Calendar.SECOND, 59);
            // 去年结束时间
            Calendar lastYearEnd = Calendar.getInstance();
            lastYearEnd.set(Calendar.YEAR, lastYearEnd.get(Calendar.YEAR) - 1);
            lastYearEnd.set(Calendar.MONTH, Calendar.DECEMBER);
            lastYearEnd.set(Calendar.DAY_OF_MONTH, 31);
            lastYearEnd.set(Calendar.HOUR_OF_DAY, 23);
            lastYearEnd.set(Calendar.MINUTE, 59);
            lastYearEnd.set(Calendar.SECOND, 59);
            // 更新时间格式
            SimpleDateFormat sdf = null;
            // Branches are tested in order: after yesterday 23:59:59 shows time only; before last
            // year's December 31 23:59:59 shows the full date; before yesterday's start shows
            // month and day; within yesterday uses the yesterday label. Viewed on March 10, a
            // March 5 date reaches the third branch.
            if (date.after(yesterdayEnd.getTime()))
            {
                sdf = new SimpleDateFormat("ah:mm");
            }
            else if (date.before(lastYearEnd.getTime()))
            {
                sdf = new SimpleDateFormat("yyyy年M月d日 ah:mm");
            }
            else if (date.before(yesterdayBegin.getTime()))
            {
                sdf = new SimpleDateFormat("M月d日 ah:mm");
            }
            else if (date.after(yesterdayBegin.getTime()) && date.before(yesterdayEnd.getTime()))
            {
                sdf = new SimpleDateFormat("昨天 ah:mm");
            }
            // Any exception here, such as one from a null date, is logged and the method returns
            // null.
            return sdf.format(date);
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
		return null;
	}
	
	public static String getTimeDes(Date date) {
        String time = null;
        // Uses the local hour: 0-4, 5-10, 11-13, 14-17, 18-21 and 22-23 each map to one label, so
        // 13:30 gets the third.
        if (date.getHours() < 5) {
            time = "凌晨";
        } else if (date.getHours() < 11) {
            time = "早上";
        } else if (date.getHours() < 14) {
            time = "中午";
        } else if (date.getHours() < 18) {
            time = "下午";
        } else if (date.getHours() < 22) {
            time = "晚上";
        } else if (date.getHours() < 24) {
            time = "深夜";
        }
        return time;
    }

	/** Short date, e.g. 2015-01-31 */
	public static String getShortDate(Date date) {
		return formatDate(date, "yyyy-MM-dd");
	}

}
