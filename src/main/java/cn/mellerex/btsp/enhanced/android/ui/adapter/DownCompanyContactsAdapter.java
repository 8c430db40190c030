/*
 * Lists company contact packages with a check mark, progress bar, percent and status text, and
 * turns the user's check marks into lists to download or delete. getCheckedList and
 * getCheckedListDelete first refresh each item's downloaded flag from CacheConfig, then filter the
 * checked items, uncheck the ones that need no work and show a toast when nothing is left.
 * Download callbacks (update, onError, onDbUpdate) find the item by company id and node code,
 * change its progress and text, and redraw. The enable flag only changes how a checked item's mark
 * is drawn, not whether it counts as checked.
 */
package cn.mellerex.btsp.enhanced.android.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsPackageMode;
import cn.mellerex.btsp.enhanced.android.util.DownModel;
import cn.mellerex.btsp.enhanced.android.util.L;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DownCompanyContactsAdapter extends BaseAdapter {

	private Context context;
	private List<ContactsPackageMode> list;
	private String tag = "";
	private boolean enable = true;

	public DownCompanyContactsAdapter(Context context, List<ContactsPackageMode> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Example: three companies are checked and one of them is already downloaded at 100 percent.
	 * That one is unchecked and the other two are returned. An empty result comes with a toast,
	 * either that nothing was checked or that all checked data is up to date.
	 */
	public List<ContactsPackageMode> getCheckedList(Context context) {
		List<ContactsPackageMode> checkList = new ArrayList<ContactsPackageMode>();
		boolean isCheck = false;
		for (int i = 0; i < this.list.size(); i++) {
			ContactsPackageMode mode = getItem(i);
			// The downloaded flag is read again on every call, so it matches the stored database
			// at this moment rather than a value cached in the item.
			boolean dbDownloaded = CacheConfig.dbIsDownload(context, mode.getToken().nodeCode, mode.getToken()
					.assiCompanyId);
			mode.setDbDownloaded(dbDownloaded);
			L.e("mcm", "item.isChecked()" + mode.isChecked());
			if (mode.isChecked()) {
				
				// The flag tells the no-selection case apart from the nothing-to-update case,
				// since both leave checkList empty.
				isCheck = true;
				// 只有联系人已下载且进度已完成时
				if (mode.isDbDownloaded() && mode.getProgress() == 100) {
					// 取消选中状态
					mode.setChecked(false);
				} else {
					// 添加到下载列表
					checkList.add(mode);
				}
			}
		}

		if (isCheck == false) {
			Toast.makeText(context, "请先选择需要更新的公司", Toast.LENGTH_SHORT).show();
		} else if (checkList.size() == 0) {
			Toast.makeText(context, "您选择的公司数据已经是最新的了", Toast.LENGTH_SHORT).show();
		}
		// This redraws so the marks cleared in the loop show at once.
		notifyDataSetChanged();
		return checkList;
	}

	/**
	 * This is the reverse filter: checked items with a downloaded database are returned for
	 * deletion, and checked items without one are unchecked, so only data that exists is deleted.
	 */
	public List<ContactsPackageMode> getCheckedListDelete(Context context) {
		List<ContactsPackageMode> checkList = new ArrayList<ContactsPackageMode>();
		boolean isCheck = false;
		for (int i = 0; i < this.list.size(); i++) {
			ContactsPackageMode mode = getItem(i);
			boolean dbDownloaded = CacheConfig.dbIsDownload(context, mode.getToken().nodeCode, mode.getToken()
					.assiCompanyId);
			mode.setDbDownloaded(dbDownloaded);
			L.e("mcm", "item.isChecked()" + mode.isChecked());
			if (mode.isChecked()) {
				
				isCheck = true;
				// 只有已下载联系人时
				if (mode.isDbDownloaded()) {
					// 添加到删除列表
					checkList.add(mode);
				} else {
					// 取消选中状态
					mode.setChecked(false);
				}
			}
		}

		if (isCheck == false) {
			Toast.makeText(context, "请先选择需要删除的公司", Toast.LENGTH_SHORT).show();
		} else if (checkList.size() == 0) {
			Toast.makeText(context, "您选择的公司数据未下载", Toast.LENGTH_SHORT).show();
		}
		notifyDataSetChanged();
		return checkList;
	}
	/**
	 * This redraws at once because every checked row's icon depends on this flag.
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
		notifyDataSetChanged();
	}
	
	public boolean isCheckEnable(){
		return this.enable;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ContactsPackageMode getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_down_company_contacts, null);
			holder = new Holder();
			holder.tx_company = (TextView) view.findViewById(R.id.tx_company);
			holder.tx_file_len = (TextView) view.findViewById(R.id.tx_file_len);
			holder.tx_percent = (TextView) view.findViewById(R.id.tx_percent);
			holder.cb_check = (ImageView) view.findViewById(R.id.cb_check);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		ContactsPackageMode mode = getItem(position);

		holder.tx_company.setText(mode.getComName());
		holder.progressBar.setProgress(mode.getProgress());
		holder.tx_percent.setText(mode.getProgress() + "%");
		holder.tx_file_len.setText(mode.getDesc());

		// 设置选中
		if (mode.isChecked()) {
			// While disabled, a checked item shows the off icon but keeps its checked state, so
			// getCheckedList would still return it.
			if(enable){
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_check_on, holder.cb_check);
			}else{
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_check_off, holder.cb_check);
			}
			
			// Both branches set the background because recycled rows need every property set
			// again.
			view.setBackgroundColor(context.getResources().getColor(R.color.white));
		} else {
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_check_off, holder.cb_check);
			view.setBackgroundColor(context.getResources().getColor(R.color.white));
		}

		return view;
	}

	/**
	 * The id is compared as text, with assiCompanyId joined to an empty string, so callers can
	 * pass it as a String. The first match wins, and null means no match; callers then ignore the
	 * event.
	 */
	private ContactsPackageMode findItemById(String companyId, String nodeCode) {
		Log.e("wxz", "findItemById  companyId = " + companyId + "  nodeCode = " + nodeCode);
		for (int i = 0; i < list.size(); i++) {
			ContactsPackageMode mode = list.get(i);
			if ((mode.getToken().assiCompanyId + "").equals(companyId) && mode.getToken().nodeCode.equals(nodeCode)) {
				return mode;
			}
		}
		return null;
	}

	/**
	 * This only replaces the status text; progress is kept.
	 */
	public void onError(String companyId, String nodeCode, String desc) {
		ContactsPackageMode mode = findItemById(companyId, nodeCode);
		if (mode != null) {
			mode.setDesc(desc);
			notifyDataSetChanged();
		}
	}

	public void onError(String companyId, String nodeCode, String desc, int progress) {
		ContactsPackageMode mode = findItemById(companyId, nodeCode);
		if (mode != null) {
			mode.setDesc(desc);
			mode.setProgress(progress);
			notifyDataSetChanged();
		}
	}

	/**
	 * A finished database update sets 100 percent, the done text and an unchecked mark, so a later
	 * getCheckedList will not offer the company again.
	 */
	public void onDbUpdate(AccountTokenModel token) {
		ContactsPackageMode mode = findItemById(token.getAssiCompanyId() + "", token.getNodeCode());
		if (mode != null) {
			mode.setProgress(100);
			mode.setDesc("更新完成");
			mode.setChecked(false);
			notifyDataSetChanged();
		}
	}

	/**
	 * The item is looked up by its ids rather than by reference, so a different instance with the
	 * same company and node still updates the shown row.
	 */
	public void update(ContactsPackageMode mode, DownModel model) {
		ContactsPackageMode mode2 = findItemById(mode.getToken().assiCompanyId + "", mode.getToken().nodeCode);
		if (mode2 != null) {
			mode2.setProgress(model.getProgress());
			mode2.setDesc(model.getDownloadSizeStr2());
			notifyDataSetChanged();
		}
	}

	/**
	 * This caches the row's child views in the view tag so recycled rows skip findViewById.
	 */
	class Holder {
		TextView tx_company;
		TextView tx_file_len;
		ImageView cb_check;
		TextView tx_percent;
		ProgressBar progressBar;
	}

}
