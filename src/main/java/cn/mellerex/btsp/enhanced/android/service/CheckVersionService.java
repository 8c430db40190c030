package cn.mellerex.btsp.enhanced.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.request.UpdateVersionTask;
import cn.mellerex.btsp.enhanced.android.service.model.AppVersionModel;
import cn.mellerex.btsp.enhanced.android.ui.more.UpdateRecommandationActivity;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.VersionUpdateUtils;

/**
 * Service that checks for a new version (on a timer from Home, by hand from the About page). When there is
 * one it broadcasts a notice; a mandatory upgrade opens the upgrade screen, otherwise an upgrade dialog pops
 * up; the dialog's buttons or UpdateService stop this service. When extra "toast" (default true) is true, the
 * result of the check is shown.
 */
public class CheckVersionService extends Service implements UICallBack {
	private boolean toast = true;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		toast = intent == null || intent.getBooleanExtra("toast", true);
		// A check (or its update prompt) still under way is not started twice.
		if (BTSPApplication.getInstance().isCheckingVersion()) {
			return START_NOT_STICKY;
		}
		BTSPApplication.getInstance().setCheckingVersion(true);
		new UpdateVersionTask(this).requestVersionInfo(this);
		return START_NOT_STICKY;
	}

	@Override
	public void callBack(String dataKey, int result, Object data) {
		AppVersionModel version = (AppVersionModel) data;
		VersionUpdateUtils utils = new VersionUpdateUtils(this);
		boolean isNew = result == 1 && version != null && utils.checkVer(version.getVersionCode());
		L.i("mcm", "CheckVersionService result=" + result + " isNew=" + isNew);
		Intent tips = new Intent(AppConfig.BROADCAST_ACTION_REFRESH_NEW_VERSION_TIPS);
		tips.putExtra(AppConfig.IS_NEW, isNew);
		sendBroadcast(tips);
		if (isNew) {
			if (version.getIsMandatory() == 1 || version.getIsMandatory() == 3) {
				Intent intent = new Intent(this, UpdateRecommandationActivity.class);
				intent.putExtra(AppConfig.UPDATE_VERSION_INFO, version);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				utils.showUpdateDialog(version);
			}
			return;
		}
		if (toast) {
			Toast.makeText(this, result == 1 ? "当前已是最新版本" : "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
		BTSPApplication.getInstance().setCheckingVersion(false);
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
