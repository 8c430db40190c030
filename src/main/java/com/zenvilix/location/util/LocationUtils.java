/*
 * Static helpers for location work: one applies a fixed set of options to a location client, and
 * the others read a config value, sleep, and check IPv4 text. The methods share no state and can
 * be called in any order.
 */
package com.zenvilix.location.util;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocationUtils {
    // Region codes, city codes and city names; built here but never used
    static {
        String[] stateArray = new String[]{"GZBSC", "SZBSC", "DGBSC", "FSBSC", "ZSBSC", "HZBSC", "ZJBSC", "MMBSC", "YJBSC", "JMBSC", "ZHBSC", "CZOMM", "HYOMM", "JYOMM", "MZOMM", "QYOMM", "SGOMM", "STOMM", "SWOMM", "YFOMM", "ZQOMM"};
        String[] cityArray = new String[]{"GZ", "SZ", "DG", "FS", "ZS", "HZ", "ZJ", "MM", "YJ", "JM", "ZH", "CZ", "HY", "JY", "MZ", "QY", "SG", "ST", "SW", "YF", "ZQ"};
        String[] cityArrayCH = new String[]{"广州", "深圳", "东莞", "佛山", "中山", "惠州", "湛江", "茂名", "阳江", "江门", "珠海", "潮州", "河源", "揭阳", "梅州", "清远", "韶关", "汕头", "汕尾", "云浮", "肇庆"};
    }

    /**
     * Builds a fresh option object on each call, installs it on the given client and returns that
     * same client, so calls can chain. A null client is returned as null before any options are
     * built.
     */
    public static LocationClient configureClient(LocationClient client) {
        if (client == null) {
            return null;
        }

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(2000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        client.setLocOption(option);

        return client;
    }

    public static String getConfigValue() {
        String value;
        try {
            // Any exception thrown while reading this field is caught, so callers get an empty
            // string instead of an error.
            value = com.zenvilix.Task.common.config.TaskConfig.value;
        } catch (Exception e) {
            value = "";
        }

        return value;
    }

    // Sleeps for one second; the argument is not used
    public static void pause(int seconds) {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // Dotted IPv4 address whose first octet is between 1 and 255
    public static boolean isValidIp(String ip) {
        String ipPattern = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        Matcher matcher = Pattern.compile(ipPattern).matcher(ip);

        return matcher.matches();
    }
}
