/*
 * Receives download status broadcasts with one specific action and forwards them to the Handler
 * given at construction. Each status update becomes a Message whose what is the status and whose
 * obj is the DownModel, but only for the downloading and success statuses; all others are dropped.
 */
package cn.mellerex.btsp.enhanced.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.mellerex.btsp.enhanced.android.util.DownModel;

/**
 * 广播接收器
 */
public class DownloadReceiver extends BroadcastReceiver {

    private Handler handler;

    public DownloadReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TextUtils.isEmpty(intent.getAction()) && "cn.mellerex.btsp.enhanced.android.downloaddb".equals(intent.getAction())) {
            try {
                // A missing "data" extra leads to a NullPointerException at getStatus, and an
                // extra of the wrong type leads to a ClassCastException; both are caught and
                // printed.
                DownModel model = (DownModel) intent.getSerializableExtra("data");
                switch (model.getStatus()) {
                    case DownModel.STATUS_DOWNLOADING:
                        Message msg = handler.obtainMessage();
                        msg.what = model.getStatus();
                        msg.obj = model;
                        handler.sendMessage(msg);
                        break;
                    case DownModel.STATUS_DOWNLOAD_SUCCESS:
                        Message msg2 = handler.obtainMessage();
                        msg2.what = model.getStatus();
                        msg2.obj = model;
                        handler.sendMessage(msg2);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
