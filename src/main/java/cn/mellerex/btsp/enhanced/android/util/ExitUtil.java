package cn.mellerex.btsp.enhanced.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.ui.login.LoginIntroductionActivity;

import java.io.File;

/**
 * 退出登录 / 退出应用（只关闭界面，不结束进程）。
 */
public class ExitUtil {

	private Activity activity;

	public ExitUtil(Activity activity) {
		this.activity = activity;
	}

	/** 注销：清空账号数据，回到登录引导页，关闭其余界面 */
	public void logoutClient() {
		L.i("mcm", "logoutClient");
		AppUtils.backClear(activity);
		Intent intent = new Intent(activity, LoginIntroductionActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		closeActivity();
	}

	/** 关闭所有界面 */
	public void closeActivity() {
		AppManager.getInstance().exitApp(activity);
		activity.finish();
	}

	/** 清除应用的缓存、数据库、文件及指定目录 */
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
