/*
 * Searches companies by name while the user types, and pages through results when the list is
 * pulled up at its end. Each edit restarts a one-second delay on the handler; when it fires,
 * toGetCompanyList resets to page 1 and sends a SearchTask query, and nextpage asks for the
 * following page with the same keyword, passed through Utils.chinaToUnicode. Replies arrive in
 * callBack under "DATA_KEY_SEARCH" and are appended to showList, which backs CompanyAdapter.
 * Tapping a company opens AddCompanyActivity with it and closes the host activity.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.SearchCompanyModel;
import cn.mellerex.btsp.enhanced.android.request.SearchTask;
import cn.mellerex.btsp.enhanced.android.ui.AbstractAdapter;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SearchCompanyFragment extends BaseFragment {

	private EditText edCompanyName;
	private PullToRefreshListView mainListView;
	private CompanyAdapter adapter;
	private List<SearchCompanyModel> showList;
	/**
	 * Pages are counted from 1, with 20 rows asked for in each request.
	 */
	private int page = 1;
	private int pagesize = 20;
	/**
	 * Set true once a request returns no rows or fails; a new search sets it back to false.
	 */
	private boolean isCompelete = false;
	private TokenEntity token;
	private TextView vSearchTips;

	public TokenEntity getToken() {
		return token;
	}

	public void setToken(TokenEntity token) {
		this.token = token;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return setContentView(R.layout.fragment_search, inflater, container, savedInstanceState);
		
	}

	@Override
	public void initUI() {
		showList = new ArrayList<SearchCompanyModel>();
		vSearchTips = (TextView) findViewById(R.id.search_tips);
		mainListView = (PullToRefreshListView) findViewById(R.id.mainListView);
		// Only a pull at the end of the list triggers a refresh, which is why the pull-down
		// callback below is empty.
		mainListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mainListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				nextpage();
			}
		});

		mainListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				L.i("mcm", "onScrollStateChanged");
				// The keyboard is hidden as soon as the user starts dragging the list.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edCompanyName.getWindowToken(), 0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				L.i("mcm", "onScroll");
			}
		});
		// Rows are updated by changing showList and then calling notifyDataSetChanged, as the
		// methods below do.
		adapter = new CompanyAdapter(getActivity(), showList);
		mainListView.setAdapter(adapter);

		edCompanyName = (EditText) findViewById(R.id.editcname);
		edCompanyName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Emptying the field clears the shown results at once; afterTextChanged then
				// cancels any pending search and schedules no new one.
				if (s.length() == 0) {
					showList.clear();
					adapter.notifyDataSetChanged();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit drops the pending search and schedules a new one 1000 ms later, so
				// typing "abc" quickly sends a single query for "abc" one second after the last
				// key.
				handler.removeMessages(SEARCH);
				if (s.length() > 0) {
					handler.sendEmptyMessageDelayed(SEARCH, 1000);
				}

			}
		});
		// Returning true consumes every editor action, such as the keyboard's search key, so a
		// search starts only through the typing delay.
		edCompanyName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				return true;
			}
		});
		// Three seconds after setup the list's vertical scrollbar is turned off.
		final Handler handler3 = new Handler();
		handler3.postDelayed(new Runnable() {
			public void run() {
				mainListView.setVerticalScrollBarEnabled(false);
			}
		}, 3000);
	}

	@Override
	public void onDestroyView() {
		// A search still waiting out the typing delay would run on the closed screen, with no activity.
		handler.removeMessages(SEARCH);
		super.onDestroyView();
	}

	/**
	 * Message code for the delayed search; the handler's only case calls toGetCompanyList.
	 */
	private final int SEARCH = 1;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH:
				toGetCompanyList();
				break;
			}
		}
	};

	protected void toGetCompanyList() {
		ShowLoadingTips();
		// Old rows are cleared before the request, so results of a previous keyword never mix with
		// the first page of the new one.
		showList.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		isCompelete = false;
		String keyword = edCompanyName.getText().toString();
		// 搜索公司转化
		keyword = Utils.chinaToUnicode(keyword);
		new SearchTask(getActivity()).queryCompany(null, keyword, page, pagesize, this);
	}

	/**
	 * 下一页
	 */
	protected void nextpage() {
		// The page number is raised before the request; if the request fails, callBack steps it
		// back, so with page 2 loaded a pull asks for 3, a failure returns it to 2, and the next
		// pull asks for 3 again.
		page += 1;
		new SearchTask(getActivity()).queryCompany(null, Utils.chinaToUnicode(edCompanyName.getText().toString()), page, pagesize, this);
	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		if (dataKey.equals("DATA_KEY_SEARCH")) {
			// The pull indicator is stopped for every reply on this key, whatever its result.
			mainListView.onRefreshComplete();
			if (resultCode == 1) {
				@SuppressWarnings("unchecked")
				List<SearchCompanyModel> templList = (List<SearchCompanyModel>) data;
				// A non-empty page is appended after the rows already shown and the list replaces
				// the tip text.
				if (templList.size() > 0) {
					showList.addAll(templList);
					adapter.notifyDataSetChanged();
					ShowResult();
				} else {
					isCompelete = true;
					// Only an empty first page shows the no-result text; an empty later page
					// leaves the list and the page number as they are.
					if (page == 1) {
						ShowNoResult();
					}
					mainListView.onRefreshComplete();
				}
			} else {
				L.d("mcm", "fail");
				isCompelete = true;
				// A failed first search shows the no-result text; a failed later page undoes the
				// increment made in nextpage.
				if (page == 1) {
					ShowNoResult();
				} else {
					page -= 1;
				}
				mainListView.onRefreshComplete();
			}
		}
	}

	/**
	 * This and ShowLoadingTips hide the list behind the tip text, while ShowResult shows the list
	 * and hides the tip.
	 */
	void ShowNoResult() {
		vSearchTips.setVisibility(View.VISIBLE);
		mainListView.setVisibility(View.GONE);
		vSearchTips.setText("找不到相关的单位哦！");
	}

	void ShowResult() {
		vSearchTips.setVisibility(View.GONE);
		mainListView.setVisibility(View.VISIBLE);
	}

	void ShowLoadingTips() {
		vSearchTips.setVisibility(View.VISIBLE);
		mainListView.setVisibility(View.GONE);
		vSearchTips.setText("搜索中，请稍候……");
	}

	class CompanyAdapter extends AbstractAdapter<SearchCompanyModel> {
		public CompanyAdapter(Context context, List<SearchCompanyModel> dataList) {
			super(context, dataList);

		}

		@Override
		protected View getItemView(final int position, View convertView, ViewGroup parent) {
			SearchCompanyModel model = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_searchcompany, null);
				holder = new ViewHolder();
				convertView.setTag(holder);

				holder.face = (ImageView) convertView.findViewById(R.id.icon);
				holder.nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.face.setVisibility(View.GONE);
			holder.nameTxt.setText(model.getName());

			// The listener is replaced on every bind, so it uses the position this view currently
			// shows; the model goes as the "data" extra and the host activity is finished after
			// the new screen starts.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SearchCompanyModel model = getItem(position);
					Intent intent = new Intent(getActivity(), AddCompanyActivity.class);
					intent.putExtra("data", model);
					startActivity(intent);
					getActivity().finish();
				}
			});
			return convertView;

		}

		class ViewHolder {
			ImageView face;
			TextView nameTxt;
		}

	}
}
