package cn.mellerex.btsp.enhanced.android.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list adapter: holds the data list and hands getView to the subclass's getItemView.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> dataList;

	public AbstractAdapter(Context context) {
		this(context, null);
	}

	public AbstractAdapter(Context context, List<T> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public T getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	protected abstract View getItemView(int position, View convertView, ViewGroup parent);

	public Context getContext() {
		return context;
	}

	public List<T> getDataList() {
		return dataList;
	}

	public void setDataList(List<T> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	public void clear() {
		if (dataList != null) {
			dataList.clear();
		}
		notifyDataSetChanged();
	}

	public void addAll(List<T> list) {
		if (dataList == null) {
			dataList = new ArrayList<T>();
		}
		if (list != null) {
			dataList.addAll(list);
		}
		notifyDataSetChanged();
	}
}
