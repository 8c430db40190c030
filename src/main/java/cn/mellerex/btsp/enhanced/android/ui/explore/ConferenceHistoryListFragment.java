/*
 * Lists the saved history records for the host activity's operation type, showing an empty tip
 * instead when there are none. initUI reads the type from the host ConferenceHistroyListActivity
 * and asks ConferenceHistoryUtils to load records, passing this fragment as the callback. callBack
 * receives each load or delete result by its data key, refills the adapter and toggles the list
 * and empty views. Tapping a row reopens its saved contacts for a new operation. Long-pressing a
 * row offers to delete that record or every record of the type. A successful delete, or the
 * fragment being shown again, triggers a fresh load.
 */
package cn.mellerex.btsp.enhanced.android.ui.explore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.ConferenceHistoryEntity;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.mine.SelectedContactsActivity;
import cn.mellerex.btsp.enhanced.android.util.ConferenceHistoryUtils;
import cn.mellerex.btsp.enhanced.android.util.DialogOnClickListener;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.TimeUtil;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * 会话列表
 * <p>
 */
public class ConferenceHistoryListFragment extends BaseFragment {
	private ListView vlistView;
	private TextView vEmptys;
	private HistoryListApdater historyListApdater;
	private int type;
	private List<ConferenceHistoryEntity> listData = new ArrayList<ConferenceHistoryEntity>();
	private View vLayoutData;

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		// A result code of 1 counts as success; any other code is handled like an empty result.
		if (dataKey.equals("DATA_KEY_QUERY_ALL")) {
			if (resultCode == 1) {
				final List<ConferenceHistoryEntity> list = (List<ConferenceHistoryEntity>) data;
				if (!Utils.collectionIsNullOrEmpty(list)) {
					for (ConferenceHistoryEntity h : list) {
						L.i("mcm", "ConferenceHistoryEntity==" + h);
					}
					// The field's contents are replaced, not the list object, and setData then
					// copies them into the adapter's own list.
					listData.clear();
					listData.addAll(list);
					historyListApdater.setData(listData);
					historyListApdater.notifyDataSetChanged();
					vEmptys.setVisibility(View.GONE);
					vLayoutData.setVisibility(View.VISIBLE);
				} else {
					// Empty or failed loads hide the list layout and show the empty tip.
					listData.clear();
					historyListApdater.notifyDataSetChanged();
					vEmptys.setVisibility(View.VISIBLE);
					vLayoutData.setVisibility(View.GONE);
				}
			} else {
				listData.clear();
				historyListApdater.notifyDataSetChanged();
				vEmptys.setVisibility(View.VISIBLE);
				vLayoutData.setVisibility(View.GONE);
			}
		} else if (dataKey.equals("DATA_KEY_DELETE_BY_TYPE")) {
			// After a delete succeeds, the whole list is reloaded from storage rather than edited
			// in place.
			if (resultCode == 1) {
				refreshData();
			}
		} else if (dataKey.equals("DATA_KEY_DELETE_BY_ID")) {
			if (resultCode == 1) {
				refreshData();
			}
		}
	}

	@Override
	public void initUI() {
		vlistView = (ListView) findViewById(R.id.history_list);
		vEmptys = (TextView) findViewById(R.id.empty_tips);
		vLayoutData = findViewById(R.id.layout_conference_list);
		historyListApdater = new HistoryListApdater(getActivity());
		L.i("mcm", "spu.isVisitor()=" + spu.isVisitor());
		// This cast requires the fragment to be hosted by ConferenceHistroyListActivity. The
		// stored type is later used by the long-press "delete all" action.
		type = ((ConferenceHistroyListActivity) getActivity()).getType();
		new ConferenceHistoryUtils(getActivity()).loadConferenceHistory(type, this);
		vlistView.setAdapter(historyListApdater);
		// Both views start hidden, and callBack decides which one to show once the load reports
		// back.
		vEmptys.setVisibility(View.GONE);
		vLayoutData.setVisibility(View.GONE);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Reloading each time the fragment becomes visible again picks up changes made while it
		// was hidden.
		if (!hidden) {
			refreshData();
		}
		super.onHiddenChanged(hidden);
	}

	public void refreshData() {
		// This method reads the type from the activity on each call rather than using the field
		// cached in initUI.
		new ConferenceHistoryUtils(getActivity()).loadConferenceHistory(((ConferenceHistroyListActivity) getActivity()).getType(), ConferenceHistoryListFragment.this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return setContentView(R.layout.fragment_conference_history, inflater, container, savedInstanceState);
	}

	/**
	 * The adapter owns a separate list. setData copies entries into it, so later changes to the
	 * caller's list do not show until setData runs again.
	 */
	class HistoryListApdater extends BaseAdapter {
		private Context context;
		private List<ConferenceHistoryEntity> list = new ArrayList<ConferenceHistoryEntity>();

		public HistoryListApdater(Context ctx) {
			this.context = ctx;
		}

		public HistoryListApdater(Context context, List<ConferenceHistoryEntity> list) {
			this.context = context;
			this.list = list;
		}

		public void setData(List<ConferenceHistoryEntity> list) {
			// The list is cleared before the copy, so passing the adapter's own list would leave
			// it empty.
			this.list.clear();
			this.list.addAll(list);
		}

		@Override
		public int getCount() {
			// A null or empty list reports zero rows.
			return !Utils.collectionIsNullOrEmpty(list) ? list.size() : 0;
		}

		@Override
		public ConferenceHistoryEntity getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ConferenceHistoryEntity entity = getItem(position);
			Holder holder = null;
			// New row views are inflated once and their child views cached in a Holder tag, so
			// recycled rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_conference_histroy, null);
				holder = new Holder();
				holder.vGroupName = (TextView) convertView.findViewById(R.id.conference_name);
				holder.vCreateTime = (TextView) convertView.findViewById(R.id.conference_time);
				holder.vArrow = (ImageView) convertView.findViewById(R.id.conference_goto);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.vGroupName.setText(entity.getConferenceName());
			// The create time is taken as epoch milliseconds for java.util.Date.
			holder.vCreateTime.setText(TimeUtil.formatDate(new Date(entity.getConferenceCreateTime())));
			// Listeners are set again on every bind because they capture position. A recycled view
			// keeping old listeners would act on the wrong record.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SelectedContactsActivity.class);
					intent.putExtra("selectedItems", historyListApdater.getItem(position).getListItems());
					intent.putExtra("operationType", ((ConferenceHistroyListActivity) getActivity()).getType());
					// Only the two known types add a maxCount extra; any other type starts the
					// activity without one.
					if (((ConferenceHistroyListActivity) getActivity()).getType() == AppConfig.OPERATION_TYPE_BULK_SMS) {
						intent.putExtra("maxCount", AppConfig.BULK_SMS_MAX_COUNT);
					} else if (((ConferenceHistroyListActivity) getActivity()).getType() == AppConfig.OPERATION_TYPE_CONFERENCE_CALL) {
						intent.putExtra("maxCount", AppConfig.CONFENRENCE_CALL_MAX_COUNT);
					}
					intent.putExtra("CONFERENCE_NAME", historyListApdater.getItem(position).getConferenceName());
					startActivity(intent);
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The first listener deletes just this record by its id. The second deletes
					// every record of the current type. Both report back through callBack, which
					// reloads.
					DialogUtils.createSelectDialog(getActivity(), "删除群组记录", "删除【" + getItem(position).getConferenceName() + "】吗？", "删除全部", new DialogOnClickListener() {

						@Override
						public void onClick(View v) {
							new ConferenceHistoryUtils(getActivity()).deleteConferenceHistoryByID(getItem(position).getId(), ConferenceHistoryListFragment.this);
							dialog.dismiss();
						}
					}, new DialogOnClickListener() {

						@Override
						public void onClick(View v) {
							new ConferenceHistoryUtils(getActivity()).deleteConferenceHistoryByType(type, ConferenceHistoryListFragment.this);
							dialog.dismiss();
						}
					}).show();
					// Returning true consumes the long press, so the row's click listener does not
					// also fire.
					return true;
				}
			});
			return convertView;
		}

		private class Holder {
			private TextView vGroupName;
			private TextView vCreateTime;
			private ImageView vArrow;
		}

	}
}
