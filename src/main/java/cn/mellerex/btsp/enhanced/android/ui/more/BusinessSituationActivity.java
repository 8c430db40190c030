/*
 * Shows three collapsible statistics tables for the account passed in the intent: business counts
 * per node, the top ten customers for a selected node, and new customers this month. Each header
 * click checks connectivity, hides the other tables, and either toggles a cached table or asks
 * BusinessSituationTask for data. The task answers through callBack with a data key, a result code
 * where 1 means success, and a list that fills the matching table. Clicking the arrow cell of a
 * business-count row selects that node and reruns the top-ten request, and the Back key collapses
 * an open table before it closes the screen.
 */
package cn.mellerex.btsp.enhanced.android.ui.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.BusinessStatModel;
import cn.mellerex.btsp.enhanced.android.model.MobileBusiness;
import cn.mellerex.btsp.enhanced.android.model.MobileStatistical;
import cn.mellerex.btsp.enhanced.android.request.BusinessSituationTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 商务助手中的 业务概况
 */
public class BusinessSituationActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Read from the "accountToken" intent extra and handed to the task that performs every
	 * request.
	 */
	private AccountTokenModel accountToken;
	private BusinessSituationTask businessSituationDataProvider;

	private LayoutInflater layoutInflater;

	/**
	 * Last top-ten reply; it is replaced on each successful reply and is never reused as a cache,
	 * because the top-ten header always fetches again.
	 */
	private List<MobileBusiness> listMobileMobileBusiness;
	/**
	 * Cached new-customer rows; once non-empty, reopening that table reuses them instead of
	 * requesting again.
	 */
	private List<BusinessStatModel> listBusinessStat;

	/**
	 * Built on the first use of the node picker and shown again on later clicks.
	 */
	private AlertDialog.Builder dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_business_situation);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		accountToken = (AccountTokenModel) getIntent().getSerializableExtra(
				"accountToken");
		layoutInflater = LayoutInflater.from(this);
		// All three requests go through this provider and report back to callBack with the keys
		// getBusinessCount, getTopTen and getNewCustomers.
		businessSituationDataProvider = new BusinessSituationTask(this,
				accountToken);

		showBack();
		setPageTitle("客户定制");

		vTablelayoutBusinessCount = (TableLayout) findViewById(R.id.tablelayout_business_count);
		vTablelayoutTopTen = (TableLayout) findViewById(R.id.tablelayout_top_ten);
		vTablelayoutNewCustomers = (TableLayout) findViewById(R.id.tablelayout_new_customers);
		vShowBusinessCount = findViewById(R.id.show_business_count);
		vShowTopTen = findViewById(R.id.show_top_ten);
		vNode = (Button) findViewById(R.id.node);
		vShowNewCustomers = findViewById(R.id.show_new_customers);

		vShowBusinessCount.setOnClickListener(this);
		vShowTopTen.setOnClickListener(this);
		vShowNewCustomers.setOnClickListener(this);
		vNode.setOnClickListener(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void callBack(String dataKey, int result, Object data) {
		// The progress dialog is dismissed before any branch runs. Each branch counts only result
		// 1 with a non-empty list as success; a null list, an empty list or any other code ends in
		// a toast.
		dismissProgressDialog();

		if (dataKey.equals("getBusinessCount")) { // 返回点击业务概况数据

			if (result == 1) {
				if (data != null) {
					// The unchecked cast relies on the task delivering a List<MobileStatistical>
					// for this key.
					listMobileStatistical = (List<MobileStatistical>) data;
					if (Utils.collectionIsNullOrEmpty(listMobileStatistical)) {
						showToast("暂无业务数据数据,请稍候重试!"); // 无数据
					} else {
						showBusinessCountTableLayout();
					}
				} else {
					showToast("获取业务数据失败,请稍候重试!"); // 数据为null
				}
			} else {
				showToast("获取业务数据失败,请稍候重试!"); // 请求失败
			}

		} else if (dataKey.equals("getTopTen")) { // 返回点击TOP 10 客户

			if (result == 1) {
				if (data != null) {
					listMobileMobileBusiness = (List<MobileBusiness>) data;
					if (Utils.collectionIsNullOrEmpty(listMobileMobileBusiness)) {
						// An empty top-ten reply hides the table, so the rows it held from an
						// earlier reply go out of view.
						vTablelayoutTopTen.setVisibility(View.GONE);
						showToast("暂无TOP 10客户数据,请稍候重试!");
					} else {
						showTopTenTableLayout();
					}
				} else {
					showToast("获取TOP 10客户数据失败,请稍候重试!");
				}
			} else {
				showToast("获取TOP 10客户数据失败,请稍候重试!");
			}

		} else if (dataKey.equals("getNewCustomers")) { // 返回点击本月新增客户

			if (result == 1) {
				if (data != null) {
					listBusinessStat = (List<BusinessStatModel>) data;
					if (Utils.collectionIsNullOrEmpty(listBusinessStat)) {
						showToast("暂无本月新增客戶数据,请稍候重试!");
					} else {
						showNewCustomersTableLayout();
					}
				} else {
					showToast("获取本月新增客戶数据失败,请稍候重试!");
				}
			} else {
				showToast("获取本月新增客戶数据失败,请稍候重试!");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		L.d("mcm", "key press");
		// Only the first Back event of a held key is handled. It closes at most one open table,
		// checked in the order top ten, business count, new customers, and finishes the activity
		// only when none is showing; the event is consumed in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			L.d("mcm", "key is back");
			if (vTablelayoutTopTen.isShown()) {
				vTablelayoutTopTen.setVisibility(View.GONE);
				vNode.setVisibility(View.GONE);
			}else if (vTablelayoutBusinessCount.isShown()){
				vTablelayoutBusinessCount.setVisibility(View.GONE);
			}else if(vTablelayoutNewCustomers.isShown()){
				vTablelayoutNewCustomers.setVisibility(View.GONE);
			} else {
				finish();
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_business_count: // 点击业务概况
			// Nothing happens when the connectivity check fails. Otherwise the other tables are
			// hidden and this one toggles: an open table closes, and a closed one is shown at once
			// from a non-empty cache or else appears later from callBack after a request.
			if (NetIOUtils.httpTest(this)) {

				vTablelayoutTopTen.setVisibility(View.GONE);
				vTablelayoutNewCustomers.setVisibility(View.GONE);
				vNode.setVisibility(View.GONE);

				if (!vTablelayoutBusinessCount.isShown()) {
					if (Utils.collectionIsNullOrEmpty(listMobileStatistical)) {
						businessSituationDataProvider.getBusinessCount(this);
					} else {
						vTablelayoutBusinessCount.setVisibility(View.VISIBLE);
					}
				} else {
					vTablelayoutBusinessCount.setVisibility(View.GONE);
				}
			}

			break;
		case R.id.show_top_ten: // 点击TOP 10 客户
			if (NetIOUtils.httpTest(this)) {

				vTablelayoutBusinessCount.setVisibility(View.GONE);
				vTablelayoutNewCustomers.setVisibility(View.GONE);

				if (!vTablelayoutTopTen.isShown()) {
					// Top ten is fetched fresh each time for the node text on the button, which
					// becomes visible so the node can be changed.
					vNode.setVisibility(View.VISIBLE);

					showProgressDialog("正在获取TOP 10 客户数据,请稍候...");
					businessSituationDataProvider.getTopTen(vNode.getText()
							.toString(), this);
				} else {
					vTablelayoutTopTen.setVisibility(View.GONE);
					vNode.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.node: // 点击结点
			showNodesList();
			break;
		case R.id.show_new_customers: // 点击本月新增客户
			if (NetIOUtils.httpTest(this)) {

				vTablelayoutBusinessCount.setVisibility(View.GONE);
				vTablelayoutTopTen.setVisibility(View.GONE);
				vNode.setVisibility(View.GONE);

				if (!vTablelayoutNewCustomers.isShown()) {
					if (Utils.collectionIsNullOrEmpty(listBusinessStat)) {
						showProgressDialog("正在获取本月新增客户数据,请稍候...");
						businessSituationDataProvider.getNewCustomers(this);
					} else {
						vTablelayoutNewCustomers.setVisibility(View.VISIBLE);
					}
				} else {
					vTablelayoutNewCustomers.setVisibility(View.GONE);
				}
			}
			break;
		// Arrow cells of the business-count table use R.drawable.go as their view id and carry the
		// row's node code as tag. A missing 市 suffix is appended (tag "X" becomes "X市"), the
		// button shows it, and the top-ten click path runs: it fetches for that node, or hides the
		// top-ten table if it is already showing.
		case R.drawable.go:
			String temp = (String) v.getTag();
			if (!TextUtils.isEmpty(temp)) {
				if (!temp.endsWith("市")) {
					temp += "市";
				}
				vNode.setText(temp);
				onClick(vShowTopTen);
			}

			break;
		default:
			break;
		}
	}

	private void showNodesList() {
		if (dialog == null) {
			// The choices are 全省 followed by the entries of R.array.nodes, so picker index 0 is
			// the whole-province option and index n is array entry n-1.
			final List<String> nodes = new ArrayList<String>();
			nodes.add("全省");
			for (String node : getResources().getStringArray(R.array.nodes)) {
				nodes.add(node);
			}

			dialog = new AlertDialog.Builder(this);
			dialog.setItems(nodes.toArray(new String[nodes.size()]),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Picking a node updates the button text and requests the top ten for
							// it at once; the reply replaces the table rows in callBack.
							vNode.setText(nodes.get(which));
							businessSituationDataProvider.getTopTen(vNode
									.getText().toString(),
									BusinessSituationActivity.this);
						}
					});
		}

		dialog.show();
	}

	/*
	 * 显示业务概况的表格
	 */
	private void showBusinessCountTableLayout() {

		// Builds one row per statistic with four cells: node code, company count, client count and
		// a clickable arrow. Rows are appended after whatever the table already holds.
		for (MobileStatistical mobileStatistical : listMobileStatistical) {
			TableRow tablerow = new TableRow(this);
			tablerow.setBackgroundColor(Color.rgb(222, 220, 210));

			for (int col = 0; col < 4; col++) {
				ViewGroup view = (ViewGroup) layoutInflater.inflate(
						R.layout.item_table_row, null);

				TextView textview = new TextView(this);
				textview.setTextColor(Color.BLACK);
				switch (col) {
				case 0:
					view.setPadding(0, 12, 0, 11);
					textview.setText(mobileStatistical.getNodeCode());
					textview.setGravity(Gravity.CENTER);
					view.addView(textview);
					break;
				case 1:
					view.setPadding(0, 12, 0, 11);
					textview.setText(String.valueOf(mobileStatistical
							.getCompanyCount()));
					textview.setGravity(Gravity.CENTER);
					view.addView(textview);
					break;
				case 2:
					view.setPadding(0, 12, 0, 11);
					textview.setText(String.valueOf(mobileStatistical
							.getClientCount()));
					textview.setGravity(Gravity.CENTER);
					view.addView(textview);
					break;
				case 3:
					ImageView icon = new ImageView(this);
					icon.setImageResource(R.drawable.go);
					// The drawable id doubles as the cell's view id so that onClick can route
					// arrow clicks, and the tag carries the node code that the click will select.
					view.setId(R.drawable.go);
					view.setTag(mobileStatistical.getNodeCode());
					view.setOnClickListener(this);
					view.addView(icon);
					break;
				default:
					break;
				}
				tablerow.addView(view);
			}
			vTablelayoutBusinessCount.addView(tablerow);
		}

		vTablelayoutBusinessCount.setVisibility(View.VISIBLE);
	}

	/*
	 * 显示TOP 10的表格
	 */
	private void showTopTenTableLayout() {

		// Removes every row after the first, keeping child 0, so the new results replace the
		// previous ones.
		vTablelayoutTopTen.removeViews(1, vTablelayoutTopTen.getChildCount() - 1);

		// row numbers the rank column and is incremented only in column 0, so the loop stops after
		// ten rows; a reply of 15 entries shows ranks 1 to 10.
		int row = 1;
		for (MobileBusiness mobileBusiness : listMobileMobileBusiness) {
			if (row > 10) {
				break;
			}
			TableRow tablerow = new TableRow(this);
			tablerow.setBackgroundColor(Color.rgb(222, 220, 210));

			for (int col = 0; col < 5; col++) {
				TextView textview = new TextView(this);
				textview.setTextColor(Color.BLACK);
				textview.setBackgroundResource(R.drawable.bg_white_with_split);

				switch (col) {
				case 0:
					textview.setText(String.valueOf(row++));
					break;
				case 1:
					textview.setText(mobileBusiness.getNodeName());
					break;
				case 2:
					textview.setText(mobileBusiness.getCompanyName());
					break;
				case 3:
					textview.setText(String.valueOf(mobileBusiness.getRecord()));
					break;
				case 4:
					// The activity value is shown with a percent sign appended, so 35 is shown as
					// 35%.
					textview.setText(mobileBusiness.getActiveDegree() + "%");
					break;
				default:
					break;
				}
				textview.setGravity(Gravity.CENTER);
				tablerow.addView(textview);
			}
			vTablelayoutTopTen.addView(tablerow);
		}

		vTablelayoutTopTen.setVisibility(View.VISIBLE);
	}

	/*
	 * 显示本月新增客户的表格
	 */
	private void showNewCustomersTableLayout() {

		// Three cells per row: city, business name and new-business count. Rows are added after
		// the existing children of the table.
		for (BusinessStatModel data : listBusinessStat) {
			TableRow tablerow = new TableRow(this);
			tablerow.setBackgroundColor(Color.rgb(222, 220, 210));

			for (int col = 0; col < 3; col++) {
				TextView textview = new TextView(this);
				textview.setTextColor(Color.BLACK);
				textview.setBackgroundResource(R.drawable.bg_white_with_split);
				switch (col) {
				case 0:
					textview.setText(data.getCityName());
					break;
				case 1:
					textview.setText(data.getBusinessName());
					break;
				case 2:
					textview.setText(String.valueOf(data
							.getNewBusinessCount()));
					break;
				default:
					break;
				}
				textview.setGravity(Gravity.CENTER);
				tablerow.addView(textview);
			}
			vTablelayoutNewCustomers.addView(tablerow);
		}

		vTablelayoutNewCustomers.setVisibility(View.VISIBLE);
	}

	private TableLayout vTablelayoutBusinessCount;
	private TableLayout vTablelayoutTopTen;
	private TableLayout vTablelayoutNewCustomers;

	private View vShowBusinessCount;
	private View vShowTopTen;
	private View vShowNewCustomers;

	/**
	 * Shows the selected node; its text is the node argument of every top-ten request.
	 */
	private Button vNode;

	/**
	 * Cached business-count rows; when non-empty, the header click shows the table without a new
	 * request.
	 */
	private List<MobileStatistical> listMobileStatistical;
}
