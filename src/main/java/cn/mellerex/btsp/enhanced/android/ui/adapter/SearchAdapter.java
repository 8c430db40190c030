/*
 * Lists contact search results, each row showing name, position, department, an avatar fetched
 * from the member icon service, and an installed badge. SelectMode decides the row's controls: in
 * contact-select mode a checkbox reflecting selectedItems is shown and taps go to the hosting
 * context if it implements BaseFragment.OnContactClickListener. Otherwise a phone area opens
 * ChoosePhoneDialog, and row taps open a local or enterprise detail screen depending on
 * isLocalSearch. Phone-area taps and row taps first save the current keyword into a short search
 * history in shared preferences keyed by the token, then again with a null token.
 */
package cn.mellerex.btsp.enhanced.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.ui.AbstractAdapter;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.ChoosePhoneDialog;
import cn.mellerex.btsp.enhanced.android.ui.contact.ContanctsDetaiActivity;
import cn.mellerex.btsp.enhanced.android.ui.contact.LocalContactsDetailActivity;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;

import com.cndatacom.framework.util.CollectionUtils;
import com.cndatacom.framework.util.MD5;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchAdapter extends AbstractAdapter<ContactsModel> {
	
    /**
     * Items the caller marks as selected; checkContain matches only the ContactsModel entries, by
     * contact id.
     */
    private Set<Serializable>     selectedItems=new HashSet<Serializable>();
	    
	private String keyword;
	private TokenEntity token;
	private long key=0;
	/**
	 * Hash of a fixed prefix plus key, computed once per adapter and sent with key in every avatar
	 * URL.
	 */
	private String password=MD5.crypt("ICON_SERVICE_SECRET"+key);
	
	/**
	 * Compared with AppConfig.SELECT_MODE_CONTACT; any other value gives the dial layout.
	 */
	int SelectMode;
	
	boolean isLocalSearch=false;
	
	SharedPreferencesUtils spu;
	
	public SearchAdapter(Context context, List<ContactsModel> dataList) {
		super(context, dataList);
		spu = SharedPreferencesUtils.getInstance(context);
	}
	public boolean isLocalSearch() {
		return isLocalSearch;
	}
	public void setLocalSearch(boolean isLocalSearch) {
		this.isLocalSearch = isLocalSearch;
	}
	
	@Override
	protected View getItemView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final ContactsModel model = getItem(position);
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, null);
			holder  = new ViewHolder();
			convertView.setTag(holder);
			holder.face = (ImageView) convertView.findViewById(R.id.face);
			holder.isv = (ImageView) convertView.findViewById(R.id.isv);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);
			holder.positionTxt = (TextView) convertView.findViewById(R.id.positionTxt);
			holder.tv_alphabar = (TextView) convertView.findViewById(R.id.tv_alphabar);
			holder.laytel=(LinearLayout)convertView.findViewById(R.id.laytel);
			holder.departmentTxt = (TextView) convertView.findViewById(R.id.departmentTxt);
			
			holder.vSelect = (CheckBox)convertView.findViewById(R.id.select);
			holder.layselect = (LinearLayout)convertView.findViewById(R.id.lay_select);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.departmentTxt.setText(model.getDepartmentName());
		holder.nameTxt.setText(model.getName());
		holder.positionTxt.setText(model.getPosition());
		// 显示用户头像
		String personalIconUrl = new StringBuilder(String.valueOf(URLConfig.PERSONAL_ICON_SERVICE_URL))
		.append("/MemberLogoDownload?").append("sourcefrom=mobile")
		.append("&operate=downLoad").append("&key=").append(key)
		.append("&password=").append(password)
		.append("&assistantId=").append(model.getCompanyID())
		.append("&nodeCode=").append(model.getNodeCode())
		.append("&memberId=").append(model.getContactId())
		.append("&mobileNum=").append(CollectionUtils.isEmpty(model.getMobile1())?model.getMobile2():model.getMobile1())
		.toString();
		
		// The sex code only picks the drawable passed to AppUtils.stubImageOptions: "1" gives
		// face, "0" facefemale, anything else, null included, unknow. The URL above uses mobile1
		// unless CollectionUtils reports it empty, then mobile2.
		if("1".equals(model.getSex())){
			ImageLoader.getInstance().displayImage(personalIconUrl,holder.face,AppUtils.stubImageOptions(R.drawable.face)) ;
		}else if("0".equals(model.getSex())){
			ImageLoader.getInstance().displayImage(personalIconUrl,holder.face,AppUtils.stubImageOptions(R.drawable.facefemale));
		}else{
			ImageLoader.getInstance().displayImage(personalIconUrl,holder.face,AppUtils.stubImageOptions(R.drawable.unknow)) ;
		}
		
		if (model.isInstalled()) {
			holder.isv.setVisibility(View.VISIBLE);
		}else{
			holder.isv.setVisibility(View.GONE);
		}
		
		holder.tv_alphabar.setVisibility(View.GONE);
		
		L.i("asmith", "searchragment=SelectMode="+SelectMode);
		if (SelectMode==AppConfig.SELECT_MODE_CONTACT) {
			holder.laytel.setVisibility(View.GONE);
			holder.layselect.setVisibility(View.VISIBLE);
			// Recomputed from selectedItems on each bind so a recycled row never keeps an old
			// tick.
			holder.vSelect.setChecked(checkContain(model));
		} else {
			holder.layselect.setVisibility(View.GONE);
			holder.laytel.setVisibility(View.VISIBLE);
		}
		
		// Listeners are attached again on every bind so each one captures this row's model.
		holder.laytel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSearchRecord(token);
				ChoosePhoneDialog myPhoneDialog = new ChoosePhoneDialog(context, R.style.dialog, model);
				myPhoneDialog.show();
			}
		});
		
		// The tap only hands the model to the host; selectedItems itself changes only through
		// setSelectedItems.
		holder.vSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(context instanceof BaseFragment.OnContactClickListener){
					((BaseFragment.OnContactClickListener) context).onContactClick(model);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyword is recorded before acting, whichever mode is active.
				saveSearchRecord(token);
				if (SelectMode==AppConfig.SELECT_MODE_CONTACT) {
					
					if(context instanceof BaseFragment.OnContactClickListener){
						((BaseFragment.OnContactClickListener) context).onContactClick(model);
					}
				} else {
					if (isLocalSearch()) {
						// With a local id of 0 the tap opens nothing.
						if (model.getContactIdLocal() != 0) {
							Intent intent = new Intent(context,LocalContactsDetailActivity.class);
							intent.putExtra("contactId", model.getContactIdLocal());
							context.startActivity(intent);
						}
						
					} else {
						Intent intent=new Intent(context,ContanctsDetaiActivity.class);
						intent.putExtra("model", model);
						intent.putExtra("lock", true);
						context.startActivity(intent);
					}
				}
			}
		});
		return convertView;
	}
	
	/**
	 * The set is kept by reference, so later changes the caller makes to it show on the next bind.
	 */
	public void setSelectedItems(Set<Serializable> selectedItems) {
		this.selectedItems = selectedItems;
		L.i("asmith", "searchragment setSelectedItems selectedItems.size=="+selectedItems.size());
	}

	/*判断selectedItems是否包含某个item*/
	public boolean checkContain(ContactsModel model)
	{

		// Linear scan: entries that are not ContactsModel are skipped, and the first matching
		// contact id ends the scan.
		boolean isContain=false;
		for (Serializable se : selectedItems) 
		{
			 if (se instanceof ContactsModel) 
			 {
				if(((ContactsModel) se).getContactId()==model.getContactId())
				{
					isContain=true;
					break;
				}
			 }
		}
		 
		return isContain;
		
	}
    
	/**
	 * History is one string of keywords joined by ':', newest first. An empty keyword saves
	 * nothing, and a keyword already present, compared ignoring case, returns without reordering.
	 * With five or more entries the last one is cut before prepending: "a:b:c:d:e" plus "f"
	 * becomes "f:a:b:c:d", while four entries "a:b:c:d" become "f:a:b:c:d".
	 */
	public void saveSearchRecord(TokenEntity token) {
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		
		String spuKey = CacheConfig.getSearchRecordKey(token);
		String oldResult = spu.getSearchRecord(spuKey);
		L.d("jdoe", "spuKey=" + spuKey + ", keyword=" + keyword + ", oldResult=" + oldResult);
		
		if (!TextUtils.isEmpty(oldResult)) {
			String[] oldResultArr = oldResult.split(":");
			if (oldResultArr != null && oldResultArr.length > 0) {
				for (int i = 0; i < oldResultArr.length; i++) {
					if (keyword.equalsIgnoreCase(oldResultArr[i]))
						return;
				}
				
				if (oldResultArr.length >= 5) {
					oldResult = oldResult.substring(0, oldResult.lastIndexOf(":"));
				}
			}
			
			spu.saveSearchRecord(spuKey, keyword + ":" + oldResult);
		}
		else {
			spu.saveSearchRecord(spuKey, keyword);
		}
		
		// 同时保存全局搜索记录
		if (!spuKey.equals("all_company")) {
			saveSearchRecord(null);
		}
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public void setToken(TokenEntity token) {
		this.token = token;
	}
	
	public int getSelectMode() {
		return SelectMode;
	}
	public void setSelectMode(int selectMode) {
		SelectMode = selectMode;
	}
	
	/**
	 * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		ImageView face, isv;
		TextView nameTxt, positionTxt;
		TextView tv_alphabar;
		LinearLayout laytel;
		TextView departmentTxt;
		
		CheckBox vSelect;
		
		LinearLayout layselect;
	}
	
}
