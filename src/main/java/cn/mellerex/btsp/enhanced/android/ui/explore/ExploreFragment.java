package cn.mellerex.btsp.enhanced.android.ui.explore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.model.PluginsModel;
import cn.mellerex.btsp.enhanced.android.request.PluginsDataTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.adapter.PluginListAdapter;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Explore: group SMS, multi-party calls (the session records screen), and the plug-ins the online parameter
 * plugins_list configures (download, install, open)
 */
public class ExploreFragment extends BaseFragment implements View.OnClickListener, PluginListAdapter.IApkManager {

	private static final int REQUEST_INSTALL = 1;
	private ListView vPluginList;
	private PluginListAdapter pluginListAdapter;
	private PluginsDataTask pluginsDataTask;
	/** Ids of the plug-ins being downloaded */
	private Set<Integer> downloading = new HashSet<Integer>();

	/** Plug-in download progress: extras id, progress (0-100, -1 failed) */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int id = intent.getIntExtra("id", 0);
			int progress = intent.getIntExtra("progress", -1);
			if (progress >= 0 && progress < 100) {
				ProgressBar vProgress = (ProgressBar) vPluginList.findViewWithTag("progress_" + id);
				if (vProgress != null) {
					vProgress.setProgress(progress);
				}
				return;
			}
			downloading.remove(id);
			if (progress < 0) {
				showToast("插件下载失败，请稍后再试");
			}
			pluginsDataTask.loadPlugins(ExploreFragment.this);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return setContentView(R.layout.fragment_explore, inflater, container, savedInstanceState);
	}

	@Override
	public void initUI() {
		findViewById(R.id.layout_bulk_sms).setOnClickListener(this);
		findViewById(R.id.layout_conference_call).setOnClickListener(this);
		vPluginList = (ListView) findViewById(R.id.lv_plugins);
		pluginListAdapter = new PluginListAdapter(getActivity(), this);
		pluginListAdapter.setData(new ArrayList<PluginsModel>());
		vPluginList.setAdapter(pluginListAdapter);
		getActivity().registerReceiver(receiver, new IntentFilter(AppConfig.BROADCAST_ACTION_REFRESH_PLUGIN_DOWNLOAD_PROGRESS));
		pluginsDataTask = new PluginsDataTask(getActivity());
		pluginsDataTask.loadPlugins(this);
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), ConferenceHistroyListActivity.class);
		switch (v.getId()) {
		case R.id.layout_bulk_sms:
			intent.putExtra("operationType", AppConfig.OPERATION_TYPE_BULK_SMS);
			break;
		case R.id.layout_conference_call:
			intent.putExtra("operationType", AppConfig.OPERATION_TYPE_CONFERENCE_CALL);
			break;
		}
		startActivity(intent);
	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		if (PluginsDataTask.DATA_KEY_PLUGINS.equals(dataKey)) {
			// Copy it: the task's next load clears and refills its own list in the background
			List<PluginsModel> plugins = new ArrayList<PluginsModel>();
			if (resultCode == 1) {
				plugins.addAll((List<PluginsModel>) data);
			}
			for (PluginsModel plugin : plugins) {
				if (downloading.contains(plugin.id)) {
					plugin.status = PluginsModel.STATUS_DOWNLOADING;
				}
			}
			L.i("mcm", "plugins=" + plugins);
			pluginListAdapter.setData(plugins);
			pluginListAdapter.notifyDataSetChanged();
			vPluginList.setVisibility(plugins.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Back from the installer: match the plug-ins' states again
		if (requestCode == REQUEST_INSTALL) {
			pluginsDataTask.loadPlugins(this);
		}
	}

	@Override
	public void handle(PluginsModel item, int position) {
		L.i("mcm", "handle plugin=" + item);
		switch (item.status) {
		case PluginsModel.STATUS_INSTALLED:
			Intent open = Utils.isEmpty(item.activityClass) ? getActivity().getPackageManager().getLaunchIntentForPackage(item.packageName)
					: new Intent().setClassName(item.packageName, item.activityClass);
			try {
				startActivity(open);
			} catch (Exception e) {
				L.e("mcm", e.getMessage(), e);
				showToast("无法打开" + item.name);
			}
			break;
		case PluginsModel.STATUS_DOWNLOADED:
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(new File(CacheConfig.getPluginsTempfilePath(getActivity()) + item.packageName + ".apk")),
					"application/vnd.android.package-archive");
			startActivityForResult(install, REQUEST_INSTALL);
			break;
		case PluginsModel.STATUS_NEED_DOWNLOAD:
		case PluginsModel.STATUS_NEED_UPDATE:
			item.status = PluginsModel.STATUS_DOWNLOADING;
			downloading.add(item.id);
			pluginListAdapter.notifyDataSetChanged();
			download(getActivity().getApplicationContext(), item.id, item.apkUrl, item.packageName);
			break;
		}
	}

	/**
	 * Downloads to packageName.apk in the plug-in folder (written to .tmp first, renamed when complete);
	 * progress goes out as broadcasts
	 */
	private static void download(final Context context, final int id, final String apkUrl, final String packageName) {
		new Thread() {
			@Override
			public void run() {
				int progress = -1;
				InputStream is = null;
				OutputStream os = null;
				try {
					File folder = new File(CacheConfig.getPluginsTempfilePath(context));
					folder.mkdirs();
					File tmp = new File(folder, packageName + ".apk.tmp");
					URLConnection conn = new URL(apkUrl).openConnection();
					int length = conn.getContentLength();
					is = conn.getInputStream();
					os = new FileOutputStream(tmp);
					byte[] buffer = new byte[4096];
					long total = 0;
					int n, last = 0;
					while ((n = is.read(buffer)) > 0) {
						os.write(buffer, 0, n);
						total += n;
						int now = length > 0 ? (int) (total * 99 / length) : 0;
						if (now > last) {
							sendProgress(context, id, last = now);
						}
					}
					os.close();
					is.close();
					if (tmp.renameTo(new File(folder, packageName + ".apk"))) {
						progress = 100;
					}
				} catch (Exception e) {
					L.e("mcm", e.getMessage(), e);
				} finally {
					// A read or write error skips the closes above; the streams are closed here.
					try {
						if (os != null) os.close();
					} catch (Exception e) {
					}
					try {
						if (is != null) is.close();
					} catch (Exception e) {
					}
				}
				sendProgress(context, id, progress);
			}
		}.start();
	}

	private static void sendProgress(Context context, int id, int progress) {
		Intent intent = new Intent(AppConfig.BROADCAST_ACTION_REFRESH_PLUGIN_DOWNLOAD_PROGRESS);
		intent.putExtra("id", id);
		intent.putExtra("progress", progress);
		context.sendBroadcast(intent);
	}
}
