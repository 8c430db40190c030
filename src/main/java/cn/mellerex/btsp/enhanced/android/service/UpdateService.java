/*
 * Downloads an APK from the "downloadUrl" extra on a background thread and reports progress in an
 * ongoing notification. The worker thread updates the static progress fields and posts message
 * codes to a handler, which updates the notification or launches the package installer on the
 * service's thread. On success the service stops itself, and onDestroy removes the notification
 * and stops CheckVersionService. On failure it shows a warning notification and keeps running.
 */
package cn.mellerex.btsp.enhanced.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.ui.more.DownloadingTips;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * UpdateService
 * 类描述：客户端自动更新后台下载
 */
public class UpdateService extends Service {

    private final String TAG = "UpdateService";

    /**
     * Message codes sent from the download thread to the handler; the handler ignores any other
     * value.
     */
    private static final int UPDATE_NOTIFICATION = 2;
    private static final int DOWNLOAD_COMPLETE = 1;
    private static final int DOWNLOAD_FAIL = -1;

    /**
     * Public and static so other classes can read download state without binding. isFinished is
     * false only while a download is running.
     */
    public static int progress = 0;
    public static String progressText = null;
    public static boolean isFinished = true;
    private String downloadUrl = null;
    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent makes this call throw; the catch returns at once, so no notification
            // is shown and no download starts.
            downloadUrl = intent.getStringExtra("downloadUrl");
            Log.d(TAG, "downloadUrl=" + downloadUrl);
        }
        catch (Exception e) {
            return super.onStartCommand(intent, flags, startId);
        }

        updateNotificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        updateNotification = new Notification();

        updateIntent = new Intent(this, DownloadingTips.class);
        // Tapping the notification opens DownloadingTips, both at the start and during progress
        // updates.
        updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

        updateNotification.flags = Notification.FLAG_ONGOING_EVENT;
        updateNotification.icon = R.drawable.stat_sys_download;
        updateNotification.tickerText = "开始下载";
        updateNotification.setLatestEventInfo(UpdateService.this,
                BTSPApplication.getInstance().getAppName(), "开始下载...", updatePendingIntent);
        // The same id is used for every notify and for the cancel in onDestroy, so each update
        // replaces this one notification.
        updateNotificationManager.notify(R.string.app_name_standard, updateNotification);
        downlodaTask();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载
     */
    private void downlodaTask() {
        new Thread(new Runnable() {
            public void run() {
                isFinished = false;
                InputStream is = null;
                OutputStream os = null;
                try {
                    URL url = new URL(downloadUrl);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    // Can be -1 when the server sends no length; the progress math below checks
                    // for that before dividing.
                    int lenghtOfFile = conn.getContentLength();
                    is = conn.getInputStream();
                    
                    File path =new File(CacheConfig.APP_UPDATE_TEMPFILE_PATH(UpdateService.this));
                    if(!path.exists()){
                    	path.mkdirs();
                    }
                    
                    // Any earlier APK is deleted so the new download never appends to an old file.
                    File f = new File(CacheConfig.APP_UPDATE_TEMPFILE_PATH(UpdateService.this) + "BTSP.apk");
                    if (f.exists()) {
                        f.delete();
                    }
                    f.createNewFile();

                    os = new FileOutputStream(f);

                    byte[] data = new byte[1024];
                    int nread = 0;
                    long total = 0;
                    while ((nread = is.read(data)) > 0) {
                        os.write(data, 0, nread);

                        total = total + nread;
                        // Example: with a length of 2,097,152 bytes and 1,048,576 read, fileSize
                        // is 2.0 MB, downloadedSize is 1.0 MB and progress is 50. With no length,
                        // fileSize shows the bytes read so far and progress stays 0.
                        double fileSize = Double.valueOf(lenghtOfFile > 0 ? lenghtOfFile : total) / 1024 / 1024;
                        double downloadedSize = Double.valueOf(total) / 1024 / 1024;
                        progress = lenghtOfFile > 0 ? (int) (total * 100 / lenghtOfFile) : 0;
                        progressText = "已下载" + Utils.formatNumber(downloadedSize) + "/"
                                + Utils.formatNumber(fileSize) + "MB " + progress + "%";
                        // Limits notification updates to multiples of 10 percent. A single step
                        // can still post several times, once per 1 KB chunk, and with an unknown
                        // length, where progress is always 0, every chunk posts an update.
                        if (progress % 10 == 0) {
                            handler.sendEmptyMessage(UPDATE_NOTIFICATION);
                        }
                    }

                    os.close();
                    is.close();
                    // Sent only after both streams are closed, so the installer reads a complete
                    // file.
                    handler.sendEmptyMessage(DOWNLOAD_COMPLETE);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    handler.sendEmptyMessage(DOWNLOAD_FAIL);
                } finally {
                    // Runs on success too; closing a second time is harmless here because any
                    // IOException is swallowed.
                    closeQuietly(os);
                    closeQuietly(is);
                }
            }
        }).start();
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_NOTIFICATION:
                    updateProcess();
                    break;

                case DOWNLOAD_COMPLETE:
                        Log.d(TAG, "下载完成自动安装");
                            isFinished = true;
                            Intent i = new Intent(Intent.ACTION_VIEW);

                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Points at the same directory and "BTSP.apk" name the download thread
                            // wrote to.
                            i.setDataAndType(Uri.parse("file://"
                                    + CacheConfig.APP_UPDATE_TEMPFILE_PATH(UpdateService.this) + "BTSP.apk"),
                                    "application/vnd.android.package-archive");
                            startActivity(i);
                            // Stopping the service runs onDestroy, which removes the progress
                            // notification.
                            stopSelf();
                    break;

                case DOWNLOAD_FAIL:
                    // The service is not stopped here, so the warning notification stays until the
                    // service is destroyed.
                    updateNotification.icon = android.R.drawable.stat_sys_warning;
                    updateNotification.setLatestEventInfo(UpdateService.this,
                            BTSPApplication.getInstance().getAppName(), "下载失败。",
                            updatePendingIntent);
                    updateNotificationManager.notify(R.string.app_name_standard, updateNotification);
                    isFinished = true;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置启动Notification
     */
    private void updateProcess() {
        // Rebuilds the intent and notification content each time so the text shows the latest
        // progressText.
        updateIntent = new Intent(this, DownloadingTips.class);
        updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

        updateNotification.flags = Notification.FLAG_ONGOING_EVENT;
        updateNotification.icon = R.drawable.stat_sys_download;
        updateNotification.tickerText = "正在下载";
        updateNotification.setLatestEventInfo(UpdateService.this,
                BTSPApplication.getInstance().getAppName(), progressText, updatePendingIntent);
        updateNotificationManager.notify(R.string.app_name_standard, updateNotification);
    }

    @Override
    public void onDestroy() {
        updateNotificationManager.cancel(R.string.app_name_standard);
        // Resets the application's version-check flag and stops CheckVersionService, which ends
        // the update flow.
        BTSPApplication.getInstance().setCheckingVersion(false);
        Intent intent = new Intent(this, CheckVersionService.class);
        stopService(intent);
    }
}
