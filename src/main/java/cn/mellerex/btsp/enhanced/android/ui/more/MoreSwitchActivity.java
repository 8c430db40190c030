/*
 * Shows a page of switches backed by spu: incoming and outgoing call cards, message and advice
 * vibration, and politely hook. initUI loads each checkbox from spu, and onCheckedChanged writes
 * each change straight back. The page also has rows that open device-specific setup dialogs, a web
 * help page whose address comes from a remote config parameter, and PopWindowsHelpActivity.
 * callBack is empty because the page sends no requests.
 */
package cn.mellerex.btsp.enhanced.android.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.WebViewHolderActivity;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.MobileBeaviorStatUtils;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.NotAutoDeleteShareUtil;

import com.umeng.analytics.MobclickAgent;

public class MoreSwitchActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    private CheckBox vSwitchButtonIncoming;
    private CheckBox vSwitchButtonOutgoing;

    private CheckBox vSwitchButtonPolitelyHook;

    private TextView vTitle;
    private View vLayoutMoreContractHelp;
    private View vLayoutMoreContract;

    private CheckBox vSwitchButtonMessageVibra;
    private CheckBox vSwitchButtonAdviceVibra;
    private TextView vNext;
    private View layout_xiaomi;
    private View layout_huawei;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views exist if the base class calls
        // initUI during creation.
        setContentView(R.layout.layout_more_switch);
        super.onCreate(savedInstanceState);
    }

    /**
     * Empty because this page issues no data requests that would report back here.
     */
    @Override
    public void callBack(String dataKey, int resultCode, Object data) {

    }

    @Override
    public void initUI() {
        showBack();
        vTitle = (TextView) findViewById(R.id.pageTitleTxt);
        vTitle.setText("开关");
        layout_xiaomi = findViewById(R.id.layout_xiaomi);
        layout_xiaomi.setOnClickListener(this);
        layout_huawei = findViewById(R.id.layout_huawei);
        layout_huawei.setOnClickListener(this);
        vSwitchButtonIncoming = (CheckBox) findViewById(R.id.switch_incoming);
        vSwitchButtonOutgoing = (CheckBox) findViewById(R.id.switch_outgoing);

        vSwitchButtonMessageVibra = (CheckBox) findViewById(R.id.switch_message_vibra);
        vSwitchButtonAdviceVibra = (CheckBox) findViewById(R.id.switch_advice_vibra);
        vSwitchButtonPolitelyHook = (CheckBox) findViewById(R.id.switch_politely_hook);

        vLayoutMoreContractHelp = findViewById(R.id.layout_screen_popup_help);

        vLayoutMoreContract = findViewById(R.id.layout_screen_popup);
        vNext = (TextView) findViewById(R.id.btn_next);
        vNext.setOnClickListener(this);
        vLayoutMoreContractHelp.setOnClickListener(this);
        vLayoutMoreContract.setOnClickListener(this);
        vSwitchButtonPolitelyHook.setOnClickListener(this);
        // The listeners are attached before the stored values are applied below. Any setChecked
        // that changes a box from its layout default therefore runs onCheckedChanged, which writes
        // the same value back to spu and, for the two call-card switches, records the statistics
        // event.
        vSwitchButtonIncoming.setOnCheckedChangeListener(this);
        vSwitchButtonOutgoing.setOnCheckedChangeListener(this);
        vSwitchButtonMessageVibra.setOnCheckedChangeListener(this);
        vSwitchButtonAdviceVibra.setOnCheckedChangeListener(this);
        vSwitchButtonPolitelyHook.setOnCheckedChangeListener(this);

        vSwitchButtonIncoming.setChecked(spu.getIsShowIncomingCallCard());
        vSwitchButtonOutgoing.setChecked(spu.getIsShowOutgoingCallCard());
        vSwitchButtonMessageVibra.setChecked(spu.getIsMessageVibra());
        vSwitchButtonAdviceVibra.setChecked(spu.getIsAdviceVibra());
        vSwitchButtonPolitelyHook.setChecked(spu.getIsShowPolitelyHook());


        // The layout_xiaomi row is shown only when AppUtils.isXiaoMi() returns true; otherwise it
        // is removed from the layout.
        if (AppUtils.isXiaoMi()) {
            layout_xiaomi.setVisibility(View.VISIBLE);
        } else {
            layout_xiaomi.setVisibility(View.GONE);
        }
        if (AppUtils.isHuaWei()) {
            layout_huawei.setVisibility(View.VISIBLE);
        } else {
            layout_huawei.setVisibility(View.GONE);
        }
        layout_huawei.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_xiaomi:
                // Stores the flag under spu's mobile number before opening the setup dialog, so
                // the flag is kept per number.
                NotAutoDeleteShareUtil.getInstance(this).setIsFirstSetByXiaoMi(spu.getMobile(),true);
                DialogUtils.createXiaoMiAppSet(this).show();
                break;
            case R.id.layout_huawei:
                NotAutoDeleteShareUtil.getInstance(this).setIsFirstSetByHuaWei(spu.getMobile(),true);
                DialogUtils.createHuaWeiAppSet(this).show();

                break;
            case R.id.layout_screen_popup_help:
                // The help page opens only when NetIOUtils.httpTest passes. Its address is read
                // from the remote config key "ulr_screen_popup_help" and passed to
                // WebViewHolderActivity as the "url" extra.
                if (NetIOUtils.httpTest(this)){
                    String screen_popup_help_ulr = MobclickAgent.getConfigParams(BTSPApplication.getInstance().getBaseContext(), "ulr_screen_popup_help");
                    Intent intentFunction = new Intent(this, WebViewHolderActivity.class);
                    intentFunction.putExtra("url", screen_popup_help_ulr);
                    startActivity(intentFunction);
                }
                break;
            case R.id.layout_screen_popup:
            // The popup row and the next button both fall through to the same screen.
            case R.id.btn_next:
                    Intent it = new Intent(this, PopWindowsHelpActivity.class);
                    startActivity(it);
                break;
            default:
                break;
        }
    }


    /**
     * Each switch writes its own spu setter. The incoming and outgoing switches also record the
     * same "MODULE" event with the same label, so the statistics do not show which of the two
     * changed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_politely_hook:
                // Stored directly with no PCA set id check, unlike the same switch on the
                // missed-call screen.
                spu.setIsShowPolitelyHook(isChecked);
                break;

            case R.id.switch_incoming:
                L.i("mcm", "switch_incoming isChecked=" + isChecked);
                spu.setIsShowIncomingCallCard(isChecked);
                MobileBeaviorStatUtils.onEvens(this, "MODULE", "来去电弹屏设置");


                break;
            case R.id.switch_outgoing:
                spu.setIsShowOutgoingCallCard(isChecked);

                MobileBeaviorStatUtils.onEvens(this, "MODULE", "来去电弹屏设置");

                break;
            case R.id.switch_message_vibra:
                spu.setIsMessageVibra(isChecked);
                break;
            case R.id.switch_advice_vibra:
                spu.setIsAdviceVibra(isChecked);
                break;
            default:
                break;
        }
    }
}
