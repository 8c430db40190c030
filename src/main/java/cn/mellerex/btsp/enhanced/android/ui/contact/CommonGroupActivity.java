/*
 * An empty activity: callBack ignores every result, and initUI sets no layout or views.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;

public class CommonGroupActivity extends BaseActivity {

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
	}

	@Override
	protected void initUI() {
	}
}
