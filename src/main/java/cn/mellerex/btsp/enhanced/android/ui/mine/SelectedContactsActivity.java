/*
 * Shows the contacts chosen on an earlier screen and runs one action on them: share, bulk SMS,
 * conference call, or returning the set to the caller. initUI reads the chosen set and the
 * settings from the launching intent, works out one default number per item and hands both to the
 * list adapter. Tapping a row can pick a different number, and a delete button removes a row. The
 * action button calls doAction, which checks the count against maxCount and then dispatches on
 * actionType. The share, SMS and call paths each turn the adapter's chosen numbers into bare
 * numbers in the set's iteration order.
 */
package cn.mellerex.btsp.enhanced.android.ui.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.db.action.LocalContactCache;
import cn.mellerex.btsp.enhanced.android.db.dto.PhoneNumber;
import cn.mellerex.btsp.enhanced.android.db.dto.RecentNumber;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.request.ConferenceCallTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.adapter.MixContactsListAdapter;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.ConferenceHistoryUtils;
import cn.mellerex.btsp.enhanced.android.util.DialogOnClickListener;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.PhoneUtil;
import cn.mellerex.btsp.enhanced.android.util.Utils;
import cn.mellerex.btsp.enhanced.android.view.MessageDialogFragment;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 已选择联系人页面
 */
public class SelectedContactsActivity extends BaseActivity implements OnItemClickListener, OnClickListener {

    /**
     * Message code for handler; each send rebuilds the action button label from the current set
     * size.
     */
    private final int REFRESH_ITEM_COUNT = 0x01;

    /**
     * Read from the "operationType" extra; it picks the button label, what doAction does and how
     * the add-more button behaves.
     */
    private int actionType = 0;

    /**
     * Upper limit on the number of chosen items, from the "maxCount" extra. Any value of 0 or
     * below means no limit, because every check first tests maxCount > 0.
     */
    private int maxCount = 0;

    private Button vAction;

    private Button vCancel;

    private Button vClear;

    private View vNameLayout;

    private CheckBox vCheckBox;

    private Button vAddMore;

    private TextView vConferenceName;

    private ImageButton vBack;

    private ListView vSelectedItemList;

    private HashSet<Serializable> selectedItems; // 已选择的项

    private MixContactsListAdapter mixContactsListAdapter;

    /**
     * From the "selectMode" extra. A value of 2 turns off row taps, so the default number of each
     * item cannot be changed.
     */
    private int selectMode = 1;

    /**
     * Built on the first row tap that has several numbers and reused after that; each tap replaces
     * its items and listener before show.
     */
    private AlertDialog.Builder vNumberChosesDialog = null;

    /**
     * Scratch list for onItemClick, cleared at the start of each tap.
     */
    private List<String> numberList = new ArrayList<String>();

    /**
     * Shared by buklSms and shareApp, each of which resets it first. The SMS confirm listener
     * reads it only when tapped, so another action that runs before that tap would change what is
     * sent.
     */
    private StringBuffer numbers = new StringBuffer();

    /**
     * Created in initUI. Conference results arrive in callBack under the "CONFERENCE_CALL" key.
     */
    private ConferenceCallTask conferenceCallDataProvider;

    private String conferenceName;

    /**
     * Separator used to join numbers into one string; shareApp also splits on it.
     */
    private String mark = Utils.getSmsSeparator();

    private String TAG = "mcm";

