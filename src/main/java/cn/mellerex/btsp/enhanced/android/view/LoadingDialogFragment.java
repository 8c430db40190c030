package cn.mellerex.btsp.enhanced.android.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner with a tip text (tips[0], by default the "please wait" text).
 */
public class LoadingDialogFragment extends DialogFragment {

	public static LoadingDialogFragment newInstance(String... tips) {
		LoadingDialogFragment fragment = new LoadingDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tips", tips != null && tips.length > 0 ? tips[0] : null);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(Color.WHITE);
		layout.addView(new ProgressBar(getActivity()));

		TextView message = new TextView(getActivity());
		String tips = getArguments() == null ? null : getArguments().getString("tips");
		message.setText(tips == null || tips.length() == 0 ? "请稍候..." : tips);
		message.setTextColor(Color.BLACK);
		message.setPadding(pad, 0, 0, 0);
		layout.addView(message);

		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}
}
