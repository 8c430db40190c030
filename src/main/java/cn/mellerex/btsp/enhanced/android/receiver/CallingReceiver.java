/*
 * Reacts to phone call broadcasts: an outgoing call, or an incoming call that is ringing with a
 * known number, starts ContactCardInCallingService with the number and direction if the matching
 * preference allows it, and the idle state stops that service. serviceIntent is static, so every
 * receiver instance shares it, while incomingFlag, phoneNumber and context belong to one instance.
 * On idle, when the preferences record that the call came from here and the service is running, a
 * message to the handler asks it to stop the service again.
 */
package cn.mellerex.btsp.enhanced.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.service.ContactCardInCallingService;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.MobileBeaviorStatUtils;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

import com.cndatacom.framework.util.CollectionUtils;
import com.zenlalio.android.telephony.CPTelephonyManager;

public class CallingReceiver extends BroadcastReceiver {

    private Context context;
    private static Intent serviceIntent;// 弹屏service intent
    private String phoneNumber;// 电话号码
    private SharedPreferencesUtils spu;

    /**
     * 呼入电话标志
     */
    private boolean incomingFlag = false;

    @Override // 当系统广播器，receiver到来电、呼出或挂机广播时onReceive方法被调用
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        spu = BTSPApplication.getInstance().getSharedPreferencesUtil();
        L.e("mcm", "onReceive intent.getAction()=" + intent.getAction());
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // 开机广播不做处理
        } else if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {// 呼出电话时
            callTime = System.currentTimeMillis();
            incomingFlag = false;
            // Outgoing calls take the dialled number from the outgoing-call extra, and
            // incomingFlag is cleared first so that openPlayScreenService checks the outgoing-card
            // preference.
            phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
            openPlayScreenService();

        } else {// 来电
            // The number is set to null when the broadcast carries no incoming-number extra, which
            // stops the RINGING case from opening the card.
            if (intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER))
                phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            else
                phoneNumber = null;
            // 接收电话状态广播，如果接收到电话状态改变广播，则执行相应的处理方法
            int callState = 0;
            // The dual-SIM broadcast asks CPTelephonyManager for the state of the slot given in
            // "phoneIdKey", which defaults to 1; every other action reads the single state from
            // TelephonyManager.
            if (intent.getAction().equals("android.intent.action.DUAL_PHONE_STATE")) {
                int phoneId = intent.getIntExtra("phoneIdKey", 1);
                CPTelephonyManager cptm = CPTelephonyManager.getDefault();
                callState = cptm.getDualCallState(phoneId);
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                callState = tm.getCallState();
            }
            switch (callState) {
                case TelephonyManager.CALL_STATE_RINGING:// 来电事件
                    // incomingFlag must be set before openPlayScreenService, which reads it to
                    // choose between the incoming and outgoing preference.
                    incomingFlag = true;
                    if (phoneNumber != null)
                        openPlayScreenService();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:// 接通事件
                    break;
                case TelephonyManager.CALL_STATE_IDLE:// 挂机事件
                    if (!incomingFlag)
                        idleTime = System.currentTimeMillis();
                    // Clearing the flag first means one idle event triggers at most one handler
                    // message, and only while the card service is running.
                    if (spu.getIsCallFromUs()) {
                        spu.setIsCallFromUs(false);
                        boolean isServiceRunning = AppUtils.isServiceRunning(context, ContactCardInCallingService.class.getName());
                        if (isServiceRunning) {
                            handler.sendEmptyMessage(UPLOAD_CALL_LOG);
                        }
                    }

                    // 删除服务界面
                    if (serviceIntent != null)
                        context.stopService(serviceIntent);
                    break;
                default:
                    break;
            }
        }
    }

    private long callTime;
    private long idleTime;
    private final int UPLOAD_CALL_LOG = 1;
    /**
     * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that creates the receiver; its only message stops the card service.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_CALL_LOG:
                    // The IDLE branch has already called stopService with the same intent, so this
                    // call repeats the stop through the message queue.
                    if (serviceIntent != null) {
                        L.d("mcm_call", "context.stopService(serviceIntent);");
                        context.stopService(serviceIntent);
                    }
                    break;

                default:
                    break;
            }
        };

    };

    /**
     * 打开弹屏服务界面
     */
    private void openPlayScreenService() {
        L.d("mcm", "openPlayScreenService");
        L.d("mcm", "(incomingFlag && spu.getIsShowIncomingCallCard())=" + (incomingFlag && spu.getIsShowIncomingCallCard()));
        L.d("mcm", "(!incomingFlag && spu.getIsShowOutgoingCallCard())=" + (!incomingFlag && spu.getIsShowOutgoingCallCard()));
        // A card appears only if the preference for the current direction is on and the number is
        // non-empty; an incoming call with the incoming card off shows nothing even when the
        // outgoing card is on.
        if (((incomingFlag && spu.getIsShowIncomingCallCard()) || (!incomingFlag && spu.getIsShowOutgoingCallCard())) && !CollectionUtils.isEmpty(phoneNumber)) {// 根据参数判断是否显示
            L.d("mcm", " show  card");
            MobileBeaviorStatUtils.onEvens(context, "MODULE", "来电弹屏");
            // Each new card replaces the shared intent, so a later stop targets the most recently
            // started service.
            serviceIntent = new Intent(context, ContactCardInCallingService.class);
            serviceIntent.putExtra("isIncomingCall", incomingFlag);
            serviceIntent.putExtra("phoneNumber", phoneNumber);
            context.startService(serviceIntent);
        }
    }
}
