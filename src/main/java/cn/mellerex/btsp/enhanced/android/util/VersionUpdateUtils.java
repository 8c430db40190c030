/*
 * Decides whether a server-reported version code is newer than the installed one and, if so, shows
 * an update prompt as a system alert window. The update button starts UpdateService with the
 * download URL and stops CheckVersionService. For optional updates, a skip button also clears the
 * application's checking flag and stops that service. The created dialog is kept in a field so the
 * button handlers, which run later, can dismiss it.
 */
package cn.mellerex.btsp.enhanced.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.service.CheckVersionService;
import cn.mellerex.btsp.enhanced.android.service.UpdateService;
import cn.mellerex.btsp.enhanced.android.service.model.AppVersionModel;

public class VersionUpdateUtils {
	private final String TAG = "VersionUpdateUtils";

	private Dialog updateDialog; // 更新提示框

	private android.app.AlertDialog.Builder builder; // 更新提示框

	private RelativeLayout updateDialogContentView; // 更新日志内容

	private TextView updateDialogDescriptionTv; // 更新日志描述

	private Context context;

	public VersionUpdateUtils(Context context) {
		this.context = context;
	}

	/**
	 * 判断版本更新
	 * 
	 * @return
	 */
	public boolean checkVer(int versionCode) {

		boolean isUpdate = false;

		try {

			// Only a strictly greater remote code counts as an update; if the package lookup
			// fails, the error is logged and false is returned.
			int localVerCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;

			if (versionCode > localVerCode) {
				isUpdate = true;
			}

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return isUpdate;

	}

	/**
	 * 版本更新提示框
	 */
	public void showUpdateDialog(final AppVersionModel appVersionInfo) {

		updateDialogContentView = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.dialog_update_description, null);
		updateDialogDescriptionTv = (TextView) updateDialogContentView
				.findViewById(R.id.update_dialog_description);
		String description = appVersionInfo.getDescription();
		// isMandatory 1 appends the must-upgrade notice, while 0 adds the skip button and makes
		// the dialog cancelable. Any other value gets neither, so the dialog shows only the update
		// button and cannot be cancelled.
		if (appVersionInfo.getIsMandatory() == 1) {
			description += "\n\n您必须升级到新版本才能继续使用";
		}
		updateDialogDescriptionTv.setText(description);

		builder = new AlertDialog.Builder(context)
				.setTitle("检测到新版本" + appVersionInfo.getVersion() + "，请点击更新")
				.setView(updateDialogContentView);

		builder.setPositiveButton("更新",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 关闭对话框
						updateDialog.dismiss();
						Intent updateIntent = new Intent(context,
								UpdateService.class);
						updateIntent.putExtra("downloadUrl",
								appVersionInfo.getUrl());
						context.startService(updateIntent);
						//关闭检测服务
						Intent intent = new Intent(context, CheckVersionService.class);
						context.stopService(intent);
					}
				});
		if (appVersionInfo.getIsMandatory() == 0) { // 非强制升级，有跳过按钮。
			builder.setNegativeButton("跳过", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					BTSPApplication.getInstance().setCheckingVersion(false);
					// 关闭检测服务
					Intent intent = new Intent(context, CheckVersionService.class);
					context.stopService(intent);
					updateDialog.dismiss();
				}
			});
		}

		updateDialog = builder.create();
		updateDialog.setCancelable(appVersionInfo.getIsMandatory() == 0);
		// The system alert window type lets the dialog be shown from a context that is not an
		// Activity, such as a service.
		updateDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		updateDialog.show();

	}
}
