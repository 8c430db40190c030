/*
 * Binds a mixed list of enterprise contacts, name/number pairs, bare strings and recent-call
 * records to list rows, choosing one of three row layouts by each item's runtime class. setData
 * sorts the items so rows group by kind. getItemType maps each item to a type code, and getView,
 * getItemViewType and the comparator all use that code. The number shown beside contact, pair and
 * string rows comes from the selectedNumbers map keyed by the item itself, so callers record it
 * with setSelectedNumbers. In delete mode each row also exposes a delete control that carries its
 * item as a tag and reports to the shared click listener.
 */
package cn.mellerex.btsp.enhanced.android.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.dto.RecentNumber;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.MemberShareModel;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.cndatacom.framework.util.MD5;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixContactsListAdapter extends BaseAdapter
{
	private final String TAG = getClass().getSimpleName();

	/**
	 * Mode passed to the constructor; only MODE_DELETE changes behaviour in getView, where it
	 * wires up the delete control.
	 */
	public static final int MODE_VIEW = 1;
	public static final int MODE_DELETE = 2;

	/**
	 * Type codes returned by getItemType. Their numeric order is also the sort order applied by
	 * setData, and they must stay within 0 to getViewTypeCount() - 1 for the list's view
	 * recycling.
	 */
	public static final int TYPE_CONTACT = 0;
	public static final int TYPE_NAME_NUMBER_PAIR = 1;
	public static final int TYPE_STRING = 2;
	public static final int TYPE_RECENT = 3;


	private LayoutInflater layoutInflater;
	private Activity activity;
	/**
	 * Starts as an immutable empty list so getCount works before setData; after setData it is the
	 * caller's own list, sorted in place.
	 */
	private List<Serializable> data = Collections.emptyList();
	private int mode;

	/**
	 * Number chosen for each item, looked up through the item's equals and hashCode. getView reads
	 * it for contact, pair and string rows, and get returns null when no entry exists.
	 */
	private Map<Serializable, String> selectedNumbers = new HashMap<Serializable, String>();

	/**
	 * Shared handler for the delete control of each row; the clicked view's tag is that row's
	 * item.
	 */
	private View.OnClickListener onClickListener;

	private ItemComparator comparator = new ItemComparator();

	/**
	 * With a null activity nothing is stored, leaving the inflater null and the mode 0, which
	 * matches neither mode constant.
	 */
	public MixContactsListAdapter(Activity activity, int mode)
	{
		if(activity != null)
		{
			this.activity = activity;
			layoutInflater = LayoutInflater.from(activity);
			this.mode = mode;
		}
	}
	
	/**
	 * Same as the constructor above but also stores the delete listener; the listener is dropped
	 * too when activity is null.
	 */
	public MixContactsListAdapter(Activity activity, int mode, View.OnClickListener onClickListener)
	{
		if(activity != null)
		{
			this.activity = activity;
			layoutInflater = LayoutInflater.from(activity);
			this.mode = mode;
			this.onClickListener = onClickListener;
		}
	}


	/**
	 * Caches a row's child views so a recycled row is not searched again; type records which
	 * layout the cached views belong to.
	 */
	private class Holder
	{
		public int type;

		public View vPhotoView;
		public TextView vName;
		public TextView vPosition;
		public TextView vDepartment;
		public TextView vNumber;
		public TextView vDes;
		public View vDelete;
		public CheckBox vCheckBox;
	}

	/**
	 * Builds or reuses a row in three steps: inflate and cache views for the item's type, fill
	 * them from the item, then wire the delete control when in delete mode.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{

		final Serializable selectedItem = getItem(position);
		final int type = getItemViewType(position);
		Holder holder;

		if (view == null)
		{
			holder = new Holder();
			holder.type = type;

			switch (type)
			{
			case TYPE_CONTACT:
				view = layoutInflater.inflate(R.layout.item_enterprise_contact_list, null);
				holder.vPhotoView = view.findViewById(R.id.photo_view);
				holder.vName = (TextView) view.findViewById(R.id.name);
				holder.vPosition = (TextView) view.findViewById(R.id.position);
				holder.vDepartment = (TextView) view.findViewById(R.id.department);
				holder.vDes = (TextView) view.findViewById(R.id.des);
				holder.vDelete = view.findViewById(R.id.delete);
				holder.vCheckBox = (CheckBox) view.findViewById(R.id.check_box);
				break;

			case TYPE_NAME_NUMBER_PAIR:
				view = layoutInflater.inflate(R.layout.item_local_contact_list, null);

				holder = new Holder();
				holder.vName = (TextView) view.findViewById(R.id.name);
				holder.vDes = (TextView) view.findViewById(R.id.des);
				holder.vDelete = view.findViewById(R.id.delete);
				holder.vCheckBox = (CheckBox) view.findViewById(R.id.check_box);
				break;

			case TYPE_STRING:
				view = layoutInflater.inflate(R.layout.item_manual_number_list, null);

				holder.vNumber = (TextView) view.findViewById(R.id.number);
				holder.vDelete = view.findViewById(R.id.delete);
				holder.vCheckBox = (CheckBox) view.findViewById(R.id.check_box);
				break;
				
			case TYPE_RECENT:
				view = layoutInflater.inflate(R.layout.item_enterprise_contact_list, null);
				holder.vPhotoView = view.findViewById(R.id.photo_view);
				holder.vName = (TextView) view.findViewById(R.id.name);
				holder.vPosition = (TextView) view.findViewById(R.id.position);
				holder.vDepartment = (TextView) view.findViewById(R.id.department);
				holder.vDes = (TextView) view.findViewById(R.id.des);
				holder.vDelete = view.findViewById(R.id.delete);
				holder.vCheckBox = (CheckBox) view.findViewById(R.id.check_box);
				break;
			}
			
			view.setTag(holder);
		}
		else
		{
			holder = (Holder) view.getTag();
			// A recycled row keeps its cached views only when it was built for the same type;
			// otherwise a new layout is inflated and looked up so the fill step below finds the
			// fields it expects.
			if (holder.type != type) {
				holder.type = type;

				switch (type)
				{
				case TYPE_CONTACT:
					view = layoutInflater.inflate(R.layout.item_enterprise_contact_list, null);
					holder.vPhotoView = view.findViewById(R.id.photo_view);
					holder.vName = (TextView) view.findViewById(R.id.name);
					holder.vPosition = (TextView) view.findViewById(R.id.position);
					holder.vDepartment = (TextView) view.findViewById(R.id.department);
					holder.vDes = (TextView) view.findViewById(R.id.des);
					holder.vDelete = view.findViewById(R.id.delete);
					holder.vCheckBox = (CheckBox) view.findViewById(R.id.check_box);
					break;

				case TYPE_NAME_NUMBER_PAIR:
					view = layoutInflater.inflate(R.layout.item_local_contact_list, null);

					holder = new Holder();
					holder.vName = (TextView) view.findViewById(R.id.name);
					holder.vDes = (TextView) view.findViewById(R.id.des);
					holder.vDelete = view.findViewById(R.id.delete);
					holder.vCheckBox = (CheckBox) view.findViewById(R.id.check_box);
					break;

				case TYPE_STRING:
					view = layoutInflater.inflate(R.layout.item_manual_number_list, null);

					holder.vNumber = (TextView) view.findViewById(R.id.number);
					holder.vDelete = view.findViewById(R.id.delete);
					holder.vCheckBox = (CheckBox) view.findViewById(R.id.check_box);
					break;
					
				case TYPE_RECENT:
					view = layoutInflater.inflate(R.layout.item_enterprise_contact_list, null);
					holder.vPhotoView = view.findViewById(R.id.photo_view);
					holder.vName = (TextView) view.findViewById(R.id.name);
					holder.vPosition = (TextView) view.findViewById(R.id.position);
					holder.vDepartment = (TextView) view.findViewById(R.id.department);
					holder.vDes = (TextView) view.findViewById(R.id.des);
					holder.vDelete = view.findViewById(R.id.delete);
					holder.vCheckBox = (CheckBox) view.findViewById(R.id.check_box);
					break;
				}
				
				view.setTag(holder);
			}
		}

		switch (type)
		{
			case TYPE_CONTACT:
			{
				ContactsModel contact = (ContactsModel) selectedItem;
				// The photo slot is hidden for contacts, and the number shown is the one stored in
				// selectedNumbers rather than a field of the contact.
				holder.vPhotoView.setVisibility(View.GONE);
				holder.vName.setText(contact.getName());
				holder.vPosition.setText(contact.getPosition());
				// Company and department are joined by one space, e.g. company North and
				// department Sales give "North Sales".
				holder.vDepartment.setText(contact.getCompanyName() + " " + contact.getDepartmentName());
				holder.vDepartment.setVisibility(View.VISIBLE);
				holder.vDes.setText(selectedNumbers.get(selectedItem));
				holder.vDes.setVisibility(View.VISIBLE);
				break;
			}

			case TYPE_NAME_NUMBER_PAIR:
			{
				NameNumberPair nameNumberPair = (NameNumberPair) selectedItem;
				holder.vName.setText(nameNumberPair.name);
				holder.vDes.setText(selectedNumbers.get(selectedItem));
				holder.vDes.setVisibility(View.VISIBLE);
				break;
			}

			case TYPE_STRING:
			{
				// A string row shows the number mapped to that string in selectedNumbers, not the
				// string itself.
				holder.vNumber.setText(selectedNumbers.get(selectedItem));
				break;
			}
			case TYPE_RECENT:
			{
				RecentNumber item = (RecentNumber) selectedItem;
				holder.vPhotoView.setVisibility(View.GONE);
				// Recent type 1 carries a member MemberShareModel, which must be non-null. Type 2
				// shows name and number only, and type 3 shows only the number.
				if (item.type == RecentNumber.NUMBER_TYPE_STRANGER)
				{
					// only the bare number is known
					holder.vName.setText(item.number);
					// The other three text views are hidden explicitly because a recycled row may
					// still show them from an earlier binding.
					holder.vDes.setVisibility(View.GONE);
					holder.vDepartment.setVisibility(View.GONE);
					holder.vPosition.setVisibility(View.GONE);
				}
				else
				{
					holder.vName.setText(item.name);
					holder.vDes.setText(item.number);
					holder.vDes.setVisibility(View.VISIBLE);
					// Enterprise entries read department and duty from item.member; when the duty
					// is empty the position line is hidden.
					if (item.type == RecentNumber.NUMBER_TYPE_ENTERPRISE)
					{
						MemberShareModel contact = item.member;
						holder.vDepartment.setText(contact.getGourpFullName());
						holder.vDepartment.setVisibility(View.VISIBLE);
						if(!Utils.isEmpty(contact.getDuty()))
						{
							holder.vPosition.setText(contact.getDuty());
							holder.vPosition.setVisibility(View.VISIBLE);
						}
						else
						{
							holder.vPosition.setVisibility(View.GONE);
						}
						DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.unknow)
							.showImageForEmptyUri(R.drawable.unknow)
							.showImageOnFail(R.drawable.unknow)
							.cacheInMemory(true)
							.cacheOnDisc(true)
							.build();
						
						long authorId = 0;
						MD5.crypt("IMAGE_SALT_PLACEHOLDER" + authorId);
					}
					else if (item.type == RecentNumber.NUMBER_TYPE_LOCAL)
					{
						// Local entries show name and number only, clearing any department or
						// position left by a previous binding.
						holder.vDepartment.setVisibility(View.GONE);
						holder.vPosition.setVisibility(View.GONE);
					}
				}

				break;
			}
		}

		// Outside delete mode the delete control is left as the layout or an earlier binding set
		// it.
		if (mode == MODE_DELETE)
		{
			holder.vDelete.setTag(selectedItem);
			holder.vDelete.setVisibility(View.VISIBLE);
			holder.vDelete.setOnClickListener(onClickListener);
		}

		return view;
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public Serializable getItem(int position)
	{
		return data.get(position);
	}

	/**
	 * One recycling slot for each type code 0 to 3.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 4;
	}

	@Override
	public int getItemViewType(int position)
	{
		Serializable serializable = getItem(position);
		return getItemType(serializable);
	}

	/**
	 * Maps an item to its type code by runtime class; anything else, including null, gives -1.
	 */
	public int getItemType(Serializable serializable)
	{

		if (serializable instanceof ContactsModel)
		{
			return TYPE_CONTACT;
		}
		else if (serializable instanceof NameNumberPair)
		{
			return TYPE_NAME_NUMBER_PAIR;
		}
		else if (serializable instanceof String)
		{
			return TYPE_STRING;
		}
		else if (serializable instanceof RecentNumber)
		{
			return TYPE_RECENT;
		}
		else
		{
			return -1;
		}
	}

	/**
	 * Sorts the given list in place by type code, so rows appear as contacts, pairs, strings, then
	 * recents, with items of type -1 first. Collections.sort is stable, so items of one kind keep
	 * their given order. The list view is not notified here; the caller must call
	 * notifyDataSetChanged.
	 */
	public void setData(List<Serializable> data)
	{
		Collections.sort(data, comparator);
		this.data = data;
	}
	
	/**
	 * Records or replaces the number shown for an item; a later call for an equal item overwrites
	 * the earlier number.
	 */
	public void setSelectedNumbers(Serializable item, String number)
	{
		selectedNumbers.put(item, number);
	}
	
	/**
	 * Returns the live map, so changes made by the caller are seen by the next getView.
	 */
	public Map<Serializable, String> getSelectedNumbers()
	{
		return selectedNumbers;
	}
	
	/**
	 * Orders items only by type code, treating any two items of one kind as equal.
	 */
	private class ItemComparator implements Comparator<Serializable>
	{
		@Override
		public int compare(Serializable serializable1, Serializable serializable2)
		{
			int type1 = getItemType(serializable1);
			int type2 = getItemType(serializable2);

			// E.g. a recent (3) against a contact (0) returns 1, placing the recent after the
			// contact.
			return type1 == type2 ? 0 : type1 < type2 ? -1 : 1;
		}
	}
}
