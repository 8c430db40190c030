/*
 * Shows a page whose back text clears app state through AppUtils.backClear, opens
 * LoginIntroductionActivity and finishes the host activity.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.login.LoginIntroductionActivity;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;

public class MoreFragment extends BaseFragment{

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return setContentView(R.layout.fragment_more, inflater, container, savedInstanceState);
	}
	
	@Override
	public void initUI() {
		findViewById(R.id.backTxt).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current activity is finished after the new one starts, so pressing back does
				// not return to this page.
				AppUtils.backClear(getActivity());
				Intent intent = new Intent(getActivity(), LoginIntroductionActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
	}

	
}
