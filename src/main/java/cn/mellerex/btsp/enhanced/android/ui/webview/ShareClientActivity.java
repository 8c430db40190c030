package cn.mellerex.btsp.enhanced.android.ui.webview;

import android.content.DialogInterface;

import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.mine.ExchangeClientDialogFragment2;

/**
 * Share the client (More -> Share): shows the share dialog ExchangeClientDialogFragment2 (SMS, WeChat,
 * Moments, more) and finishes this screen when the dialog closes
 */
public class ShareClientActivity extends BaseActivity {

	@Override
	protected void initUI() {
		// On re-creation the dialog has already been restored with the FragmentManager
		if (getSupportFragmentManager().findFragmentByTag("shareClient") == null) {
			new ShareClientDialogFragment().show(getSupportFragmentManager(), "shareClient");
		}
	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
	}

	public static class ShareClientDialogFragment extends ExchangeClientDialogFragment2 {

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			if (getActivity() != null && !getActivity().isChangingConfigurations()) {
				getActivity().finish();
			}
		}
	}
}
