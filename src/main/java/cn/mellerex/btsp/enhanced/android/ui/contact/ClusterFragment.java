/*
 * Lists the user's public and private clusters in two titled sections and lets the host activity
 * open or act on a tapped cluster. initUI attaches a ClusterListAdapter and calls refreshClusters,
 * which empties the list and asks ClusterTask for public clusters. The public reply appends a
 * title row and its clusters, then always requests the private clusters; the private reply appends
 * a second section and hides the loading indicator. This chain keeps the public section above the
 * private one. Row taps go to the hosting activity through ViewClusterDetail and DealClusterDetail
 * when it implements them.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.MobileClusterModel;
import cn.mellerex.btsp.enhanced.android.request.ClusterTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ClusterFragment extends BaseFragment {

	private ListView vCluster;
	private View vEmptyTips;

	/**
	 * Adapter holding the flattened list of title and cluster rows; created in initUI, or in
	 * callBack if a whole-list reply finds none.
	 */
	ClusterListAdapter clusterListAdapter;

	/**
	 * Implemented by the host activity to open a cluster on a normal tap.
	 */
	public interface ViewClusterDetail{
		public void viewClusterDetail(MobileClusterModel model);
		
	}
	/**
	 * Implemented by the host activity to handle a long press on a cluster.
	 */
	public interface DealClusterDetail{
		public void dealClusterDetail(MobileClusterModel model);
		
	}
	@Override
	public void callBack(String dataKey, int resultCode, Object data) {

		// A QUERY_CLUSTERS reply replaces the adapter's whole list with the received one instead
		// of appending sections.
		if (dataKey.equals("QUERY_CLUSTERS")) {
			if(resultCode == 1){
				List<MobileClusterModel> clusters = (List<MobileClusterModel>) data;
				if(clusterListAdapter == null){
					clusterListAdapter = new ClusterListAdapter(getActivity());
					vCluster.setAdapter(clusterListAdapter);
				}
				clusterListAdapter.setData(clusters);
				
			}

		}else if(dataKey.equals("DATA_KEY_QUERY_CLUSTERS_PUBLIC")){
			// A failed public query adds nothing but still moves on to the private query, so one
			// section can appear without the other.
			if(resultCode == 1){
				List<MobileClusterModel> clusters = (List<MobileClusterModel>) data;
				clusterListAdapter.setPublicData(clusters);
			}
			new ClusterTask(getActivity()).queryClustersPivate(this);
		}else if(dataKey.equals("DATA_KEY_QUERY_CLUSTERS_PRIVATE")){
			// The private reply ends the chain, so loading stops here whatever the result.
			hideLoading();
			if(resultCode == 1){
				List<MobileClusterModel> clusters = (List<MobileClusterModel>) data;
				clusterListAdapter.setPrivateData(clusters);
			}else if(resultCode == -3){
				if(clusterListAdapter.getCount() == 0){
					vEmptyTips.setVisibility(View.VISIBLE);
					vCluster.setVisibility(View.GONE);
				}
			}else{
				DialogUtils.toastDialog(getActivity(), getString(R.string.alert_dialog_net_fail));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return setContentView(R.layout.fragment_cluster, inflater, container,
				savedInstanceState);
	}

	@Override
	public void initUI() {
		vCluster = (ListView) findViewById(android.R.id.list);
		vEmptyTips = (TextView) findViewById(R.id.empty_tips);
		clusterListAdapter = new ClusterListAdapter(getActivity());
		vCluster.setAdapter(clusterListAdapter);
		refreshClusters();
	}
	
	/**
	 * Starts a full reload. The list is emptied first because setPublicData and setPrivateData
	 * append rather than replace, so each refresh would otherwise add both sections again. The
	 * empty tip is hidden in case an earlier refresh showed it.
	 */
	public void refreshClusters(){
		showLoading();
		if(clusterListAdapter != null){//清空数据
			clusterListAdapter.setData(new ArrayList<MobileClusterModel>());
			clusterListAdapter.notifyDataSetChanged();
		}
		new ClusterTask(getActivity()).queryClustersPublic(this);
		vEmptyTips.setVisibility(View.GONE);
		vCluster.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps title and cluster rows together in one list, clusters, in the order they were
	 * appended; clustersPublic and clustersPrivate hold the last lists received.
	 */
	class ClusterListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<MobileClusterModel> clusters = new ArrayList<MobileClusterModel>();
		private List<MobileClusterModel> clustersPublic = new ArrayList<MobileClusterModel>();
		private List<MobileClusterModel> clustersPrivate = new ArrayList<MobileClusterModel>();

		public ClusterListAdapter(Context context) {
			if (context != null)
				inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row view is inflated on each call, chosen by the row's type: cluster rows
			// get the name, count and icon layout, title rows the single-text layout.
			final MobileClusterModel model = clusters.get(position);
			Holder holder = new Holder();
			if (model.getClusterType() == MobileClusterModel.TYPE_PUBLIC
					|| model.getClusterType() == MobileClusterModel.TYPE_PRIVATE) {
				convertView = inflater.inflate(R.layout.item_cluster, null);
				holder.vName = (TextView) convertView.findViewById(R.id.nameTxt);
				holder.vCount = (TextView) convertView.findViewById(R.id.tvsum);
				holder.vIcon = (ImageView) convertView.findViewById(R.id.icon);
			} else if (model.getClusterType() == MobileClusterModel.TYPE_PUBLIC_TITLE 
					|| model.getClusterType() == MobileClusterModel.TYPE_PRIVATE_TITLE) {
				convertView = inflater.inflate(R.layout.item_cluster_title, null);
				holder.vName = (TextView) convertView.findViewById(R.id.descrip);
			}
			if (model.getClusterType() == MobileClusterModel.TYPE_PUBLIC
					|| model.getClusterType() == MobileClusterModel.TYPE_PRIVATE) {
				// Public and private clusters differ only by icon, which is sized to 40 dp square.
				if(model.getClusterType() == MobileClusterModel.TYPE_PUBLIC)
					holder.vIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_public_cluster));
				else if(model.getClusterType() == MobileClusterModel.TYPE_PRIVATE)
					holder.vIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_private_cluster));
				Utils.setViewSize(holder.vIcon,
						Utils.dip2px(getActivity(), 40),
						Utils.dip2px(getActivity(), 40));
				holder.vName.setText(model.getClusterName());
				// A zero count hides the badge instead of showing 0.
				if (model.getCount() == 0) {
					holder.vCount.setVisibility(View.GONE);
				} else {
					holder.vCount.setVisibility(View.VISIBLE);
					holder.vCount.setText(model.getCount() + "");
				}
					
				
				// Taps open the cluster and long presses hand it to the host; each acts only if
				// the host activity implements the matching interface, and a long press is always
				// reported as consumed.
				final MobileClusterModel cluster = getItem(position);
				if (model.getClusterType() == MobileClusterModel.TYPE_PUBLIC
						|| model.getClusterType() == MobileClusterModel.TYPE_PRIVATE){
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 查看集团通讯录
							if (getActivity() instanceof ViewClusterDetail) {
								((ViewClusterDetail)getActivity()).viewClusterDetail(cluster);
							}

						}
					});
					
					convertView.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							if (getActivity() instanceof DealClusterDetail) {
								((DealClusterDetail)getActivity()).dealClusterDetail(cluster);
							}
							return true;
						}
					});
				}
			} else {
				// Title rows are styled as section headers, gray text on a light blue background,
				// and get no click handlers.
				holder.vName.setTextColor(getResources()
						.getColor(R.color.gray));
				convertView.setBackgroundColor(getResources().getColor(
						R.color.lightest_blue));
				holder.vName.setText(model.getClusterName());
			}

			return convertView;
		}

		@Override
		public int getCount() {
			return clusters.size();
		}

		@Override
		public MobileClusterModel getItem(int position) {
			return clusters.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the item id.
			return position;
		}

		private void setData(List<MobileClusterModel> clusters) {
			this.clusters = clusters;
		}
		/**
		 * Appends a title row followed by the given clusters, then refreshes the view; the title
		 * is added even when the list is empty, and 2 public clusters add 3 rows.
		 */
		public void setPublicData(List<MobileClusterModel> clusters) {
			this.clustersPublic = clusters;
			
			MobileClusterModel publicTitle = new MobileClusterModel();
			publicTitle.setClusterType(MobileClusterModel.TYPE_PUBLIC_TITLE);
			publicTitle.setClusterName(getString(R.string.cluster_public_title));
			this.clusters.add(publicTitle);
			this.clusters.addAll(clustersPublic);
			notifyDataSetChanged();
		}
		/**
		 * Same as setPublicData for the private section; because it runs after the public reply, 2
		 * public and 1 private cluster end as 5 rows: title, 2 clusters, title, 1 cluster.
		 */
		public void setPrivateData(List<MobileClusterModel> clusters) {
			this.clustersPrivate = clusters;
			
			MobileClusterModel privateTitle = new MobileClusterModel();
			privateTitle.setClusterType(MobileClusterModel.TYPE_PRIVATE_TITLE);
			privateTitle.setClusterName(getString(R.string.cluster_private_title));
			this.clusters.add(privateTitle);
			this.clusters.addAll(clustersPrivate);
			notifyDataSetChanged();
		}

		private class Holder {
			public TextView vName;
			public TextView vCount;
			public ImageView vIcon;
		}

	}

}
