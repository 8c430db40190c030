/*
 * Lists SMS templates and marks one, by index, as the one in use. That row's text and status label
 * are set selected, its text takes a different colour, and its status shows the in-use label while
 * the others show the enable label. The caller supplies the list with setData and moves the marker
 * with setSelectedIdx, then refreshes the list itself, since neither setter notifies it.
 */
package cn.mellerex.btsp.enhanced.android.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.SmsTempleModel;

import java.util.List;

public class SmsTemplateListAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater mInflater;
	private List<SmsTempleModel> smsTemplateList;

	/**
	 * Index into smsTemplateList, not a template id; 0 marks the first template until changed.
	 */
	private int selectedIdx = 0;
	
	public SmsTemplateListAdapter(Activity activity) {
		if (activity != null) {
			this.activity = activity;
			mInflater = LayoutInflater.from(activity);
		}
	}

	/**
	 * setData must have been called first, because the list starts out null.
	 */
	@Override
	public int getCount() {
		return smsTemplateList.size();
	}

	@Override
	public SmsTempleModel getItem(int position) {
		return smsTemplateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the template's own id rather than its position.
		return smsTemplateList.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SmsTempleModel smsTempleDTO = getItem(position);
		SmsTemplateHolder holder;
		// 生成空视图，并定义可复用组件
		if (convertView == null) {
			holder = new SmsTemplateHolder();
			convertView = mInflater.inflate(R.layout.item_sms_template, null);
			holder.vSmsTemplate = (TextView) convertView.findViewById(R.id.sms_template);
			holder.vStatus = (TextView) convertView.findViewById(R.id.status);
	        convertView.setTag(holder);
		}
		else {
			holder = (SmsTemplateHolder) convertView.getTag();
		}
		
		final boolean isSelected = selectedIdx == position;

		holder.vSmsTemplate.setText(smsTempleDTO.getContent());
		holder.vSmsTemplate.setSelected(isSelected);
		holder.vSmsTemplate.setTextColor(isSelected ? Color.rgb(134, 96, 31) : Color.rgb(50, 50, 50));
		
		holder.vStatus.setSelected(isSelected);
		holder.vStatus.setText(isSelected ? "正在使用" : "启    用");
		
		return convertView;
	}
	
	public void setData(List<SmsTempleModel> smsTemplateList) {
		this.smsTemplateList = smsTemplateList;
	}
	
	public List<SmsTempleModel> getData() {
		return smsTemplateList;
	}

	public int getSelectedIdx() {
		return selectedIdx;
	}

	public void setSelectedIdx(int selectedIdx) {
		this.selectedIdx = selectedIdx;
	}
	
	/**
	 * Needs selectedIdx within the current list; the default 0 requires at least one template.
	 */
	public SmsTempleModel getSelectedItem() {
		return getItem(selectedIdx);
	}
	
	public class SmsTemplateHolder {
		public TextView vSmsTemplate;
		public TextView vStatus;
	}
	
}
