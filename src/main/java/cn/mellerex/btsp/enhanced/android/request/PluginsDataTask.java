/*
 * Builds the plugin list for the UI from the Umeng online config parameter "plugins_list" and
 * marks each entry as downloaded or installed. loadPlugins runs three steps in order on a
 * registered worker thread: it collects installed packages, collects the .apk files in the plugin
 * cache folder, then parses the config and matches entries against both. It then empties the two
 * lookups and sends RESULT_CODE_SUCCESS, RESULT_CODE_NO_DATA or RESULT_CODE_FAIL to a Handler
 * bound to the caller's thread. The callback always receives the same plugins list instance, which
 * initPluginsData clears and refills.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.model.PluginsModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginsDataTask extends BaseTask {

	public static final String DATA_KEY_PLUGINS = "plugins";

	private Context context;

	/**
	 * Reused across loads. It is cleared only when a non-empty config string is read, so with no
	 * config it keeps the previous load's entries.
	 */
	private List<PluginsModel> plugins = new ArrayList<PluginsModel>();

	/**
	 * Maps package name to PackageInfo for installed packages with a non-empty name.
	 * loadInstalledApps fills it, and it is cleared after matching.
	 */
	private Map<String, PackageInfo> installedPluginsPackageName = new HashMap<String, PackageInfo>();

	/**
	 * Holds the .apk file names in the plugin cache folder. loadDownloadedPluginFiles replaces it,
	 * and the clear after matching empties whichever set is current.
	 */
	private Set<String> downloadedPluginsFileName = new HashSet<String>();

	public PluginsDataTask(Context context) {
		super(context);
		this.context = context;
	}

	public void loadPlugins(UICallBack callBack) {
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				callBack.callBack(DATA_KEY_PLUGINS, msg.what, plugins);
				super.handleMessage(msg);
			}
		};

		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					/** 获取已安装插件 */
					loadInstalledApps();
					/** 获取已下载插件 */
					loadDownloadedPluginFiles();
					/** 匹配插件状态 */
					initPluginsData();

					// Clearing makes the next load start from empty. Without it, packages
					// uninstalled since an earlier load would stay in the map, because
					// loadInstalledApps only adds entries.
					installedPluginsPackageName.clear();
					downloadedPluginsFileName.clear();

					// An empty list reports RESULT_CODE_NO_DATA rather than failure, for example
					// on a first load where no config line has six fields.
					if (!Utils.collectionIsNullOrEmpty(plugins)) {
						h.obtainMessage(RESULT_CODE_SUCCESS).sendToTarget();
					} else {
						// 客户端没有数据
						h.obtainMessage(RESULT_CODE_NO_DATA)
								.sendToTarget();
					}
					Looper.loop();
				} catch (Exception e) {
					L.e("mcm", e.getMessage(), e);
					h.obtainMessage(RESULT_CODE_FAIL)
							.sendToTarget();
					ThreadManager.unregister(this);
					Looper.loop();
				}
			}
		};
		ThreadManager.register(t);
		t.start();
	}

	/**
	 * 查询已安装
	 */
	private void loadInstalledApps() {
		List<PackageInfo> packageInfos = context.getPackageManager()
				.getInstalledPackages(0);
		for (PackageInfo packageInfo : packageInfos) {
			ApplicationInfo app = packageInfo.applicationInfo;
			if (!Utils.isEmpty(app.packageName)) {
				installedPluginsPackageName.put(app.packageName, packageInfo);
			}
		}
	}

	/**
	 * 查询已下载
	 */
	private void loadDownloadedPluginFiles() {
		File pluginFolder = new File(CacheConfig.getPluginsTempfilePath(context));
		if (!pluginFolder.exists()) {
			// A missing folder is created and the set keeps its current contents, which are empty
			// after the previous clear, so no plugin is marked downloaded.
			pluginFolder.mkdirs();
		} else {
			String[] pluginFiles = pluginFolder.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".apk");
				}
			});
			downloadedPluginsFileName = new HashSet<String>(Arrays.asList(pluginFiles));
		}
	}

	/**
	 * 获取云端配置并匹配状态
	 */
	private void initPluginsData() {
		String pluginsStr = null;

		// Only the app_name_standard build reads the config. Every other build leaves pluginsStr
		// null and the plugin list untouched.
		switch (BTSPApplication.getInstance().getAppNameRes()) {
		case R.string.app_name_standard:
			pluginsStr = MobclickAgent.getConfigParams(context, "plugins_list");
			break;
		default:
			break;
		}

		L.d("mcm", "pluginsStr=" + pluginsStr);
		if (!Utils.isEmpty(pluginsStr)) {
			String[] pluginsStrArr = pluginsStr.split("\n");
			L.i("mcm", "pluginStrArr=" + Arrays.toString(pluginsStrArr));
			plugins.clear();
			if (pluginsStrArr != null && pluginsStrArr.length > 0) {
				for (String s : pluginsStrArr) {
					// A line needs at least six ",#,"-separated fields. Shorter lines are skipped
					// and any extra fields are ignored.
					String[] pluginStrArr = s.split(",#,");
					if (pluginStrArr != null && pluginStrArr.length >= 6) {
						L.i("mcm", "pluginStrArr=" + Arrays.toString(pluginStrArr));
						// Fields are passed in the order 0 (parsed as an int), 1, 2, 5, 3, 4, so
						// 7,#,a,#,b,#,c,#,d,#,e becomes (7, a, b, e, c, d). A non-numeric first
						// field throws NumberFormatException, which loadPlugins reports as
						// RESULT_CODE_FAIL.
						PluginsModel plugin = new PluginsModel(
								Integer.parseInt(pluginStrArr[0]), pluginStrArr[1],
								pluginStrArr[2], pluginStrArr[5], pluginStrArr[3],pluginStrArr[4]);
						if (downloadedPluginsFileName.contains(plugin.packageName + ".apk")) {
							// 已下载
							plugin.status = PluginsModel.STATUS_DOWNLOADED;
						}
						// Checked after the download test, so a plugin that is installed reports
						// STATUS_INSTALLED even when its .apk is also in the cache.
						if (installedPluginsPackageName.containsKey(plugin.packageName)) {
							// 已安装
							plugin.status = PluginsModel.STATUS_INSTALLED;
							plugin.packageInfo = installedPluginsPackageName.get(plugin.packageName);
						}
						plugins.add(plugin);
					}
				}
			}
		}
	}
}
