/*
 * Hosts the history list for one operation type, taken from the "operationType" intent extra, with
 * bulk SMS as the default. initUI sets the page title for that type and wires the choose-contact
 * button. It also embeds ConferenceHistoryListFragment in contentLayout, and the fragment calls
 * getType to load matching records. A delete-all started here reports to callBack, which asks the
 * fragment to reload. The choose-contact button opens SelectContactsActivity2 in contact mode with
 * the type and its member limit.
 */
package cn.mellerex.btsp.enhanced.android.ui.explore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.mine.SelectContactsActivity2;
import cn.mellerex.btsp.enhanced.android.util.ConferenceHistoryUtils;
import cn.mellerex.btsp.enhanced.android.util.L;

/**
 * <p>
 * 会话列表
 * <p>
 */
public class ConferenceHistroyListActivity extends BaseActivity implements android.view.View.OnClickListener {

	private ConferenceHistoryListFragment conferenceHistoryListFragment;
	private int type;
	private View vSelectBotton;
	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		// Only the delete-by-type result is handled here, and the fragment is refreshed only on
		// result code 1.
		if (dataKey.equals("DATA_KEY_DELETE_BY_TYPE")) {
			if (resultCode == 1) {
				conferenceHistoryListFragment.refreshData();
			}
		}
	}

	@Override
	protected void initUI() {
		showBack();
		// A missing extra falls back to bulk SMS, so getType never returns an unset value after
		// initUI.
		type = getIntent().getIntExtra("operationType", AppConfig.OPERATION_TYPE_BULK_SMS);
		switch (type) {
		case AppConfig.OPERATION_TYPE_BULK_SMS:
			setPageTitle("群发短信");
			break;
		case AppConfig.OPERATION_TYPE_CONFERENCE_CALL:
			setPageTitle("多方通话");
			break;
		// An unrecognised type leaves the page title unset and is only logged.
		default:
			L.i("mcm", "type出错");
			break;
		}
		vSelectBotton = findViewById(R.id.choose_contact);
		vSelectBotton.setOnClickListener(this);
		// The fragment instance, including one restored by the fragment manager, is reused; a new
		// one is created and added only when none exists.
		if (conferenceHistoryListFragment == null) {
			conferenceHistoryListFragment = (ConferenceHistoryListFragment) getSupportFragmentManager().findFragmentById(R.id.contentLayout);
		}
		if (conferenceHistoryListFragment == null) {
			conferenceHistoryListFragment = new ConferenceHistoryListFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.contentLayout, conferenceHistoryListFragment).commit();
		}
		AppManager.getInstance().addActivity(this);
	}

	/**
	 * The fragment reads this value in both its initUI and refreshData.
	 */
	public int getType() {
		return type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_conference_history2);
        super.onCreate(savedInstanceState);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_clear:
			// The outcome arrives in callBack under "DATA_KEY_DELETE_BY_TYPE".
			new ConferenceHistoryUtils(this).deleteConferenceHistoryByType(type, this);
			break;
		case R.id.choose_contact:
			Intent intent = new Intent(ConferenceHistroyListActivity.this, SelectContactsActivity2.class);
	        intent.putExtra("operationType", type);
	        // Types other than the two known ones send no maxCount extra.
	        switch (type) {
	          case AppConfig.OPERATION_TYPE_BULK_SMS:
	            intent.putExtra("maxCount", AppConfig.BULK_SMS_MAX_COUNT); // 群发短信
	            break;
	          case AppConfig.OPERATION_TYPE_CONFERENCE_CALL:
	            intent.putExtra("maxCount", AppConfig.CONFENRENCE_CALL_MAX_COUNT); // 会议通话创建
	            break;
	        }
	        intent.putExtra("selectMode", AppConfig.SELECT_MODE_CONTACT);
	        startActivity(intent);
			break;
		}
		
	}

}
