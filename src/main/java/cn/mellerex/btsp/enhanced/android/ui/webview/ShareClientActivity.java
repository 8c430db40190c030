package cn.mellerex.btsp.enhanced.android.ui.webview;

import android.content.DialogInterface;

import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.mine.ExchangeClientDialogFragment2;

/**
 * 分享客户端（更多→分享）：显示分享对话框 ExchangeClientDialogFragment2（短信、微信、朋友圈、更多），对话框关闭时结束本页
 */
public class ShareClientActivity extends BaseActivity {

	@Override
	protected void initUI() {
		// 重建时对话框已随 FragmentManager 恢复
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
