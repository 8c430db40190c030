/*
 * Shows local contacts with letter section headers worked out from each contact's first pinyin
 * string, plus either checkboxes for choosing several or a button that opens ChoosePhoneDialog.
 * Selection is held in two sets, pairs and numbers, which addSelectedItem and removeSelectedItem
 * keep in step. They also pass each change to the activity when it implements
 * BaseFragment.Selectable. Both constructors and setLocalContactsList copy the given list, so
 * later changes to the caller's list do not show. setSearch and setShowNumber only store flags, so
 * the caller must call notifyDataSetChanged for them to take effect.
 */
package cn.mellerex.btsp.enhanced.android.ui.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.ChoosePhoneDialog;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LocalContactsListAdapter extends BaseAdapter {

	private final String TAG = getClass().getSimpleName();

	/**
	 * This starts as an immutable empty list, so a null activity in a constructor gives an empty
	 * adapter instead of a null list.
	 */
	private List<NameNumberPair> localContactsList = Collections.emptyList();

	/**
	 * This holds the selected pairs as Serializable so a set restored through setSelectedItem can
	 * be used directly; getView only counts NameNumberPair members in it.
	 */
	private Set<Serializable> selectedItem = new HashSet<Serializable>();

	private Set<String> selectedNumbers =  new HashSet<String>();

	private LayoutInflater inflater;

	private boolean isShowNumber = false;
	private boolean isSearch = false;
	private boolean isShowCheckbox = false;
	private int selectMode = 1;
	private Activity activity;
	public LocalContactsListAdapter(Activity activity, List<NameNumberPair> localContactsList, int selectMode,
			boolean isShowCheckbox) {
		if (activity != null) {
			this.activity = activity;
			this.inflater = LayoutInflater.from(activity);
			this.localContactsList = new ArrayList<NameNumberPair>(localContactsList);
			this.selectMode = selectMode;
			this.isShowCheckbox = isShowCheckbox;
		}
	}
	
	public LocalContactsListAdapter(Activity activity, List<NameNumberPair> localContactsList, boolean isShowCheckbox) {
		if (activity != null) {
			this.activity = activity;
			this.inflater = LayoutInflater.from(activity);
			this.localContactsList = new ArrayList<NameNumberPair>(localContactsList);
			this.isShowCheckbox = isShowCheckbox;
		}
	}

	@Override
	public int getCount() {
		return localContactsList.size();
	}

	@Override
	public NameNumberPair getItem(int position) {
		return localContactsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The contact id is used as the item id, so two numbers of one contact share an id.
		return localContactsList.get(position).contactId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_local_contact_list, null);
			holder = new Holder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.des = (TextView) convertView.findViewById(R.id.des);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.check_box);
			holder.tel = (TextView) convertView.findViewById(R.id.tel_num);
			holder.telBtn = (ImageView) convertView.findViewById(R.id.tel_btn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String curStr;
		String preStr;
		// Search results are not grouped under headers, so the header row is always hidden while
		// searching.
		if(isSearch){
			holder.alpha.setVisibility(View.GONE);
		} else {
			// Each item needs at least one pinyin string that is not empty, since the first
			// element and its first character are read.
			String curPinyin = new ArrayList<String>(localContactsList.get(position).pinyin).get(0);
			curStr = Utils.getIndexText(curPinyin.substring(0, 1));
			preStr = null;
			// Row 0 has no previous row, so preStr stays null and the header always shows. A later
			// row shows one only when its index text differs from the row above, which assumes the
			// list is sorted by pinyin.
			if (position - 1 >= 0) {
				String prePinyin = new ArrayList<String>(localContactsList.get(position - 1).pinyin).get(0);
				preStr = Utils.getIndexText(prePinyin.substring(0, 1));
			}
			if (!curStr.equals(preStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(curStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
		}
		final NameNumberPair nameNumberPair = getItem(position);
		holder.name.setText(nameNumberPair.name);
		holder.checkbox.setVisibility(isShowCheckbox ? View.VISIBLE : View.GONE);
		if (isShowCheckbox) {
			Log.d(TAG, "selectedItem=" + selectedItem);
			Log.d(TAG, "checkContain("+nameNumberPair+")=" + checkContain(nameNumberPair));
			// A box counts as checked when some selected pair matches by name and number, not by
			// object identity, so pairs restored from elsewhere still show as checked.
			holder.checkbox.setChecked(checkContain(nameNumberPair));
			holder.checkbox.setTag(nameNumberPair);
			holder.checkbox.setTag(R.id.number, nameNumberPair.number);
			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox checkbox = (CheckBox) v;
					// The click listener runs after the box has toggled, so isChecked is already
					// the new state.
					if (checkbox.isChecked()) {
						addSelectedItem(nameNumberPair, nameNumberPair.number);
					} else {
						removeSelectedItem(nameNumberPair, nameNumberPair.number);
					}
				}
			});
		} else {
			// Without checkboxes the number layout is shown but the number text itself stays
			// hidden; only the phone button is visible.
			convertView.findViewById(R.id.layout_num).setVisibility(View.VISIBLE);
			holder.tel.setVisibility(View.GONE);
			holder.tel.setText(nameNumberPair.number);
			holder.telBtn.setVisibility(View.VISIBLE);
			// The dialog gets the pair turned into a contacts model by ModelChangeUtils.
			holder.telBtn.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					ChoosePhoneDialog myPhoneDialog = new ChoosePhoneDialog(activity, R.style.dialog, ModelChangeUtils.nameNumberPairToContactsModel(nameNumberPair));
					myPhoneDialog.show();
				}
				
			});
		}
		
		// The number line shows when either flag is set: in search mode, or when
		// setShowNumber(true) was called.
		if (!isShowNumber && !isSearch) {
			holder.des.setVisibility(View.GONE);
		} else {
			holder.des.setText(nameNumberPair.number);
			holder.des.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * This returns the live set, so changes the caller makes to it change what getView shows as
	 * checked.
	 */
	public Set<Serializable> getSelectedItem() {
		return selectedItem;
	}
	/**
	 * This replaces only the pair set; selectedNumbers must be set on its own to stay in step.
	 */
	public void setSelectedItem(Set<Serializable> selectedItem){
		this.selectedItem = selectedItem;
	}
	
	/**
	 * This updates both sets and the Selectable activity, then redraws so the checkbox state is
	 * drawn again.
	 */
	public void addSelectedItem(NameNumberPair nameNumberPair, String number) {
		selectedItem.add(nameNumberPair);
		selectedNumbers.add(number);
		if (activity instanceof BaseFragment.Selectable) {
			((BaseFragment.Selectable)activity).selectItem(nameNumberPair);
		}
		notifyDataSetChanged();
	}
	
	public void removeSelectedItem(NameNumberPair nameNumberPair, String number) {
		selectedItem.remove(nameNumberPair);
		selectedNumbers.remove(number);
		if (activity instanceof BaseFragment.Selectable) {
			((BaseFragment.Selectable)activity).deselectItem(nameNumberPair);
		}
		notifyDataSetChanged();
	}
	
	public Set<String> getSelectedNumbers() {
		return selectedNumbers;
	}

	public void setSelectedNumbers(Set<String> selectedNumbers) {
		this.selectedNumbers = selectedNumbers;
	}

	public boolean isShowNumber() {
		return isShowNumber;
	}

	public void setShowNumber(boolean isShowNumber) {
		this.isShowNumber = isShowNumber;
	}

	public List<NameNumberPair> getLocalContactsList() {
		return localContactsList;
	}

	/**
	 * The list is copied and redrawn; the selection sets are kept, so contacts still matching by
	 * name and number stay checked.
	 */
	public void setLocalContactsList(List<NameNumberPair> localContactsList) {
		this.localContactsList = new ArrayList<NameNumberPair>(localContactsList);
		notifyDataSetChanged();
	}

	public void setSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}
	/**
	 * This scans the set linearly and skips members that are not NameNumberPair, so each row costs
	 * one pass over the selection.
	 */
	private boolean checkContain(NameNumberPair pair){
		for (Iterator<Serializable> iterator = selectedItem.iterator(); iterator.hasNext();) {
			Serializable pair1 = iterator.next();
			if (pair1 instanceof NameNumberPair) {
				// name and number of both pairs must be non-null, since equals is called on them
				// directly.
				if (((NameNumberPair) pair1).name.equals(pair.name) && ((NameNumberPair) pair1).number.equals(pair.number)) {
					
					return true;				
				}
			}
		}
		return false;
	}
	private class Holder {
		TextView alpha;
		TextView name;
		TextView des;
		CheckBox checkbox;
		TextView tel;
		ImageView telBtn;
	}
}
