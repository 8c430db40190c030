/*
 * Lists the numbers typed in by hand, each row with a delete view tagged with its number so the
 * one shared click listener can tell which entry to remove. setData copies the given numbers into
 * an internal list that is never null, but it does not redraw, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package cn.mellerex.btsp.enhanced.android.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ManualNumberListAdapter extends BaseAdapter {

	private List<String> numbers = new ArrayList<String>();

	private LayoutInflater inflater;
	private View.OnClickListener onClickListener;

	public ManualNumberListAdapter(Activity activity, View.OnClickListener onClickListener) {
		if (activity != null) {
			this.inflater = LayoutInflater.from(activity);
			this.onClickListener = onClickListener;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String number = numbers.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_manual_number_list, null);
			holder.vNumber = (TextView) convertView.findViewById(R.id.number);
			holder.vDelete = convertView.findViewById(R.id.delete);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.vNumber.setText(number);
		// The tag is set again on every bind because a recycled row may still hold the delete tag
		// of an earlier number.
		holder.vDelete.setTag(number);
		holder.vDelete.setOnClickListener(onClickListener);
		
		return convertView;
	}

	@Override
	public int getCount() {
		return numbers.size();
	}

	@Override
	public String getItem(int position) {
		return numbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The old list is cleared before copying, so a repeated number in the input shows twice and an
	 * empty input empties the list.
	 */
	public void setData(Collection<String> numbers) {
		this.numbers.clear();
		this.numbers.addAll(numbers);
	}
	private class Holder {
		public TextView vNumber;
		public View vDelete;
	}
}
