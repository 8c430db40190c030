package cn.mellerex.btsp.enhanced.android.ui.login;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.WebViewHolderActivity;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.umeng.analytics.MobclickAgent;

/**
 * 登录前的介绍页面
 */
public class LoginIntroductionActivity extends BaseActivity implements View.OnClickListener {

    private TextView agreement;
    private TextView servetel;
    private CheckBox vAgree;
    private View vNext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initUI() {
        setContentView(R.layout.layout_login_introduction2);
        setPageTitle("总机服务");
        showBack();

        vNext = findViewById(R.id.next);
        vNext.setClickable(true);
        vNext.setOnClickListener(this);

        agreement = (TextView) findViewById(R.id.agreement);
        agreement.setClickable(true);
        agreement.setOnClickListener(this);

        servetel = (TextView) findViewById(R.id.severtel);
        servetel.setClickable(true);
        servetel.setOnClickListener(this);
        servetel.setText(AppUtils.getVoiceCheckCodePhoneNumber(this));
        servetel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        vAgree = (CheckBox) findViewById(R.id.agree);

        if (BTSPApplication.getInstance().getNoSim() == 1) {
            spu.setTempMobile("13900000000");
        }
    }

    @Override
    public void callBack(String dataKey, int resultCode, Object data) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.agreement:
                String agreement_url = MobclickAgent.getConfigParams(this, "agreement_url");    //获取参数从友盟
                Intent intent = new Intent(this, WebViewHolderActivity.class);
                intent.putExtra("url", agreement_url);
                startActivity(intent);
                break;
            case R.id.next:
                if (NetIOUtils.httpTest(this)) {

                    if (!Utils.isEmpty(spu.getTempMobile())) {
                        Log.i("mcm", "获取到号码，跳转到NumberChoose " + spu.getTempMobile());
                        Intent intent1 = new Intent(this, NumberChooseActivity.class);
                        startActivity(intent1);
                    } else {
                        Log.i("mcm", "获取不到号码,跳转到MobileLogin " + spu.getTempMobile());
                        Intent intent2 = new Intent(this, MobileLoginActivity.class);
                        startActivity(intent2);
                    }
                    finish();
                }
                break;
            case R.id.severtel:
                Uri uri = Uri.parse("tel:" + servetel.getText());
                Intent it = new Intent().setAction(Intent.ACTION_CALL).setData(uri);
                startActivity(it);
                break;
        }
    }
}
