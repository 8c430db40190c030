/*
 * Checks in the background for new notice announcements, at most once per calendar day unless the
 * start intent asks for an immediate check. When announcements arrive it broadcasts their count
 * and may vibrate. The service stops itself after the check, whether or not it succeeded, and
 * stops at once when there is no network or no check is due.
 */
package cn.mellerex.btsp.enhanced.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.model.NoticeAdvice;
import cn.mellerex.btsp.enhanced.android.request.AnnouncementTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.util.Date;
import java.util.List;

/**
 * 后台检查消息通告的服务
 */
public class CheckAdviceService extends Service {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Kept across starts, so a start with a null intent reuses the value from the previous intent.
     */
    private Boolean isImmediate = false;
    private SharedPreferencesUtils spu;
    private String action;

    @Override
    public void onCreate() {
        spu = SharedPreferencesUtils.getInstance(this);
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null) {
            isImmediate = intent.getBooleanExtra("isImmediate", false);
            action = intent.getAction();
        }
        Log.d(TAG, "action=" + action);
        if (NetIOUtils.isNetworkAvailable(this)) {
            long lastAdviceCheckTime = spu.getLastAdviceCheckTime();
            Date lastAdviceCheckDate = new Date(lastAdviceCheckTime);
            Date date = new Date();
            // Year, month and day of month are compared with now separately, and any earlier field
            // triggers a check. Example: a last check on the 28th of the previous month with today
            // the 3rd passes on the month test, while a check earlier today fails all three tests
            // and the service stops. A stored time of 0 falls in an earlier year, so it always
            // leads to a check.
            if (isImmediate
                    || lastAdviceCheckDate.getYear() < date.getYear()
                    || lastAdviceCheckDate.getMonth() < date.getMonth()
                    || lastAdviceCheckDate.getDate() < date.getDate()) {
                checkAdvice(lastAdviceCheckTime);
            }
            else {
                this.stopSelf();
            }
        }
        else {
            this.stopSelf();
        }
        super.onStart(intent, startId);
    }

    private void checkAdvice(long lastAdviceCheckTime) {
        Log.d(TAG, "lastAdviceCheckTime=" + lastAdviceCheckTime);
        Log.d(TAG, "lastAdviceCheckTime= new Date(lastAdviceCheckTime)" + new Date(lastAdviceCheckTime));
        // A stored time of 0 is sent as no start date rather than as the epoch.
        new AnnouncementTask(this).loadAdvice(BTSPApplication.getInstance().getAccountToken(false),
                lastAdviceCheckTime == 0 ? null : new Date(lastAdviceCheckTime), 1, 30,
                new UICallBack() {

                    @Override
                    public void callBack(String dataKey, int result, Object data) {
                        L.d(TAG, "dataKey=" + dataKey + " result=" + result);
                        if (result == 1) {
                            @SuppressWarnings("unchecked")
                            List<NoticeAdvice> messages = (List<NoticeAdvice>) data;
                            // Only a non-empty list sends the refresh broadcast with the count,
                            // and the 300 ms vibration follows only if the user preference allows
                            // it.
                            if (!Utils.collectionIsNullOrEmpty(messages)) {
                                if (messages.size() > 0) {
                                    Intent intent = new Intent("BROADCAST_ACTION_REFRESH_NEW_ADVICE_TIPS");
                                    intent.putExtra("count", messages.size());
                                    sendBroadcast(intent);
                                    if (spu.getIsAdviceVibra()) {
                                        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
                                    }
                                }
                            }
                        }
                        // This also runs on failure, so the service ends after every check.
                        CheckAdviceService.this.stopSelf();
                    }
                });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

}
