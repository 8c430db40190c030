/*
 * Runs one test task on a worker thread and shares all of its state through the AbsTask fields. It
 * initializes the task, marks it as testing and optionally refreshes base station info. On CDMA,
 * EVDO, 1xRTT, LTE and eHRPD networks it may also fetch antenna management data as JSON and copy
 * it into task.antennaInfo. It then calls prepareTest, calls runTest only if the state is still
 * eTesting, and always ends with finish and eComplete.
 */
package com.zenvilix.Task;

import android.telephony.TelephonyManager;

import com.zenvilix.Task.common.TaskState;
import com.zenvilix.Task.common.TaskUtil;
import com.zenvilix.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天表信息获取工作线程。
 */
final class AntennaInfoRunnable implements Runnable {
    private AbsTask task;

    AntennaInfoRunnable(AbsTask task)
    {
        this.task = task;
    }

    @Override
    public final void run() {
        // initTest runs before the state becomes eTesting, so the later check after prepareTest
        // reflects only what prepareTest and the steps between did to the state.
        task.initTest();
        task.state = TaskState.eTesting;
        // The refresh happens only when enabled and a provider is registered; otherwise the
        // existing btsInfo is kept and later passed unchanged to getAnteInfoForTask.
        if (task.btsUpdateEnabled && null != TaskUtil.btsProvider) {
            task.btsInfo = TaskUtil.btsProvider.updateBtsInfo(task.context, task.btsInfo);
        }
        // Only the listed network types take the antenna path; every other type reaches default
        // and goes straight to the test steps.
        switch (AppUtil.getNetworkType(task.context)) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                String antennaInfo = null;
                if (task.antennaInfoEnabled && null != TaskUtil.btsProvider) {
                    task.showMessage("正在获取网管信息（ROT、用户数、RSSI、驻波比），请稍候...");
                    antennaInfo = TaskUtil.btsProvider.getAnteInfoForTask(task.context, task.btsInfo);
                }

                // A null or empty response skips both parsing and the four messages below.
                if (null != antennaInfo && antennaInfo.length() > 0) {
                    AntennaInfo antenna = task.antennaInfo;

                    // 解析天线信息JSON串
                    try {
                        // Any missing key or wrong type throws JSONException. The fields assigned
                        // before that point keep their new values and the rest keep their previous
                        // ones. The messages below are still shown.
                        JSONObject object = new JSONObject(antennaInfo);
                        JSONObject info = object.getJSONObject("info");
                        antenna.rssi = info.getString("rssi");
                        antenna.vswr = info.getString("vswr");
                        antenna.rot = info.getString("rot");
                        antenna.userNum = info.getString("usernum");
                        JSONArray rotArray = object.getJSONArray("rot");

                        int i;
                        // Copies at most six carriers; array entries beyond six are ignored, and a
                        // shorter array leaves the remaining slots untouched.
                        for (i = 0; i < 6 && i < rotArray.length(); ++i) {
                            JSONObject item = rotArray.getJSONObject(i);
                            antenna.rotSamples[i].carrierId = item.getString("CRRID");
                            antenna.rotSamples[i].meanValue = item.getDouble("ROT_M");
                            antenna.rotSamples[i].deviation = item.getDouble("ROT_D");
                        }

                        JSONArray userNumArray = object.getJSONArray("usernum");

                        for (i = 0; i < 6 && i < userNumArray.length(); ++i) {
                            JSONObject item = userNumArray.getJSONObject(i);
                            antenna.userNumSamples[i].carrierId = item.getString("CRRID");
                            antenna.userNumSamples[i].userCount = item.getDouble("USERNUM");
                        }

                        JSONArray rssiArray = object.getJSONArray("rssi");

                        for (i = 0; i < 6 && i < rssiArray.length(); ++i) {
                            JSONObject item = rssiArray.getJSONObject(i);
                            antenna.rssiSamples[i].carrierId = item.getString("CRRID");
                            antenna.rssiSamples[i].meanValue = item.getDouble("RSSI_M");
                            antenna.rssiSamples[i].deviation = item.getDouble("RSSI_D");
                        }

                        JSONArray vswrArray = object.getJSONArray("vswr");
                        i = 0;

                        // Only the first vswr entry is read, and it goes into vswr1.
                        while (i <= 0 && i < vswrArray.length()) {
                            JSONObject item = vswrArray.getJSONObject(i);
                            switch (i) {
                                case 0:
                                    antenna.vswr1 = item.getDouble("VSWR_1");
                            }

                            ++i;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The summary strings are shown as they stand, so after an early parse failure
                    // they may hold values from before this run.
                    task.showMessage(task.antennaInfo.rot);
                    task.showMessage(task.antennaInfo.userNum);
                    task.showMessage(task.antennaInfo.rssi);
                    task.showMessage(task.antennaInfo.vswr);
                }
                break;

            default:
                break;
        }

        task.prepareTest();
        // If prepareTest moved the state away from eTesting, runTest is skipped, but finish and
        // eComplete still happen.
        if (task.state == TaskState.eTesting) {
            task.runTest();
        }

        task.finish();
        task.state = TaskState.eComplete;
    }
}
