/*
 * Runs a modal dialog that backs up the phone's contacts or restores a backup through
 * ContactUtils, and acts as the UICallBack that receives the results. showDownloadUpdateDialog
 * builds the dialog, picks the starting status for restore or backup, and wires the first two
 * buttons. Each button press or callBack result writes the shared status field and then calls
 * updateUI, which redraws the one shared view holder and rebinds its click listeners for that
 * status. A restore whose download duplicates local contacts goes through DealContact, then a
 * checkbox list built from three nested adapters, then restoreConfilct. showDownloadUpdateDialog
 * must run before the other methods, because it sets the context, dialog and holder that they
 * read.
 */
package cn.mellerex.btsp.enhanced.android.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.LocalContactBackupModel;
import cn.mellerex.btsp.enhanced.android.model.LocalContactBackupModelCollation;
import cn.mellerex.btsp.enhanced.android.model.LocalContactBackupPhoneNumber;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.ui.contact.LocalContactsActivity;

import com.cndatacom.framework.util.NetworkUtils;

import java.util.List;

public class ContactUpdateDialog implements UICallBack {
    /**
     * Statuses 1 to 4 drive the backup flow: the confirmation screen, in progress, and its two
     * outcomes.
     */
    public static final int STATUS_NOT_UPLOAD = 1;
    public static final int STATUS_UPLOADING = 2;
    public static final int STATUS_UPLOAD_SUCCESS = 3;
    public static final int STATUS_UPLOAD_FAIL = 4;

    /**
     * Statuses 5 to 13 drive the restore flow: confirmation, download, empty backup, duplicate
     * selection, and the final success or failure of the restore.
     */
    public static final int STATUS_NOT_DOWNLOAD = 5;
    public static final int STATUS_DOWNLOADING = 6;
    public static final int STATUS_DOWNLOAD_SUCCESS = 7;
    public static final int STATUS_DOWNLOAD_FAIL = 8;
    public static final int STATUS_DOWNLOAD_EMPTY = 9;
    public static final int STATUS_DOWNLOAD_UPDATE_ING = 10;
    public static final int STATUS_NEED_SELECT = 11;
    public static final int STATUS_UPDATE_FAIL = 12;
    public static final int STATUS_UPDATE_SUCCESS = 13;

    public static final int STATUS_NO_NEED_SELECT = 14;
    private Dialog dialog;
    private Context context;
    /**
     * Holds the views of the single inflated layout. Every status redraws these same views instead
     * of inflating a new screen, so a value set by one status stays until another status
     * overwrites it.
     */
    private AppDialogUtils.RecoverViewHolder holder;
    /**
     * The current screen. Every handler writes it and then calls updateUI, which reads it to
     * choose texts, visibility, enabled flags and listeners.
     */
    private int status;
    /**
     * Notified from updateUI when the restore reaches STATUS_UPDATE_SUCCESS.
     */
    private ContactUpdateDialogLister contactUpdateDialogLister;
    /**
     * Set to true when the merge button is pressed and cleared by either restore callback.
     */
    private boolean isAction = false;
    private AccountTokenModel accountToken;
    private String contactSize;

    /**
     * Callback for the owner of the dialog. It fires once each time the STATUS_UPDATE_SUCCESS
     * screen is drawn.
     */
    public interface ContactUpdateDialogLister {
        void finishListenr();
    }

    /**
     * Created only when a DATA_KEY_DEAL_CONTACT result succeeds. STATUS_NEED_SELECT binds it to
     * numberList, so that status must never be drawn before the adapter exists.
     */
    private RecoverListAdapt recoverListAdapt;

