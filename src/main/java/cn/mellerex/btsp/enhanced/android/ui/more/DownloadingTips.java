/*
 * Shows the progress of an app-update download and then offers to install it. onCreate sets up the
 * views, then the Handler, then the polling thread; the Handler must exist before the thread sends
 * to it. Every 500 ms the thread sends message 1, which copies UpdateService's static progress and
 * progress text into the views. When UpdateService.isFinished becomes true, it sends message 2,
 * which also shows the install button. Pressing that button cancels the notification, opens the
 * system installer on the downloaded APK, stops UpdateService and closes this screen.
 */
package cn.mellerex.btsp.enhanced.android.ui.more;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.service.UpdateService;

import com.umeng.analytics.MobclickAgent;

/**
 * 显示应用更新下载进度，下载完成后提示安装
 */
public class DownloadingTips extends Activity {
	private ProgressBar mUpdateDialogProgress;
	private TextView mProgressText, mTitle;
	private Button mInstallBtn;
	private NotificationManager updateNotificationManager = null; // 通知栏
	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_downloading_tips);
		initUI();
		initHandle();
		updateProcess();
	}

	private void initUI() {
		mUpdateDialogProgress = (ProgressBar) findViewById(R.id.update_dialog_progress);
		mProgressText = (TextView) findViewById(R.id.progress_text);
		mTitle = (TextView) findViewById(R.id.title);
		mInstallBtn = (Button) findViewById(R.id.install_btn);
		mInstallBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancels the notification posted under the R.string.app_name_standard id before
				// installing.
				updateNotificationManager.cancel(R.string.app_name_standard);
				doUpdate();
				finish();
			}
		});
		updateNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	private Handler handler;
	private void initHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 下载时
				case 1:
					mUpdateDialogProgress.setProgress(UpdateService.progress);
					mProgressText.setText(UpdateService.progressText);
					break;
				// 完成时
				case 2:
					mUpdateDialogProgress.setProgress(UpdateService.progress);
					mProgressText.setText(UpdateService.progressText);
					mTitle.setText("下载完毕，请点击“安装”按钮更新总机服务。");
					mInstallBtn.setVisibility(View.VISIBLE);
					break;
				}
			}
		};
	}

	/**
	 * 跟服务沟通 更新
	 */
	private void updateProcess() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Polls instead of waiting for a callback; each loop posts a message, so the views
				// are only changed on the main thread.
				while (!UpdateService.isFinished) {
					handler.sendEmptyMessage(1);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(2);
			}
		}).start();
	}


	/**
	 * 跳转至系统自带的Dialog安装apk
	 */
	private void doUpdate() {
		Intent i = new Intent(Intent.ACTION_VIEW); // 安装软件
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + CacheConfig.APP_UPDATE_TEMPFILE_PATH(this) + "BTSP.apk"), "application/vnd.android.package-archive");
		startActivity(i);
		stopService(new Intent(this, UpdateService.class));
	}


	@Override
	public void onPause() {
		super.onPause();
		// The analytics agent's onPause and onResume calls are paired across the lifecycle to
		// track this screen's session.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
