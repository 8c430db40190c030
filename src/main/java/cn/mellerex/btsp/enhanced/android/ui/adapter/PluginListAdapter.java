/*
 * Shows each plugin's icon, name and a status-dependent action, and passes clicks on the action
 * button or label to an IApkManager together with the plugin and its position. getView resets the
 * shared widgets' visibility, adjusts them per status, and tags them with the plugin id. Installed
 * plugins take their icon from the installed package, the others from plugin.iconUrl through the
 * shared image loader. setData must supply the list before the adapter is used, since plugins
 * starts out null.
 */
package cn.mellerex.btsp.enhanced.android.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.PluginsModel;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PluginListAdapter extends BaseAdapter
{
	private final String TAG = getClass().getSimpleName();

	private LayoutInflater mInflater;
	private List<PluginsModel> plugins;

	private IApkManager apkManager;

	private Context context;
	
	private ImageLoader imageLoader;

	/**
	 * Callback for a row's action; it receives the plugin as bound and the row position at bind
	 * time.
	 */
	public interface IApkManager
	{
		void handle(PluginsModel item, int position);
	}

	/**
	 * A null context leaves every field null, including the callback.
	 */
	public PluginListAdapter(Context context, IApkManager app)
	{
		if (context != null)
		{
			mInflater = LayoutInflater.from(context);
			this.apkManager = app;
			this.context = context;
			imageLoader = ImageLoader.getInstance();
		}
	}

	@Override
	public int getCount()
	{
		return plugins.size();
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids are the plugins' own ids rather than positions.
		return getItem(position).id;
	}

	@Override
	public PluginsModel getItem(int position)
	{
		return plugins.get(position);
	}

	public class PluginHolder
	{
		public ImageView vIcon;

		public TextView vName;

		public ImageButton vDownload;
		public TextView vFunction;
		public ProgressBar vProgress;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final PluginsModel plugin = getItem(position);
		final PluginHolder holder;

		if (convertView == null)
		{
			holder = new PluginHolder();

			convertView = mInflater.inflate(R.layout.item_more_plugin, null);

			holder.vIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.vName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.vDownload = (ImageButton) convertView.findViewById(R.id.btn_download);
			holder.vFunction = (TextView) convertView.findViewById(R.id.tv_download);
			holder.vProgress = (ProgressBar) convertView.findViewById(R.id.pb_download);
			convertView.setTag(holder);
		}
		else
		{
			holder = (PluginHolder) convertView.getTag();
		}

		holder.vName.setText(plugin.name);

		// The label defaults to the download text, which a downloading row also keeps, though
		// disabled.
		String function = "下载";
		// Visibility is reset on each bind because a recycled row may still show a previous
		// plugin's progress bar or hidden label.
		holder.vProgress.setVisibility(View.GONE);
		holder.vFunction.setVisibility(View.VISIBLE);
		holder.vDownload.setVisibility(View.VISIBLE);

		// status: 0 not downloaded, 1 downloading, 2 downloaded, 3 installed, 4 upgradable
		switch (plugin.status)
		{
			case PluginsModel.STATUS_NEED_DOWNLOAD:
			{
				function = "下载";
				holder.vFunction.setEnabled(true);
				holder.vDownload.setImageResource(R.drawable.ic_arrow);
				holder.vDownload.setImageResource(R.drawable.plugin_download);
				break;
			}
			case PluginsModel.STATUS_DOWNLOADING:
			{
				holder.vFunction.setEnabled(false);
				holder.vProgress.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the button's space in the layout, unlike GONE.
				holder.vDownload.setVisibility(View.INVISIBLE);

				break;
			}
			case PluginsModel.STATUS_DOWNLOADED:
			{
				function = "安装";
				holder.vFunction.setEnabled(true);
				holder.vDownload.setImageResource(R.drawable.ic_arrow);
				holder.vDownload.setImageResource(R.drawable.plugin_download);
				break;
			}
			case PluginsModel.STATUS_INSTALLED:
			{
				function = "打开";
				holder.vFunction.setEnabled(true);
				// Installed rows hide the label and show only the arrow image on the button.
				holder.vFunction.setVisibility(View.GONE);
				holder.vDownload.setImageResource(R.drawable.ic_arrow);
				break;
			}
			case PluginsModel.STATUS_NEED_UPDATE:
			{
				function = "升级";
				holder.vFunction.setEnabled(true);
				holder.vDownload.setImageResource(R.drawable.ic_arrow);
				holder.vDownload.setImageResource(R.drawable.plugin_download);
				break;
			}
		}
		holder.vFunction.setText(function);

		// Each widget gets a prefixed id tag, e.g. plugin id 7 gives function_7, progress_7 and
		// button_7, so a view can be told apart by plugin and by widget.
		holder.vFunction.setTag("function_" + plugin.id);
		holder.vProgress.setTag("progress_" + plugin.id);
		holder.vDownload.setTag("button_" + plugin.id);

		// One listener per bind, shared by the button and the label, so both trigger the same
		// handle call.
		View.OnClickListener listener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				apkManager.handle(plugin, position);
			}
		};
		holder.vDownload.setOnClickListener(listener);
		holder.vFunction.setOnClickListener(listener);
		if (plugin.status == PluginsModel.STATUS_INSTALLED)
		{
			// Any pending loader task for this reused ImageView is cancelled before the package
			// icon is set, so a late network image cannot replace it; installed plugins need a
			// non-null packageInfo here.
			imageLoader.cancelDisplayTask(holder.vIcon);
			holder.vIcon.setImageDrawable(plugin.packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
		}
		else
		{
			Log.d(TAG, "iconUrl_plugin=" + plugin.iconUrl);
			imageLoader.displayImage(plugin.iconUrl, holder.vIcon);
		}

		convertView.setTag(holder);
		return convertView;
	}

	public void setData(List<PluginsModel> plugins)
	{
		this.plugins = plugins;
	}
}
