package cn.mellerex.btsp.enhanced.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

import cn.mellerex.btsp.enhanced.android.model.CorrectionModel;
import cn.mellerex.btsp.enhanced.android.request.CorrecttionTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

/**
 * Background service that checks pending correction orders: counts received corrections with state 0,
 * broadcasts the badge count and records the check time.
 */
public class CheckCorrectionService extends Service implements UICallBack {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new CorrecttionTask(this).newQueryCorrectionClient20150201(this);
		return START_NOT_STICKY;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void callBack(String dataKey, int result, Object data) {
		L.d("mcm", "CheckCorrectionService dataKey=" + dataKey + " result=" + result);
		if (result == 1 || result == -3) {
			// Only a completed query counts as the day's check.
			SharedPreferencesUtils.getInstance(this).setLastCorrectionCheckTime(System.currentTimeMillis());
			int count = 0;
			if (data != null) {
				for (CorrectionModel c : (List<CorrectionModel>) data) {
					if (c.getState() == 0) {
						count++;
					}
				}
			}
			Intent intent = new Intent("BROADCAST_ACTION_REFRESH_CORRECTION_TIPS");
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
