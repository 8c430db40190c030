/*
 * Shows the user's quick-dial contacts in a list and lets them be opened, selected and deleted.
 * initUI builds the adapter over showList and calls loadData, which asks OftenContactsTask for all
 * records; the task answers through callBack, where the records are converted to ContactsModel and
 * handed to the adapter. removeData sends the adapter's selection set to the same task, and a
 * successful delete answer triggers loadData again. SelectMode is read by the adapter each time a
 * row is bound and switches rows between a phone button and a checkbox, while the selection set
 * lives in the adapter and can be replaced from outside through onSelectedItemsChange.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.OftenContacts;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.db.task.OftenContactsTask;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.ui.AbstractAdapter;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.ChoosePhoneDialog;
import cn.mellerex.btsp.enhanced.android.ui.CustomFastScrollView;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.MobileBeaviorStatUtils;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;

import com.cndatacom.framework.util.CollectionUtils;
import com.cndatacom.framework.util.MD5;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 快拨页面
 */
public class OftenContactsFragment extends BaseFragment implements BaseFragment.Selecter<Serializable> {

    private PullToRefreshListView mainListView;
    private ContactsAdapter adapter;
    private List<ContactsModel> showList;
    private CustomFastScrollView fastScrollView;
    /**
     * Passed unchanged to the detail activity as the "lock" extra; it starts true and nothing in
     * this class changes it.
     */
    private boolean lock = true;
 	/**
 	 * Value 1 means selection mode, where rows show checkboxes and clicks go to the host; any
 	 * other value is normal mode, where clicks open the detail page.
 	 */
 	private int SelectMode;