    /** Group SMS picks an SMS template: buklSms hands the numbers to SmsTemplatesActivity */
    private boolean smsTemplate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because initUI finds every view with
        // findViewById, and that needs the layout in place.
        setContentView(R.layout.layout_selected_contacts);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI() {

        // 返回
        this.vBack = (ImageButton) this.findViewById(R.id.back);
        this.vBack.setOnClickListener(this);

        // 移除
        this.vClear = (Button) this.findViewById(R.id.clear);
        this.vClear.setOnClickListener(this);

        // 操作
        this.vAction = (Button) this.findViewById(R.id.action);
        this.vAction.setOnClickListener(this);

        // 取消
        this.vCancel = (Button) this.findViewById(R.id.cancel);
        this.vCancel.setOnClickListener(this);

        this.vCheckBox = (CheckBox) this.findViewById(R.id.check_box_all);

        this.vCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        this.vNameLayout = this.findViewById(R.id.tips_bar);

        this.vNameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // 添加更多
        this.vAddMore = (Button) this.findViewById(R.id.add_more);
        this.vAddMore.setOnClickListener(this);

        this.vSelectedItemList = (ListView) this.findViewById(android.R.id.list);
        this.vSelectedItemList.setOnItemClickListener(this);
        {
            // The caller must supply the "selectedItems" extra, because the log call below
            // dereferences the set right away.
            this.selectedItems = (HashSet<Serializable>) this.getIntent().getSerializableExtra("selectedItems");
            conferenceName = this.getIntent().getStringExtra("CONFERENCE_NAME");
            vConferenceName = (TextView) this.findViewById(R.id.conferen_name_tips);

            // The header text comes from the chosen set together with the optional passed name.
            // doAction and callBack later save this shown text as the history name.
            vConferenceName.setText(ConferenceHistoryUtils.getConferenceName(selectedItems, conferenceName));
            L.i(TAG, "已选择页面 selectedItems==" + this.selectedItems.toString() + "=size=" + this.selectedItems.size());
            this.actionType = this.getIntent().getIntExtra("operationType", 0);
            if (this.actionType == AppConfig.OPERATION_TYPE_BULK_SMS) {
                this.findViewById(R.id.sms_template).setVisibility(View.VISIBLE);
                this.findViewById(R.id.sms_template).setOnClickListener(this);
            }
            this.maxCount = this.getIntent().getIntExtra("maxCount", 0);
            this.selectMode = this.getIntent().getIntExtra("selectMode", 1);

            // 设置操作与最大项数
            this.handler.sendEmptyMessage(REFRESH_ITEM_COUNT);

            this.mixContactsListAdapter = new MixContactsListAdapter(this, 2, this);

            // The adapter gets a copy of the set as a list. Any change to selectedItems therefore
            // needs a fresh setData call, which is what the delete case does.
            this.mixContactsListAdapter.setData(new ArrayList<Serializable>(selectedItems));

            // set selected numbers
            for (Serializable item : this.selectedItems) {
                String number = null;
                // The casts below tie each adapter type to a class: 0 is ContactsModel, 1 is
                // NameNumberPair, 2 is a bare String, 3 is RecentNumber.
                int itemType = this.mixContactsListAdapter.getItemType(item);
                switch (itemType) {
                case 0:
                    ContactsModel bt = (ContactsModel) item;
                    if (!Utils.isEmpty(bt.getMobile1())) {
                        number = PhoneUtil.getPhoneType(2) + " " + PhoneUtil.phoneNumberFilter(bt.getMobile1(), 2);
                    } else if (!Utils.isEmpty(bt.getMobile2())) {
                        number = PhoneUtil.getPhoneType(10) + " " + PhoneUtil.phoneNumberFilter(bt.getMobile2(), 10);
                    } else if (!Utils.isEmpty(bt.getOfficePhone())) {
                        number = PhoneUtil.getPhoneType(1) + " " + PhoneUtil.phoneNumberFilter(bt.getOfficePhone(), 1);
                    } else if (!Utils.isEmpty(bt.getHomePhone())) {
                        number = PhoneUtil.getPhoneType(4) + " " + PhoneUtil.phoneNumberFilter(bt.getHomePhone(), 4);
                    }
                    break;
                case 1:
                    NameNumberPair nameNumberPair = (NameNumberPair) item;
                    // Stored as "label number". bareNumber later drops everything up to the first
                    // space.
                    number = nameNumberPair.lable + " " + nameNumberPair.number;
                    break;
                case 2:
                    // String items are already a bare number, so the action loops append them
                    // without stripping anything.
                    number = (String) item;
                    break;
                case 3:
                    RecentNumber recNum = (RecentNumber) item;
                    // Stored as "name number". bareNumber does not parse this text; it reads the
                    // RecentNumber's number field directly.
                    number = recNum.name + " " + recNum.number;
                    break;
                }
                Log.i("contacts", "itemType=" + itemType + "--number--" + number);

                this.mixContactsListAdapter.setSelectedNumbers(item, number);
            }
            this.vSelectedItemList.setAdapter(this.mixContactsListAdapter);

            this.conferenceCallDataProvider = new ConferenceCallTask(this);
        }

        // 仅显示模式下不允许点击条目切换号码
        if (selectMode == 2) {
            // This replaces the listener set earlier in initUI, so in this mode onItemClick never
            // runs.
            this.vSelectedItemList.setOnItemClickListener(null);
        }
    }

