package cn.mellerex.btsp.enhanced.android;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈管理：记录打开的Activity，退出时全部关闭（不结束进程）。
 */
public class AppManager {

	private static AppManager instance;
	private final List<WeakReference<Activity>> activityStack = new ArrayList<WeakReference<Activity>>();

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 添加Activity到栈 */
	public synchronized void addActivity(Activity activity) {
		activityStack.add(new WeakReference<Activity>(activity));
	}

	/** 关闭栈中所有未结束的Activity */
	public void exitApp(Context context) {
		List<WeakReference<Activity>> list;
		synchronized (this) {
			list = new ArrayList<WeakReference<Activity>>(activityStack);
			activityStack.clear();
		}
		for (WeakReference<Activity> ref : list) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
