package cn.mellerex.btsp.enhanced.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;

import java.util.List;
import java.util.Set;

import cn.mellerex.btsp.enhanced.android.model.NoticeMessage;
import cn.mellerex.btsp.enhanced.android.request.AnnouncementTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.util.FileUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

/**
 * Background service that checks the service desk's messages: counts unread feedback messages (marked read
 * when MessagesActivity opens) and broadcasts the badge count.
 */
public class CheckMessageService extends Service implements UICallBack {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The same query MessagesActivity shows.
		new AnnouncementTask(this).newQueryFeedback20150125(this, (byte) 2);
		return START_NOT_STICKY;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void callBack(String dataKey, int result, Object data) {
		L.d("mcm", "CheckMessageService dataKey=" + dataKey + " result=" + result);
		if (result == 1 || result == -3) {
			int count = 0;
			Set<String> read = FileUtils.getReadMessageIds(this);
			if (data != null) {
				for (NoticeMessage m : (List<NoticeMessage>) data) {
					if (!read.contains(String.valueOf(m.getId()))) {
						count++;
					}
				}
			}
			if (count > 0 && SharedPreferencesUtils.getInstance(this).getIsMessageVibra()) {
				((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
			}
			Intent intent = new Intent("BROADCAST_ACTION_NEW_PERSON_NOTICE_COUNT");
			intent.putExtra("count", count);
			sendBroadcast(intent);
		}
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
