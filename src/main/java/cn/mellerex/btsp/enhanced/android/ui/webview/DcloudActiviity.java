/*
 * Activity whose UI setup and callback are both empty, so it adds nothing beyond what BaseActivity
 * already does.
 */
package cn.mellerex.btsp.enhanced.android.ui.webview;

import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;

public class DcloudActiviity extends BaseActivity {

	@Override
	protected void initUI() {
		
	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		
	}

}
