/*
 * Shows the user's favourite contacts by merging two sources: collected network contacts loaded by
 * CollectionContact under the tag "commonQuest", and starred local phone contacts loaded by
 * LocalContactCache under "localContacts". loadData starts both loads. Each onFinished sets a
 * readiness flag and posts REFRESH_LIST_DATA, and the handler rebuilds the list only once both
 * flags are true. Long-pressing a row removes that favourite through LocalContactTask or
 * MemberTask; the reply arrives in callBack, which reloads only the affected source. Tapping a row
 * opens a detail screen through the host CommonContactsActivity, which calls loadData when the
 * detail reports a change.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.db.action.CollectionContact;
import cn.mellerex.btsp.enhanced.android.db.action.LocalContactCache;
import cn.mellerex.btsp.enhanced.android.db.action.OnFinishedListener;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.CommonContactModel;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.request.LocalContactTask;
import cn.mellerex.btsp.enhanced.android.request.MemberTask;
import cn.mellerex.btsp.enhanced.android.ui.AbstractAdapter;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.ChoosePhoneDialog;
import cn.mellerex.btsp.enhanced.android.ui.CustomFastScrollView;
import cn.mellerex.btsp.enhanced.android.util.DialogOnClickListener;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;

import com.cndatacom.framework.util.CollectionUtils;
import com.cndatacom.framework.util.MD5;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class CommonContactFragment extends BaseFragment implements OnFinishedListener {

	private PullToRefreshListView mainListView;
	private ContactsAdapter adapter;
	private List<CommonContactModel> showList;
	private CollectionContact collectionContact;
	private LocalContactTask localContactDataProvider;
	private long key = 0;
	/**
	 * password is computed once, when the fragment is constructed, from key; changing key later
	 * would not update it. Both values are sent in every avatar URL.
	 */
	private String password = MD5.crypt("PHRASE_PLACEHOLDER" + key);
	private CustomFastScrollView fastScrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return setContentView(R.layout.fragment_contacts, inflater, container, savedInstanceState);
	}

	@Override
	public void initUI() {
		findViewById(R.id.layout1).setVisibility(View.GONE);
		showList = new ArrayList<CommonContactModel>();
		mainListView = (PullToRefreshListView) findViewById(R.id.mainListView);
		mainListView.setMode(PullToRefreshBase.Mode.DISABLED);
		fastScrollView = (CustomFastScrollView) findViewById(R.id.fast_scroll_view);
    	
    	// Three seconds after setup, the custom fast-scroll view is shown and the list's own
    	// scrollbar is turned off.
    	new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				fastScrollView.setVisible(true);
		    	mainListView.setVerticalScrollBarEnabled(false);
			}
		}, 3000);
    	
		adapter = new ContactsAdapter(getActivity(), showList);
		mainListView.setAdapter(adapter);
		loadData();
		// Only toUpdataLocal uses this task, on a later long press, so creating it after loadData
		// starts is in time.
		localContactDataProvider = new LocalContactTask(getActivity());
	}

	class ContactsAdapter extends AbstractAdapter<CommonContactModel> {

		public ContactsAdapter(Context context, List<CommonContactModel> dataList) {
			super(context, dataList);
		}

		@Override
		protected View getItemView(final int position, View convertView, ViewGroup parent) {

			final CommonContactModel model = getItem(position);
			ViewHolder viewHolder = null;

			// Rows are recycled: a new row inflates the layout and caches its child views in a
			// ViewHolder stored as the tag, and a reused row takes that holder back.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_common_contact, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
				viewHolder.face = (ImageView) convertView.findViewById(R.id.face);
				viewHolder.isv = (ImageView) convertView.findViewById(R.id.isv);
				viewHolder.nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);
				viewHolder.positionTxt = (TextView) convertView.findViewById(R.id.positionTxt);
				viewHolder.departmentTxt = (TextView) convertView.findViewById(R.id.departmentTxt);
				viewHolder.companyTxt = (TextView) convertView.findViewById(R.id.companyTxt);
				viewHolder.tv_alphabar = (TextView) convertView.findViewById(R.id.tv_alphabar);
				viewHolder.laytel = (LinearLayout) convertView.findViewById(R.id.laytel);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.nameTxt.setText(model.getName());
			viewHolder.companyTxt.setText(model.getCompanyName());
			viewHolder.departmentTxt.setText(model.getDepartmentName());
			viewHolder.positionTxt.setText(model.getPosition());

			// The avatar URL sends mobile1 as mobileNum, or mobile2 when CollectionUtils.isEmpty
			// reports mobile1 as empty; for example, an empty mobile1 with mobile2 set sends
			// mobile2.
			String personalIconUrl = URLConfig.PERSONAL_ICON_SERVICE_URL + "/MemberLogoDownload?" + "sourcefrom=mobile" + "&operate=downLoad" + "&key=" + key + "&password=" + password + "&assistantId="
					+ model.getCompanyID() + "&nodeCode=" + model.getNodeCode() + "&memberId=" + model.getContactId() + "&mobileNum=" + (CollectionUtils.isEmpty(model.getMobile1()) ? model.getMobile2() : model.getMobile1());

			// The sex code only picks the placeholder image shown while the avatar loads: "1" uses
			// face, "0" uses facefemale, and any other value uses unknow.
			if (model.getSex().equals("1")) {
				ImageLoader.getInstance().displayImage(personalIconUrl, viewHolder.face, AppUtils.stubImageOptions(R.drawable.face));
			} else if (model.getSex().equals("0")) {
				ImageLoader.getInstance().displayImage(personalIconUrl, viewHolder.face, AppUtils.stubImageOptions(R.drawable.facefemale));
			} else {
				ImageLoader.getInstance().displayImage(personalIconUrl, viewHolder.face, AppUtils.stubImageOptions(R.drawable.unknow));
			}

			if (model.isInstalled()) {
				viewHolder.isv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.isv.setVisibility(View.GONE);
			}
			// This list never shows the alphabet section header.
			viewHolder.tv_alphabar.setVisibility(View.GONE);
			viewHolder.laytel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					 ChoosePhoneDialog myPhoneDialog = new ChoosePhoneDialog(getActivity(), R.style.dialog, model);
					 myPhoneDialog.show();
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Both branches show the same confirmation; only the confirm action differs.
					// Local contacts have their starred flag cleared, and network contacts are
					// removed from the server's common-member list.
					if (model.getIsLocal()) {// 根据是否是本地联系人来判断长按事件是哪个
						L.i("mcm", "bend chang an");
						DialogUtils.createConfirmAndCanelDialog(getActivity(), null, "您确定要取消收藏【" + model.getName() + "】吗？", new DialogOnClickListener() {

							@Override
							public void onClick(View v) {
								toUpdataLocal(model);
								dialog.dismiss();
							}
						}, new DialogOnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						}).show();

					} else {
						DialogUtils.createConfirmAndCanelDialog(getActivity(), null, "您确定要取消收藏【" + model.getName() + "】吗？", new DialogOnClickListener() {

							@Override
							public void onClick(View v) {
								toUpdata(model);
								dialog.dismiss();
							}
						}, new DialogOnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						}).show();
						L.i("mcm", "wangl chang an ");

					}
					// Returning true consumes the long press, so the row's click listener does not
					// also fire.
					return true;
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("mcm", "model.getIsLocal() =" + model.getIsLocal());
					// Network contacts open ContanctsDetaiActivity with the model, the token for
					// its node code and company id, and the lock flag; local contacts open
					// LocalContactsDetailActivity with only the local contact id.
					if (!model.getIsLocal()) {
						Intent intent = new Intent(getActivity(), ContanctsDetaiActivity.class);
						intent.putExtra("model", model);
						TokenEntity token = BTSPApplication.getInstance().getToken(model.getNodeCode(), model.getCompanyID());

						intent.putExtra("token", token);
						// Starting through the host activity sends the result to
						// CommonContactsActivity.onActivityResult; the cast requires this fragment
						// to be hosted there.
						intent.putExtra("lock", lock);
						((CommonContactsActivity) getActivity()).startActivityForResult(intent, CommonContactsActivity.VIEW_CONTACT_DETAIL);

					} else {

						Intent intent = new Intent(getActivity(), LocalContactsDetailActivity.class);
						intent.putExtra("contactId", model.getContactIdLocal());
						((CommonContactsActivity) getActivity()).startActivityForResult(intent, CommonContactsActivity.VIEW_CONTACT_DETAIL);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView nameTxt;
			TextView companyTxt;
			TextView departmentTxt;
			TextView positionTxt;
			ImageView face;
			ImageView isv;
			TextView tv_alphabar;
			LinearLayout laytel;
		}

	}

	protected void loadData() {
		// Both sources load asynchronously and report back to onFinished with their tags. The list
		// is emptied first so stale rows do not remain while loading.
		showList.clear();
		showLoading();
		collectionContact = new CollectionContact(getActivity(), this);
		collectionContact.init(false, "commonQuest");
		LocalContactCache.init(getActivity(), true, this, "localContacts");
	}

	@Override
	public void onFinished(String key) {
		hideLoading();
		if (key.equals("commonQuest")) {
			ColletionContactIsReady = true;
			handler.sendEmptyMessage(REFRESH_LIST_DATA);
		}
		if (key.equals("localContacts")) {
			localContactIsReady = true;
			handler.sendEmptyMessage(REFRESH_LIST_DATA);
		}

	}
	/**
	 * lock is passed to the contact detail screen and is never changed here, so it is always true.
	 */
	private boolean lock = true;
	private final int REFRESH_LIST_DATA = 1;
	/**
	 * The readiness flags are set once and never cleared, so after the first full load, a reload
	 * of either source alone refreshes the list.
	 */
	private boolean ColletionContactIsReady = false;
	private boolean localContactIsReady = false;

	// 进行刷新列表的方法

	private void refreshList() {
		L.i("mcm", "刷新页面");

		showList.clear();
		adapter.clear();
		List<CommonContactModel> listModel;

		Set<ContactsEntity> contactsSet = CollectionContact.getCollectionContactSet();
		List<ContactsEntity> contactsList = new ArrayList<ContactsEntity>();
		contactsList.addAll(contactsSet);
		listModel = ModelChangeUtils.contactsEntityToCommonContactsModellList(contactsList);
		adapter.addAll(listModel);

		Collection<NameNumberPair> localColletion = LocalContactCache.getDistinctStarredNameNumberPairs();
		List<NameNumberPair> localList = new ArrayList<NameNumberPair>();
		localList.addAll(localColletion);
		List<CommonContactModel> listModelLocal;
		listModelLocal = ModelChangeUtils.nameNumberPairToCommonContactsModellList(localList);
		adapter.addAll(listModelLocal);

	}

	// 两份数据都加载完成后才刷新列表
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST_DATA:
				// Both flags must be true before the list is rebuilt, so the first refresh waits
				// for whichever source finishes last.
				if (localContactIsReady & ColletionContactIsReady) {
					refreshList();
				}
				break;
			}
		}
	};

	public void toUpdataLocal(CommonContactModel model) {
		// Setting starred to 0 removes the local favourite; the reply arrives in callBack as
		// "UPDATE_STARRED".
		localContactDataProvider.updateStarred(model.getContactIdLocal(), 0, this);
	}

	public void toUpdata(CommonContactModel model) {
		// The request uses the token of the contact's own node and company; the reply arrives in
		// callBack as "DATA_KEY_DEL_COMMON_OFTEN_MEMBER".
		TokenEntity token = BTSPApplication.getInstance().getToken(model.getNodeCode(), model.getCompanyID());

		new MemberTask(getActivity()).delCommonMember(ModelChangeUtils.tokenToAccountToken(token),
				ModelChangeUtils.contactsModelToMemberModel(model), this);

	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		if (dataKey.equals("UPDATE_STARRED")) {
			L.i("mcm", "本地取消收藏回调成功");
			// On success, only the local cache is reloaded; its onFinished then refreshes the
			// list, because the collection flag is already true. On failure, the list is left as
			// it was.
			if (resultCode == 1) {
				DialogUtils.toastDialog(getActivity(), "取消收藏成功");
				LocalContactCache.init(getActivity(), true, this, "localContacts");
			} else {
				DialogUtils.toastDialog(getActivity(), "取消收藏失败");
			}
		} else if (dataKey.equals("DATA_KEY_DEL_COMMON_OFTEN_MEMBER")) {
			L.i("mcm", "非本地取消收藏回调成功");
			if (resultCode == 1) {
				DialogUtils.toastDialog(getActivity(), "取消收藏成功");
			} else {
				DialogUtils.toastDialog(getActivity(), "取消收藏失败");
			}

			// Collected contacts are reloaded whether or not the removal succeeded, so the list
			// always matches the server state.
			collectionContact = new CollectionContact(getActivity(), this);
			collectionContact.init(true, "commonQuest");
		}
	}
}
