/*
 * Edits two per-account switches for automatic contact-database updates: the Wi-Fi switch and the
 * switch_3g switch. Both checkboxes are loaded from and written to NotAutoDeleteShareUtil, keyed
 * by the mobile number that SharedPreferencesUtils holds, so each account keeps its own settings.
 */
package cn.mellerex.btsp.enhanced.android.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.util.NotAutoDeleteShareUtil;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

/**
 * 通讯录下载策略
 * 
 */
public class DbUpdateSetActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	private CheckBox vSwitchButtonWifi;
	private CheckBox vSwitchButton3G;
	SharedPreferencesUtils spu;
	NotAutoDeleteShareUtil notDelSpu;
	private TextView vTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contacts_download_policy);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		showBack();
		vTitle = (TextView) findViewById(R.id.pageTitleTxt);
		vTitle.setText("通讯录自动更新设置");
		vSwitchButtonWifi = (CheckBox) findViewById(R.id.switch_wifi);
		vSwitchButton3G = (CheckBox) findViewById(R.id.switch_3g);
		spu = SharedPreferencesUtils.getInstance(this);
		notDelSpu=NotAutoDeleteShareUtil.getInstance(this);
		// Listeners are attached only after the saved states are restored, so loading the screen
		// writes nothing back.
		vSwitchButtonWifi.setChecked(notDelSpu.getIsDbAutoUpdateViaWifi(spu.getMobile()));
		vSwitchButton3G.setChecked(notDelSpu.getIsDbAutoUpdateWhenSmall(spu.getMobile()));
		vSwitchButtonWifi.setOnCheckedChangeListener(this);
		vSwitchButton3G.setOnCheckedChangeListener(this);
		
	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
	}


	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.switch_wifi:
			notDelSpu
					.setIsDbAutoUpdateViaWifi(spu.getMobile(), isChecked);
			break;
		case R.id.switch_3g:
			notDelSpu
					.setIsDbAutoUpdateWhenSmall(spu.getMobile(), isChecked);
			break;
		default:
			break;
		}
		// Any change to either switch also sets the first update tip flag to true for this
		// account.
		notDelSpu.setIsFirstTipUpdate(spu.getMobile(), true);
		
	}

}