	private long key=0;
    /**
     * Computed once when the fragment instance is created, from the initial key; assigning key
     * later would not change it. Both values go into every avatar URL.
     */
    private String password=MD5.crypt("PASSWORD_SALT_PLACEHOLDER" + key);
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return setContentView(R.layout.fragment_contacts, inflater, container, savedInstanceState);
	}
	@Override
	public void onResume() {
		MobileBeaviorStatUtils.onEvens(this.getActivity() , "MODULE", "快拨页面");
		super.onResume();
	}
	public int getSelectMode() {
		return SelectMode;
	}

	public void setSelectMode(int selectMode) {
		SelectMode = selectMode;
		// Notifying makes visible rows rebind so they switch layouts at once; before initUI the
		// adapter is null and the mode is only stored.
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	public void initUI() {
		findViewById(R.id.layout1).setVisibility(View.GONE);
		
		showList = new ArrayList<ContactsModel>();
		mainListView = (PullToRefreshListView) findViewById(R.id.mainListView);
		// Pull-to-refresh is turned off, so the list behaves as a plain list and reloads only
		// through loadData.
		mainListView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new ContactsAdapter(getActivity(), showList);
		mainListView.setAdapter(adapter);
		
		fastScrollView = (CustomFastScrollView) this.findViewById(R.id.fast_scroll_view);
 
		// Three seconds after setup the fast-scroll bar is shown and the list's own scrollbar is
		// turned off, so only one scroll indicator stays visible.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				fastScrollView.setVisible(true);
				mainListView.setVerticalScrollBarEnabled(false);
				
			}
		}, 3000);
        
		loadData();
	}
	
	
	protected void loadData() {
		// The loading indicator shown here is hidden only when the query answer reaches callBack.
		showList.clear();
		showLoading();
		
		OftenContactsTask contactsTask = new OftenContactsTask(getActivity());
		contactsTask.queryAllOftenContacts(this);
	}
	
	public void removeData() {
		OftenContactsTask contactsTask = new OftenContactsTask(getActivity());
		// The adapter's own selection set is handed to the task; its answer comes back to callBack
		// under the delete key.
		contactsTask.deleteOftenContacts(adapter.selectedItems, this);
    }
	
	public void selectAll(boolean isSelect){
		if(adapter!=null) {
			if (isSelect) {
				//全选
				adapter.selectAll();
			} else {
				//全不选
				adapter.removeAllSelect();
			}
		}
	}

	class ContactsAdapter extends AbstractAdapter<ContactsModel> {
		/**
		 * Holds ContactsModel rows added by selectAll or whatever a caller supplies; after
		 * setSelectedItems the adapter and the caller share the same Set object.
		 */
		private Set<Serializable> selectedItems = new HashSet<Serializable>();
		public ContactsAdapter(Context context, List<ContactsModel> dataList) {
			super(context, dataList);
		}

		@Override
		protected View getItemView(int position, View convertView,
				ViewGroup parent) {
			final ContactsModel model = getItem(position);

			ViewHolder holder;
			// Rows are inflated once and their child views cached in the tag; recycled rows reuse
			// the cached holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_contact, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				
				// 头像
				holder.face = (ImageView) convertView.findViewById(R.id.face);
				// 印章
				holder.isv = (ImageView) convertView.findViewById(R.id.isv);
				// 姓名
				holder.nameTxt = (TextView) convertView
						.findViewById(R.id.nameTxt);
				// 职位
				holder.positionTxt = (TextView) convertView
						.findViewById(R.id.positionTxt);
				// 拼音
				holder.tv_alphabar = (TextView) convertView
						.findViewById(R.id.tv_alphabar);
				// 电话
				holder.laytel = (LinearLayout) convertView
						.findViewById(R.id.laytel);
				// 选择
				holder.vSelect = (CheckBox) convertView
						.findViewById(R.id.select);
				// 选择框
				holder.layselect = (LinearLayout) convertView
						.findViewById(R.id.lay_select);
				holder.departmentTxt=(TextView)convertView.findViewById(R.id.departmentTxt);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			L.i("mcm","searchragment=SelectMode="+SelectMode);
            // Both branches set both layouts because a recycled row may still carry the other
            // mode's visibility. The checkbox is matched by contactId through checkContain rather
            // than by set membership.
            if(SelectMode == 1){
		       holder.laytel.setVisibility(View.GONE);
	           holder.layselect.setVisibility(View.VISIBLE);
	           
	           L.i("mcm","selectedItems.contains(model)="+selectedItems.contains(model));
	           L.i("mcm","checkContain(model)="+checkContain(model));
	           holder.vSelect.setChecked(checkContain(model));
	           
	        }else {
			   holder.layselect.setVisibility(View.GONE);
               holder.laytel.setVisibility(View.VISIBLE);
           }

			// Listeners are set again on every bind so they capture this row's model, not the one
			// the recycled view was first built for.
			holder.vSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (context instanceof OnContactClickListener) {
						((OnContactClickListener) context)
								.onContactClick(model);
					}
				}
			});
				
			
			holder.departmentTxt.setText(model.getDepartmentName());
			// 姓名
			holder.nameTxt.setText(model.getName());

			// 职位
			holder.positionTxt.setText(model.getPosition());

			// Builds a query URL of the form
			// .../MemberLogoDownload?sourcefrom=mobile&operate=downLoad&key=..&password=..&assistantId=companyID&nodeCode=..&memberId=contactId&mobileNum=number.
			StringBuilder personalIconUrlBuilder = new StringBuilder(URLConfig.PERSONAL_ICON_SERVICE_URL)
					.append("/MemberLogoDownload?")
					.append("sourcefrom=mobile")
					.append("&operate=downLoad")
					.append("&key=").append(key)
					.append("&password=").append(password)
					.append("&assistantId=").append(model.getCompanyID())
					.append("&nodeCode=").append(model.getNodeCode())
					.append("&memberId=").append(model.getContactId())
					.append("&mobileNum=");
			// Mobile1 is preferred; if it is empty, mobile2 is used even when it is empty too,
			// leaving mobileNum blank.
			String callNumberTemp = CollectionUtils.isEmpty(model.getMobile1()) ?
					model.getMobile2() : model.getMobile1();
			personalIconUrlBuilder.append(callNumberTemp);

			String personalIconUrl = personalIconUrlBuilder.toString();
			// The sex code picks the stub drawable used while the avatar loads: "1" gives face,
			// "0" gives facefemale, and any other value gives unknow.
			if (model.getSex().equals("1")) {
				ImageLoader.getInstance().displayImage(personalIconUrl,
						holder.face, AppUtils.stubImageOptions(R.drawable.face));
			} else if (model.getSex().equals("0")){
				ImageLoader.getInstance().displayImage(personalIconUrl,
						holder.face, AppUtils.stubImageOptions(R.drawable.facefemale));
			}else {
			    ImageLoader.getInstance().displayImage(personalIconUrl,
				holder.face, AppUtils.stubImageOptions(R.drawable.unknow));
			}

			if (model.isInstalled()) {
				holder.isv.setVisibility(View.VISIBLE);
			} else {
				holder.isv.setVisibility(View.GONE);
			}

			// The letter header is hidden for every row because this list is not grouped by
			// initial.
			holder.tv_alphabar.setVisibility(View.GONE);

			holder.laytel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChoosePhoneDialog myPhoneDialog = new ChoosePhoneDialog(getActivity(), R.style.dialog, model);
					myPhoneDialog.show();
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
						// In selection mode a row tap acts like a checkbox tap and goes to the
						// host; otherwise it opens the detail page with the model, the token
						// stored for its nodeCode and companyID, and the lock flag.
						if(SelectMode == 1) {
							if (context instanceof OnContactClickListener) {
								((OnContactClickListener) context)
										.onContactClick(model);
							}
						} else {

							Intent intent = new Intent(getActivity(),
									ContanctsDetaiActivity.class);
							intent.putExtra("model", model);

							TokenEntity token = BTSPApplication
									.getInstance().getToken(
									model.getNodeCode(),
									model.getCompanyID());
							intent.putExtra("token", token);

							intent.putExtra("lock", lock);
							startActivity(intent);
						}
					}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
                   L.i("mcm","长按 context instanceof OnContactLongClickListener= "+(context instanceof OnContactLongClickListener) );
				    if(getActivity() instanceof OnContactLongClickListener){
				    	((OnContactLongClickListener)getActivity()).onContactLongClick(model);
				    }
				    // Returning true consumes the long press so the row's click listener does not
				    // also fire.
				    return true;
				}
			});
			return convertView;
		}

		/**
		 * Does not notify the list itself; onSelectedItemsChange calls notifyDataSetChanged right
		 * after.
		 */
		public void setSelectedItems(Set<Serializable> selectedItems) {
			this.selectedItems = selectedItems;
			 L.i("mcm","searchragment setSelectedItems selectedItems.size=="+selectedItems.size());
		}
		public void addSelectedItems(Set<Serializable> selectedItems) {
			this.selectedItems.addAll(selectedItems);
			notifyDataSetChanged();
		}

		public void addSelectedItem(Serializable selectedItem) {
			this.selectedItems.add(selectedItem);
			notifyDataSetChanged();
		}

		public void removeSelectedItem(Serializable selectedItem) {
			this.selectedItems.remove(selectedItem);
			notifyDataSetChanged();
		}
		
		public void selectAll(){
			// Adds the ContactsModel rows themselves, which checkContain then matches by
			// contactId.
			selectedItems.addAll(getDataList());
			notifyDataSetChanged();
		}
		public void removeAllSelect (){
			selectedItems.clear();
			notifyDataSetChanged();
		}

		public Set<Serializable> getSelectedItems() {
			return selectedItems;
		}
		class ViewHolder {
			// 印章
			ImageView isv;
			// 头像
			ImageView face;
			// 姓名
			TextView nameTxt;
			// 职位
			TextView positionTxt;
			// 拼音
			TextView tv_alphabar;

			LinearLayout laytel;
			// 勾选
			CheckBox vSelect;

			LinearLayout layselect;

			TextView departmentTxt;

		}
		/**
		 * Linear scan of the selection; entries that are not ContactsModel are skipped, and the
		 * first one with an equal contactId ends the search.
		 */
		public boolean checkContain(ContactsModel model){
			boolean isContain=false;
			for (Serializable item : selectedItems){
				if(item instanceof ContactsModel){
					if((((ContactsModel) item).getContactId() == model.getContactId())){
						isContain = true;
						break;
					}
				}
			}
			return isContain;
		}
	}
	
	public ContactsAdapter getAdapter() {
		return adapter;
	}

	public void callBack(String dataKey, int resultCode, Object data) {

		// The dataKey tells apart the answers to the query started in loadData and the delete
		// started in removeData.
		if(dataKey.equals("DATA_KEY_QUERY_ALL_OFTENCONTACTS")){//查询所有快拨记录
			hideLoading();

            // Result code 1 means success; null data leaves the current list as it is, and any
            // other code shows a toast.
            if (resultCode == 1) {
        		if (data != null) {
        			
        			List<OftenContacts> oftenList = (List<OftenContacts>) data;
        			List<ContactsModel> contactsList = ModelChangeUtils.oftenContactsToOftenContactsModelList(oftenList);
        			adapter.setDataList(contactsList);
        			
        		}
        	}else {
    			Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_LONG).show();
            }
        }else if(dataKey.equals("DATA_KEY_DELETE_OFTENCONTACTS")){//删除快拨记录
        	// Only a successful delete reloads the list; any other result code gives no message.
        	if (resultCode == 1) {
				L.i("mcm","删除成功");
        		loadData();
			}
		}
	}

	@Override
	public void onSelectedItemsChange(Set<Serializable> selectedItems) {
		L.i("mcm","searchfragment onSelectedItemsChange selectedItems.size=="+selectedItems.size());
		// Before initUI the adapter is null, so a selection set arriving then is not kept.
		if(adapter!=null){
			adapter.setSelectedItems(selectedItems);
			adapter.notifyDataSetChanged();
		}
	}

}
