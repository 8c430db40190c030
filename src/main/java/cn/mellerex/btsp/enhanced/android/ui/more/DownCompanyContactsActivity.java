/*
 * Lets the user check company contact packages and then update or delete them, and in tips mode
 * also set the automatic-update switches. initData shows a progress dialog and asks the shared
 * contactsPackageHelper to initialise. The helper answers through callBack, which builds the list
 * adapter. From then on, broadcasts caught by UpdateReceiver update single rows and re-run
 * checkIfButtonsEnable. That check treats the screen as busy while either the persisted "DB
 * updating" flag or the helper's status flag is set, and onDestroy clears both flags.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsPackageMode;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.adapter.DownCompanyContactsAdapter;
import cn.mellerex.btsp.enhanced.android.util.ContactsPackageDoloadHelper;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.DownModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.NotAutoDeleteShareUtil;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.util.List;

public class DownCompanyContactsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {

	/**
	 * Read from the "MODEL_TIPS" intent extra in initUI; when true, the switch row and guide image
	 * are shown and the delete area and Next action are hidden.
	 */
	boolean isTipsModel = false;

	public boolean isTipsModel() {
		return isTipsModel;
	}

	public void setTipsModel(boolean isTipsModel) {
		this.isTipsModel = isTipsModel;
	}

	public static final String ACTION_START = "DownCompanyContactsActivity.ACTION_START";
	public static final String DOWN_ERROR = "DownCompanyContactsActivity.DOWN_ERROR";
	private DownCompanyContactsAdapter companyContactsAdapter;
	/**
	 * Set by update errors and cleared only when a new update starts or the user dismisses the
	 * retry dialog with its cancel button; while it stays true, each transition to idle reopens
	 * the retry dialog.
	 */
	private boolean hasFailedUpdate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_down_company_contacts);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Only a 200 result for the "INIT_CONTACTS_DOWN_HELPER" key is handled; any other key or code
	 * is ignored, so the progress dialog from initData stays up.
	 */
	@Override
	public void callBack(String dataKey, int resultCode, Object data)
	{
		if ("INIT_CONTACTS_DOWN_HELPER".equals(dataKey)) {
			if (resultCode == 200) {
				dismissProgressDialog();
				// A new adapter is built from the helper's current models on every successful
				// init, so re-running initData (after the DOWNALL or UPDATE_FINISH broadcasts)
				// rebuilds the whole list.
				companyContactsAdapter = new DownCompanyContactsAdapter(this,
						BTSPApplication.contactsPackageHelper.getContactsPackageModes());
				companyContactsAdapter.setTag("完整率");
				listView.setAdapter(companyContactsAdapter);
				companyContactsAdapter.notifyDataSetChanged();
				Utils.restructHeight(listView, companyContactsAdapter);
				// Must run after the adapter exists, because checkIfButtonsEnable calls setEnable
				// on it.
				checkIfButtonsEnable();
				// Once the list is ready, a DownModel with STATUS_UPDATE_STATE is broadcast on the
				// "downloaddb" action.
				Intent intentFresh = new Intent();
				intentFresh.setAction("cn.mellerex.btsp.enhanced.android.downloaddb");
				DownModel down = new DownModel();
				down.setStatus(DownModel.STATUS_UPDATE_STATE);
				intentFresh.putExtra("data", down);
				sendBroadcast(intentFresh);
			}
		}

	}

	/**
	 * The screen counts as idle only when both flags are false. For example, isUpdateDb=false with
	 * isDownloading=true still gives isUpdating=true, disabled checkboxes and grey buttons.
	 */
	private void checkIfButtonsEnable() {
		boolean isUpdateDb = SharedPreferencesUtils.getInstance(this)
				.getIsDbUpdateIng();
		boolean isDownloading = BTSPApplication.contactsPackageHelper.isStatus_is_update();
		 L.i("mcm", "isUpdateDb="+isUpdateDb+"=isDownloading="+isDownloading);
		if ((!isUpdateDb) && (!isDownloading)) {
			isUpdating = false;
			companyContactsAdapter.setEnable(true);
			setBtnUpdate();
			
			 // The failure dialog is offered only when the screen goes idle, so a failure reported
			 // mid-run waits until every running job has stopped.
			 if (hasFailedUpdate) {
				 showDownloadFailedDialog();
			 } 
			
		} else {
			isUpdating = true;
			companyContactsAdapter.setEnable(false);
			 L.e("wxz", "正在更新中");
			setBtnUpdateDoing();
		}
	}

	TextView tx_tips;

	@Override
	public void initUI() {
		AppManager.getInstance().addActivity(this);

		showBack();
		setPageTitle("通讯录手动检查更新");

		tx_tips = (TextView) findViewById(R.id.tx_tips);

		// 注册广播
		updateReceiver = new UpdateReceiver();
		// The receiver is registered with the helper's own filter, so it hears exactly the actions
		// that filter lists; onDestroy unregisters it.
		registerReceiver(updateReceiver, ContactsPackageDoloadHelper.getFilter());

		btn_update = (Button) findViewById(R.id.btn_update);
		btn_update.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);

		vLayoutUpdate = findViewById(R.id.layout_update);
		vLayoutDelete = findViewById(R.id.layout_delete);

		tx_next = (TextView) findViewById(R.id.pageTitleNext);
		tx_next.setOnClickListener(this);
		tx_next.setText("下一步");

		vGuide = (ImageView) findViewById(R.id.guide);
		vGuide.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps toggle selection only after the first init callback has created the adapter
				// and while checking is enabled, that is, while no update is running.
				if (companyContactsAdapter != null && companyContactsAdapter.isCheckEnable()) {
					ContactsPackageMode contactsPackageMode = companyContactsAdapter.getItem(position);
					contactsPackageMode.setChecked(!contactsPackageMode.isChecked());
					 L.i("mcm", "contactsPackageMode.isChecked()="+contactsPackageMode.isChecked());
					contactsPackageMode.getProgress();
					companyContactsAdapter.notifyDataSetChanged();
				}
			}
		});

		isTipsModel = getIntent().getBooleanExtra("MODEL_TIPS", false);

		vLayoutSwitch = findViewById(R.id.layout_switch);
		vSwitchButtonWifi = (CheckBox) findViewById(R.id.switch_wifi);
		vSwitchButton3G = (CheckBox) findViewById(R.id.switch_3g);

		// The saved switch states are keyed by the user's mobile number from spu. The switches are
		// set before their listeners are attached, so loading them writes nothing back.
		notDelSpu = NotAutoDeleteShareUtil.getInstance(this);
		vSwitchButtonWifi.setChecked(notDelSpu.getIsDbAutoUpdateViaWifi(spu.getMobile()));
		vSwitchButton3G.setChecked(notDelSpu.getIsDbAutoUpdateWhenSmall(spu.getMobile()));

		vSwitchButtonWifi.setOnCheckedChangeListener(this);
		vSwitchButton3G.setOnCheckedChangeListener(this);

		if (isTipsModel) {
			vLayoutSwitch.setVisibility(View.VISIBLE);
			vLayoutDelete.setVisibility(View.GONE);
			tx_next.setVisibility(View.INVISIBLE);
			btn_update.setText("下载通讯录");
			setPageTitle("通讯录下载更新");
			vGuide.setVisibility(View.VISIBLE);
		}
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Both update flags are cleared after unregistering, so the next time the screen opens,
	 * checkIfButtonsEnable finds it idle.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(updateReceiver);
		SharedPreferencesUtils.getInstance(this).setIsDbUpdateIng(false);
		BTSPApplication.contactsPackageHelper.setStatus_is_update(false);
		super.onDestroy();
	}

	UpdateReceiver updateReceiver = null;
	private TextView tx_next;
	private ImageView vGuide;

	/**
	 * Dispatches on the broadcast action string. Every broadcast is dropped until the adapter
	 * exists, and any exception thrown while handling one is printed and swallowed.
	 */
	class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (companyContactsAdapter != null) {
					String action = intent.getAction();
					 L.e("wxz", action);
					if ("com.cndatacom.btsp.ACTION_DOWN_DB_UPDATE".equals(action)) {
						updateList(intent);
					} else if ("com.cndatacom.btsp.ACTION_DOWN_DB_ERROR".equals(action)) {
						ContactsPackageMode mode = (ContactsPackageMode) intent.getSerializableExtra("mode");
						companyContactsAdapter.onError(mode.getCompanyId(), mode.getToken().nodeCode, "更新出错", 0);
						if (DownCompanyContactsActivity.this != null) {
							Toast.makeText(DownCompanyContactsActivity.this,
									mode.getComName() + " 数据更新出错，请稍后重试", Toast.LENGTH_LONG).show();
						}
						 hasFailedUpdate = true;
						 checkIfButtonsEnable();

					} else if ("com.cndatacom.btsp.ACTION_QUERY_DB_URL_ERROR".equals(action)) {// 下载出现异常
						ContactsPackageMode mode = (ContactsPackageMode) intent.getSerializableExtra("mode");
						companyContactsAdapter.onError(mode.getCompanyId(), mode.getToken().nodeCode, "下载出错", 0);
						checkIfButtonsEnable();
						if (DownCompanyContactsActivity.this != null && !DownCompanyContactsActivity.this.isFinishing()) {
							Toast.makeText(DownCompanyContactsActivity.this,
									mode.getComName() + " 数据下载出错，请稍后重试", Toast.LENGTH_LONG).show();
						}
					} else if ("com.cndatacom.btsp.ACTION_DOWN_DB_INIT".equals(action)) {
						// 初始化广播不做处理
					} else if ("com.cndatacom.btsp.ACTION_DOWN_DB_OK".equals(action)) {
						updateList(intent);
						checkIfButtonsEnable();
					} else if ("com.cndatacom.btsp.ACTION_DOWN_DB_UNZIP_FINISH".equals(action)) {
						updateList(intent);

					} else if ("ACTION_DOWN_DB_DOWNALL".equals(action)) {
						initData();
					} else if ("com.cndatacom.btsp.ACTION_UPDATE_FAIL".equals(action)) {
						L.i("mcm", "收到DbUpdateManager.ACTION_UPDATE_FAIL");
						try {
							AccountTokenModel accountToken = (AccountTokenModel) intent.getSerializableExtra("accountToken");
							companyContactsAdapter.onError("" + accountToken.getAssiCompanyId(), accountToken.getNodeCode(), "更新出错");
							hasFailedUpdate = true;
							// The persisted updating flag is cleared before the check, so a failed
							// job does not keep the screen locked. The check is repeated after the
							// try block, so it also runs if reading the token fails.
							SharedPreferencesUtils.getInstance(DownCompanyContactsActivity.this).setIsDbUpdateIng(false);
							checkIfButtonsEnable();// 有错誤，馬上檢查
						} catch (Exception e) {
							e.printStackTrace();
						}

						checkIfButtonsEnable();
					} else if ("com.cndatacom.btsp.ACTION_UPDATE_FINISH".equals(action)) {
						 L.i("mcm", "ACTION_UPDATE_FINISH 收广播");
						initData();
						checkIfButtonsEnable();
					} else if ("com.cndatacom.btsp.ACTION_UPDATE_SUCCESS".equals(action)) {
						AccountTokenModel accountToken = (AccountTokenModel) intent.getSerializableExtra("accountToken");
						 L.e("wxz", "ACTION_UPDATE_SUCCESS accountToken.getAssiCompanyId() == " + accountToken.getAssiCompanyId() +  "   accountToken.getNodeCode() == " + accountToken.getNodeCode());
						companyContactsAdapter.onDbUpdate(accountToken);
						checkIfButtonsEnable();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The row to refresh and its progress come from the "mode" and "downMode" extras.
		 */
		private void updateList(Intent intent) {
			ContactsPackageMode mode = (ContactsPackageMode) intent.getSerializableExtra("mode");
			DownModel downMode = (DownModel) intent.getSerializableExtra("downMode");
		
			companyContactsAdapter.update(mode, downMode);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update:
			onBtnUpdateClick();
			break;
		case R.id.btn_delete:
			onBtnDeleteClick();
			break;
		case R.id.pageTitleNext:
			// The Next action opens the help screen in tips mode and closes this one.
			Intent intent = new Intent(DownCompanyContactsActivity.this, PopWindowsHelpActivity.class);
			intent.putExtra("MODEL_TIPS", true);
			startActivity(intent);
			finish();
		case R.id.guide:
			// Tapping the guide overlay hides it and shows the Next action that tips mode had made
			// invisible.
			vGuide.setVisibility(View.GONE);
			tx_next.setVisibility(View.VISIBLE);
		default:
			break;
		}
	}

	/**
	 * Deletion goes ahead only when no update is running and at least one package is checked; the
	 * helper receives this activity as its callback target.
	 */
	private void onBtnDeleteClick() {
		List<ContactsPackageMode> checkList = companyContactsAdapter.getCheckedListDelete(this);
		if (!isUpdating && checkList.size() > 0) {
			showProgressDialog();
			BTSPApplication.contactsPackageHelper.delete(checkList, this);
		}
	}

	/**
	 * hasFailedUpdate is reset at the start of each run, so an earlier failure does not reopen the
	 * retry dialog. Off WiFi the user must confirm first; with nothing checked, nothing happens.
	 */
	private void onBtnUpdateClick() {
		if (companyContactsAdapter != null && (!isUpdating)) {
			hasFailedUpdate = false;

			List<ContactsPackageMode> checkList = companyContactsAdapter.getCheckedList(this);
			if (checkList.size() > 0) {
				boolean isWifi = NetIOUtils.isWifiConnectioned(this);
				if (!isWifi) {
					createDownConfirmDialog(checkList);
				} else {
					update(checkList);
				}
			}
		}
	}

	/**
	 * The dialog is not cancelable, so only its buttons close it; only the confirm button starts
	 * the update.
	 */
	private void createDownConfirmDialog(final List<ContactsPackageMode> checkList) {

		final Dialog dialog = new Dialog(this, R.style.custom_dialog);

		View content = LayoutInflater.from(this).inflate(R.layout.dialog_download_contacts, null);

		Button btn_confirm = (Button) content.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button) content.findViewById(R.id.btn_cancel);

		TextView txmsg = (TextView) content.findViewById(R.id.tx_msg);
		txmsg.setText("当前不是WIFI联网，更新企业通讯录将消耗较多流量，确认是否继续更新？");

		btn_confirm.setText("确定");
		btn_cancel.setText("取消");

		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(false);
		DialogUtils.setParams(this, dialog.getWindow().getAttributes());
		dialog.show();

	}

	/**
	 * The progress dialog shown here is dismissed by callBack when init reports 200.
	 */
	private void initData() {
		showProgressDialog();
		BTSPApplication.contactsPackageHelper.init(this);
	}

	Dialog failedDialog;
	ListView listView;
	View vLayoutUpdate;
	View vLayoutDelete;
	Button btn_update;
	Button btn_delete;
	View vLayoutSwitch;
	private CheckBox vSwitchButtonWifi;
	private CheckBox vSwitchButton3G;

	/**
	 * 显示下载失败，是否重试对话框
	 */
	private void showDownloadFailedDialog() {
		if (failedDialog == null || !failedDialog.isShowing()) {
			failedDialog = new Dialog(this, R.style.custom_dialog);

			View content = LayoutInflater.from(this).inflate(R.layout.dialog_download_contacts, null);

			Button btn_confirm = (Button) content.findViewById(R.id.btn_confirm);
			Button btn_cancel = (Button) content.findViewById(R.id.btn_cancel);

			TextView txmsg = (TextView) content.findViewById(R.id.tx_msg);
			txmsg.setText("通讯录更新失败，请检查网络情况并确认是否重新更新？");

			btn_confirm.setText("重新下载");
			btn_cancel.setText("开始使用");

			btn_confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					failedDialog.cancel();
					onBtnUpdateClick();
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					failedDialog.cancel();
					// Clearing the flag here stops later idle checks from reopening the dialog.
					hasFailedUpdate = false;
				}
			});

			failedDialog.setContentView(content);
			failedDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			failedDialog.setCancelable(false);
			DialogUtils.setParams(this, failedDialog.getWindow().getAttributes());
			if(this!=null && !isFinishing())
				failedDialog.show();
		}
	}

	/**
	 * Set here at once, before any broadcast arrives, so repeated taps on update or delete are
	 * ignored. Recomputed by checkIfButtonsEnable.
	 */
	boolean isUpdating = false;

	/**
	 * Locks the checkboxes and buttons at once, rather than waiting for the helper's broadcasts.
	 */
	private void update(List<ContactsPackageMode> checkList) {
		companyContactsAdapter.setEnable(false);
		BTSPApplication.contactsPackageHelper.update(checkList);
		setBtnUpdateDoing();
		isUpdating = true;
	}

	private void setBtnUpdateDoing() {
		tx_tips.setVisibility(View.VISIBLE);
		btn_update.setTextColor(Color.GRAY);
		btn_delete.setTextColor(Color.GRAY);
		btn_update.setClickable(false);
		btn_delete.setClickable(false);
	}

	/**
	 * Restores the colours and clickability that setBtnUpdateDoing removed, and hides the
	 * in-progress tip.
	 */
	private void setBtnUpdate() {
		tx_tips.setVisibility(View.GONE);
		btn_update.setTextColor(getResources().getColor(R.color.bg_title));
		btn_update.setClickable(true);
		btn_delete.setTextColor(getResources().getColor(R.color.sharp_red));
		btn_delete.setClickable(true);
	}

	/**
	 * Each switch saves its own automatic-update preference for the current mobile number as soon
	 * as it is toggled.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.switch_wifi:
			notDelSpu.setIsDbAutoUpdateViaWifi(spu.getMobile(), isChecked);
			break;
		case R.id.switch_3g:
			notDelSpu.setIsDbAutoUpdateWhenSmall(spu.getMobile(), isChecked);
			break;
		}
	}

}
