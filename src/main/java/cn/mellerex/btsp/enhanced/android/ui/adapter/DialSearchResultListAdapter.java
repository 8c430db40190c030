/*
 * Shows dial-pad search hits as list rows, colouring the matched span red in the name, in the
 * pinyin line or in the number, chosen by each item's hitType, and adding a location looked up
 * from NumberLocationCache. The list passed in or given to setData is used as is, not copied, and
 * notifyDataSetChanged sorts it in place with NamePairComparator before redrawing. Callers should
 * therefore call setData and then notifyDataSetChanged to get ordered rows. Each row's call view
 * carries its number as a tag, so the one shared click listener can tell which number was tapped.
 */
package cn.mellerex.btsp.enhanced.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.request.NumberLocationCache;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DialSearchResultListAdapter extends BaseAdapter {

	private final String TAG = getClass().getSimpleName();

	private LayoutInflater inflater;
	private List<NameNumberPair> nameNumberPairs;
	private View.OnClickListener onClickListener;
	
	private NamePairComparator namePairComparator =new NamePairComparator();
	/**
	 * With a null context no field is set, so getCount and getView would then fail on the null
	 * list and inflater.
	 */
	public DialSearchResultListAdapter(Context context, List<NameNumberPair> nameNumberPairs, View.OnClickListener onClickListener) {
		if (context != null) {
			this.inflater = LayoutInflater.from(context);
			this.nameNumberPairs = nameNumberPairs;
			this.onClickListener = onClickListener;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NameNumberPair nameNumberPair = getItem(position);
		ItemViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ItemViewHolder();
			convertView = inflater.inflate(R.layout.item_dial_search_result, null);
			viewHolder.vName = (TextView) convertView.findViewById(R.id.name);
			viewHolder.vPinyin = (TextView) convertView.findViewById(R.id.pinyin);
			viewHolder.vNumber = (TextView) convertView.findViewById(R.id.number);
			viewHolder.vLocation = (TextView) convertView.findViewById(R.id.location);
			viewHolder.vCall = convertView.findViewById(R.id.call);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}

		// Rows are recycled, so the pinyin line is hidden first and only a pinyin hit shows it
		// again; without this a recycled row could keep an old pinyin line.
		viewHolder.vPinyin.setVisibility(View.GONE);
		// hit types: 1 = name, 2 = pinyin, 3 = number
		if (nameNumberPair.hitType == 1) {
			SpannableString spannableString = new SpannableString(nameNumberPair.hitWords);
			spannableString.setSpan(new ForegroundColorSpan(Color.RED), nameNumberPair.highlightStart, nameNumberPair.highlightEnd,
					0);
			viewHolder.vName.setText(spannableString, TextView.BufferType.SPANNABLE);
		} else if (nameNumberPair.hitType == 2) {
			viewHolder.vPinyin.setVisibility(View.VISIBLE);
			viewHolder.vName.setText(nameNumberPair.name);
			SpannableString spannableString = new SpannableString(nameNumberPair.hitWords);
			spannableString.setSpan(new ForegroundColorSpan(Color.RED), nameNumberPair.highlightStart, nameNumberPair.highlightEnd,
					0);
			viewHolder.vPinyin.setText(spannableString, TextView.BufferType.SPANNABLE);
		} else {
			viewHolder.vName.setText(nameNumberPair.name);
		}

		// For a number hit the span indices index into number, not hitWords; they must lie inside
		// that string or setSpan throws.
		if (nameNumberPair.hitType == 3) {
			SpannableString spannableString = new SpannableString(nameNumberPair.number);
			spannableString.setSpan(new ForegroundColorSpan(Color.RED), nameNumberPair.highlightStart, nameNumberPair.highlightEnd,
					0);
			viewHolder.vNumber.setText(spannableString, TextView.BufferType.SPANNABLE);
		} else {
			viewHolder.vNumber.setText(nameNumberPair.number);
		}

		// An empty location sets the view INVISIBLE rather than GONE, so it keeps its space and
		// rows stay the same height.
		String loc = NumberLocationCache.getNumberLocation(nameNumberPair.number);
		if (!Utils.isEmpty(loc)) {
			viewHolder.vLocation.setText(loc);
			viewHolder.vLocation.setVisibility(View.VISIBLE);
			((ViewGroup)viewHolder.vLocation.getParent()).setVisibility(View.VISIBLE);
		} else {
			viewHolder.vLocation.setVisibility(View.INVISIBLE);
		}

		viewHolder.vCall.setTag(nameNumberPair.number);
		viewHolder.vCall.setOnClickListener(onClickListener);
		
		return convertView;
	}

	@Override
	public int getCount() {
		return nameNumberPairs.size();
	}

	@Override
	public NameNumberPair getItem(int position) {
		return nameNumberPairs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The list is only stored here; the rows are sorted and redrawn only when notifyDataSetChanged
	 * is called.
	 */
	public void setData(List<NameNumberPair> nameNumberPairs) {
		this.nameNumberPairs = nameNumberPairs;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Sorting here means the order is set again on every refresh, including after outside code
		// changes the shared list.
		Collections.sort(nameNumberPairs, namePairComparator);
		super.notifyDataSetChanged();
	}

	private class ItemViewHolder {
		public TextView vName;
		public TextView vPinyin;
		public TextView vNumber;
		public TextView vLocation;
		public View vCall;
	}
	
	private class NamePairComparator implements Comparator<NameNumberPair>{

		@Override
		public int compare(NameNumberPair lhs, NameNumberPair rhs) {
			
			// Every comparison puts rhs first, so larger values sort earlier: if rhs.hitType is 3
			// and lhs.hitType is 1, typeC is 1 and rhs comes before lhs.
			int typeC = 0;
			if (rhs.hitType == lhs.hitType) {
				typeC = 0;
			}else if (rhs.hitType > lhs.hitType) {
				typeC = 1;
			} else {
				typeC = -1;
			}
			
			// Both string comparisons run before any early return, so name and number must be
			// non-null even when the highlighted share alone decides the order.
			int nameC  = rhs.name.compareTo(lhs.name);
			int numC = rhs.number.compareTo(lhs.number);
			int percent = 0;
			// For example, highlighting 0..2 of "abcd" gives 0.5, and a full match gives 1.0. The
			// shares are compared exactly, so any difference in share decides the order.
			double lp = 1.0* (lhs.highlightEnd - lhs.highlightStart)/lhs.hitWords.length();
			double rp = 1.0* (rhs.highlightEnd - rhs.highlightStart)/rhs.hitWords.length();
			// The highlighted share wins over hit type: lhs with share 0.5 and rhs with 1.0 gives
			// 1, so rhs sorts first whatever the hit types. Ties then fall to the higher hitType,
			// then names in descending order, then numbers in descending order.
			percent = Double.compare(rp, lp);
			if (percent != 0) {
				return percent;
			} 
			if (typeC != 0) {
				return typeC;
			} else {
				if (nameC != 0) {
					return nameC;
				}
				if (numC != 0) {
					return numC;
				}
			}
			return 0;
		}
		
	}
}
