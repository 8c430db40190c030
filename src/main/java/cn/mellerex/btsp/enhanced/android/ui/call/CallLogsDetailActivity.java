/*
 * Shows the call history for one phone number, passed in the "NUMBER" intent extra, under a header
 * that holds the contact's name, number, organization rows, location and a call button. initUI
 * reads the number and fills the header from the contact caches. It then asks CallsDataTask for
 * the call logs. Results come back through callBack, which either binds the returned Cursor to the
 * list or shows a toast and closes the screen.
 */
package cn.mellerex.btsp.enhanced.android.ui.call;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.action.LocalContactCache;
import cn.mellerex.btsp.enhanced.android.db.dao.DbUtil;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.request.CallsDataTask;
import cn.mellerex.btsp.enhanced.android.request.NumberLocationCache;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.adapter.CallLogsDetailListAdapter;
import cn.mellerex.btsp.enhanced.android.util.ACache;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.EContactsCache;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.io.File;

/**
 * 通话记录细节界面
 */
public class CallLogsDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private CallsDataTask callsDataProvider;
	private String number;
	private NameNumberPair nameNumberPair;
	private ListView vCallLogs;
	private CallLogsDetailListAdapter callLogsDetailListAdapter;
	private TextView vLable;
	private TextView vNumber;
	private ViewGroup vOrgInfo;
	private TextView vLocation;
	private Button vCall;
	private ACache cache;
	private View vHeaderView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_call_logs_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		number = getIntent().getStringExtra("NUMBER");
		Log.d("mcm", "number=" + number);
		showBack();
		setPageTitle("详情");
		// If the icon cache cannot be opened, cache stays null and the organization rows later
		// skip the bitmap lookup, so they keep the default logo_mini image.
		try {
			cache = ACache.get(new File(
					CacheConfig.getIconPath(CallLogsDetailActivity.this)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		vCallLogs = (ListView) findViewById(R.id.call_logs);
		// The header is added to the list here, before the query starts, so it is already in place
		// when callBack sets the adapter.
		initHeaderView();
		callsDataProvider = new CallsDataTask(this);
		// The outcome arrives asynchronously in callBack. Only a result of 1 fills the list.
		callsDataProvider.queryCallsLog(0, number, this);
	}

	private void initHeaderView() {
		vHeaderView = getLayoutInflater().inflate(
				R.layout.item_call_log_detail_header, null);

		vCallLogs.addHeaderView(vHeaderView);

		vLable = (TextView) vHeaderView.findViewById(R.id.lable);
		vNumber = (TextView) vHeaderView.findViewById(R.id.number);
		vLable = (TextView) vHeaderView.findViewById(R.id.lable);
		vNumber = (TextView) vHeaderView.findViewById(R.id.number);
		vOrgInfo = (ViewGroup) vHeaderView.findViewById(R.id.org_info);
		vLocation = (TextView) vHeaderView.findViewById(R.id.location);
		vCall = (Button) vHeaderView.findViewById(R.id.call);

		// The first pass tries EContactsCache, then LocalContactCache. If neither knows the
		// number, the raw number becomes the label and the second number line is hidden.
		nameNumberPair = EContactsCache.getNameNumberPair(number);
		if (nameNumberPair == null) {
			nameNumberPair = LocalContactCache.getNameNumberPair(number);
		}
		if (nameNumberPair != null) {
			vLable.setText(nameNumberPair.name);
			vNumber.setText(nameNumberPair.number);
			vNumber.setVisibility(View.VISIBLE);
		} else {
			vLable.setText(number);
			vNumber.setVisibility(View.GONE);
		}

		// The second lookup strips the first "+86" from the number, so "+86123" is looked up as
		// "123". A hit here overrides the label set above and builds one organization row per
		// entry. This local, not the field, is the pair the call button later records.
		final NameNumberPair nameNumberPair = EContactsCache
				.getNameNumberPair(number.replaceFirst("\\+86", ""));
		if (nameNumberPair != null) {
			vOrgInfo.removeAllViews();
			// iconKeys is read at the same index as orgInfos, so it needs at least as many entries
			// as orgInfos.
			for (int i = 0; i < nameNumberPair.orgInfos.size(); i++) {
				LinearLayout vLayoutOrgInfo = new LinearLayout(this);
				LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				vLayoutOrgInfo.setLayoutParams(paramsLayout);
				vLayoutOrgInfo.setOrientation(LinearLayout.HORIZONTAL);
				vLayoutOrgInfo.setGravity(Gravity.CENTER_VERTICAL);

				ImageView vImageViewIcon = new ImageView(this);
				LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(
						Utils.formatDipToPx(this, 15),
						Utils.formatDipToPx(this, 15));
				vImageViewIcon.setLayoutParams(paramsIcon);
				vImageViewIcon.setImageResource(R.drawable.logo_mini);
				vLayoutOrgInfo.addView(vImageViewIcon);

				TextView vtextViewOrgInfo = new TextView(this);
				LinearLayout.LayoutParams paramsOrgInfo = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				paramsOrgInfo.setMargins(Utils.formatDipToPx(this, 5), 0, 0, 0);
				vtextViewOrgInfo.setLayoutParams(paramsOrgInfo);
				vtextViewOrgInfo.setTextColor(getResources().getColor(
						R.color.black));
				vtextViewOrgInfo.setTextSize(14);
				vLayoutOrgInfo.addView(vtextViewOrgInfo);
				vOrgInfo.addView(vLayoutOrgInfo);
				// An empty icon key hides the icon. A non-empty key that misses the cache still
				// shows the icon with the logo_mini drawable set above.
				if (Utils.isEmpty(nameNumberPair.iconKeys.get(i))) {
					vImageViewIcon.setVisibility(View.GONE);
				} else {
					Bitmap bitmap = null;
					if (cache != null) {
						bitmap = cache.getAsBitmap(nameNumberPair.iconKeys
								.get(i));
					}
					if (bitmap != null) {
						vImageViewIcon.setImageBitmap(bitmap);
					}
					vImageViewIcon.setVisibility(View.VISIBLE);
				}
				if (Utils.isEmpty(nameNumberPair.orgInfos.get(i))) {
					vtextViewOrgInfo.setVisibility(View.GONE);
				} else {
					vtextViewOrgInfo.setText(nameNumberPair.orgInfos.get(i));
					vtextViewOrgInfo.setVisibility(View.VISIBLE);
				}
			}
			vLable.setText(nameNumberPair.name);
			vNumber.setText(nameNumberPair.number);
			vNumber.setVisibility(View.VISIBLE);

		} else {
			// Without an enterprise match the organization area is hidden and the local phone book
			// is tried again. The number "-1" is shown with a hidden-caller label instead of a
			// number.
			vOrgInfo.setVisibility(View.GONE);
			// 尝试手机通讯录匹配
			NameNumberPair nameNumberPair2 = LocalContactCache
					.getNameNumberPair(number);
			if (nameNumberPair2 != null) {
				vLable.setText(nameNumberPair2.name);
				vNumber.setText(nameNumberPair2.number);
				vNumber.setVisibility(View.VISIBLE);
			} else {
				if ("-1".equals(number)) {
					vLable.setText("主叫被隐藏");
					vNumber.setVisibility(View.GONE);
				}
			}
		}
		// 归属地
		String location = NumberLocationCache.getNumberLocation(number);
		// The location line is shown only when the lookup returns a non-empty string.
		if (!Utils.isEmpty(location)) {
			vLocation.setText(location);
			vLocation.setVisibility(View.VISIBLE);
		} else {
			vLocation.setVisibility(View.GONE);
		}

		// 呼叫事件
		vCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After dialing, the contact is counted in DbUtil using the pair from the
				// "+86"-stripped lookup.
				call(number);
				DbUtil.countOftenContact(CallLogsDetailActivity.this,
						ModelChangeUtils.nameNumberPairToContactsModel(nameNumberPair));
			}
		});
	}

	@Override
	public void callBack(String dataKey, int result, Object data) {
		try {
			// Any result other than 1, or an exception such as a failed Cursor cast, shows the
			// same "no calls yet" toast and finishes the activity. The adapter is created once and
			// reused if callBack runs again.
			if (result == 1) {
				if (callLogsDetailListAdapter == null) {
					callLogsDetailListAdapter = new CallLogsDetailListAdapter(
							this);
				}
				callLogsDetailListAdapter.setData((Cursor) data);
				vCallLogs.setAdapter(callLogsDetailListAdapter);
				callLogsDetailListAdapter.notifyDataSetChanged();
			} else {
				showToast("您跟TA还没打过电话吧？");
				finish();
			}
		} catch (Exception e) {
			Log.e("mcm", e.getMessage(), e);
			showToast("您跟TA还没打过电话吧？");
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}

	protected void call(String mobile1) {
		AppUtils.callPhone(this, mobile1, "通话记录");
	}

}
