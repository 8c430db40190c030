/*
 * Lists public service categories, each given as a String array whose first element is the
 * category label and whose second is its item count. getView shows the label and the count in
 * parentheses, reusing cached views through Holder.
 */
package cn.mellerex.btsp.enhanced.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;

import java.util.Collections;
import java.util.List;

public class PublicServiceTypeListAdapter extends BaseAdapter
{
	private List<String[]> types = Collections.emptyList();

	private LayoutInflater inflater;

	public PublicServiceTypeListAdapter(Context context)
	{
		if (context != null)
		{
			inflater = LayoutInflater.from(context);
		}
	}

	private class Holder
	{
		public TextView vType;
		public TextView vCount;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		final String[] type = types.get(position);
		Holder holder;

		if (view == null)
		{
			holder = new Holder();
			view = inflater.inflate(R.layout.item_public_number_type, null);

			holder.vType = (TextView) view.findViewById(R.id.type);
			holder.vCount = (TextView) view.findViewById(R.id.count);
			view.setTag(holder);
		}
		else
		{
			holder = (Holder) view.getTag();
		}

		// Each array needs at least two elements; e.g. {"Banks", "12"} shows "Banks" and "(12)".
		holder.vType.setText(type[0]);
		holder.vCount.setText("(" + type[1] + ")");

		return view;
	}

	@Override
	public int getCount()
	{
		return types.size();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public String[] getItem(int position)
	{
		return types.get(position);
	}

	/**
	 * Replaces the list without copying it or notifying the list view.
	 */
	public void setTypes(List<String[]> types)
	{
		this.types = types;
	}
}
