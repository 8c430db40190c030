/*
 * Shows the members of one department as a pull-to-refresh list, loading pages of 20 from a local
 * database when CacheConfig reports the company's data downloaded, and from a remote member query
 * otherwise. Every result comes back through callBack, dispatched on its data key. Pulling down
 * either starts a department member update, whose end is signalled by a broadcast caught in
 * UpdateContactReceiver, or simply reloads; pulling up fetches the next page until a short or
 * empty page marks the list complete. The inner ContactsAdapter draws the rows: it sorts by power
 * level in default order and shows letter headers from mAlphaIndexMap in alphabetical order.
 * Token, department and select mode must be set before initUI runs, because it reads the token at
 * once.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources.NotFoundException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.db.action.DbUpdateManager;
import cn.mellerex.btsp.enhanced.android.db.action.OftenDepartment;
import cn.mellerex.btsp.enhanced.android.db.action.OnFinishedListener;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.db.task.ContactDbTask;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.DepartmentModel;
import cn.mellerex.btsp.enhanced.android.model.MemberModel;
import cn.mellerex.btsp.enhanced.android.request.GroupThreeTask;
import cn.mellerex.btsp.enhanced.android.request.MemberTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.request.UpdateTask;
import cn.mellerex.btsp.enhanced.android.ui.AbstractAdapter;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.ChoosePhoneDialog;
import cn.mellerex.btsp.enhanced.android.ui.CustomFastScrollView;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.IndexCacheUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.MobileBeaviorStatUtils;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;

import com.cndatacom.framework.util.CollectionUtils;
import com.cndatacom.framework.util.MD5;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsFragment extends BaseFragment implements OnFinishedListener,BaseFragment.Selecter<Serializable> {

	private PullToRefreshListView mainListView;
	private ContactsAdapter adapter;
	/**
	 * The same list object is handed to the adapter in initUI, so loadData clearing it and
	 * callBack appending pages change what the adapter shows directly.
	 */
	private List<ContactsModel> showList;
	private List<DepartmentModel> departmentList;
	private LinearLayout layoutnomal, layoutname, layoutcollect,
			layoutcollect_Index, imgnomal, imgname;
	/**
	 * Also passed to every query and read by the adapter to choose between power-level sorting and
	 * letter headers.
	 */
	private int orderMode = 1;// 排序方式，1，按默认排序，2按字母排序
	/**
	 * Kept in step with department by setDepartment; used in every query and compared with
	 * token.groupId to protect the user's own department.
	 */
	private int departmentId;
	private DepartmentModel department;// 部门

	/**
	 * One-based page number: loadData resets it to 1 and nextpage increments it before querying.
	 */
	private int page = 1;
	/**
	 * On the database path a page shorter than this marks the end of the list; for example, 45
	 * members arrive as 20, 20 and 5, and the third page sets isCompelete.
	 */
	private int pagesize = 20;
	private TokenEntity token;
	/**
	 * Once true, a pull-up no longer fetches and instead restricts the list to pull-down only;
	 * loadData clears it.
	 */
	private boolean isCompelete = false;
	/**
	 * Value 1 is pick mode, with row checkboxes and select-all; any other value shows the phone
	 * button and opens the detail screen on row click.
	 */
	private int SelectMode;
	/**
	 * Maps a first letter to the position of its header row in showList; built by upDateKeyMap and
	 * cleared when switching to alphabetical order.
	 */
	private HashMap<String, Integer> mAlphaIndexMap = new HashMap<String, Integer>();
	private CustomFastScrollView fastScrollView;
	/**
	 * Sent with password in every avatar URL; password is computed once from it when the field is
	 * initialised, so assigning key later would not change password.
	 */
	private long key = 0;
	// 头像下载地址的校验密码
	private String password = MD5.crypt("YOUR_SECRET_KEY"
			+ key);
	private Set<Serializable> selectedItems = new HashSet<Serializable>();

	/**
	 * Handed to the detail activity as the "lock" extra.
	 */
	private boolean lock;
	private ImageView collectImg, collect_Index_Img;
	private TextView vTxName, vTxNormal;
	private LinearLayout layCheckAll;
	private CheckBox vCheckAll;

	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	/**
	 * 获取token信息
	 * 
	 * @return 当前token
	 */
	public TokenEntity getToken() {
		return token;
	}

	/**
	 * 设置token信息
	 * 
	 * @param token
	 *            当前token
	 */
	public void setToken(TokenEntity token) {
		// The token must not be null, since the log line reads its fields straight away.
		this.token = token;
		L.d("contacts","assiCompanyId=" + token.assiCompanyId + ", nodeCode=" + token.nodeCode);
	}

	/**
	 * 获取部门
	 * 
	 * @return 当前部门
	 */
	public DepartmentModel getDepartment() {
		return department;
	}

	/**
	 * 设置部门
	 * 
	 * @param department
	 *            当前部门
	 */
	public void setDepartment(DepartmentModel department) {
		// A null department keeps the previous departmentId.
		this.department = department;
		if (this.department != null) {
			departmentId = this.department.getDepartmentId();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layout inflation is delegated to BaseFragment.setContentView with this fragment's
		// contacts layout.
		super.onCreateView(inflater, container, savedInstanceState);
		return setContentView(R.layout.fragment_contacts, inflater, container,
				savedInstanceState);
	}

	@Override
	public void onResume() {
		// A fresh receiver is registered on each resume and unregistered in onPause, so update
		// broadcasts reach the fragment only while it is visible.
		MobileBeaviorStatUtils.onEvens(getActivity(), "MODULE", "单位通讯录列表");
		receiver = new UpdateContactReceiver();
		// 注册接收器
		IntentFilter filter = new IntentFilter(
				"cn.mellerex.btsp.enhanced.android.updateContact");
		getActivity().registerReceiver(receiver, filter);
		// An update pending at pause may have finished unseen, so its result is reloaded here.
		if (isUpdateContacting) {
			isUpdateContacting = false;
			// Stops any spinner still showing from the pending pull before the reload replaces the
			// list.
			mainListView.onRefreshComplete();
			loadData();
		}

		super.onResume();
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void initUI() {
		// Created before adapter.setData below, so both hold the same list.
		showList = new ArrayList<ContactsModel>();
		mainListView = (PullToRefreshListView) findViewById(R.id.mainListView);
		// BOTH enables pull-down refresh and pull-up paging; it drops to PULL_FROM_START once the
		// list is complete.
		mainListView.setMode(Mode.BOTH);
		mainListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With a downloaded database, pull-down asks the server for changed members
				// instead of re-reading; isUpdateContacting keeps a second update from overlapping
				// a pending one.
				if (CacheConfig.dbIsDownload(getActivity(), token.nodeCode, token.assiCompanyId)) {
					if (!isUpdateContacting) {
						updateContact();
					}
				} else {
					loadData();	
				}				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!isCompelete) {
					nextpage();
				} else {
					mainListView.onRefreshComplete();
					mainListView.setMode(Mode.PULL_FROM_START);
				}
			}
		});
		adapter = new ContactsAdapter(getActivity());
		adapter.setData(showList);
		mainListView.setAdapter(adapter);
		layoutnomal = (LinearLayout) findViewById(R.id.layoutnomal);
		layoutcollect = (LinearLayout) findViewById(R.id.layoutcollect);
		layoutcollect_Index =(LinearLayout)findViewById(R.id.layoutcollect_index);
		layoutname = (LinearLayout) findViewById(R.id.layoutname);
		imgnomal = (LinearLayout) findViewById(R.id.imgnomal);
		imgname = (LinearLayout) findViewById(R.id.imgname);
		collectImg = (ImageView) findViewById(R.id.collectImg);
		collect_Index_Img =(ImageView) findViewById(R.id.collect_index_Img);
		layCheckAll = (LinearLayout) findViewById(R.id.lay_select_all);
		vCheckAll = (CheckBox) findViewById(R.id.select_all);
		// Pick mode shows select-all and hides the favourite button; otherwise the index button
		// appears only when the local database exists.
		if (SelectMode == 1) {
			layCheckAll.setVisibility(View.VISIBLE);
			layoutcollect.setVisibility(View.GONE);
		} else {
			if (CacheConfig.dbIsDownload(getActivity(), token.nodeCode, token.assiCompanyId)) {
				layoutcollect_Index.setVisibility(View.VISIBLE);
				layoutcollect.setVisibility(View.VISIBLE);
			}else{
				layoutcollect_Index.setVisibility(View.GONE);
				layoutcollect.setVisibility(View.GONE);
			}
			layCheckAll.setVisibility(View.GONE);
		}
		layoutcollect.setVisibility(View.GONE);
		vCheckAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select-all passes the whole loaded list to the host activity, and only if that
				// activity implements OnContactsSelectListener.
				if (getActivity() instanceof OnContactsSelectListener) {
					if (vCheckAll.isChecked()) {
						((OnContactsSelectListener) getActivity())
								.onSelectContacts(showList);
					} else {
						((OnContactsSelectListener) getActivity())
						.onDeselectContacts(showList);
					}
				}
			}
		});
		
		layoutcollect_Index.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored until the index lookup at the end of initUI has reported success;
				// isQueryIndex with a null callback decides whether this department is removed
				// from or added to the index. The result arrives as INDEX_DELETE or INDEX_ADD.
				if(isLoadIndexDepartmentSuccess){					
					isAddOrDelingIdex = true;
					if (IndexCacheUtils.isQueryIndex(department, token, null)) {
						List<DepartmentModel> list = new ArrayList<DepartmentModel>();
						list.add(department);
						IndexCacheUtils.delIndexByToken(getActivity(), list,
								token, ContactsFragment.this);
					} else {
						// The add path passes the fragment's department list after
						// IndexCacheUtils.filterShowList with the current department.
						List<DepartmentModel> list = getDepartmentList();
						list = IndexCacheUtils.filterShowList(list, getDepartment());
						IndexCacheUtils.setIndexByToken(getActivity(), list, department, token,
								ContactsFragment.this);
					}
				}
			}
		});

		layoutcollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three guards in order: the user's own department can't be removed, a pending add
				// or remove blocks another, and clicks are silently ignored until the favourites
				// list has loaded.
				if (token.groupId == departmentId) {
					DialogUtils
							.toastDialog(getActivity(), "不能取消自己所在部门");
				} else if (isAddOrDeling) {
					DialogUtils.toastDialog(getActivity(), "操作太频繁，请稍候...");
				} else if(isLoadOftenDepartmentSuccess){
					isAddOrDeling = true;
					// The current favourite state picks removal or addition; the answer returns as
					// URL_DEL_OFTEN_DEPARTMENT or DATA_KEY_ADD_OFTEN_DEPARTMENT.
					if (OftenDepartment.isOftenDepartment(token, departmentId)) {
						new GroupThreeTask(getActivity()).delOftenDepartment(
								ModelChangeUtils.departmentModelTogroup(
										department, token),
								ContactsFragment.this);
					} else {
						new GroupThreeTask(getActivity()).addOftenDepartment(
								ModelChangeUtils.departmentModelTogroup(
										department, token),
								ContactsFragment.this);
					}
				}
			}
		});
		vTxNormal = (TextView) findViewById(R.id.txnomal);
		vTxName = (TextView) findViewById(R.id.txname);
		
		// A missing colour resource is caught, so the text keeps its default colour.
		try {
			vTxNormal.setTextColor(getResources().getColor(R.color.bg_title));
		} catch (NotFoundException e1) {
			e1.printStackTrace();
		}
		vTxName.setTextColor(Color.GRAY);
		layoutnomal.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				// Acts only when leaving alphabetical order, and reloads from page 1 because each
				// source returns rows already in the requested order.
				if (orderMode == 2) {
					orderMode = 1;
					imgnomal.setVisibility(View.VISIBLE);
					imgname.setVisibility(View.GONE);
					loadData();
					try {
						vTxNormal.setTextColor(getResources().getColor(
								R.color.bg_title));
					} catch (NotFoundException e) {
						e.printStackTrace();
					}
					vTxName.setTextColor(Color.GRAY);
				}
			}
		});
		layoutname.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				if (orderMode == 1) {
					orderMode = 2;
					// Drops letter positions left over from an earlier alphabetical load;
					// upDateKeyMap refills the map as pages arrive.
					if (!mAlphaIndexMap.isEmpty()) {
						mAlphaIndexMap.clear();
					}
					imgnomal.setVisibility(View.GONE);
					imgname.setVisibility(View.VISIBLE);
					loadData();
					vTxNormal.setTextColor(Color.GRAY);
					try {
						vTxName.setTextColor(getResources().getColor(
								R.color.bg_title));
					} catch (NotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
		fastScrollView = (CustomFastScrollView) this
				.findViewById(R.id.fast_scroll_view);
		// After three seconds the custom fast-scroll bar replaces the list's own scrollbar.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				fastScrollView.setVisible(true);
				mainListView.setVerticalScrollBarEnabled(false);
			}
		}, 3000);
		loadData();
		// Loads the favourite departments, whose completion reaches onFinished under the key
		// "OftenDepartment" and enables the favourite button.
		new OftenDepartment(getActivity(),this).init(false, "OftenDepartment");
		IndexCacheUtils.isQueryIndex(department, token, new UICallBack() {
			@Override
			public void callBack(String dataKey, int resultCode, Object data) {
				// A result code of 1 carries a Boolean saying whether this department is indexed;
				// only then is the index button enabled.
				if (resultCode == 1) {
		
					Boolean isSet = (Boolean) data;
					if (isSet) {
						collect_Index_Img.setImageResource(R.drawable.ic_collected);
					} else {
						collect_Index_Img.setImageResource(R.drawable.ic_collect);
					}
					isLoadIndexDepartmentSuccess = true;
				}
			}
		});
	}
	@Override
	public void onFinished(String key) {
		// Only the favourites load is handled here: it sets the star icon from the loaded list and
		// unlocks the favourite button.
		if (key.equals("OftenDepartment")) {
			if (OftenDepartment.isOftenDepartment(token, departmentId)) {
				collectImg.setImageResource(R.drawable.ic_collected);
			} else {
				collectImg.setImageResource(R.drawable.ic_collect);
			}
			isLoadOftenDepartmentSuccess = true;
			
		}
	}
	
	
	protected void updateContact() {
		// The flag is set before the request and cleared either by a failed reply in callBack or
		// by the reload done in the receiver or in onResume.
		isUpdateContacting = true;
		new UpdateTask(getActivity()).queryUpdateDepartmentMembers(
				ModelChangeUtils.tokenToAccountToken(token), departmentId,
				this);
	}

	protected void nextpage() {
		// The page advances before the query; the source is chosen as in loadData, and callBack
		// appends the rows.
		page++;
		if (CacheConfig.dbIsDownload(getActivity(), token.nodeCode, token.assiCompanyId)) {
			new ContactDbTask(getActivity()).querycontactsList(token, departmentId, orderMode, page, pagesize, this);
		}else{
			new MemberTask(getActivity()).queryMembersByOrder(
					ModelChangeUtils.tokenToAccountToken(token), departmentId,
					orderMode, page, pagesize, this);
		}
	}

	protected void loadData() {
		// Resets paging state and empties the shared list before querying page 1; BOTH re-enables
		// pull-up in case an earlier load had finished the list.
		mainListView.setMode(Mode.BOTH);
		showList.clear();
		page = 1;
		isCompelete = false;
		showLoading();
		if (CacheConfig.dbIsDownload(getActivity(), token.nodeCode, token.assiCompanyId)) {
			new ContactDbTask(getActivity()).querycontactsList(token, departmentId, orderMode, page, pagesize, this);
		}else{
			new MemberTask(getActivity()).queryMembersByOrder(
					ModelChangeUtils.tokenToAccountToken(token), departmentId,
					orderMode, page, pagesize, this);	
		}
		
	}

	/**
	 * Re-reads the values set through the setters and reloads; vCheckAll is touched, so this must
	 * run only after initUI.
	 */
	public void refresh() {
		token=getToken();
		department=getDepartment();
		SelectMode = getSelectMode();
		vCheckAll.setChecked(false);
		loadData();
	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		// Database page: each reply stops the spinner; an empty page, a -3 result or any other
		// failure marks the list complete, and the toast appears only on page 1 so the end of
		// paging stays silent.
		if (dataKey.equals("DATA_KEY_QUERY_CONTACTSLIST")) {
			hideLoading();
			mainListView.onRefreshComplete();
			if (resultCode == 1) {
				List<ContactsEntity> contactsEntityList = (List<ContactsEntity>) data;
				if (contactsEntityList != null && contactsEntityList.size() > 0) {
					List<ContactsModel> templList = ModelChangeUtils
							.contactsEntityToContactsModellList(contactsEntityList);
					if (templList.size() > 0) {
						if (templList.size() < pagesize) {
							isCompelete = true;
							mainListView.setMode(Mode.PULL_FROM_START);
						}
						showList.addAll(templList);
					}
					// Letter positions are recomputed over the whole list after every appended
					// page.
					if (orderMode == 2) {
						upDateKeyMap();
					}
					adapter.notifyDataSetChanged();
					fastScrollView.listItemsChanged();
				} else {
					isCompelete = true;
				}
			} else if (resultCode == -3) {
				L.d("mcm", "fail");
				if (page == 1) {
					DialogUtils.toastDialog(getActivity(), "暂无数据");
				}
				isCompelete = true;
			} else {
				L.d("mcm", "fail");
				if (page == 1) {
					DialogUtils.toastDialog(getActivity(), "网络不给力，暂无数据");
				}
				isCompelete = true;
			}
		} else if (dataKey.equals("DATA_KEY_QUERY_MEMBERS_BYORDER")) {
			hideLoading();
			mainListView.onRefreshComplete();
			if (resultCode == 1) {
				List<MemberModel> memberList = (List<MemberModel>) data;
				// A null list with a success code changes nothing besides stopping the spinner.
				if (data != null) {
					List<ContactsEntity> contactsEntityList = ModelChangeUtils
							.memeberToContactsList(memberList);
					if (contactsEntityList != null
							&& contactsEntityList.size() > 0) {
						List<ContactsModel> templList = ModelChangeUtils
								.contactsEntityToContactsModellList(contactsEntityList);
						if (templList.size() > 0) {
							showList.addAll(templList);
						}
						if (orderMode == 2) {
							upDateKeyMap();
						}
						adapter.notifyDataSetChanged();
						fastScrollView.listItemsChanged();
					} else {
						isCompelete = true;
					}
				}
				
			} else if (resultCode == -3) {
				L.d("mcm", "fail");
				if (page == 1) {
					DialogUtils.toastDialog(getActivity(), "暂无数据");
				}
				isCompelete = true;
			} else {
				L.d("mcm", "fail");
				if (page == 1) {
					DialogUtils.toastDialog(getActivity(), "网络不给力，暂无数据");
				}
				isCompelete = true;
			}
		} else if (dataKey.equals("DATA_KEY_QUERY_UPDATE_DEPARTMENT_MEMBERS")) {
			// On success with data the JSON list goes to DbUpdateManager and isUpdateContacting
			// stays true until the update broadcast arrives; a failure or missing data clears it
			// and stops the spinner.
			if (resultCode == 1) {
				if (data != null) {
					List<Serializable> contactJsonList = (List<Serializable>) data;
					DbUpdateManager.getInstance(getActivity().getApplicationContext()).addContactTask(ModelChangeUtils.tokenToAccountToken(token), contactJsonList);
				} else {
					isUpdateContacting = false;
					mainListView.onRefreshComplete();					
				}
			} else {
				isUpdateContacting = false;
				mainListView.onRefreshComplete();
			}
		}else if (dataKey.equals("DATA_KEY_ADD_OFTEN_DEPARTMENT")) {
			// The favourite button is unlocked whatever the outcome, and the cached favourites are
			// reloaded from the server without a listener.
			isAddOrDeling = false;
			if (resultCode == 1) {
				collectImg.setImageResource(R.drawable.ic_collected);
				DialogUtils.toastDialog(getActivity(), "添加常用部门成功");
			} else {
				DialogUtils.toastDialog(getActivity(), "添加常用部门失败");
			}
			new OftenDepartment(getActivity(), null).init(true,"OftenDepartment");
		} else if (dataKey.equals("URL_DEL_OFTEN_DEPARTMENT")) {
			isAddOrDeling = false;
			if (resultCode == 1) {
				collectImg.setImageResource(R.drawable.ic_collect);
				DialogUtils.toastDialog(getActivity(), "删除常用部门成功");
			} else {
				DialogUtils.toastDialog(getActivity(), "删除常用部门失败");
			}
			new OftenDepartment(getActivity(), null).init(true,"OftenDepartment");
		} else if (dataKey.equals("INDEX_ADD")) {
			// Index add or remove only sets the icon and shows a toast; the index state is not
			// reloaded.
			isAddOrDelingIdex = false;
			if (resultCode == 1) {
				collect_Index_Img.setImageResource(R.drawable.ic_collected);
				DialogUtils.toastDialog(getActivity(), "添加常用部门成功");
			} else {
				DialogUtils.toastDialog(getActivity(), "添加常用部门失败");
			}
		} else if (dataKey.equals("INDEX_DELETE")) {
			isAddOrDelingIdex = false;
			if (resultCode == 1) {
				collect_Index_Img.setImageResource(R.drawable.ic_collect);
				DialogUtils.toastDialog(getActivity(), "删除常用部门成功");
			} else {
				DialogUtils.toastDialog(getActivity(), "删除常用部门失败");
			}
		}
	}

	private UpdateContactReceiver receiver;
	/**
	 * True from updateContact until the updated data has been reloaded; guards pull-down and the
	 * broadcast receiver.
	 */
	private boolean isUpdateContacting = false;
	/**
	 * Set by onFinished; the favourite button does nothing until then.
	 */
	private boolean isLoadOftenDepartmentSuccess = false;
	/**
	 * Set when the index lookup in initUI succeeds; the index button does nothing until then.
	 */
	private boolean isLoadIndexDepartmentSuccess = false;
	/**
	 * Blocks a second favourite add or remove while one is pending.
	 */
	private boolean isAddOrDeling = false;
	/**
	 * Set while an index add or remove is pending and cleared by its reply.
	 */
	private boolean isAddOrDelingIdex = false;
	
	/**
	 * Reloads page 1 only when this fragment started an update and the broadcast's account token
	 * carries the same node code and company id as the fragment's token, so updates for another
	 * company are ignored.
	 */
	class UpdateContactReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.mellerex.btsp.enhanced.android.updateContact")) { 
				L.d("mcm", "---BROADCAST_UPDATE_CONTACT---");				
				if (isUpdateContacting) {
					AccountTokenModel accountToken = (AccountTokenModel) intent
							.getSerializableExtra("data");
					if (token.nodeCode.equals(accountToken.getNodeCode())
							&& token.assiCompanyId == accountToken.getAssiCompanyId()) {
						mainListView.onRefreshComplete();
						loadData();
						isUpdateContacting = false;
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Any exception from unregistering is caught and printed; onResume creates a fresh
		// receiver anyway.
		try {
			if (receiver != null) {
				getActivity().unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	class ContactsAdapter extends AbstractAdapter<ContactsModel> {
		/**
		 * Replaced wholesale by setSelectedItems when the host reports a new selection.
		 */
		private Set<Serializable> selectedItems = new HashSet<Serializable>();
		private final ItemComparator comparator = new ItemComparator();
		 class ViewHolder {
			ImageView face, isv;
			TextView nameTxt;
			TextView positionTxt;
			TextView tv_alphabar, departmentTxt;
			LinearLayout laytel, layselect;
			CheckBox vSelect;
		}

		public ContactsAdapter(Context context) {
			super(context);
		}
		
		public ContactsAdapter(Context context, List<ContactsModel> dataList) {
			super(context,dataList);
		}
		
		/**
		 * In default order the list is sorted in place before every redraw; Collections.sort is
		 * stable, so contacts of equal power level keep the order the query returned. Sort errors
		 * are printed and the redraw still happens.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void notifyDataSetChanged() {
			try {
				if (!CollectionUtils.collectionIsNullOrEmpty(dataList) && orderMode == 1) {
					Collections.sort(dataList, comparator);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.notifyDataSetChanged();
		}
		
		/**
		 * Sorts the given list in place in default order and keeps the reference, so the caller's
		 * list becomes the adapter's data.
		 */
		@SuppressWarnings("unchecked")
		public void setData(List<ContactsModel> dataList) {
			if (orderMode == 1) {
				Collections.sort(dataList, comparator);
			}
			this.dataList = dataList;
		}

		@Override
		protected View getItemView(final int position, View convertView,ViewGroup parent) {
			final ContactsModel model = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.face = (ImageView) convertView.findViewById(R.id.face);
				holder.isv = (ImageView) convertView.findViewById(R.id.isv);
				holder.nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);
				holder.positionTxt = (TextView) convertView.findViewById(R.id.positionTxt);
				holder.tv_alphabar = (TextView) convertView.findViewById(R.id.tv_alphabar);
				holder.laytel = (LinearLayout) convertView.findViewById(R.id.laytel);
				holder.vSelect = (CheckBox) convertView.findViewById(R.id.select);
				holder.layselect = (LinearLayout) convertView.findViewById(R.id.lay_select);
				holder.departmentTxt = (TextView) convertView.findViewById(R.id.departmentTxt);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.departmentTxt.setVisibility(View.GONE);
			holder.nameTxt.setText(model.getName());
			holder.positionTxt.setText(model.getPosition());

			// Builds the avatar download URL from the contact's company, node and id, using
			// mobile1 unless it is empty, in which case mobile2.
			String personalIconUrl = new StringBuilder(
					URLConfig.PERSONAL_ICON_SERVICE_URL)
					.append("/MemberLogoDownload?")
					.append("sourcefrom=mobile").append("&operate=downLoad")
					.append("&key=").append(key).append("&password=")
					.append(password).append("&assistantId=")
					.append(model.getCompanyID()).append("&nodeCode=")
					.append(model.getNodeCode()).append("&memberId=")
					.append(model.getContactId()).append("&mobileNum=")
					.append(CollectionUtils.isEmpty(model.getMobile1())?model.getMobile2():model.getMobile1())
					.toString();

			// The placeholder follows sex: "1" uses face, "0" uses facefemale, and anything else
			// uses unknow.
			if (model.getSex().equals("1")) {
				ImageLoader.getInstance().displayImage(personalIconUrl,
						holder.face, AppUtils.stubImageOptions(R.drawable.face));
			} else if (model.getSex().equals("0")) {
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
			// A header shows only on the row whose position is stored for its letter. For example,
			// first words A, A, B store A at 0 and B at 2, so rows 0 and 2 get headers; non-letter
			// words fall under "#".
			if (orderMode == 2) {
				String alpha = model.getFirstWord();
				if (!isLetter(alpha)) {
					alpha = "#";
				}
				if (mAlphaIndexMap.get(alpha) == position) {
					holder.tv_alphabar.setVisibility(View.VISIBLE);
					holder.tv_alphabar.setText(alpha);
				} else {
					holder.tv_alphabar.setVisibility(View.GONE);
				}
			} else {
				holder.tv_alphabar.setVisibility(View.GONE);
			}
			L.i("mcm", "ContactFragment=SelectMode=" + SelectMode);
			// In pick mode the checkbox state comes from the adapter's selected set rather than
			// from the row.
			if (SelectMode == 1) {
				holder.laytel.setVisibility(View.GONE);
				holder.layselect.setVisibility(View.VISIBLE);
				L.i("mcm","checkContain(model)=" + checkContain(model));
				holder.vSelect.setChecked(checkContain(model));
			} else {
				holder.layselect.setVisibility(View.GONE);
				holder.laytel.setVisibility(View.VISIBLE);
			}

			// Listeners are reattached on every bind so each captures this row's model, not that
			// of the row the view was recycled from.
			holder.laytel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ChoosePhoneDialog myPhoneDialog = new ChoosePhoneDialog(getActivity(),R.style.dialog,model);
					myPhoneDialog.show();
				}
			});
			holder.vSelect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (getActivity() instanceof OnContactClickListener)
					{
						((OnContactClickListener) getActivity()).onContactClick(model);
					}
				}
			});
				
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// In pick mode a row click toggles the contact through the host activity;
					// otherwise the model is stamped with the token's company and node and opened
					// in the detail screen, with request code 1 on the activity.
					if (SelectMode == 1) {
						if (getActivity() instanceof OnContactClickListener)
						{
							((OnContactClickListener) getActivity()).onContactClick(model);
						}
					} else {
						Intent intent = new Intent(getActivity(),ContanctsDetaiActivity.class);
						model.setCompanyID(token.assiCompanyId);
						model.setNodeCode(token.nodeCode);
						intent.putExtra("model", model);
						intent.putExtra("token", token);
						intent.putExtra("lock", lock);
						intent.putExtra("IS_ADMIN", isAdmin);
						getActivity().startActivityForResult(intent, 1);
					}
				}
			});
			return convertView;
		}

		public void setSelectedItems(Set<Serializable> selectedItems)
		{
			this.selectedItems = selectedItems;
			L.i("mcm", "contactfragment setSelectedItems selectedItems.size==" + selectedItems.size());
		}
		
		/**
		 * Linear scan that matches contacts by contact id and skips entries that are not
		 * ContactsModel.
		 */
		public boolean checkContain(ContactsModel model)
		{
			boolean isContain = false;
			for (Serializable s : selectedItems)
				if (s instanceof ContactsModel) {
					if (((ContactsModel) s).getContactId() == model.getContactId()) {
						isContain = true;
						break;
					}
				}		
			return isContain;
		}
		/**
		 * 对联系人数据进行排序
		 * 
		 */
		private class ItemComparator implements Comparator<ContactsModel> {
			@Override
			public int compare(ContactsModel contact1, ContactsModel contact2) {

				int result = 0;

				if (contact1.getPowerLevel() == contact2.getPowerLevel()) {
					result = 0;
				} else if (contact1.getPowerLevel() < (contact2.getPowerLevel())) {
					result = -1;
				} else {
					result = 1;
				}
				L.i("mcm", "contact1=" + contact1.getName() + "=contact2="
						+ contact2.getName() + "=contact1.getPowerLevel()="
						+ contact1.getPowerLevel()
						+ "=contact2.getPowerLevel()="
						+ contact2.getPowerLevel() + "=result=" + result);
				return result;

			}
		}
		
	}

	/**
	 * Walks showList and records the index where each run of the same letter begins, with temp
	 * holding the previous letter. A letter that appears again after another letter is overwritten
	 * with the later index, and any non-letter entry maps "#" to position 0.
	 */
	public void upDateKeyMap() {
		String temp = "-1";
		for (int i = 0; i < showList.size(); i++) {
			String alpha = showList.get(i).getFirstWord();
			if (isLetter(alpha)) {
				if (!alpha.equals(temp)) {
					mAlphaIndexMap.put(alpha, i);
					temp = alpha;
				}
			} else {
				mAlphaIndexMap.put("#", 0);
			}
		}
	}

	/**
	 * True only when the whole string is one or more ASCII letters, so an empty string or a
	 * Chinese character counts as a non-letter and falls under "#".
	 */
	private boolean isLetter(String str) {
		String regex = "[a-zA-Z]+";
		Pattern pattern = Pattern.compile(regex);
		Matcher m = pattern.matcher(str);
		return m.matches();
	}

	public interface onClickContactsFragment {
		void selectAllContactsFragment();
		void selectContactsFragment();
	}

	@Override
	public void onSelectedItemsChange(Set<Serializable> selectedItems) {
		L.i("mcm", "contactfragment onSelectedItemsChange selectedItems.size==" + selectedItems.size());
		if (adapter!=null)
		{
			adapter.setSelectedItems(selectedItems);			
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.e("mcm", "ContactsFragment onActivityResult");
		
	}

	/**
	 * Supplies the list that the index add in initUI filters against the current department.
	 */
	public List<DepartmentModel> getDepartmentList() {
		return departmentList;
	}


	public void setDepartmentList(List<DepartmentModel> departmentList) {
		this.departmentList = departmentList;
	}


	public int getSelectMode() {
		return SelectMode;
	}


	public void setSelectMode(int selectMode) {
		SelectMode = selectMode;
	}


	/**
	 * Passed to the detail activity as the "IS_ADMIN" extra.
	 */
	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}
	private boolean isAdmin = false;

}
