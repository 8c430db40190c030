/*
 * Hosts DownCompanyContactFragment in the contacts update screen. The fragment is added only when
 * the container is empty, so a recreated activity keeps the restored fragment instead of adding a
 * second one.
 */
package cn.mellerex.btsp.enhanced.android.ui.more;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;

public class DownCompanyContactsActivity2 extends BaseActivity {

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {

	}

	@Override
	protected void initUI() {
		setContentView(R.layout.act_down_company_contacts2);
		showBack();
		setPageTitle("通讯录手动检查更新");
		AppManager.getInstance().addActivity(this);

		if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment_content) == null)
			getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_content, new DownCompanyContactFragment()).commit();
	}
}
