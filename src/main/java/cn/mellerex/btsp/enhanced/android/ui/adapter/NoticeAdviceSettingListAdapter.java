package cn.mellerex.btsp.enhanced.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;

import java.util.List;

/**
 * Notice settings list: one row per company; checked means that company's notices are shown
 * (TokenEntity.isShowAdvice).
 */
public class NoticeAdviceSettingListAdapter extends BaseAdapter {

	private final Context context;
	private final List<TokenEntity> tokens;

	public NoticeAdviceSettingListAdapter(Context context) {
		this.context = context;
		this.tokens = BTSPApplication.getInstance().getToken(false);
	}

	@Override
	public int getCount() {
		return tokens == null ? 0 : tokens.size();
	}

	@Override
	public TokenEntity getItem(int position) {
		return tokens.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			TextView name = new TextView(context);
			name.setTextColor(Color.BLACK);
			name.setTextSize(16);
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			CheckBox check = new CheckBox(context);
			check.setClickable(false);
			check.setFocusable(false);
			row.addView(check);
		}
		TokenEntity token = getItem(position);
		((TextView) row.getChildAt(0)).setText(token.companyName);
		((CheckBox) row.getChildAt(1)).setChecked(token.isShowAdvice);
		return row;
	}
}
