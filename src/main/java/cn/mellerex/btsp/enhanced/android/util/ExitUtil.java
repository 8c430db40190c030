package cn.mellerex.btsp.enhanced.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.ui.login.LoginIntroductionActivity;

import java.io.File;

/**
 * Log out / exit the app (only closes the screens, the process keeps running).
 */
public class ExitUtil {

	private Activity activity;

	public ExitUtil(Activity activity) {
		this.activity = activity;
	}

	/** Log out: clears the account data, goes back to the login introduction and closes the other screens */
	public void logoutClient() {
		L.i("mcm", "logoutClient");
		AppUtils.backClear(activity);
		Intent intent = new Intent(activity, LoginIntroductionActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		closeActivity();
	}

	/** Closes every screen */
	public void closeActivity() {
		AppManager.getInstance().exitApp(activity);
		activity.finish();
	}

	/** Deletes the app's cache, databases, files and the given folders */
	public static void cleanApplicationData(Context context, String... filePaths) {
		deleteFiles(context.getCacheDir());
		deleteFiles(context.getExternalCacheDir());
		deleteFiles(context.getDatabasePath("btsp").getParentFile());
		deleteFiles(context.getFilesDir());
		for (String path : filePaths) {
			if (!Utils.isEmpty(path)) {
				deleteFiles(new File(path));
			}
		}
	}

	private static void deleteFiles(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			deleteFiles(f);
			if (!f.delete()) L.e("mcm", "delete fail: " + f.getPath());
		}
	}
}
