/*
 * An empty fragment: callBack ignores every result, and initUI builds no views or data.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;

public class CommonGroupFragment extends BaseFragment {

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
	}

	@Override
	public void initUI() {
	}

}
