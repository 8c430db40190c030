package cn.mellerex.btsp.enhanced.android.ui.mine;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.db.action.LocalContactCache;
import cn.mellerex.btsp.enhanced.android.db.action.OnFinishedListener;
import cn.mellerex.btsp.enhanced.android.db.dto.RecentNumber;
import cn.mellerex.btsp.enhanced.android.model.MemberShareModel;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.request.CallsDataTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.adapter.RecentNumbersListAdapter;
import cn.mellerex.btsp.enhanced.android.util.EContactsCache;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.PhoneUtil;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Refer-a-friend: lists recently contacted mobile numbers by call count (numbers already shared to are not
 * shown again) and shares the client to each by SMS; in multi-select, "More" takes the chosen numbers to the
 * contact picker (share client)
 */
public class ShareToRecentNumbersActivity extends BaseActivity implements View.OnClickListener, OnFinishedListener {

	private static final String KEY_LOCAL = "local", KEY_ENTERPRISE = "enterprise";
	private ListView vNumberList;
	private View vEmptyTips;
	private TextView vMultiple, vMore;
	private RecentNumbersListAdapter adapter;
	private Map<String, RecentNumber> numbersMap = new HashMap<String, RecentNumber>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AppConfig.REFRESH_SELECTED_ITEM_COUNT:// multi-select changed
				int count = adapter.getSelectedRecentNumber().size();
				vMore.setText(count > 0 ? "更多(" + count + ")" : "更多");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_mine_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUI() {
		showBack();
		setPageTitle("推荐有礼");
		vNumberList = (ListView) findViewById(R.id.lv_activity);
		vEmptyTips = findViewById(R.id.empty_tips);
		((TextView) vEmptyTips).setText("暂无最近联系的手机号码");
		vMultiple = (TextView) findViewById(R.id.tx_btn);
		vMultiple.setText("多选");
		vMultiple.setVisibility(View.VISIBLE);
		vMultiple.setOnClickListener(this);
		vMore = (TextView) findViewById(R.id.pageTitleNext);
		vMore.setText("更多");
		vMore.setVisibility(View.VISIBLE);
		vMore.setOnClickListener(this);

		adapter = new RecentNumbersListAdapter(this);
		adapter.setHandler(handler);
		adapter.setOnClickListener(this);
		vNumberList.setAdapter(adapter);

		showProgressDialog();
		new CallsDataTask(this).queryCallsLog(0, null, this);
	}

	/**
	 * Call log -> call count and latest time per number
	 */
	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		if (CallsDataTask.DATA_KEY_CALLS_LOG.equals(dataKey)) {
			numbersMap.clear();
			if (resultCode == 1) {
				Set<String> filter = new HashSet<String>(Arrays.asList(spu.getFilterRecentNumber().split(",")));
				filter.add(spu.getMobile());
				Cursor cursor = (Cursor) data;
				while (cursor.moveToNext()) {
					String number = Utils.returnNotNull(cursor.getString(CallsDataTask.numberIdx)).replaceAll("[\\s-]", "")
							.replaceFirst("^(\\+86|0086)", "");
					if (!PhoneUtil.isPhoneNumber(number) || filter.contains(number)) {
						continue;
					}
					RecentNumber recentNumber = numbersMap.get(number);
					if (recentNumber == null) {
						recentNumber = new RecentNumber();
						recentNumber.number = number;
						recentNumber.lastContactTime = new Date(cursor.getLong(CallsDataTask.dateIdx));
						numbersMap.put(number, recentNumber);
					}
					recentNumber.contactTimes++;
				}
				cursor.close();
			}
			L.i("mcm", "recent numbers=" + numbersMap.size());
			LocalContactCache.init(getApplicationContext(), false, this, KEY_LOCAL);
		}
	}

	/**
	 * Local contacts first (callback on a worker thread), then the company directory (callback on the main
	 * thread), then the name and type are settled
	 */
	@Override
	public void onFinished(String key) {
		if (KEY_LOCAL.equals(key)) {
			EContactsCache.init(this, new HashSet<String>(numbersMap.keySet()), this, KEY_ENTERPRISE);
			return;
		}
		for (RecentNumber recentNumber : numbersMap.values()) {
			NameNumberPair enterprise = EContactsCache.getNameNumberPair(recentNumber.number);
			NameNumberPair local = LocalContactCache.getNameNumberPair(recentNumber.number);
			if (enterprise != null && BTSPApplication.getInstance().getAccountToken(enterprise.nodeCode, enterprise.assiCompanyId) != null) {
				recentNumber.type = RecentNumber.NUMBER_TYPE_ENTERPRISE;
				recentNumber.contactId = enterprise.contactId;
				recentNumber.name = enterprise.name;
				MemberShareModel member = new MemberShareModel();
				member.setToken(BTSPApplication.getInstance().getAccountToken(enterprise.nodeCode, enterprise.assiCompanyId));
				member.setGourpFullName(Utils.collectionIsNullOrEmpty(enterprise.orgInfos) ? "" : enterprise.orgInfos.get(0));
				member.setPhone(recentNumber.number);
				member.setUsers(enterprise.installed);
				recentNumber.member = member;
			} else if (local != null) {
				recentNumber.type = RecentNumber.NUMBER_TYPE_LOCAL;
				recentNumber.contactId = local.contactId;
				recentNumber.name = local.name;
			} else {
				recentNumber.type = RecentNumber.NUMBER_TYPE_STRANGER;
			}
		}
		showNumbers();
		dismissProgressDialog();
	}

	private void showNumbers() {
		adapter.setData(numbersMap);
		vEmptyTips.setVisibility(numbersMap.isEmpty() ? View.VISIBLE : View.GONE);
		vNumberList.setVisibility(numbersMap.isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:// share to one
			RecentNumber recentNumber = (RecentNumber) v.getTag();
			PhoneUtil.sendShareSMS(this, new String[] { recentNumber.number }, "推荐有礼-最近联系人");
			// Numbers that were sent the share SMS (with both share text and download address) go into the
			// filter list and are not shown again
			if (Utils.isEmpty(PhoneUtil.getShareContent(this)) || Utils.isEmpty(PhoneUtil.getUrl(this))) {
				break;
			}
			String filter = spu.getFilterRecentNumber();
			spu.setFilterRecentNumber(Utils.isEmpty(filter) ? recentNumber.number : filter + "," + recentNumber.number);
			numbersMap.remove(recentNumber.number);
			showNumbers();
			break;
		case R.id.tx_btn:// toggle multi-select
			adapter.setMultiplechoiceModel(!adapter.isMultipleChoiceModel());
			vMultiple.setText(adapter.isMultipleChoiceModel() ? "取消" : "多选");
			adapter.getSelectedNumber().clear();
			adapter.getSelectedRecentNumber().clear();
			adapter.notifyDataSetChanged();
			handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
			break;
		case R.id.pageTitleNext:// More: take the multi-selected numbers to the contact picker
			Intent intent = new Intent(this, SelectContactsActivity2.class);
			intent.putExtra("operationType", AppConfig.OPERATION_TYPE_SHARE);
			intent.putExtra("selectMode", AppConfig.SELECT_MODE_CONTACT);
			intent.putExtra("maxCount", 100);
			intent.putExtra(AppConfig.SELECT_RECENT_NUMBER, new HashSet<RecentNumber>(adapter.getSelectedRecentNumber()));
			startActivity(intent);
			break;
		}
	}
}
