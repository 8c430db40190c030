/*
 * Lists the user's clusters in a ClusterFragment and lets the user create a cluster, rename one,
 * or dissolve one through dialogs. Dialog results and ClusterTask server replies both come back
 * through callBack and are told apart by dataKey: EDIT_CLUSTER and CREATE_CLUSTER send requests,
 * while ADD_CLUSTER, DEL_CLUSTER and UPDATE_CLUSTER handle the replies. The editCluster field is
 * shared state; dealClusterDetail sets it before the edit dialog opens, so the later EDIT_CLUSTER
 * result knows which cluster to update. After a successful create, the new cluster's detail screen
 * opens, and returning from that screen refreshes the fragment's list.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.MobileClusterModel;
import cn.mellerex.btsp.enhanced.android.request.ClusterTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.util.DialogOnClickListener;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import cn.mellerex.btsp.enhanced.android.util.L;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClusterTypesActivity extends BaseActivity implements View.OnClickListener, ClusterFragment.ViewClusterDetail, ClusterFragment.DealClusterDetail {

	private ClusterFragment cf;
	private TextView vCreate;
	private Dialog createClusterDialog;
	private MobileClusterModel editCluster;
	private final int REQUEST_CODE_VIEW_CLUSTER_DETAIL = 1;

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		if (dataKey.equals(DialogUtils.EDIT_CLUSTER)) {
			if (resultCode == 1) {
				String clusterName = (String) data;
				// The entered name goes through Utils.chinaToUnicode and is then used as both the
				// name and the description.
				clusterName = Utils.chinaToUnicode(clusterName);

				if (editCluster != null) {
					editCluster.setClusterName(clusterName);
					editCluster.setClusterDesc(clusterName);
					// createDate normally holds epoch milliseconds as a decimal string; a value
					// already formatted by an earlier attempt is sent as it is. After this step the
					// field holds formatted text instead.
					String timeStamp = editCluster.getCreateDate();
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String sdate;
					try {
						sdate = df.format(new Date(Long.parseLong(timeStamp)));
					} catch (NumberFormatException e) {
						sdate = timeStamp;
					}
					editCluster.setCreateDate(sdate);
					new ClusterTask(this).updateCluster(editCluster, this);

				} else {
					// When no cluster was picked for editing, the edit dialog's result creates a
					// new cluster instead, with the same defaults as CREATE_CLUSTER.
					editCluster = new MobileClusterModel();
					editCluster.setClusterName(clusterName);
					editCluster.setClusterDesc(clusterName);
					editCluster.setClusterType(MobileClusterModel.TYPE_PRIVATE);
					editCluster.setClusterLevel((byte) 1);
					// The new cluster is private, has level 1, and its creator is the current
					// user's mobile number from spu.
					editCluster.setCreater(spu.getMobile());
					new ClusterTask(this).addCluster(editCluster, this);
				}
			}

		} else if (dataKey.equals(DialogUtils.CREATE_CLUSTER)) {
			if (resultCode == 1) {
				String clusterName = (String) data;
				clusterName = Utils.chinaToUnicode(clusterName);
				MobileClusterModel cluster = new MobileClusterModel();
				cluster.setClusterName(clusterName);
				cluster.setClusterDesc(clusterName);
				cluster.setClusterType(MobileClusterModel.TYPE_PRIVATE);
				cluster.setClusterLevel((byte) 1);
				cluster.setCreater(spu.getMobile());
				new ClusterTask(this).addCluster(cluster, this);
			}
		} else if (dataKey.equals("ADD_CLUSTER")) {// 返回新增群组结果
			if (resultCode == 1) {
				showToast("新建群组成功");
				// createClusterDialog must still refer to the dialog that started the request,
				// because it is dismissed only when the reply succeeds.
				createClusterDialog.dismiss();
				MobileClusterModel cluster = (MobileClusterModel) data;
				// On success, data holds the created MobileClusterModel, which opens straight into
				// its detail screen.
				viewClusterDetail(cluster);
			} else {
				showToast("新建群组失败");
			}
		} else if (dataKey.equals("DEL_CLUSTER")) {// 删除/解散群组
			if (resultCode == 1) {
				showToast("解散群组成功");
				refreshData();
			} else {
				showToast("解散群组失败");
			}
		} else if (dataKey.equals("UPDATE_CLUSTER")) {// 编辑群组名称
			if (resultCode == 1) {
				showToast("操作成功");

				// Only rename requests reach this branch, and createClusterDialog may not be set
				// yet, so it is checked for null.
				if (createClusterDialog != null) {
					createClusterDialog.dismiss();
				}
				refreshData();
			} else {
				showToast("群组修改失败了，请稍后再试。");
			}
		}
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.layout_cluster);

		vCreate = (TextView) findViewById(R.id.btn_create);
		vCreate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// this is passed as the listener, so the name the user enters comes back to
				// callBack under DialogUtils.CREATE_CLUSTER.
				createClusterDialog = DialogUtils.createClusterDialog(ClusterTypesActivity.this, "创建群组", ClusterTypesActivity.this);
				createClusterDialog.show();
			}
		});
		AppManager.getInstance().addActivity(this);
		setPageTitle("我的群组");

		showBack();

		// A fragment the manager has restored is reused, so recreating the activity does not add a
		// second copy.
		cf = (ClusterFragment) getSupportFragmentManager().findFragmentById(R.id.layout_fragment_content);
		if (cf == null) {
			cf = new ClusterFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_content, cf).commit();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// No view ids are handled, so every click falls to default and returns.
		switch (id) {
		default:
			return;
		}
	}

	@Override
	public void viewClusterDetail(MobileClusterModel cluster) {
		L.i("mcm", "执行了");
		Intent intent = new Intent(this, ClusterDetailActivity.class);
		intent.putExtra("CLUSTER", cluster);
		// The detail screen is started for a result so that onActivityResult refreshes the list,
		// whatever result code comes back.
		startActivityForResult(intent, REQUEST_CODE_VIEW_CLUSTER_DETAIL);
	}

	public void refreshData() {
		if (cf != null) {
			cf.refreshClusters();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_VIEW_CLUSTER_DETAIL:
			refreshData();
			break;
		}
	}

	@Override
	public void dealClusterDetail(final MobileClusterModel cluster) {
		// Public clusters are read-only and every other type is editable; the flag is copied into
		// the final isDo so the anonymous listeners can read it.
		boolean editable = false;

		if (cluster.getClusterType() == MobileClusterModel.TYPE_PUBLIC) {
		} else {
			editable = true;
		}
		final boolean isDo = editable;
		DialogUtils.createSelectDialogMiddle(this, "编辑群组", "修改名称", editable, "解散群组", editable,
				new DialogOnClickListener() {

					@Override
					public void onClick(View v) {
						if (isDo) {
							// Remembering the cluster here makes the EDIT_CLUSTER result update
							// this cluster rather than create a new one.
							editCluster = cluster;

							createClusterDialog = DialogUtils.editClusterDialog(ClusterTypesActivity.this, "编辑群组", ClusterTypesActivity.this);
							createClusterDialog.show();
						}else{
							// For a public cluster, both options show the same "not allowed"
							// message instead of acting.
							DialogUtils.toastDialog(ClusterTypesActivity.this, getString(R.string.cluster_public_title)+getString(R.string.no_allow_edit));
						}
						dialog.dismiss();
					}
				}, new DialogOnClickListener() {

					@Override
					public void onClick(View v) {
						if (isDo) {
							new ClusterTask(ClusterTypesActivity.this).delCluster(cluster, ClusterTypesActivity.this);
						}else{
							DialogUtils.toastDialog(ClusterTypesActivity.this, getString(R.string.cluster_public_title)+getString(R.string.no_allow_edit));
						}
						dialog.dismiss();
					}
				}).show();
	}
}
