/*
 * Shows up to 20 recent phone contacts, ranked by contact count, then recency, then name. Rows
 * come in three kinds: enterprise members with a downloaded avatar, local address-book contacts
 * with their stored photo, and strangers shown by number alone. setData takes a number-keyed map,
 * sorts and trims its values, and refreshes the list, and getView binds each recycled row. In
 * multiple-choice mode each row's checkbox adds or removes its entry in two selection sets and
 * pings the optional handler. Otherwise the share button is shown, and its clicks go to the
 * outside listener with the row's entry as the button's tag.
 */
package cn.mellerex.btsp.enhanced.android.ui.adapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.db.dto.RecentNumber;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.cndatacom.framework.util.MD5;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecentNumbersListAdapter extends BaseAdapter {
	private final String TAG = this.getClass().getSimpleName();
	
	private LayoutInflater inflater;
	private Map<String, RecentNumber> numbersMap = new HashMap<String, RecentNumber>();
	private List<RecentNumber> recentNumbers = new ArrayList<RecentNumber>();
	private RecentNumberComparator recentNumberComparator = new RecentNumberComparator();
	private ContentResolver resolver = null;
	
	private long key = 0;
	private String password = null;
	private ImageLoader imageLoader;
	
	private boolean isMultipleChoiceModel = false;
	private View.OnClickListener onClickListener;
	private Handler handler = null;

	/**
	 * Selection keyed by phone number; it drives each checkbox's checked state, while
	 * selectedRecentNumber holds the matching entries and is kept in step only by the checkbox
	 * listener.
	 */
	private Set<String> selectedNumber = new HashSet<String>();
	private Set<RecentNumber> selectedRecentNumber = new HashSet<RecentNumber>();
	
	/**
	 * With a null context every field set here stays null, so a real context is needed before any
	 * row is drawn.
	 */
	public RecentNumbersListAdapter(Context context) {
		if (context != null) {
			inflater = LayoutInflater.from(context);
			// Hash of a fixed prefix plus key, sent together with key in every enterprise avatar
			// URL; it is computed once because key is not changed anywhere in this class.
			password = MD5.crypt("ICON_SERVICE_SECRET" + key);
			imageLoader = ImageLoader.getInstance();
			resolver = context.getContentResolver();
		}
	}
	
	@Override
	public int getCount() {
		return recentNumbers.size();
	}

	@Override
	public RecentNumber getItem(int position) {
		return recentNumbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change whenever setData reorders or trims the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RecentNumber recentNumber = getItem(position);
		ContactHolder holder;
		// 生成空视图，并定义可复用组件
		if (convertView == null) {
			holder = new ContactHolder();
			convertView = inflater.inflate(R.layout.item_enterprise_contact_list, null);
			
			holder.vPhoto = (ImageView) convertView.findViewById(R.id.photo);
			holder.vName = (TextView) convertView.findViewById(R.id.name);
			holder.vPosition = (TextView) convertView.findViewById(R.id.position);
			holder.vDepartment = (TextView) convertView.findViewById(R.id.department);
			holder.vDes = (TextView) convertView.findViewById(R.id.des);
			holder.vCheckBox = (CheckBox) convertView.findViewById(R.id.check_box);
			holder.vShare = (Button) convertView.findViewById(R.id.share);
			holder.vInstalled = convertView.findViewById(R.id.installed);
			
	        convertView.setTag(holder);
		}
		else {
			holder = (ContactHolder) convertView.getTag();
		}
		
		// A recycled row may still have an avatar download pending for its previous entry;
		// cancelling it first stops that image landing on this row, and the placeholder covers
		// rows that end up loading no picture.
		imageLoader.cancelDisplayTask(holder.vPhoto);
		holder.vPhoto.setImageResource(R.drawable.unknow);
		holder.vInstalled.setVisibility(View.GONE); // 隐藏“已安装”标记
		
		if (recentNumber.type != RecentNumber.NUMBER_TYPE_STRANGER) {
			holder.vName.setText(recentNumber.name);
			holder.vDes.setText(recentNumber.number);
			holder.vDes.setVisibility(View.VISIBLE);
			
			if (recentNumber.type == RecentNumber.NUMBER_TYPE_ENTERPRISE) {
				holder.vDepartment.setText(recentNumber.member.getGourpFullName());
				holder.vDepartment.setVisibility(View.VISIBLE);
				if (!Utils.isEmpty(recentNumber.member.getDuty())) {
					holder.vPosition.setText(recentNumber.member.getDuty());
					holder.vPosition.setVisibility(View.VISIBLE);
				}
				else {
					holder.vPosition.setVisibility(View.GONE);
				}
				
				DisplayImageOptions options = new DisplayImageOptions.Builder().
						showImageOnLoading(R.drawable.unknow).
						showImageForEmptyUri(R.drawable.unknow).
						showImageOnFail(R.drawable.unknow).
						cacheInMemory(true).
						cacheOnDisc(true).build();
				
				// The request carries the member's token company id and node code, the contact id
				// and the number, plus key and password; the loader fetches it asynchronously,
				// shows the placeholder while loading, for an empty URI or on failure, and caches
				// the result in memory and on disc.
				String personalIconUrl = new StringBuilder(String.valueOf(URLConfig.PERSONAL_ICON_SERVICE_URL))
					.append("/MemberLogoDownload?").append("sourcefrom=mobile")
					.append("&operate=downLoad").append("&key=").append(key)
					.append("&password=").append(password)
					.append("&assistantId=").append(recentNumber.member.getToken().getAssiCompanyId())
					.append("&nodeCode=").append(recentNumber.member.getToken().getNodeCode())
					.append("&memberId=").append(recentNumber.contactId)
					.append("&mobileNum=").append(recentNumber.number)
					.toString();
				imageLoader.displayImage(personalIconUrl, holder.vPhoto, options);
			}
			else if (recentNumber.type == RecentNumber.NUMBER_TYPE_LOCAL) {
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, recentNumber.contactId);
				// The photo is read and decoded synchronously on the calling thread; when the
				// contact has no photo the stream is null and the placeholder set earlier stays. A
				// close failure is ignored because the bitmap is already decoded by then.
				InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
				if (input != null) {
					Bitmap contactPhoto = BitmapFactory.decodeStream(input);
					holder.vPhoto.setImageBitmap(contactPhoto);
					try {
						input.close();
					} catch (IOException e) {
					}
				}
				
				holder.vDepartment.setVisibility(View.GONE);
				holder.vPosition.setVisibility(View.GONE);
				
			}
		} // 陌生人, 隐藏部分view
		else {
			// Strangers have no name here, so the number fills the name slot.
			holder.vName.setText(recentNumber.number);
			
			holder.vDes.setVisibility(View.GONE);
			
			holder.vDepartment.setVisibility(View.GONE);
			holder.vPosition.setVisibility(View.GONE);
			
			holder.vPhoto.setImageResource(R.drawable.default_photo);
		}
		
		if (isMultipleChoiceModel) {
			
			holder.vCheckBox.setVisibility(View.VISIBLE);
			holder.vShare.setVisibility(View.GONE);
			
			// The checked state is taken from selectedNumber rather than left on the view, so a
			// recycled checkbox never shows a previous row's tick; the listener is replaced on
			// every bind for the same reason, capturing this row's entry.
			holder.vCheckBox.setChecked(selectedNumber.contains(recentNumber.number));
			holder.vCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox vCheckBox = (CheckBox)v;
					if (vCheckBox.isChecked()) {
						selectedNumber.add(recentNumber.number);
						selectedRecentNumber.add(recentNumber);
					}
					else {
						selectedNumber.remove(recentNumber.number);
						selectedRecentNumber.remove(recentNumber);
					}
					
					// 通知activity刷新
					if (handler != null) {
						// Lets the host screen recount the selection after each tick or untick.
						handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
					}
				}
			});
		}
		else {
			
			holder.vCheckBox.setVisibility(View.GONE);
			holder.vShare.setVisibility(View.VISIBLE);
		}
		
		// The entry rides on the button's tag so one shared listener can tell which row was
		// tapped; the tag is set even when the button is hidden.
		holder.vShare.setTag(recentNumber);
		holder.vShare.setOnClickListener(onClickListener);
		
		return convertView;
	}
	
	/**
	 * Copies the caller's map into numbersMap, then rebuilds the list from the map's values, sorts
	 * it with RecentNumberComparator and keeps the first 20: 35 entries become the 20 best ranked,
	 * 7 stay 7. Copying the sublist into a new list detaches it from the sorted list it was cut
	 * from.
	 */
	public void setData(Map<String, RecentNumber> numbersMap) {
		this.numbersMap.clear();
		this.numbersMap.putAll(numbersMap);
		recentNumbers.clear();
		recentNumbers.addAll(numbersMap.values());
		Collections.sort(recentNumbers, recentNumberComparator);
		
		// 只显示前20条数据
		recentNumbers = new ArrayList<RecentNumber>(recentNumbers.subList(0, recentNumbers.size() < 20 ? recentNumbers.size() : 20));
		
		notifyDataSetChanged();
	}
	
	public boolean isMultipleChoiceModel() {
		return isMultipleChoiceModel;
	}

	/**
	 * The flag is read only while rows are bound, so the caller must refresh the list for it to
	 * show.
	 */
	public void setMultiplechoiceModel(boolean isMultipleChoiceModel) {
		this.isMultipleChoiceModel = isMultipleChoiceModel;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Set<String> getSelectedNumber() {
		return selectedNumber;
	}
	
	public Set<RecentNumber> getSelectedRecentNumber() {
		return selectedRecentNumber;
	}

	/**
	 * Replaces only the number set; selectedRecentNumber is left as it is, and checkboxes follow
	 * the new set on their next bind.
	 */
	public void setSelectedNumber(Set<String> selectedNumber) {
		this.selectedNumber = selectedNumber;
	}

	/**
	 * Orders by contactTimes descending, then lastContactTime descending by its own compareTo,
	 * then name ascending ignoring case. For counts 5 and 3, timesDif is 3 - 5 = -2, so the
	 * 5-contact entry sorts first. The name step applies only when both names are non-empty;
	 * otherwise the tie stays 0 and Collections.sort, being stable, keeps their order.
	 */
	private class RecentNumberComparator implements Comparator<RecentNumber> {
		@Override
		public int compare(RecentNumber number1, RecentNumber number2) {
			int timesDif = number2.contactTimes - number1.contactTimes;
			int timeDif = number2.lastContactTime.compareTo(number1.lastContactTime);
			
			int nameDif = 0;
			if (!Utils.isEmpty(number1.name) && !Utils.isEmpty(number2.name)) {
				nameDif = number1.name.compareToIgnoreCase(number2.name);
			}
			
			return timesDif != 0 ? timesDif : (timeDif != 0 ? timeDif : nameDif);
		}
	}
	
	/**
	 * Caches a row's child views in its tag so a recycled row skips the findViewById lookups;
	 * vInstalled is only ever hidden in this adapter.
	 */
	public class ContactHolder {
		public ImageView vPhoto;
		public TextView vName;
		public TextView vPosition;
		public TextView vDepartment;
		public TextView vDes;
		public CheckBox vCheckBox;
		public Button vShare;
		public View vInstalled;
	}
}
