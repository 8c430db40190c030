/*
 * Shows a dialog that either downloads a company's contact directory database or updates one that
 * is already saved, depending on the model's save flag. On the download path, a size query and a
 * download-key request go out through DbInfoTask, and DownFileThread is started with the URL built
 * from the key. On the update path, a member-count query through UpdateTask fills in the
 * completeness figure, and UpdateCompanyAction runs the update. Async results come back through
 * callBack. Progress and status come back as broadcasts with the downloaddb action, which the
 * inner receiver filters by node code and company id. Every step writes status, msg, tip and the
 * downloading and save flags into the shared model, and updateUI renders them, so each change to
 * the model is followed by an updateUI call. The receiver is registered only after the dialog is
 * shown and is unregistered by hideDialog or on update success.
 */
package cn.mellerex.btsp.enhanced.android.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.action.UpdateCompanyAction;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.ContactHomeAdapterModel;
import cn.mellerex.btsp.enhanced.android.model.UpdateRateModel;
import cn.mellerex.btsp.enhanced.android.request.DbInfoTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.request.UpdateTask;

import com.cndatacom.framework.util.CollectionUtils;
import com.cndatacom.framework.util.NetworkUtils;

/**
 * 通讯录更新、下载 提示框
 * 
 */
@SuppressLint("ResourceAsColor")
public class DownloadUpdateDbDialog implements UICallBack {

    /**
     * Shared with DownFileThread and written by every step here; its node code and company id
     * decide which broadcasts the receiver acts on.
     */
    private ContactHomeAdapterModel model;
    private Context context;
    private Dialog dialog;
    /**
     * Bound to the inflated layout; every UI change in callBack, updateUI and the receiver goes
     * through it, so it must be set before any async result arrives.
     */
    private AppDialogUtils.ViewHolder holder;
    /**
     * Looked up per node code and company id and passed to every request, the download URL and
     * UpdateCompanyAction.
     */
    private AccountTokenModel accountToken;
    /**
     * Created and registered at the end of showDownloadUpdateDialog; null until then, which
     * hideDialog checks.
     */
    private DownloadUpdateReceiver downloadUpdateReceiver;

