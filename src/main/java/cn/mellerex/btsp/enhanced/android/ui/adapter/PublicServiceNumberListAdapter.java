/*
 * Lists public service numbers, one row per entity with its name, notice and up to two numbers.
 * getView reuses cached child views through Holder and hides either number line when its text is
 * empty. The list starts empty and is replaced whole by setData, which does not notify the list
 * view of the change.
 */
package cn.mellerex.btsp.enhanced.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.entity.PublicNumberEntity;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.util.Collections;
import java.util.List;

public class PublicServiceNumberListAdapter extends BaseAdapter
{
	private List<PublicNumberEntity> publicNumbers = Collections.emptyList();

	private LayoutInflater inflater;

	/**
	 * With a null context the inflater stays null.
	 */
	public PublicServiceNumberListAdapter(Context context)
	{
		if (context != null)
		{
			inflater = LayoutInflater.from(context);
		}
	}

	private class Holder
	{
		public TextView vName;
		public TextView vNumber1;
		public TextView vNumber2;
		public TextView vNotice;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		final PublicNumberEntity publicNumber = publicNumbers.get(position);
		Holder holder;

		if (view == null)
		{
			holder = new Holder();
			view = inflater.inflate(R.layout.item_public_number, null);

			holder.vName = (TextView) view.findViewById(R.id.name);
			holder.vNotice = (TextView) view.findViewById(R.id.notice);
			holder.vNumber1 = (TextView) view.findViewById(R.id.number1);
			holder.vNumber2 = (TextView) view.findViewById(R.id.number2);
			view.setTag(holder);
		}
		else
		{
			holder = (Holder) view.getTag();
		}

		holder.vName.setText(publicNumber.name);
		holder.vNotice.setText(publicNumber.notice);
		holder.vNumber1.setText(publicNumber.number1);
		holder.vNumber2.setText(publicNumber.number2);

		// Visibility is set in both branches because a recycled row may carry the state of an
		// earlier entity; e.g. an entity with only number1 shows that line and hides number2.
		if (!Utils.isEmpty(publicNumber.number1))
		{
			holder.vNumber1.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.vNumber1.setVisibility(View.GONE);
		}

		if (!Utils.isEmpty(publicNumber.number2))
		{
			holder.vNumber2.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.vNumber2.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public int getCount()
	{
		return publicNumbers.size();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public PublicNumberEntity getItem(int position)
	{
		return publicNumbers.get(position);
	}

	/**
	 * Stores the caller's list as given, without copying it.
	 */
	public void setData(List<PublicNumberEntity> publicNumbers)
	{
		this.publicNumbers = publicNumbers;
	}
}
