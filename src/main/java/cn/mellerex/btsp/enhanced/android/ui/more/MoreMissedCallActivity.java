/*
 * Shows and edits the line's call-forwarding settings for four cases (unconditional, busy, no
 * answer, unreachable), plus a "politely hook" switch stored through spu. initUI wires the views,
 * creates the request task and calls getStatus, which queries the forwarding state; callBack
 * passes the returned list to refreshItems, which redraws the four rows. Tapping a row asks for
 * the opposite of its current state: turning a row on opens an inline number panel that sends
 * operation "S", and turning it off sends "C". Each "CALL_FORWARD" reply calls getStatus again, so
 * the checkboxes only ever change to match a fresh server query.
 */
package cn.mellerex.btsp.enhanced.android.ui.more;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.GetongCallforwardResultItemModel;
import cn.mellerex.btsp.enhanced.android.model.GetongCallforwardResultModel;
import cn.mellerex.btsp.enhanced.android.model.GetongCommonResultModel;
import cn.mellerex.btsp.enhanced.android.request.PersonalCommunicationsAssistantTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;
import cn.mellerex.btsp.enhanced.android.view.MessageDialogFragment;

import java.util.List;

public class MoreMissedCallActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Internal type codes. Requests use the letters U, B, N and D for codes 1 to 4, and
     * cancelCallForward turns 5 into operation "CA" with no type letter.
     */
    private static final int UNCONDITIONAL_CALL_FORWARDING = 1;
    private static final int BUSYING_CALL_FORWARDING = 2;
    private static final int NO_ANSWER_CALL_FORWARDING = 3;
    private static final int UNREACHABLE_CALL_FORWARDING = 4;
    private static final int CANCEL_ALL_CALL_FORWARDING = 5;

    /**
     * Created in initUI before the first getStatus call; every query and update request goes
     * through it with this activity as the listener.
     */
    private PersonalCommunicationsAssistantTask personalCommunicationsAssistantDataProvider;
    private CheckBox vSwitchButtonPolitelyHook;
    private View vLayoutUnconditional;
    private CheckBox vCheckBoxUnconditional;
    private TextView vTextViewUnconditional;
    private View vLayoutBusying;
    private CheckBox vCheckBoxBusying;
    private TextView vTextViewBusying;
    private View vLayoutNoAnswer;
    private CheckBox vCheckBoxNoAnswer;
    private TextView vTextViewNoAnswer;
    private View vLayoutUnreachable;
    private CheckBox vCheckBoxUnreachable;
    private TextView vTextViewUnreachable;
    private View vLayoutSubmit;
    private EditText vEditTextSubmit;
    private TextView vTextViewSubmit;
    private Button vButtonSubmit;

    /**
     * Dispatches on dataKey and dismisses the progress dialog for both keys; resultCode 1 counts
     * as success in both branches.
     */
    @Override
    public void callBack(String dataKey, int resultCode, Object data) {
        dismissProgressDialog();
        if (dataKey.equals("QUERY_CALL_FORWARD")) {
            if (resultCode == 1) {
                // The data is cast only on success; on any other code the rows keep their previous
                // state.
                getongCallforwardResult = (GetongCallforwardResultModel) data;
                refreshItems(getongCallforwardResult.getList());
            } else {
                showToast("呼转信息读取失败！");
            }
        } else if (dataKey.equals("CALL_FORWARD")) {
            // Cast before resultCode is checked, and data may be null, so the code check below
            // also tests for null.
            GetongCommonResultModel getongCommonResult = (GetongCommonResultModel) data;
            if (resultCode == 1) {
                showToast("设置成功！");
                // Only a successful set hides the number panel, so after a failure the typed
                // number stays on screen for another try.
                vLayoutSubmit.setVisibility(View.GONE);
            } else {
                // A failed reply with code "-8" gets its own toast saying no forwarding was set;
                // every other failure gets the generic one.
                if (getongCommonResult != null && "-8".equals(getongCommonResult.getCode())) {
                    showToast("取消失败，您未设置呼转。");
                } else {
                    showToast("设置失败！");
                }

            }
            // Runs whether the request succeeded or failed, so the rows are always redrawn from
            // the server's state rather than from the tap.
            getStatus();
        }
    }

    private GetongCallforwardResultModel getongCallforwardResult;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views exist if the base class calls
        // initUI during creation.
        setContentView(R.layout.layout_more_missed_call);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initUI() {
        showBack();
        setPageTitle("漏话设置");

        vSwitchButtonPolitelyHook = (CheckBox) findViewById(R.id.switch_politely_hook);
        vLayoutUnconditional = findViewById(R.id.layout_unconditional);
        vLayoutUnconditional.setOnClickListener(this);
        vCheckBoxUnconditional = (CheckBox) findViewById(R.id.cb_unconditional);
        vTextViewUnconditional = (TextView) findViewById(R.id.tv_unconditional);

        vLayoutBusying = findViewById(R.id.layout_busying);
        vLayoutBusying.setOnClickListener(this);
        vCheckBoxBusying = (CheckBox) findViewById(R.id.cb_busying);
        vTextViewBusying = (TextView) findViewById(R.id.tv_busying);

        vLayoutBusying = findViewById(R.id.layout_busying);
        vLayoutBusying.setOnClickListener(this);
        vCheckBoxBusying = (CheckBox) findViewById(R.id.cb_busying);
        vTextViewBusying = (TextView) findViewById(R.id.tv_busying);

        vLayoutNoAnswer = findViewById(R.id.layout_no_answer);
        vLayoutNoAnswer.setOnClickListener(this);
        vCheckBoxNoAnswer = (CheckBox) findViewById(R.id.cb_no_answer);
        vTextViewNoAnswer = (TextView) findViewById(R.id.tv_no_answer);

        vLayoutUnreachable = findViewById(R.id.layout_unreachable);
        vLayoutUnreachable.setOnClickListener(this);
        vCheckBoxUnreachable = (CheckBox) findViewById(R.id.cb_unreachable);
        vTextViewUnreachable = (TextView) findViewById(R.id.tv_unreachable);

        vLayoutSubmit = findViewById(R.id.layout_submit);
        vTextViewSubmit = (TextView) findViewById(R.id.tv_submit);
        vEditTextSubmit = (EditText) findViewById(R.id.et_submit);
        vButtonSubmit = (Button) findViewById(R.id.btn_submit);
        vButtonSubmit.setOnClickListener(this);

        // The stored value is applied before the listener below is attached, so this setChecked
        // does not trigger the permission check.
        vSwitchButtonPolitelyHook.setChecked(spu.getIsShowPolitelyHook());
        personalCommunicationsAssistantDataProvider = new PersonalCommunicationsAssistantTask(this);

        // Users whose PCA set id is positive and not 51 have the new value stored directly. Any
        // other user gets the no-permission dialog whenever the new value differs from the stored
        // one. Both confirming and cancelling store false and reset the switch. That reset calls
        // this listener again with isChecked false, which now equals the stored value, so no
        // second dialog opens.
        vSwitchButtonPolitelyHook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (spu.getPCASetId(spu.getMobile()) > 0 && spu.getPCASetId(spu.getMobile()) != 51) {
                    spu.setIsShowPolitelyHook(isChecked);
                } else {
                    if (spu.getIsShowPolitelyHook() != isChecked) {
                        showMessageDialog(getString(R.string.alert_dialog_title),
                                getString(R.string.pca_no_permission_tips),
                                "确定",
                                new MessageDialogFragment.Button1ClickListener() {
                                    @Override
                                    public void onClick(MessageDialogFragment dialogFragment) {
                                        spu.setIsShowPolitelyHook(false);
                                        vSwitchButtonPolitelyHook.setChecked(spu.getIsShowPolitelyHook());
                                        dialogFragment.dismiss();
                                    }
                                }, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        spu.setIsShowPolitelyHook(false);
                                        vSwitchButtonPolitelyHook.setChecked(spu.getIsShowPolitelyHook());
                                    }
                                }
                        );
                    }
                }
            }
        });
        // The first status query. It comes last because it needs the task created above.
        getStatus();

    }

    //更新状态
    private void getStatus() {
        // The progress dialog shown here is dismissed in callBack when the QUERY_CALL_FORWARD
        // reply arrives.
        showProgressDialog();
        personalCommunicationsAssistantDataProvider.queryCallForward(MoreMissedCallActivity.this);
    }

    /**
     * Each row passes the negation of its checkbox, which is the state being asked for, and leaves
     * the checkbox itself unchanged. For example, tapping an unchecked busy row gives
     * checked=true, which opens the number panel. The box only becomes checked after refreshItems
     * reads the server's reply.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.layout_unconditional:
                setCallForwarding(UNCONDITIONAL_CALL_FORWARDING, !vCheckBoxUnconditional.isChecked());
                break;
            case R.id.layout_busying:
                setCallForwarding(BUSYING_CALL_FORWARDING, !vCheckBoxBusying.isChecked());
                break;
            case R.id.layout_no_answer:
                setCallForwarding(NO_ANSWER_CALL_FORWARDING, !vCheckBoxNoAnswer.isChecked());
                break;
            case R.id.layout_unreachable:
                setCallForwarding(UNREACHABLE_CALL_FORWARDING, !vCheckBoxUnreachable.isChecked());
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same PCA set id test as the politely hook switch. Permitted users must also pass
     * NetIOUtils.httpTest; if that fails, nothing happens.
     */
    private void setCallForwarding(int type, boolean checked) {
        if (spu.getPCASetId(spu.getMobile()) > 0 && spu.getPCASetId(spu.getMobile()) != 51) {
            if (NetIOUtils.httpTest(this)) {
                if (checked) {
                    showCallForwardConfigDialog(type);
                } else {
                    cancelCallForward(type);
                }
            }
        } else {
            // Users without permission only get an informational dialog whose button closes it; no
            // request is sent.
            showMessageDialog(getString(R.string.alert_dialog_title),
                    getString(R.string.pca_no_permission_tips),
                    "确定",
                    new MessageDialogFragment.Button1ClickListener() {
                        @Override
                        public void onClick(MessageDialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                    });
        }
    }

    /**
     * Despite its name, this opens no dialog. It shows the inline submit panel, sets its prompt
     * for the type, and replaces the submit button's click listener with one bound to this type.
     * The row tapped last therefore decides what Submit sends.
     */
    private void showCallForwardConfigDialog(int type) {
        try {
            if (NetIOUtils.httpTest(this)) {
                vLayoutSubmit.setVisibility(View.VISIBLE);
                String textSubmit = null;

                switch (type) {
                    case UNCONDITIONAL_CALL_FORWARDING:
                        textSubmit = "请输入无条件呼转号码";
                        break;

                    case BUSYING_CALL_FORWARDING:
                        textSubmit = "请输入忙时呼转号码";
                        break;

                    case NO_ANSWER_CALL_FORWARDING:
                        textSubmit = "请输入无应答呼转号码";
                        break;

                    case UNREACHABLE_CALL_FORWARDING:
                        textSubmit = "请输入不可及呼转号码";
                        break;

                    default:
                        break;
                }

                // textSubmit stays null for a type outside 1 to 4, which leaves the prompt empty.
                vTextViewSubmit.setText(textSubmit);
                vButtonSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trimmed number must be non-empty and must differ from spu's own
                        // mobile number; each failure shows a toast and sends nothing.
                        String number = vEditTextSubmit.getText().toString().trim();
                        if (Utils.isEmpty(number)) {
                            showToast("请输入呼转号码");
                        } else if (spu.getMobile().equals(number)) {
                            showToast("不能呼转本机号码");
                        } else {
                            // Uses the same letter mapping as cancelCallForward; a type outside 1
                            // to 4 would send a null type letter.
                            String typeStr = null;
                            switch (type) {
                                case UNCONDITIONAL_CALL_FORWARDING:
                                    typeStr = "U";
                                    break;
                                case BUSYING_CALL_FORWARDING:
                                    typeStr = "B";
                                    break;
                                case NO_ANSWER_CALL_FORWARDING:
                                    typeStr = "N";
                                    break;
                                case UNREACHABLE_CALL_FORWARDING:
                                    typeStr = "D";
                                    break;
                                default:

                                    break;
                            }

                            if (NetIOUtils.httpTest(MoreMissedCallActivity.this)) {
                                showProgressDialog();
                                // Sends "S" with the type letter and number. The reply reaches
                                // callBack under "CALL_FORWARD", which hides the panel on success
                                // and re-queries.
                                personalCommunicationsAssistantDataProvider.callForward("S", typeStr, number, MoreMissedCallActivity.this);
                            }

                        }
                    }
                });
            }
        } catch (Exception e) {
            // An exception during panel setup is caught and passed to L.e with tag "mcm" instead
            // of propagating, so the panel may stay partly set up.
            L.e("mcm", e.getMessage(), e);
        }

    }

    /**
     * Sends operation "C" with the type letter and a null number. For example, type 2 sends ("C",
     * "B", null). Type 5 instead sends ("CA", null, null), and any other type sends "C" with a
     * null type.
     */
    private void cancelCallForward(int type) {
        if (NetIOUtils.httpTest(this)) {
            String typeStr = null;
            String operationType = "C";
            switch (type) {
                case UNCONDITIONAL_CALL_FORWARDING:
                    typeStr = "U";
                    break;
                case BUSYING_CALL_FORWARDING:
                    typeStr = "B";
                    break;
                case NO_ANSWER_CALL_FORWARDING:
                    typeStr = "N";
                    break;
                case UNREACHABLE_CALL_FORWARDING:
                    typeStr = "D";
                    break;
                case CANCEL_ALL_CALL_FORWARDING:
                    operationType = "CA";
                    break;
                default:
                    break;
            }

            if (NetIOUtils.httpTest(this)) {
                showProgressDialog();
                personalCommunicationsAssistantDataProvider.callForward(operationType, typeStr, null, MoreMissedCallActivity.this);
            }
        }
    }

    /**
     * First clears all four rows, so any type missing from the list shows as off. Each item then
     * checks the row whose letter matches it and shows its number only when the number is
     * non-empty. Unknown letters are ignored, and if a letter repeats, the last non-empty number
     * wins.
     */
    private void refreshItems(List<GetongCallforwardResultItemModel> callforwardResultItemList) {

        //修改checkBox的状态
        vCheckBoxUnconditional.setChecked(false);
        vTextViewUnconditional.setText("");
        vCheckBoxBusying.setChecked(false);
        vTextViewBusying.setText("");
        vCheckBoxNoAnswer.setChecked(false);
        vTextViewNoAnswer.setText("");
        vCheckBoxUnreachable.setChecked(false);
        vTextViewUnreachable.setText("");

        // A null or empty list leaves all four rows unchecked and blank.
        if (!Utils.collectionIsNullOrEmpty(callforwardResultItemList)) {
            for (GetongCallforwardResultItemModel item : callforwardResultItemList) {
                if ("U".equals(item.getType())) {
                    vCheckBoxUnconditional.setChecked(true);
                    if (!Utils.isEmpty(item.getNumber())) {
                        vTextViewUnconditional.setText(item.getNumber());
                    }
                } else if ("B".equals(item.getType())) {
                    vCheckBoxBusying.setChecked(true);
                    if (!Utils.isEmpty(item.getNumber())) {
                        vTextViewBusying.setText(item.getNumber());
                    }
                } else if ("N".equals(item.getType())) {
                    vCheckBoxNoAnswer.setChecked(true);
                    if (!Utils.isEmpty(item.getNumber())) {
                        vTextViewNoAnswer.setText(item.getNumber());
                    }
                } else if ("D".equals(item.getType())) {
                    vCheckBoxUnreachable.setChecked(true);
                    if (!Utils.isEmpty(item.getNumber())) {
                        vTextViewUnreachable.setText(item.getNumber());
                    }
                }
            }
        }

        //根据无条件呼转是否开启，来操作来电其他三项背景色为灰色
        if (vCheckBoxUnconditional.isChecked()) {
            // Disabled views deliver no clicks, so while unconditional forwarding is on, the other
            // three rows cannot be toggled through onClick. The else branch re-enables them once
            // it is off.
            vLayoutBusying.setEnabled(false);
            vCheckBoxBusying.setEnabled(false);
            vTextViewBusying.setEnabled(false);

            vLayoutNoAnswer.setEnabled(false);
            vCheckBoxNoAnswer.setEnabled(false);
            vTextViewNoAnswer.setEnabled(false);

            vLayoutUnreachable.setEnabled(false);
            vCheckBoxUnreachable.setEnabled(false);
            vTextViewUnreachable.setEnabled(false);

        } else {
            vLayoutBusying.setEnabled(true);
            vCheckBoxBusying.setEnabled(true);
            vTextViewBusying.setEnabled(true);

            vLayoutNoAnswer.setEnabled(true);
            vCheckBoxNoAnswer.setEnabled(true);
            vTextViewNoAnswer.setEnabled(true);

            vLayoutUnreachable.setEnabled(true);
            vCheckBoxUnreachable.setEnabled(true);
            vTextViewUnreachable.setEnabled(true);
        }

        dismissProgressDialog();
    }
}
