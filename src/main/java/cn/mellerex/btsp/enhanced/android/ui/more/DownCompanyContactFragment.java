/*
 * Shows a list of company contact packages that the user can check, then update (download) or
 * delete, and keeps the list and buttons in step with a background helper held on the application
 * object. initUI registers a broadcast receiver and calls initData, which asks the helper to init
 * with this fragment as the callback. callBack then builds the adapter from the helper's package
 * list, sets the button state and sends a broadcast. The receiver maps each action to a row update
 * or row error and rechecks the busy state, and the isUpdating flag that results gates both
 * buttons.
 */
package cn.mellerex.btsp.enhanced.android.ui.more;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsPackageMode;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.adapter.DownCompanyContactsAdapter;
import cn.mellerex.btsp.enhanced.android.util.ContactsPackageDoloadHelper;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.DownModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

import java.util.List;

/**
 * @ClassName: DownCompanyContactFragment.java  
 * @Description: 下载企业账户
 */
public class DownCompanyContactFragment extends BaseFragment implements
		View.OnClickListener {

	private DownCompanyContactsAdapter companyContactsAdapter;
	/**
	 * Set by the DB error and update-fail broadcasts. While it is true, each idle check in
	 * checkIfButtonsEnable opens the failure dialog.
	 */
	private boolean hasFailedUpdate = false;

	public final static String DOWN_ERROR = "DownCompanyContactsActivity.DOWN_ERROR";
	public static final String ACTION_START = "DownCompanyContactsActivity.ACTION_START";

	/**
	 * 初始化
	 */
	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		// Only the helper's init result with code 200 is handled. Any other data key or result
		// code falls through with no effect here.
		if ("INIT_CONTACTS_DOWN_HELPER".equals(dataKey)
				&& resultCode == 200) {
			hideLoading();
			// The adapter is rebuilt on every successful init. Check marks live on the models (see
			// the item click handler), so they carry over only if the helper returns the same
			// model objects.
			companyContactsAdapter = new DownCompanyContactsAdapter(getActivity(),
					BTSPApplication.contactsPackageHelper
							.getContactsPackageModes());
			companyContactsAdapter.setTag("完整率");
			listView.setAdapter(companyContactsAdapter);
			companyContactsAdapter.notifyDataSetChanged();
			// Must come after the adapter is created, because checkIfButtonsEnable calls setEnable
			// on it and would throw on null.
			checkIfButtonsEnable();
			// Once the list is ready, a DownModel with STATUS_UPDATE_STATE is broadcast under this
			// action to whatever listens for it.
			Intent intentFresh = new Intent();
			intentFresh.setAction("cn.mellerex.btsp.enhanced.android.downloaddb");
			DownModel down = new DownModel();
			down.setStatus(DownModel.STATUS_UPDATE_STATE);
			intentFresh.putExtra("data", down);
			getActivity().sendBroadcast(intentFresh);
		}
	}

	/**
	 * The fragment counts as busy when either the stored DB-update flag or the helper's download
	 * status is true. For example, flag false and status true gives isUpdating true, a disabled
	 * adapter and grey buttons. Only when both are false are the buttons restored.
	 */
	private void checkIfButtonsEnable() {
		boolean isUpdateDb = SharedPreferencesUtils.getInstance(getActivity())
				.getIsDbUpdateIng();
		boolean isDownloading = BTSPApplication.contactsPackageHelper
				.isStatus_is_update();

		L.i("mcm", "isUpdateDb=" + isUpdateDb + "=isDownloading="
				+ isDownloading);
		if (!isUpdateDb && !isDownloading) {
			isUpdating = false;
			companyContactsAdapter.setEnable(true);
			setBtnUpdate();
			// This flag is cleared when a new update starts or the dialog is dismissed with its
			// cancel button.
			if (hasFailedUpdate) {//如果有失败tips显示才提示
				// showDownloadFailedDialog skips building a new dialog while one is showing, so
				// repeated idle checks do not stack dialogs.
				showDownloadFailedDialog();
			}
		} else {
			isUpdating = true;
			companyContactsAdapter.setEnable(false);
			L.e("wxz", "正在更新中");
			setBtnUpdateDoing();
		}
	}

	/**
	 * 业务界面上的UI控件
	 */
	TextView tx_tips;
	Button btn_update, btn_delete;
	ListView listView;

	UpdateReceiver updateReceiver = null;

	@Override
	public void initUI() {
		tx_tips = (TextView) findViewById(R.id.tx_tips);

		// Registered before initData, so broadcasts sent during init reach it. The handler ignores
		// everything while the adapter is still null.
		updateReceiver = new UpdateReceiver();
		getActivity().registerReceiver(updateReceiver,
				ContactsPackageDoloadHelper.getFilter());

		btn_update = (Button) findViewById(R.id.btn_update);
		btn_update.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps that come before the adapter exists, or while it reports checking disabled,
				// are ignored. Otherwise the tapped model's checked state flips and the list
				// redraws.
				if (companyContactsAdapter != null
						&& companyContactsAdapter.isCheckEnable()) {
					ContactsPackageMode contactsPackageMode = companyContactsAdapter
							.getItem(position);
					contactsPackageMode
							.setChecked(!contactsPackageMode.isChecked());
					L.i("mcm",
							"contactsPackageMode.isChecked()="
									+ contactsPackageMode.isChecked());
					contactsPackageMode.getProgress();

					companyContactsAdapter.notifyDataSetChanged();
				}
			}
		});
		initData();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in initUI. Both busy sources are cleared so that a later
		// instance reading them in checkIfButtonsEnable does not start in the busy state.
		getActivity().unregisterReceiver(updateReceiver);
		SharedPreferencesUtils.getInstance(getActivity()).setIsDbUpdateIng(
				false);
		BTSPApplication.contactsPackageHelper.setStatus_is_update(false);
		super.onDestroy();
	}

	/**
	 * Local busy flag read by both button handlers. It is set by update() and recomputed by
	 * checkIfButtonsEnable.
	 */
	boolean isUpdating = false;

	/**
	 * A single receiver for the helper's filter that branches on the action string. Each branch
	 * touches the adapter, which the outer null check guarantees exists.
	 */
	class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context con, Intent intent) {
			// Any exception in a branch, such as a null extra being dereferenced, is caught and
			// printed rather than escaping onReceive.
			try {
				if (companyContactsAdapter != null) {
					String action = intent.getAction();
					L.e("wxz", action);
					if ("com.cndatacom.btsp.ACTION_DOWN_DB_UPDATE".equals(action)) {
						updateList(intent);
					} else if ("com.cndatacom.btsp.ACTION_DOWN_DB_ERROR"
							.equals(action)) {
						ContactsPackageMode item = (ContactsPackageMode) intent
								.getSerializableExtra("mode");
						// Marks the row by company id and node code, then sets hasFailedUpdate
						// before rechecking so the failure dialog can appear once the fragment is
						// idle.
						companyContactsAdapter.onError(item.getCompanyId(),
								item.getToken().nodeCode, "更新出错", 0);
						if (getActivity() != null) {
							Toast.makeText(getActivity(),
									item.getComName() + " 数据更新出错，请稍后重试",
									Toast.LENGTH_LONG).show();
						}
						hasFailedUpdate = true;
						checkIfButtonsEnable();
					} else if ("com.cndatacom.btsp.ACTION_QUERY_DB_URL_ERROR"
							.equals(action)) {
						ContactsPackageMode item = (ContactsPackageMode) intent
								.getSerializableExtra("mode");
						companyContactsAdapter.onError(item.getCompanyId(),
								item.getToken().nodeCode, "下载出错", 0);
						// Unlike the DB error branch, this one leaves hasFailedUpdate alone, so
						// only the toast reports it, and only while the activity is not finishing.
						checkIfButtonsEnable();
						if (getActivity() != null && !getActivity().isFinishing()) {
							Toast.makeText(getActivity(),
									item.getComName() + " 数据下载出错，请稍后重试",
									Toast.LENGTH_LONG).show();
						}
					} else if ("com.cndatacom.btsp.ACTION_DOWN_DB_INIT"
							.equals(action)) {
					} else if ("com.cndatacom.btsp.ACTION_DOWN_DB_OK".equals(action)) {
						// A finished download updates its row and rechecks the buttons. An unzip
						// finish below only updates the row.
						updateList(intent);
						checkIfButtonsEnable();
					} else if ("com.cndatacom.btsp.ACTION_DOWN_DB_UNZIP_FINISH"
							.equals(action)) {
						updateList(intent);
					} else if ("ACTION_DOWN_DB_DOWNALL"
							.equals(action)) {
						// Reloads the whole list through init, which shows loading and ends in
						// callBack.
						initData();
					} else if ("com.cndatacom.btsp.ACTION_UPDATE_FAIL"
							.equals(action)) {
						L.i("mcm", "收到DbUpdateManager.ACTION_UPDATE_FAIL");
						try {
							AccountTokenModel accountToken = (AccountTokenModel) intent
									.getSerializableExtra("accountToken");
							// Uses the three-argument onError, keyed by the token's assigned
							// company id converted to a String.
							companyContactsAdapter.onError(
									accountToken.getAssiCompanyId() + "",
									accountToken.getNodeCode(), "更新出错");
							hasFailedUpdate = true;
							// Clearing the stored flag lets the following check see idle, provided
							// the helper's status is also false.
							SharedPreferencesUtils.getInstance(getActivity())
									.setIsDbUpdateIng(false);
							checkIfButtonsEnable();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// 不论成功与否都要弹出可用提示
						checkIfButtonsEnable();
					} else if ("com.cndatacom.btsp.ACTION_UPDATE_FINISH"
							.equals(action)) {//重新查询刷新数据
						L.i("mcm", "ACTION_UPDATE_FINISH 收广播");
						// Checks at once with the current adapter. callBack checks again once the
						// re-init completes.
						initData();
						checkIfButtonsEnable();
					} else if ("com.cndatacom.btsp.ACTION_UPDATE_SUCCESS"
							.equals(action)) {
						AccountTokenModel accountToken = (AccountTokenModel) intent
								.getSerializableExtra("accountToken");
						L.e("wxz",
								"ACTION_UPDATE_SUCCESS accountToken.getAssiCompanyId() == "
										+ accountToken.getAssiCompanyId()
										+ "   accountToken.getNodeCode() == "
										+ accountToken.getNodeCode());
						// The adapter updates the matching row from the token's data.
						companyContactsAdapter.onDbUpdate(accountToken);
						checkIfButtonsEnable();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads the "mode" and "downMode" extras and hands both to the adapter for that row. A
		 * failing update is caught by onReceive's outer catch.
		 */
		private void updateList(Intent intent) {
			ContactsPackageMode contactsPackageMode = (ContactsPackageMode) intent
					.getSerializableExtra("mode");
			DownModel downModel = (DownModel) intent
					.getSerializableExtra("downMode");
			companyContactsAdapter.update(contactsPackageMode, downModel);
		}
	}

	/**
	 * Does nothing while isUpdating or when nothing is checked. Otherwise it shows loading and
	 * passes the checked list to the helper with this fragment as the callback.
	 */
	private void onBtnDeleteClick() {
		if (companyContactsAdapter == null) {
			return;
		}
		List<ContactsPackageMode> checkList = companyContactsAdapter.getCheckedListDelete(getActivity());
		if (!isUpdating && checkList.size() > 0) {
			showLoading();
			BTSPApplication.contactsPackageHelper.delete(checkList, this);
		}
	}

	/**
	 * hasFailedUpdate is reset even when nothing turns out to be checked. Off Wi-Fi the update
	 * waits for confirmation; on Wi-Fi it starts at once.
	 */
	private void onBtnUpdateClick() {
		if (companyContactsAdapter != null && !isUpdating) {
			hasFailedUpdate = false;
			List<ContactsPackageMode> checkList = companyContactsAdapter
					.getCheckedList(getActivity());
			if (checkList.size() > 0) {
				boolean isWifi = NetIOUtils
						.isWifiConnectioned(getActivity());
				if (!isWifi) {// 如果不是wifi，进行提示
					createDownConfirmDialog(checkList);
				} else {
					update(checkList);
				}
			}
		}
	}

	/**
	 * checkList is final so the confirm listener can capture it. The dialog is not cancelable, so
	 * only its two buttons close it.
	 */
	private void createDownConfirmDialog(final List<ContactsPackageMode> checkList) {
		final Dialog dialog = new Dialog(getActivity(), R.style.custom_dialog);
		View content = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_download_contacts, null);
		Button btn_confirm = (Button) content.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button) content.findViewById(R.id.btn_cancel);
		TextView tx_msg = (TextView) content.findViewById(R.id.tx_msg);
		tx_msg.setText("当前不是WIFI联网，更新企业通讯录将消耗较多流量，确认是否继续更新？");
		btn_confirm.setText("确定");
		btn_cancel.setText("取消");

		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the update starts, so it is gone while the buttons
				// turn grey.
				dialog.cancel();
				update(checkList);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.setContentView(content);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setCancelable(false);
		DialogUtils.setParams(getActivity(), dialog.getWindow()
				.getAttributes());
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id of the two buttons registered in initUI. Other ids are
		// ignored.
		switch (v.getId()) {
		case R.id.btn_update:
			onBtnUpdateClick();
			break;
		case R.id.btn_delete:
			onBtnDeleteClick();
			break;
		default:
			break;
		}
	}

	/**
	 * The loading shown here is hidden in callBack when init succeeds with 200.
	 */
	private void initData() {
		showLoading();
		BTSPApplication.contactsPackageHelper.init(this);
	}

	/**
	 * Kept so that later calls can tell whether a failure dialog is already on screen.
	 */
	Dialog failedDialog;

	/**
	 * 通讯录下载失败的提示
	 */
	private void showDownloadFailedDialog() {
		// A new dialog is built only if none exists yet or the previous one has closed.
		if (failedDialog == null || !failedDialog.isShowing()) {
			failedDialog = new Dialog(getActivity(), R.style.custom_dialog);
			View content = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_download_contacts, null);
			Button btn_confirm = (Button) content
					.findViewById(R.id.btn_confirm);
			Button btn_cancel = (Button) content.findViewById(R.id.btn_cancel);
			TextView tx_msg = (TextView) content.findViewById(R.id.tx_msg);
			tx_msg.setText("通讯录更新失败，请检查网络情况并确认是否重新更新？");
			btn_confirm.setText("重新下载");
			btn_cancel.setText("开始使用");

			btn_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					failedDialog.cancel();
					// Retry reuses onBtnUpdateClick, so it resets hasFailedUpdate and applies the
					// same busy, empty and Wi-Fi checks to the currently checked items.
					onBtnUpdateClick();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					failedDialog.cancel();
					hasFailedUpdate = false;
				}
			});

			failedDialog.setContentView(content);
			failedDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			failedDialog.setCancelable(false);
			DialogUtils.setParams(getActivity(), failedDialog.getWindow()
					.getAttributes());
			// The dialog is always built, but it is shown only while the activity is alive and not
			// finishing.
			if (getActivity() != null && !getActivity().isFinishing()) {
				failedDialog.show();
			}
		}
	}

	/**
	 * Disables the list, starts the helper, greys the buttons and marks the fragment busy, so a
	 * second click is rejected by the isUpdating checks.
	 */
	private void update(List<ContactsPackageMode> checkList) {
		companyContactsAdapter.setEnable(false);
		BTSPApplication.contactsPackageHelper.update(checkList);
		setBtnUpdateDoing();
		isUpdating = true;
	}

	// 正在更新
	private void setBtnUpdateDoing() {
		// Busy look: the tips text shows and both buttons are grey and unclickable. setBtnUpdate
		// reverses this with resource colours.
		tx_tips.setVisibility(View.VISIBLE);
		btn_update.setTextColor(Color.GRAY);
		btn_delete.setTextColor(Color.GRAY);
		btn_update.setClickable(false);
		btn_delete.setClickable(false);
	}

	// 未更新
	private void setBtnUpdate() {
		tx_tips.setVisibility(View.GONE);
		btn_update.setTextColor(getResources().getColor(R.color.bg_title));
		btn_update.setClickable(true);
		btn_delete.setTextColor(getResources().getColor(R.color.sharp_red));
		btn_delete.setClickable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		L.i("mcm", "DownCompanyContactFragment onCreateView ==0");
		// The returned view is whatever BaseFragment.setContentView produces for this layout.
		return setContentView(R.layout.fragment_down_company_contacts,
				inflater, container, savedInstanceState);
	}

}