    @Override
    public void onClick(View view) {
        Intent returnIntent = new Intent();
        switch (view.getId()) {
        // 移除按钮
        case R.id.clear:
            // Returns RESULT_OK with an empty set, so the caller sees every selection removed.
            DialogUtils.toastDialog(this, "您已移除所有联系人。");
            this.selectedItems.clear();
            returnIntent.putExtra("selectedItems", selectedItems);
            setResult(Activity.RESULT_OK, returnIntent);
            this.finish();
            break;

        // 取消按钮
        case R.id.cancel:
            setResult(Activity.RESULT_CANCELED);
            this.finish();
            break;
        // 返回
        case R.id.back:
            returnIntent.putExtra("selectedItems", selectedItems);
            // Back passes result code 3 with the current set, so the caller can tell it apart from
            // OK and CANCELED and keep any deletions made here.
            setResult(3, returnIntent);
            this.finish();
            break;
        // 添加更多
        case R.id.add_more:
            // With the select-contacts action, adding more just returns to the caller the same way
            // back does. For the other actions, a new picker is started with the set, the action
            // type and the limit, and this screen then closes.
            if (this.actionType == AppConfig.OPERATION_TYPE_SELECT_CONTACTS) {
                returnIntent.putExtra("selectedItems", selectedItems);
                setResult(3, returnIntent);
                this.finish();
            } else {

                returnIntent = new Intent(this, SelectContactsActivity2.class);
                returnIntent.putExtra("selectedItems", selectedItems);
                for (Serializable item : selectedItems) {

                    L.i("mcm", "select  selectedItems=" + item);

                }
                returnIntent.putExtra("operationType", this.actionType);
                returnIntent.putExtra("maxCount", this.maxCount);
                startActivity(returnIntent);
                this.finish();

            }
            break;

        case R.id.delete:
            // The delete view's tag holds the item of its row. The action loops walk
            // selectedItems, so a removed item is skipped even if the adapter still maps a number
            // for it.
            this.selectedItems.remove(view.getTag());
            this.mixContactsListAdapter.setData(new ArrayList<Serializable>(selectedItems));
            this.mixContactsListAdapter.notifyDataSetChanged();
            this.handler.sendEmptyMessage(REFRESH_ITEM_COUNT);
            break;
        case R.id.sms_template:
            // buklSms reads this flag while doAction runs synchronously, and the flag is cleared
            // right after. Only this button sends the numbers to the template screen; the action
            // button still confirms and sends directly.
            this.smsTemplate = true;
            this.doAction();
            this.smsTemplate = false;
            break;
        // 操作按钮
        case R.id.action:
            this.doAction();
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Collects every number the tapped item has, so the user can choose one of them as the
        // item's number.
        this.numberList.clear();
        final Serializable item = this.mixContactsListAdapter.getItem(position);

        switch (this.mixContactsListAdapter.getItemType(item)) {
        case 0:
            ContactsModel bt = (ContactsModel) item;
            if (!Utils.isEmpty(bt.getMobile1())) {
                this.numberList.add(PhoneUtil.getPhoneType(2) + " " + PhoneUtil.phoneNumberFilter(bt.getMobile1(), 2));
            }

            if (!Utils.isEmpty(bt.getMobile2())) {
                this.numberList.add(PhoneUtil.getPhoneType(10) + " " + PhoneUtil.phoneNumberFilter(bt.getMobile2(), 10));
            }

            if (!Utils.isEmpty(bt.getOfficePhone())) {
                this.numberList.add(PhoneUtil.getPhoneType(1) + " " + PhoneUtil.phoneNumberFilter(bt.getOfficePhone(), 1));
            }

            if (!Utils.isEmpty(bt.getHomePhone())) {
                this.numberList.add(PhoneUtil.getPhoneType(4) + " " + PhoneUtil.phoneNumberFilter(bt.getHomePhone(), 4));
            }
            break;
        case 1:
            NameNumberPair nameNumberPair = (NameNumberPair) item;
            // Unlike initUI, this looks up all numbers of the contact from the local cache by
            // contactId. Each entry is shown as its type label and the number, so bareNumber can
            // still strip the label later.
            List<PhoneNumber> list = LocalContactCache.getPhoneNumbers(nameNumberPair.contactId);
            if (!Utils.collectionIsNullOrEmpty(list)) {
                for (PhoneNumber number : list) {
                    this.numberList.add(getString(number.phoneTypeDescResId()) + " " + number.phoneNumber);
                }
            }
            break;
        case 2:
            String number = (String) item;
            this.numberList.add(number);
            break;
        case 3:
            RecentNumber recNumber = (RecentNumber) item;
            // Only the bare number is added here, but a single entry never opens the chooser, so
            // the stored "name number" text stays as it was.
            this.numberList.add(recNumber.number);
            break;
        }

        // A chooser opens only for two or more numbers. Type 2 and 3 items always give one entry,
        // so tapping them always shows the one-number toast.
        if (Utils.collectionIsNullOrEmpty(this.numberList)) {
            DialogUtils.toastDialog(this, "Ta没有任何可用的号码哦");
        } else if (this.numberList.size() == 1) {
            DialogUtils.toastDialog(this, "Ta只有一个号码哦");
        } else {
            final String[] numberArr = this.numberList.toArray(new String[this.numberList.size()]);
            if (this.vNumberChosesDialog == null) {
                this.vNumberChosesDialog = new AlertDialog.Builder(this);
                this.vNumberChosesDialog.setTitle("请选择一个号码");
            }
            this.vNumberChosesDialog.setItems(numberArr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The listener captures this tap's item and array, so a later tap on another
                    // row cannot change what this choice updates.
                    mixContactsListAdapter.setSelectedNumbers(item, numberArr[which]);
                    mixContactsListAdapter.notifyDataSetChanged();
                }
            }).show();
        }
    }

    private void doAction() {
        // Checks run in order: an empty set first, then the limit. For example, with maxCount 5
        // and six items, the "最多只能选5人" toast shows and nothing runs.
        int itemCount = this.selectedItems.size();
        if (itemCount == 0) {
            DialogUtils.toastDialog(this, "您还没选择任何联系人哦。");
        } else if (this.maxCount > 0 && itemCount > this.maxCount) {
            DialogUtils.toastDialog(this, "最多只能选" + maxCount + "人哦！");
        } else {
            switch (this.actionType) {
            case AppConfig.OPERATION_TYPE_SHARE:
                if (!NetIOUtils.isNetworkAvailable(this)) {
                    // With no network, the first button still goes ahead with sharing and the
                    // second opens the wireless settings.
                    this.showMessageDialog(getString(R.string.alert_dialog_title), getString(R.string.share_app_no_network_tips), true,
                            getString(R.string.share_app_no_network_left_button), new MessageDialogFragment.Button1ClickListener() {
                                public void onClick(MessageDialogFragment messageDialogFragment) {
                                    shareApp();
                                    messageDialogFragment.dismiss();
                                }
                            }, getString(R.string.share_app_no_network_right_button), new MessageDialogFragment.Button2ClickListener() {
                                public void onClick(MessageDialogFragment messageDialogFragment) {
                                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                    startActivity(intent);
                                    messageDialogFragment.dismiss();
                                }
                            });
                } else {
                    this.shareApp();
                }
                break;
            case AppConfig.OPERATION_TYPE_BULK_SMS:
                this.buklSms();
                // History is saved right after buklSms returns, whether the SMS was sent, the
                // confirm dialog was cancelled or no valid number was found.
                ConferenceHistoryUtils utils = new ConferenceHistoryUtils(this);
                utils.saveConferenceHistory(selectedItems, vConferenceName.getText().toString(), actionType);
                break;
            case AppConfig.OPERATION_TYPE_CONFERENCE_CALL:
                this.multiPartyCall();
                break;
            case AppConfig.OPERATION_TYPE_SELECT_CONTACTS:
                L.i("mcm", "OPERATION_TYPE_SELECT_CONTACTS");

                Intent intent = new Intent();
                // Returns the set with RESULT_OK, the same way the clear case does, but with the
                // items kept.
                intent.putExtra("selectedItems", selectedItems);
                setResult(Activity.RESULT_OK, intent);
                this.finish();
                break;
            default:
                break;
            }
        }
    }

    private void buklSms() {
        try {
            // The buffer is reset so numbers from an earlier run do not carry over.
            this.numbers.setLength(0);
            int itemCount = 0;
            Map<Serializable, String> selectedNumbers = this.mixContactsListAdapter.getSelectedNumbers();

            for (Serializable key : this.selectedItems) {
                // Items with no entry in the adapter's map add nothing and are not counted.
                if (selectedNumbers.containsKey(key)) {
                    if (key instanceof String) {
                        this.numbers.append(selectedNumbers.get(key)).append(mark);
                    } else {
                        // Numbers for non-String items are stored as "label number", so the text
                        // after the first space is the bare number. For example, "手机
                        // 13800000000" gives "13800000000". Recent numbers are read from the item
                        // itself. String items are stored bare and are appended as they are.
                        this.numbers.append(bareNumber(key, selectedNumbers.get(key))).append(mark);
                    }
                    itemCount++;
                }
            }
            // With no numbers added, the buffer is empty, so the trim below must be skipped.
            if (itemCount == 0) {
                DialogUtils.toastDialog(this, "您选择的联系人都没有有效的电话号码哦。");
            } else {
                // Drops the separator after the last number. For numbers n1 and n2 with separator
                // S, "n1Sn2S" becomes "n1Sn2".
                this.numbers.setLength(this.numbers.length() - this.mark.length());
                if (this.smsTemplate) {
                    startActivity(new Intent(this, SmsTemplatesActivity.class).putExtra(AppConfig.NUMBERS, numbers.toString()));
                    return;
                }
                DialogUtils.createConfirmAndCanelDialog(this, getString(R.string.alert_dialog_title), Utils.ToDBC(getString(R.string.alert_dialog_bulksms2)),
                        new DialogOnClickListener() {
                            public void onClick(View v) {
                                PhoneUtil.buldSMS(SelectedContactsActivity.this, "普通短信", numbers.toString());
                                dialog.dismiss();
                            }
                        }, new DialogOnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void multiPartyCall() {
        // The conference path runs only when getMobileSP returns 1 for the user's mobile;
        // otherwise the toast in the else branch shows.
        if (PhoneUtil.getMobileSP(spu.getMobile()) == 1) {
            int itemCount = 0;
            // Sized for every item, but filled only up to itemCount, because i moves forward only
            // for items that have a chosen number.
            String[] receive = new String[this.selectedItems.size()];
            Map<Serializable, String> selectedNumbers = this.mixContactsListAdapter.getSelectedNumbers();
            int i = 0;
            for (Serializable key : this.selectedItems) {
                if (selectedNumbers.containsKey(key)) {
                    if (key instanceof String) {
                        receive[i++] = selectedNumbers.get(key);
                    } else {
                        receive[i++] = bareNumber(key, selectedNumbers.get(key));
                    }
                    itemCount++;
                }
            }
            if (itemCount == 0) {
                DialogUtils.toastDialog(this, "您选择的联系人都没有有效的电话号码哦。");
            } else if (itemCount == 1) {
                // A single number does not need a conference, so that number is dialled directly.
                AppUtils.callPhone(this, receive[0], "多方通话");
            } else {

                // When httpTest returns false, this method shows nothing further and no call is
                // started.
                if (NetIOUtils.httpTest(this)) {
                    this.showMessageDialog(getString(R.string.alert_dialog_title), getString(R.string.conference_call_confirm_tips), true,
                            getString(R.string.alert_dialog_ok), new MessageDialogFragment.Button1ClickListener() {
                                public void onClick(MessageDialogFragment dialogFragment) {
                                    dialogFragment.dismiss();
                                    MobclickAgent.onEvent(SelectedContactsActivity.this, "conference_call", "企业联系人");
                                    // An analytics event is logged first, and then the request
                                    // goes out. Its result comes back to callBack.
                                    conferenceCallDataProvider.conferenceCall(receive, SelectedContactsActivity.this);
                                }
                            }, getString(R.string.alert_dialog_cancel), null);
                }

            }
        } else {
            DialogUtils.toastDialog(this, "对不起，您不是中国电信用户，暂不能使用本功能");
        }
    }

    private String bareNumber(Serializable key, String selected) {
        // The name part of a recent item's stored text may itself contain spaces, so the number
        // field is read directly.
        if (key instanceof RecentNumber) {
            return ((RecentNumber) key).number;
        }
        // With no space, indexOf returns -1 and the whole string is returned. "L 123" gives "123",
        // and "123" stays "123".
        return selected.substring(selected.indexOf(' ') + 1);
    }

    private void shareApp() {
        L.i("mcm", "mixContactsListAdapter.getSelectedNumbers(=)+" + this.mixContactsListAdapter.getSelectedNumbers());
        // Reset here, outside the try, so every run starts with an empty buffer, as in buklSms.
        this.numbers.setLength(0);

        try {
            int itemCount = 0;
            Map<Serializable, String> selectedNumbers = this.mixContactsListAdapter.getSelectedNumbers();
            for (Serializable key : this.selectedItems) {
                if (selectedNumbers.containsKey(key)) {
                    if (key instanceof String) {
                        this.numbers.append(selectedNumbers.get(key)).append(mark);
                    } else {
                        this.numbers.append(bareNumber(key, selectedNumbers.get(key))).append(mark);
                    }
                    itemCount++;
                }
            }

            if (itemCount == 0) {
                DialogUtils.toastDialog(this, "您选择的联系人都没有有效的电话号码哦。");
            } else {
                // Same trim as in buklSms. The joined string is then split on the separator again
                // to get one array entry per number for sendShareSMS.
                this.numbers.setLength(this.numbers.length() - this.mark.length());
                L.i("mcm", "numbers+" + this.numbers.toString());
                PhoneUtil.sendShareSMS(this, numbers.toString().split(mark), "更多页面-分享");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the thread that created the activity, so it can touch vAction safely after a delete
     * or during setup.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case REFRESH_ITEM_COUNT:
                switch (actionType) {
                case AppConfig.OPERATION_TYPE_SHARE:
                    if (maxCount > 0) {
                        vAction.setText("分享(" + selectedItems.size() + "/" + maxCount + ")");
                    } else {
                        vAction.setText("分享(" + selectedItems.size() + ")");
                    }
                    break;
                case AppConfig.OPERATION_TYPE_BULK_SMS:
                    if (maxCount > 0) {
                        vAction.setText("群发短信(" + selectedItems.size() + "/" + maxCount + ")");
                    } else {
                        vAction.setText("群发短信(" + selectedItems.size() + ")");
                    }
                    break;
                case AppConfig.OPERATION_TYPE_CONFERENCE_CALL:
                    if (maxCount > 0) {
                        vAction.setText("多方会议(" + selectedItems.size() + "/" + maxCount + ")");
                    } else {
                        vAction.setText("多方会议(" + selectedItems.size() + ")");
                    }
                    break;
                case AppConfig.OPERATION_TYPE_SELECT_CONTACTS:
                    if (maxCount > 0) {
                        vAction.setText("确定(" + selectedItems.size() + "/" + maxCount + ")");
                    } else {
                        vAction.setText("确定(" + selectedItems.size() + ")");
                    }
                    break;
                }
                // The label turns red once the set is over the limit, matching the check doAction
                // makes before it acts. With no limit, the color is never changed here.
                if (maxCount > 0) {
                    vAction.setTextColor(selectedItems.size() > maxCount ? Color.RED : getResources().getColor(R.color.bg_title));
                }
                break;
            }
        };
    };

    @Override
    public void callBack(String dataKey, int result, Object data) {

        Log.d(TAG, "dataKey=" + dataKey + " resul=" + result);
        // Only the conference call result is handled. A result of 1 means the request came back.
        // The returned text then decides what the user sees and whether history is saved.
        if (dataKey.equals("CONFERENCE_CALL")) {
            if (result == 1) {
                String conferenceCall = (String) data;
                try {

                    // Text containing "没有" is shown as a notice, and the method returns before
                    // saving history. "directCall" returns silently without saving.
                    if (conferenceCall != null && conferenceCall.contains("没有")) {
                        showMessageDialog("温馨提醒", conferenceCall, "确定", null);
                        return;
                    } else if (conferenceCall != null && conferenceCall.equals("directCall")) {
                        return;
                    } else if (TextUtils.isEmpty(conferenceCall)) {
                        showMessageDialog("温馨提醒", getString(R.string.conference_call_success_tips), "确定", null);
                    } else {
                        showMessageDialog("温馨提醒", conferenceCall, "确定", null);
                    }
                    ConferenceHistoryUtils utils = new ConferenceHistoryUtils(this);
                    utils.saveConferenceHistory(selectedItems, vConferenceName.getText().toString(), actionType);
                } catch (Exception e) {
                    DialogUtils.toastDialog(this, "发起多方通话失败，请重新尝试");
                    Log.e(TAG, e.getMessage(), e);
                }
            } else {
                DialogUtils.toastDialog(this, "发起多方通话失败，请重新尝试");
            }
        }
    }
}
