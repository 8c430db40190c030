/*
 * Hosts CommonContactFragment on a screen titled as the favourite contacts list. When a contact
 * detail screen started from the fragment returns RESULT_CHANGE, this activity tells the fragment
 * to reload both of its sources.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.content.Intent;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.util.L;

/**
 * 常用联系人
 * 
 */
public class CommonContactsActivity extends BaseActivity {
	/**
	 * Request code the fragment uses when it starts a contact detail screen through this activity.
	 */
	public static final int VIEW_CONTACT_DETAIL = 1;
	CommonContactFragment df;

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {

	}

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_organizationtree);
		setPageTitle("收藏的联系人");
		showBack();
		AppManager.getInstance().addActivity(this);

		// A fragment the manager has restored is reused, so recreating the activity does not add a
		// duplicate.
		df = (CommonContactFragment) getSupportFragmentManager().findFragmentById(R.id.layout_fragment_content);
		if (df == null) {
			df = new CommonContactFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_content, df).commit();
		}
		
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.i("mcm", "requestCode = " + requestCode + "resultCode" + resultCode);
		// Any other request code or result code leaves the list unchanged.
		if (requestCode == VIEW_CONTACT_DETAIL && resultCode == RESULT_CHANGE) {
			df.loadData();
			
		}
	}
}