    /** 初始化Dialog */
    public void showDownloadUpdateDialog(Context context, ContactHomeAdapterModel model) {

        this.context = context;
        this.model = model;
        dialog = new Dialog(context, R.style.custom_dialog);
        // The token is fetched before any request is started, because both branches below issue
        // queries with it.
        this.accountToken = BTSPApplication.getInstance().getAccountToken(model.getNodeCode(), model.getCompanyId());

        // 确定和取消
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_download_update, null);
        dialog.setContentView(v);
        DialogUtils.setParams(context, dialog.getWindow().getAttributes());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Cancelling by touch outside or by the framework goes through hideDialog, so the receiver
        // is unregistered as well as the dialog dismissed.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                hideDialog();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only a non-repeated back event counts, and returning true consumes it, so
                // whether the dialog closes depends only on the check below.
                boolean isHide = keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
                if (isHide) {
                    // 通讯录更新中，按了返回键不隐藏对话框
                    if (!DownloadUpdateDbDialog.this.model.isSave() || !DownloadUpdateDbDialog.this.model.isDownloading()) {
                        hideDialog();
                    }
                }
                return isHide;
            }
        });

        // 初始化ViewHolder
        holder = new AppDialogUtils.ViewHolder(v);
        holder.nameTxt.setText(model.getName());
        L.i("mcm", "model.isSave()=" + model.isSave());
        // An unsaved entry is reset to not-downloaded with zero downloaded bytes, so progress from
        // an earlier attempt is not drawn by updateUI.
        if (model.isSave() == false) {
            model.setStatus(DownModel.STATUS_NOT_DOWNLOAD);
            model.setDownloadSize(0L);
            holder.opt1Txt.setEnabled(true);
        }
        L.i("mcm", "model.isSave()=" + model.isSave());
        if (model.isSave() == true) {
            holder.titleTxt.setText("通讯录更新");
            holder.opt1Txt.setText("立即更新");
            holder.opt2Txt.setText("取消");
            holder.sizeTxt.setText("完整率查询中...");
            model.setMsg("百分比表示本企业通讯录的完整率，数字越低表示越需要更新。");
            model.setTip("");
            // Kept disabled until the member-count query succeeds; callBack enables it for the
            // DATA_KEY_QUERY_MEMBER_COUNTS flag.
            holder.opt1Txt.setEnabled(false);
            holder.tip1Txt.setText("百分比表示本企业通讯录的完整率，数字越低表示越需要更新。");
            holder.tip2Txt.setText("");

            // 点击事件
            holder.opt1Txt.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (model.getPercent() <= 100) {
                        DownloadUpdateDbDialog.this.holder.opt1Txt.setEnabled(false);
                        updateDb();
                        // Recorded only when an update is actually started, not when the percent
                        // check fails.
                        MobileBeaviorStatUtils.onEvens(context, "MODULE", "更新通讯录");
                    } else {
                        L.i("mcm", "通讯录不需要更新");
                    }
                }
            });
            holder.opt2Txt.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    hideDialog();
                }
            });

            // 查询企业员工数、更新率
            new UpdateTask(context).queryMemberCounts(accountToken, DownloadUpdateDbDialog.this);

        } else {
            holder.titleTxt.setText("通讯录下载");
            holder.opt1Txt.setText("立即下载");
            holder.opt2Txt.setText("取消");
            holder.sizeTxt.setText("数据包大小查询中...");
            model.setMsg("您可以随时下载通讯录；或者跳过下载，只通过联网查看。");
            // Without Wi-Fi the second tip is set and drawn in red; updateUI later copies the tip
            // text into tip2Txt.
            if (!NetworkUtils.isWifiConnected(context)) {
                model.setTip("建议通过WIFI联网下载！");
                holder.tip2Txt.setTextColor(Color.RED);
            } else {
                model.setTip("");
                holder.tip2Txt.setTextColor(Color.BLACK);
            }

            // 点击事件
            holder.opt1Txt.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Disabling first stops a second tap from requesting another download key
                    // while this one is pending.
                    DownloadUpdateDbDialog.this.holder.opt1Txt.setEnabled(false);
                    MobileBeaviorStatUtils.onEvens(context, "MODULE", "下载通讯录");
                    model.setMsg("下载中...");
                    model.setDownloading(true);
                    // 发送广播
                    DownModel data = new DownModel();
                    data.setStatus(DownModel.STATUS_DOWNLOAD_UPDATE_ING);
                    data.setCompanyId(model.getCompanyId());
                    data.setNodeCode(model.getNodeCode());
                    Intent intent = new Intent();
                    intent.setAction("cn.mellerex.btsp.enhanced.android.downloaddb");
                    intent.putExtra("data", data);
                    context.sendBroadcast(intent);

                    // With downloading now true, updateUI greys out and disables the first button.
                    updateUI();
                    // 获取下载key
                    new DbInfoTask(context).getDownloadKey(accountToken, DownloadUpdateDbDialog.this);
                }
            });
            holder.opt2Txt.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    hideDialog();
                }
            });

            // 查询数据包大小
            new DbInfoTask(context).queryDbSize(accountToken, DownloadUpdateDbDialog.this);
        }

        // For an unsaved entry this draws the reset progress and the not-download state; for a
        // saved one only the two tips are refreshed.
        updateUI();
        dialog.show();

        // 注册广播
        IntentFilter filter = new IntentFilter("cn.mellerex.btsp.enhanced.android.downloaddb");
        downloadUpdateReceiver = new DownloadUpdateReceiver();
        // From API 33 the flag form is used; RECEIVER_NOT_EXPORTED means only broadcasts sent from
        // inside the app are delivered.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(downloadUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(downloadUpdateReceiver, filter);
        }
    }

    /**
     * Dispatches on the flag string, with state 1 meaning success; the object is cast according to
     * the flag, so a wrong type on success throws.
     */
    @Override
    public void callBack(String flag, int state, Object object) {

        // UI响应
        if (flag.equals("DATA_KEY_QUERY_DB_SIZE")) {
            // 数据包大小查询
            if (state == 1) {
                long dbSize = (Long) object;
                // Total size is set and downloaded size zeroed, so updateUI shows the package size
                // with zero progress.
                model.setTotalSize(dbSize);
                model.setDownloadSize(0L);
                updateUI();
            } else {
                holder.circularProgressBar.setProgress(0);
                holder.sizeTxt.setText("数据包大小查询失败");
                holder.precentTxt.setText("0%");
            }
        } else if (flag.equals("DATA_KEY_GET_DOWNLOAD_KEY")) {
            // 获取下载key
            if (state == 1) {
                String key = object.toString();
                // The URL is built before the key is checked; it is only used when the key is
                // non-empty and not the PATH_NO_EXIST marker.
                String downloadUrl = AppUtils.createDbDownloadUrl(context, accountToken, key);
                // An empty key and the PATH_NO_EXIST marker both end in the same toast and
                // downloadFail, which rebinds the first button for a retry.
                if (!CollectionUtils.isEmpty(key) && !key.equals("PATH_NO_EXIST")) {
                    L.i("mcm", "start downloading db");
                    // 开启下载数据包线程
                    new DownFileThread(context, model, downloadUrl).start();
                } else if (key.equals("PATH_NO_EXIST")) {
                    DialogUtils.toastDialog(context, "下载失败，请稍候再试");
                    downloadFail();
                } else {
                    DialogUtils.toastDialog(context, "下载失败，请稍候再试");
                    downloadFail();
                }
            } else {
                DialogUtils.toastDialog(context, "下载失败，请稍候再试");
                downloadFail();
            }

        } else if (flag.equals("DATA_KEY_QUERY_MEMBER_COUNTS")) {
            // 员工更新率查询
            if (state == 1) {
                // The update button becomes usable only once a rate has been received.
                this.holder.opt1Txt.setEnabled(true);
                L.i("mcm", "DATA_KEY_QUERY_MEMBER_COUNTS UpdateRateModel =" + object.toString());
                UpdateRateModel updateRate = (UpdateRateModel) object;

                // The shown figure is 100 minus the truncated percent; for getPercent 0.873 it is
                // 100 - 87 = 13, giving progress 0.13 and text "13%". For 1.05 it is -5, so
                // progress is 0 and the text is "0.01%".
                if((100 - (int) (updateRate.getPercent() * 100)) >= 0){
                	holder.circularProgressBar.setProgress((100 - (int) (updateRate.getPercent() * 100)) / 100f);
                }else{
                	holder.circularProgressBar.setProgress(0);
                }
                
                holder.sizeTxt.setText(updateRate.getSize());
                if ((100 - (int) (updateRate.getPercent() * 100)) < 0) {
					holder.precentTxt.setText("0.01%");
				} else {
					holder.precentTxt.setText((100 - (int) (updateRate.getPercent() * 100)) + "%");
				}
                
                L.i("mcm", "updateRate.getPercent()=" + updateRate.getPercent());
            	// A figure of exactly 100 means getPercent times 100 truncated to 0, i.e. below
            	// 0.01; the update button is then disabled and greyed.
            	if((100 - (int) (updateRate.getPercent() * 100))==100){
                	holder.opt1Txt.setEnabled(false);
                	holder.opt1Txt.setTextColor(Color.GRAY);
                }
                // For a saved model updateUI only refreshes the tips, so the values set above stay
                // on screen.
                updateUI();
            } else {
                holder.circularProgressBar.setProgress(0);
                holder.sizeTxt.setText("更新率查询失败");
                holder.precentTxt.setText("0%");
            }
        }
    }

    /** 根据数据刷新UI */
    private void updateUI() {

        // Button state, labels and progress are drawn from the model only on the download path;
        // the update path sets its widgets directly in callBack, updateDb, updateFail and
        // startUse.
        if (model.isSave() == false) {
            L.i("mcm", "model.isDownloading()" + model.isDownloading());
            if (model.isDownloading()) {
                // 下载中
                holder.opt1Txt.setEnabled(false);
                holder.opt1Txt.setTextColor(context.getResources().getColor(R.color.gray));
            } else {
                holder.opt1Txt.setEnabled(true);
                holder.opt1Txt.setTextColor(context.getResources().getColor(R.color.bg_title));
            }

            // Statuses without a case leave the labels and listeners as they were.
            switch (model.getStatus()) {

                case DownModel.STATUS_DOWNLOADING:
                    holder.opt1Txt.setText("立即下载");
                    // The second button keeps the hideDialog listener, which dismisses the dialog
                    // and unregisters the receiver; nothing here stops DownFileThread.
                    holder.opt2Txt.setText("后台下载");
                    break;

                // 下载失败
                case DownModel.STATUS_DOWNLOAD_FAIL:
                    holder.opt1Txt.setText("重新下载");
                    holder.opt2Txt.setText("以后再说");
                    holder.opt1Txt.setVisibility(View.VISIBLE);
                    holder.opt1Txt.setEnabled(true);
                    holder.opt2Txt.setVisibility(View.VISIBLE);
                    // On failure the first button is rebound so a retry sets the downloading flag
                    // and fetches a new key. It does not resend the status broadcast that the
                    // original download listener sent.
                    holder.opt1Txt.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            DownloadUpdateDbDialog.this.holder.opt1Txt.setEnabled(false);
                            DownloadUpdateDbDialog.this.model.setDownloading(true);
                            new DbInfoTask(DownloadUpdateDbDialog.this.context).getDownloadKey(DownloadUpdateDbDialog.this.accountToken, DownloadUpdateDbDialog.this);
                        }
                    });
                    holder.opt2Txt.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            hideDialog();
                        }
                    });
                    break;

                // Reached only while save is false; after a download in this dialog the receiver
                // has already set save to true, so the success screen comes from startUse instead.
                // The message set here replaces the one the receiver set just before.
                case DownModel.STATUS_UPDATE_SUCCESS:
                    model.setMsg("通讯录下载成功！");
                    model.setTip("");
                    holder.opt1Txt.setText("开始使用");
                    holder.opt1Txt.setVisibility(View.VISIBLE);
                    holder.opt1Txt.setEnabled(true);
                    holder.opt1Txt.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            hideDialog();
                        }
                    });
                    holder.opt2Txt.setVisibility(View.GONE);
                    break;
            }

            // 更新进度
            holder.precentTxt.setText(model.getPercentStr());
            holder.sizeTxt.setText(model.getDownloadSizeStr());
            holder.circularProgressBar.setProgress(model.getPercent());
        }
        // Both branches end here, so msg and tip set by any step are shown by the next updateUI
        // call.
        holder.tip1Txt.setText(model.getMsg());
        holder.tip2Txt.setText(model.getTip());
    }

    // 下载失败
    public void downloadFail() {
        // Status is set before updateUI so the FAIL case rebinds the first button to the retry
        // listener; clearing downloading re-enables it.
        model.setStatus(DownModel.STATUS_DOWNLOAD_FAIL);
        model.setDownloading(false);
        model.setMsg("啊哦，下载失败了！");
        model.setTip("网络不给力呀，快检查下吧！");
        updateUI();
    }

    // 更新成功,开始使用
    public void startUse() {
        // Sets the finished state directly on the widgets rather than through the model; the
        // progress scale is a fraction, so 1 is full.
        holder.circularProgressBar.setProgress(1);
        holder.precentTxt.setText("100%");
        holder.sizeTxt.setText("0.00M");
        holder.opt1Txt.setText("开始使用");
        holder.opt1Txt.setEnabled(true);
        holder.opt2Txt.setVisibility(View.GONE);
        holder.opt1Txt.setTextColor(context.getResources().getColor(R.color.bg_title));
        holder.opt1Txt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                hideDialog();
            }
        });
    }

    /** 隐藏 */
    public void hideDialog() {

        // Called from cancel, back, several buttons and the receiver; dialog is null only if
        // showDownloadUpdateDialog never ran.
        if (dialog != null) {
            dialog.dismiss();
            // The receiver unregisters itself after status 6, so unregistering again here
            // throws IllegalArgumentException. It is caught so that closing the dialog still
            // works.
            try {
                if (downloadUpdateReceiver != null && context != null) {
                    context.unregisterReceiver(downloadUpdateReceiver);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 更新失败
    public void updateFail() {
        // The buttons are set directly and the first is rebound to updateDb for a retry; updateUI
        // afterwards touches only the tips on a saved model, so these settings stay.
        model.setMsg("更新失败");
        model.setTip("");
        holder.opt1Txt.setText("再次更新");
        holder.opt1Txt.setEnabled(true);
        holder.opt2Txt.setText("下次再说");
        holder.opt2Txt.setVisibility(View.VISIBLE);
        holder.opt1Txt.setTextColor(context.getResources().getColor(R.color.bg_title));
        holder.opt1Txt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                updateDb();
            }
        });
        holder.opt2Txt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                hideDialog();
            }
        });
        updateUI();
    }

    /** 更新通讯录数据 */
    public void updateDb(boolean... b) {
        // Any argument at all picks the first message, so updateDb(false) behaves like
        // updateDb(true); the receiver passes true after a finished download, and the button calls
        // it with none.
        if (b != null && b.length > 0) {
            model.setMsg("下载完成！");
            model.setTip("正在为您更新数据...");
        } else {
            model.setMsg("正在为您更新数据...");
            model.setTip("");
        }
        // Setting downloading blocks the back key for a saved model and makes the receiver leave
        // the first button disabled until success clears it.
        model.setDownloading(true);
        holder.opt1Txt.setText("更新中");
        holder.opt1Txt.setEnabled(false);
        holder.opt2Txt.setVisibility(View.GONE);
        updateUI();

        // 更新数据
        new UpdateCompanyAction(context, accountToken).update();
    }

    /** 数据包下载广播接收者 */
    class DownloadUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (!intent.getAction().equals("cn.mellerex.btsp.enhanced.android.downloaddb")) {
                return;
            } else {
                // Every broadcast with this action re-enables the first button before its payload
                // is read, unless a download or update is in progress. The one this dialog sends
                // on a download click has status 20, which matches no case below.
                DownloadUpdateDbDialog.this.holder.opt1Txt.setEnabled(!DownloadUpdateDbDialog.this.model.isDownloading());
            }

            try {
                // The payload is the serialized DownModel under the same "data" key the download
                // click uses.
                DownModel down = (DownModel) intent.getSerializableExtra("data");
                if (down != null) {
                    if (DownloadUpdateDbDialog.this.model != null) {
                        // Broadcasts for other entries are ignored without touching the model; a
                        // null node code throws and is swallowed by the catch below.
                        if (down.getNodeCode().equals(DownloadUpdateDbDialog.this.model.getNodeCode()) && down.getCompanyId() == DownloadUpdateDbDialog.this.model.getCompanyId()) {
                            // The status is copied before the switch, so even a status with no
                            // case becomes the model status that updateUI reads.
                            DownloadUpdateDbDialog.this.model.setStatus(down.getStatus());
                            switch (down.getStatus()) {

                                // 下载中
                                case DownModel.STATUS_DOWNLOADING:
                                    L.d("mcm", down.getDownloadSize() + "/" + down.getFileSize());
                                    // Both sizes are copied so updateUI can compute progress; for
                                    // example 2 MB of 8 MB downloaded gives the model the values
                                    // it needs for a quarter-full ring.
                                    DownloadUpdateDbDialog.this.model.setDownloadSize(down.getDownloadSize());
                                    DownloadUpdateDbDialog.this.model.setTotalSize(down.getFileSize());
                                    updateUI();
                                    break;

                                // 下载完成
                                case DownModel.STATUS_DOWNLOAD_SUCCESS:
                                    L.d("mcm", down.getMsg());
                                    DownloadUpdateDbDialog.this.model.setMsg("下载完成！");
                                    DownloadUpdateDbDialog.this.model.setTip("正在为您更新数据...");
                                    DownloadUpdateDbDialog.this.updateUI();
                                    // 更新数据
                                    DownloadUpdateDbDialog.this.model.setSave(true);
                                    DownloadUpdateDbDialog.this.updateDb(true);
                                    break;

                                // 下载失败
                                case DownModel.STATUS_DOWNLOAD_FAIL:
                                    L.d("mcm", down.getMsg());
                                    // 通知更新界面
                                    DownloadUpdateDbDialog.this.downloadFail();
                                    break;

                                // 更新失败
                                case DownModel.STATUS_UPDATE_FAIL:
                                    // 通知更新界面
                                    updateFail();
                                    break;

                                // 更新成功
                                case DownModel.STATUS_UPDATE_SUCCESS:
                                    // 通知更新界面
                                    if (DownloadUpdateDbDialog.this.model.isSave()) {
                                        DownloadUpdateDbDialog.this.model.setMsg("更新成功");
                                    } else {
                                        DownloadUpdateDbDialog.this.model.setMsg("通讯录下载成功");
                                    }
                                    DownloadUpdateDbDialog.this.model.setTip("");
                                    // Clearing downloading lets the next broadcast or updateUI
                                    // re-enable the first button.
                                    DownloadUpdateDbDialog.this.model.setDownloading(false);
                                    updateUI();
                                    // Called after updateUI so the "start using" labels and
                                    // listener take precedence over whatever updateUI set.
                                    startUse();
                                    L.i("mcm", "DownModel.STATUS_UPDATE_SUCCESS");
                                    // After this no further download or update broadcasts reach
                                    // the dialog.
                                    context.unregisterReceiver(DownloadUpdateDbDialog.this.downloadUpdateReceiver);
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while reading or handling the payload, such as a bad cast or a null
                // field, is logged and the broadcast is dropped.
                e.printStackTrace();
            }
        }
    }
}
