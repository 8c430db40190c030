/*
 * Hosts SearchCompanyFragment in layout_fragment_content under the title "搜索单位", with the back
 * control shown. The fragment is added only while that container holds none, so a recreated screen
 * keeps the fragment it restored instead of adding a second one.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.view.KeyEvent;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;

public class SearchCompanyActivity extends BaseActivity {

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_organizationtree);
		setPageTitle("搜索单位");
		showBack();
		SearchCompanyFragment df = new SearchCompanyFragment();
		if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment_content) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_content, df).commit();
		}
		

	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Enter is consumed here and never reaches the default key handling.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