    /**
     * Entry point: isDownload true opens the restore flow and false opens the backup flow. Context
     * and listener are stored in fields, so a second call on the same instance replaces the first
     * dialog's references.
     */
    public void showDownloadUpdateDialog(final Context context, final boolean isDownload, final ContactUpdateDialogLister contactUpdateDialogLister) {
        this.context = context;
        this.contactUpdateDialogLister = contactUpdateDialogLister;
        dialog = new Dialog(context, R.style.custom_dialog);
        accountToken = BTSPApplication.getInstance().getFirstAccountToken();
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_download_update_recover, null);
        dialog.setContentView(content);
        DialogUtils.setParams(context, dialog.getWindow().getAttributes());
        // Cancel is disabled both by default and on outside touch, so Back closes the dialog only
        // through the key listener below.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isReturn = false;
                // Acts only on the first Back event, where the repeat count is 0, and consumes it.
                // Every other key returns false, so the dialog handles it normally.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    isReturn = true;
                }
                return isReturn;
            }
        });
        // nameTxt starts empty. Only the selection and merge screens put text in it.
        holder = new AppDialogUtils.RecoverViewHolder(content);
        holder.nameTxt.setText("");
        if (isDownload) {
            L.i("mcm", "本地通訊錄恢復");
            // Restore starts on the confirmation screen. Confirming sets STATUS_DOWNLOADING and
            // redraws before the download begins, so the button is already disabled while the
            // download runs; the result returns through callBack.
            status = STATUS_NOT_DOWNLOAD;
            holder.opt1Txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    status = STATUS_DOWNLOADING;
                    updateUI();
                    new ContactUtils(context).download(ContactUpdateDialog.this);
                }
            });
            holder.opt2Txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            L.i("mcm", "本地通訊錄備份");
            // Backup follows the same pattern: confirm, mark STATUS_UPLOADING, redraw, then start
            // the backup with this dialog as the callback.
            status = STATUS_NOT_UPLOAD;
            holder.opt1Txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    status = STATUS_UPLOADING;
                    updateUI();
                    new ContactUtils(context).backup(ContactUpdateDialog.this);
                }
            });
            holder.opt2Txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // The dialog is shown first, then filled for its starting status. That overwrites whatever
        // texts the inflated layout carried.
        dialog.show();
        updateUI();
    }

    /**
     * Redraws the holder for the current status. Each case sets its texts through setUIText or
     * directly, and re-registers the button listeners, so a button's action always belongs to the
     * last screen drawn. Views that a case does not touch keep what the previous status left,
     * which is why the later cases reset colours, visibility and enabled flags explicitly.
     */
    private void updateUI() {
        // opt1 is disabled only while downloading. Individual cases below may set it again.
        if (status == STATUS_DOWNLOADING) {
            holder.opt1Txt.setEnabled(false);
        } else {
            holder.opt1Txt.setEnabled(true);
        }
        switch (status) {
            // Backup confirmation. The WiFi advice in tip2 appears, in red, only when WiFi is not
            // connected, because setUIText decides that.
            case STATUS_NOT_UPLOAD:
                setUIText("手机联系人备份", "", "", "",
                        "若您之前已经备份，将覆盖之前备份信息，请确定是否继续备份？", "建议通过WIFI联网！",
                        "确定", "取消");
                holder.opt2Txt.setVisibility(View.VISIBLE);
                break;
            // In progress, the cancel button is hidden and the confirm button is disabled. The
            // only ways out are the callBack result or the Back key.
            case STATUS_UPLOADING:
                setUIText("手机联系人备份", "", "", "",
                        "正在备份您的通讯录数据，请稍后...", "",
                        "备份中...", "取消");
                holder.opt2Txt.setVisibility(View.GONE);
                holder.opt1Txt.setEnabled(false);
                holder.tip1Txt.setTextColor(Color.GRAY);
                break;

            // Both buttons just dismiss, and the progress bar shows full at 100.
            case STATUS_UPLOAD_SUCCESS:
                setUIText("手机联系人备份", "", "", "",
                        "备份成功", "",
                        "确定", "取消");
                holder.opt1Txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                holder.opt2Txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                holder.opt2Txt.setVisibility(View.VISIBLE);
                holder.circularProgressBar.setProgress(100);
                holder.opt1Txt.setEnabled(true);
                break;
            // Retry sets STATUS_UPLOADING and starts another backup with this dialog as the
            // callback. tip1 turns red to mark the failure message.
            case STATUS_UPLOAD_FAIL:
                setUIText("手机联系人备份", "", "", "",
                        "网络不给力呀，备份失败，请检查您的网络后再试！", "", "重新备份", "取消");
                holder.opt1Txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        status = STATUS_UPLOADING;
                        new ContactUtils(context).backup(ContactUpdateDialog.this);
                        updateUI();
                    }
                });
                holder.opt2Txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                holder.opt1Txt.setEnabled(true);
                holder.tip1Txt.setTextColor(Color.RED);
                holder.opt2Txt.setVisibility(View.VISIBLE);
                break;

            // setUIText received an empty but non-null tip2 here. This block then writes tip2
            // itself: the WiFi advice in red when WiFi is off, and blank in gray otherwise.
            case STATUS_NOT_DOWNLOAD:
                setUIText("手机联系人恢复备份", "", "", "",
                        "请确定是否继续恢复备份？", "", "确定", "取消");
                if (!NetworkUtils.isWifiConnected(context)) {
                    holder.tip2Txt.setText("建议通过WIFI联网！");
                    holder.tip2Txt.setTextColor(Color.RED);
                } else {
                    holder.tip2Txt.setText("");
                    holder.tip2Txt.setTextColor(Color.GRAY);
                }
                holder.opt2Txt.setVisibility(View.VISIBLE);
                break;
            // Same lock-out as uploading. tip2 shows the WiFi advice only when WiFi is off.
            case STATUS_DOWNLOADING:
                setUIText("手机联系人恢复备份", "", "", "",
                        "正在恢复备份您的通讯录数据，请稍后...", "建议通过WIFI联网！",
                        "恢复备份中...", "取消");
                holder.opt2Txt.setVisibility(View.GONE);
                holder.opt1Txt.setEnabled(false);
                holder.tip1Txt.setTextColor(Color.GRAY);
                break;
            // Both buttons only dismiss the dialog.
            case STATUS_DOWNLOAD_SUCCESS:
                setUIText("手机联系人恢复备份", "", "", "",
                        "通讯录下载已完成，请确认后进行恢复", "", "确定", "取消");
                holder.opt1Txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                holder.opt2Txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                holder.opt2Txt.setVisibility(View.VISIBLE);
                break;
            // Retry returns to STATUS_DOWNLOADING and redraws before downloading again, the same
            // order as the first attempt.
            case STATUS_DOWNLOAD_FAIL:
                setUIText("手机联系人恢复备份", "", "", "",
                        "网络不给力或尚未上传数据，恢复备份失败！", "", "继续恢复", "取消");
                holder.opt1Txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        status = STATUS_DOWNLOADING;
                        updateUI();
                        new ContactUtils(context).download(ContactUpdateDialog.this);
                    }
                });
                holder.opt2Txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                holder.tip1Txt.setTextColor(Color.RED);
                holder.opt2Txt.setVisibility(View.VISIBLE);
                break;
            // Reached from callBack when the downloaded list is null or empty. Both buttons
            // dismiss.
            case STATUS_DOWNLOAD_EMPTY:
                setUIText("手机联系人恢复备份", "", "", "",
                        "没有备份数据", "", "确定", "取消");
                holder.opt1Txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                holder.opt2Txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                holder.opt2Txt.setVisibility(View.VISIBLE);
                holder.opt1Txt.setEnabled(true);
                break;
            // A lock-out screen like the other in-progress states: cancel is hidden and confirm is
            // disabled.
            case STATUS_DOWNLOAD_UPDATE_ING:
                setUIText("手机联系人恢复备份", "", "", "",
                        "正在恢复备份您的通讯录数据，请稍后...", "",
                        "备份中...", "取消");
                holder.opt2Txt.setVisibility(View.GONE);
                holder.tip1Txt.setTextColor(Color.GRAY);
                holder.opt1Txt.setEnabled(false);
                break;
            // Drawn without setUIText. It hides both tips and the progress area, shows numberList
            // bound to recoverListAdapt, and uses all three buttons: opt1 toggles selection, opt2
            // merges and opt3 cancels.
            case STATUS_NEED_SELECT:
                holder.titleTxt.setText("手机联系人恢复备份");
                holder.nameTxt.setText("您备份的联系人与本地手机联系人有重复，请确认是否将其进行合并");
                holder.tip1Txt.setVisibility(View.GONE);
                holder.tip2Txt.setVisibility(View.GONE);
                holder.opt1Txt.setText("全不选");
                holder.opt2Txt.setText("合并");
                holder.opt3Txt.setText("取消");
                holder.opt1Txt.setEnabled(true);
                holder.opt1Txt.setVisibility(View.VISIBLE);
                holder.opt2Txt.setVisibility(View.VISIBLE);
                holder.opt3Txt.setVisibility(View.VISIBLE);
                holder.procceBarLayout.setVisibility(View.GONE);
                holder.numberList.setVisibility(View.VISIBLE);
                holder.numberList.setAdapter(recoverListAdapt);
                // Toggle rule: if any group is checked, all groups are cleared and the label
                // offers select-all; otherwise all groups are checked. Example: flags [true,
                // false] make hasSelect true, so both become false and the label changes.
                holder.opt1Txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (recoverListAdapt.hasSelect()) {
                            recoverListAdapt.deselectAll();
                            holder.opt1Txt.setText("全选");
                        } else {
                            recoverListAdapt.selectAll();
                            holder.opt1Txt.setText("全不选");
                        }
                    }
                });
                holder.opt2Txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        L.i("mcm", "合并");
                        // Hands over the adapter's own list, with each group's check flag exactly
                        // as the user left it, and this dialog as the callback.
                        new ContactUtils(context).restoreConfilct(ContactUpdateDialog.this, recoverListAdapt.getData());
                        // Stays true until one of the restore branches in callBack clears it.
                        isAction = true;
                        holder.nameTxt.setText("正在恢复，请等待..");
                        // The list is swapped for the progress area while the merge runs.
                        holder.procceBarLayout.setVisibility(View.VISIBLE);
                        holder.numberList.setVisibility(View.GONE);
                        // All three buttons are greyed and disabled, so the merge can't be started
                        // twice or cancelled from the buttons. Back still dismisses.
                        holder.opt1Txt.setTextColor(Color.GRAY);
                        holder.opt1Txt.setEnabled(false);
                        holder.opt2Txt.setTextColor(Color.GRAY);
                        holder.opt2Txt.setEnabled(false);
                        holder.opt3Txt.setTextColor(Color.GRAY);
                        holder.opt3Txt.setEnabled(false);
                        holder.tip1Txt.setVisibility(View.VISIBLE);
                        holder.tip2Txt.setVisibility(View.VISIBLE);
                        holder.tip1Txt.setText("");
                        holder.tip2Txt.setText("");
                    }
                });
                holder.opt3Txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        L.i("mcm", "取消");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                break;
            // Failure after duplicate handling or a restore. This undoes what the selection screen
            // and the merge click changed (grey disabled buttons, hidden tips, the visible list)
            // and then hides opt3. Retry starts over from a fresh download, not from the merge.
            case STATUS_UPDATE_FAIL:

                setUIText("手机联系人恢复备份", "", "", "",
                        "网络不给力呀，备份失败，请检查您的网络后再试！", "", "重新恢复备份", "取消");
                holder.opt1Txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        status = STATUS_DOWNLOADING;
                        updateUI();
                        new ContactUtils(context).download(ContactUpdateDialog.this);
                    }
                });
                holder.opt2Txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                holder.opt1Txt.setTextColor(context.getResources().getColor(R.color.bg_title));
                holder.opt1Txt.setEnabled(true);
                holder.opt2Txt.setTextColor(context.getResources().getColor(R.color.bg_title));
                holder.opt2Txt.setEnabled(true);
                holder.opt3Txt.setTextColor(context.getResources().getColor(R.color.bg_title));
                holder.opt3Txt.setEnabled(true);
                holder.tip1Txt.setVisibility(View.VISIBLE);
                holder.tip2Txt.setVisibility(View.VISIBLE);
                holder.procceBarLayout.setVisibility(View.VISIBLE);
                holder.numberList.setVisibility(View.GONE);
                holder.opt3Txt.setVisibility(View.GONE);
                holder.opt2Txt.setVisibility(View.VISIBLE);
                // The progress bar resets to 0 for the failed attempt.
                holder.circularProgressBar.setProgress(0);
                holder.opt1Txt.setEnabled(true);
                break;
            // Success resets the same views as STATUS_UPDATE_FAIL, shows progress at 100, and
            // notifies the owners below.
            case STATUS_UPDATE_SUCCESS:

                setUIText("手机联系人恢复备份", "", "", "",
                        "恢复备份成功", "", "确定", "取消");
                holder.opt1Txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                holder.opt2Txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The success screen signals LocalContactsActivity directly when the dialog was
                // opened with that activity as its context, and also the listener passed in.
                if (context instanceof LocalContactsActivity) {
                    ((LocalContactsActivity) context).finishListenr();
                }
                // A listener that is the context object itself is skipped here. So a
                // LocalContactsActivity passed as both context and listener is called once, by the
                // branch above, not twice.
                if (contactUpdateDialogLister != null && contactUpdateDialogLister != context) {
                    contactUpdateDialogLister.finishListenr();
                }
                holder.opt1Txt.setTextColor(context.getResources().getColor(R.color.bg_title));
                holder.opt1Txt.setEnabled(true);
                holder.opt2Txt.setTextColor(context.getResources().getColor(R.color.bg_title));
                holder.opt2Txt.setEnabled(true);
                holder.opt3Txt.setTextColor(context.getResources().getColor(R.color.bg_title));
                holder.opt3Txt.setEnabled(true);
                holder.tip1Txt.setVisibility(View.VISIBLE);
                holder.tip2Txt.setVisibility(View.VISIBLE);
                holder.procceBarLayout.setVisibility(View.VISIBLE);
                holder.numberList.setVisibility(View.GONE);
                holder.opt3Txt.setVisibility(View.GONE);
                holder.opt2Txt.setVisibility(View.VISIBLE);
                holder.circularProgressBar.setProgress(100);
                holder.opt1Txt.setEnabled(true);
                break;
        }
    }


    /**
     * Writes title, name, percent, size and tip1, plus the labels of the first two buttons. opt3
     * and all visibility are left to the caller. tip2 shows its text in red only when WiFi is not
     * connected; with WiFi on, or with a null tip2, it is blanked in black. Example: passing the
     * WiFi advice while on WiFi leaves tip2 empty.
     */
    private void setUIText(String titleTxt, String nameTxt, String precentTxt, String sizeTxt,
                           String tip1Txt, String tip2Txt, String opt1Txt, String opt2Txt) {
        holder.titleTxt.setText(titleTxt);
        holder.nameTxt.setText(nameTxt);
        holder.precentTxt.setText(precentTxt);
        holder.sizeTxt.setText(sizeTxt);
        holder.tip1Txt.setText(tip1Txt);
        if (tip2Txt != null) {
            if (!NetworkUtils.isWifiConnected(context)) {
                holder.tip2Txt.setText(tip2Txt);
                holder.tip2Txt.setTextColor(Color.RED);
            } else {
                holder.tip2Txt.setText("");
                holder.tip2Txt.setTextColor(Color.BLACK);
            }
        } else {
            holder.tip2Txt.setText("");
            holder.tip2Txt.setTextColor(Color.BLACK);
        }
        holder.opt1Txt.setText(opt1Txt);
        holder.opt2Txt.setText(opt2Txt);
    }

    /**
     * Lets the owner close the dialog from outside. It does nothing if showDownloadUpdateDialog
     * never created a dialog.
     */
    public void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Top level of the selection list: one row per duplicate group, each with a checkbox and a
     * nested list of the people in that group. The check flags are stored on the collation
     * objects, not in the views, so they survive view recycling and reach the merge through
     * getData.
     */
    class RecoverListAdapt extends BaseAdapter {
        Context context;
        List<LocalContactBackupModelCollation> collations;

        RecoverListAdapt(Context context, List<LocalContactBackupModelCollation> collations) {
            this.context = context;
            this.collations = collations;
        }

        /**
         * Returns the list the adapter holds, so the merge receives the same objects the
         * checkboxes changed.
         */
        public List<LocalContactBackupModelCollation> getData() {
            return collations;
        }

        /**
         * Both bulk setters change every group's flag, then notifyDataSetChanged rebinds the
         * visible checkboxes.
         */
        public void deselectAll() {
            for (LocalContactBackupModelCollation collation : collations) {
                collation.setIsCheck(false);
            }
            notifyDataSetChanged();
        }

        public void selectAll() {
            for (LocalContactBackupModelCollation collation : collations) {
                collation.setIsCheck(true);
            }
            notifyDataSetChanged();
        }

        /**
         * Returns true at the first checked group, and false when none is checked or the list is
         * empty.
         */
        public boolean hasSelect() {
            boolean hasSelect = false;
            for (LocalContactBackupModelCollation collation : collations) {
                if (collation.getIsCheck()) {
                    hasSelect = true;
                    break;
                }
            }
            return hasSelect;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return collations == null ? 0 : collations.size();
        }

        @Override
        public LocalContactBackupModelCollation getItem(int position) {
            return collations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final LocalContactBackupModelCollation collation = getItem(position);
            Holder holder;
            // A new row inflates the layout and caches its views in a Holder on the view's tag. A
            // recycled row only reads the tag back.
            if (view == null) {
                holder = new Holder();
                view = LayoutInflater.from(context).inflate(R.layout.item_local_contact_recover_list, null);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox_recover);
                holder.list = (ListView) view.findViewById(R.id.person_phone);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            // The checkbox is set from the model on every bind, because a recycled view may still
            // show another row's state.
            holder.checkBox.setChecked(collation.getIsCheck());
            final Holder finalHolder = holder;
            // A new listener is set on every bind so it captures this row's collation, replacing
            // the one from the recycled row. A click flips the model flag and then mirrors it onto
            // the box.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collation.setIsCheck(!collation.getIsCheck());
                    finalHolder.checkBox.setChecked(collation.getIsCheck());
                }
            });
            // Each bind builds a fresh inner adapter for the group's people. Utils.restructHeight
            // then supplies the layout params for the nested ListView, based on that adapter.
            PersonPhoneListAdapt personPhoneListAdapt = new PersonPhoneListAdapt(context, collation.getPersonList());
            holder.list.setAdapter(personPhoneListAdapt);
            holder.list.setLayoutParams(Utils.restructHeight(holder.list, personPhoneListAdapt));
            return view;
        }

        class Holder {
            private CheckBox checkBox;
            private ListView list;
        }
    }

    /**
     * Middle level: one row per person in a group, showing the name and a nested list of that
     * person's numbers, built the same way as the level above.
     */
    class PersonPhoneListAdapt extends BaseAdapter {
        List<LocalContactBackupModel> personModels;
        Context context;

        PersonPhoneListAdapt(Context context, List<LocalContactBackupModel> personModels) {
            this.personModels = personModels;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows here too.
            return personModels == null ? 0 : personModels.size();
        }

        @Override
        public LocalContactBackupModel getItem(int position) {
            return personModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final LocalContactBackupModel personModel = getItem(position);
            Holder holder;
            if (view == null) {
                holder = new Holder();
                view = LayoutInflater.from(context).inflate(R.layout.item_local_contact_recover_person, null);
                holder.name = (TextView) view.findViewById(R.id.name_recover);
                holder.phoneNumbers = (ListView) view.findViewById(R.id.phone_numbers);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            holder.name.setText(personModel.getName());
            // A fresh inner adapter is built per bind, and restructHeight supplies the nested
            // list's layout params as in the outer adapter.
            PhoneNumberListAdapt phoneNumberListAdapt = new PhoneNumberListAdapt(personModel.getNumbers(), context);
            holder.phoneNumbers.setAdapter(phoneNumberListAdapt);
            holder.phoneNumbers.setLayoutParams(Utils.restructHeight(holder.phoneNumbers, phoneNumberListAdapt));
            return view;
        }

        class Holder {
            private TextView name;

            private ListView phoneNumbers;
        }
    }

    /**
     * Innermost level: one text row per phone number of a person.
     */
    class PhoneNumberListAdapt extends BaseAdapter {
        List<LocalContactBackupPhoneNumber> numbers;
        Context context;

        PhoneNumberListAdapt(List<LocalContactBackupPhoneNumber> numbers, Context context) {
            this.numbers = numbers;
            this.context = context;
        }

        @Override
        public int getCount() {
            return numbers == null ? 0 : numbers.size();
        }

        @Override
        public LocalContactBackupPhoneNumber getItem(int position) {
            return numbers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            LocalContactBackupPhoneNumber number = getItem(position);
            Holder holder;
            if (view == null) {
                holder = new Holder();
                view = LayoutInflater.from(context).inflate(R.layout.item_local_contact_recover_phonenumber, null);
                holder.phoneNumber = (TextView) view.findViewById(R.id.recover_phone_number);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            // Only the number text is bound to the row.
            holder.phoneNumber.setText(number.getNumber());
            return view;
        }

        class Holder {
            private TextView phoneNumber;
            private TextView type;
        }
    }

    /**
     * Single entry point for every ContactUtils result, dispatched on dataKey. Each branch sets
     * status and, in most paths, redraws. A key that matches no branch changes nothing.
     */
    @Override
    public void callBack(String dataKey, int resultCode, Object data) {

        // A resultCode of 1 means success for every dataKey. Any other value takes the failure
        // branch.
        if (dataKey.equals("DATA_KEY_UPLOAD_CONTACT")) {
            if (resultCode == 1) {
                L.i("mcm", "通讯录备份成功");
                status = STATUS_UPLOAD_SUCCESS;
            } else {
                L.i("mcm", "通讯录备份失败");
                status = STATUS_UPLOAD_FAIL;
            }
            updateUI();
        } else if (dataKey.equals("DATA_KEY_DOWNLOAD_CONTACT")) {
            if (resultCode == 1) {
                // On success the payload is cast unchecked to the downloaded model list. A null or
                // empty list leads to the STATUS_DOWNLOAD_EMPTY screen.
                List<LocalContactBackupModel> downloadContactModels = (List<LocalContactBackupModel>) data;
                if (downloadContactModels == null || Utils.collectionIsNullOrEmpty(downloadContactModels)) {
                    L.i("mcm", "备份通讯录未空");
                    status = STATUS_DOWNLOAD_EMPTY;
                    updateUI();
                } else {
                    L.i("mcm", "restore callBack downloadContactModels = " + downloadContactModels.toString());
                    // checkIsDuxple chooses the path. When it returns true, the list goes to
                    // DealContact; otherwise it is restored directly. Both calls take this dialog
                    // as the callback.
                    boolean isDuxple = new ContactUtils(context).checkIsDuxple(downloadContactModels);
                    if (isDuxple) {
                        new ContactUtils(context).DealContact(downloadContactModels, this);
                    } else {
                        new ContactUtils(context).restore(ContactUpdateDialog.this, downloadContactModels);
                    }


                    // No updateUI follows in this branch, so the screen keeps its last drawn state
                    // until the next redraw.
                    L.i("mcm", "通讯录下载成功");
                    status = STATUS_DOWNLOAD_SUCCESS;
                }
            } else {
                L.i("mcm", "通讯录下载失败");
                status = STATUS_DOWNLOAD_FAIL;
                updateUI();
            }

        } else if (dataKey.equals("DATA_KEY_DEAL_CONTACT")) {
            if (resultCode == 1) {
                // Converts the returned models into collation groups through ContactUtils and
                // wraps them in recoverListAdapt before the redraw, because STATUS_NEED_SELECT
                // binds that adapter.
                List<LocalContactBackupModel> result = (List<LocalContactBackupModel>) data;
                L.i("mcm", "有需要覆盖数据");
                status = STATUS_NEED_SELECT;
                recoverListAdapt = new RecoverListAdapt(context, new ContactUtils(context).LoaclContactBackupModelListToLLoaclContactBackupModelCollationList(result));
            } else {
                L.i("mcm", "恢复失败");
                status = STATUS_UPDATE_FAIL;
            }
            updateUI();
        } else if (dataKey.equals("DATA_KEY_RESTORE_CONTACT")) {
            // Both restore keys clear isAction and map 1 to STATUS_UPDATE_SUCCESS and any other
            // code to STATUS_UPDATE_FAIL, so a direct restore and a merge end on the same two
            // screens.
            isAction = false;
            if (resultCode == 1) {
                L.i("mcm", "恢复成功");
                status = STATUS_UPDATE_SUCCESS;
            } else {
                L.i("mcm", "恢复失败");
                status = STATUS_UPDATE_FAIL;
            }
            updateUI();
        } else if (dataKey.equals("DATA_KEY_RESTORE_CONTACT_CONFIICT")) {
            isAction = false;
            if (resultCode == 1) {
                L.i("mcm", "恢复成功");
                status = STATUS_UPDATE_SUCCESS;
            } else {
                L.i("mcm", "恢复失败");
                status = STATUS_UPDATE_FAIL;
            }
            updateUI();
        }
    }
}
