/*
 * Lists the companies of the user's stored tokens, or a single placeholder row for visitors.
 * initUI and callBack both pass token lists to refreshAdatper, which turns each token into a
 * type-1 row model and either creates the adapter or replaces its data. Each company row loads its
 * icon from a signed URL and, when tapped, looks up the matching token and passes it to the host
 * activity if that activity implements selectCompanyListFragment.
 */
package cn.mellerex.btsp.enhanced.android.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.ContactHomeAdapterModel;
import cn.mellerex.btsp.enhanced.android.ui.AbstractAdapter;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;

import com.cndatacom.framework.util.MD5;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CompanyListFragment extends BaseFragment {

	/**
	 * Captured once per fragment instance; this key and the password derived from it are appended
	 * to every icon URL.
	 */
	private long key = System.currentTimeMillis();
	/**
	 * Set in the instance initializer below as an MD5 of a fixed secret joined with key, so it
	 * changes with each new fragment.
	 */
	private String password;
	{
		// 企业图标服务的签名
		password = MD5.crypt("ICON_SERVICE_SECRET_PLACEHOLDER" + key);
	}

	private ListView mainListView;
	private CompanyListAdapter companyListAdapter;

	private TextView vEmptyTips;

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		// 查询所有帐号的令牌
		if (dataKey.equals("DATA_KEY_QUERY_ALL")) {
			// A reply with any other result code is ignored and the list stays as it was.
			if (resultCode == 1) {
				@SuppressWarnings("unchecked")
				List<TokenEntity> tokenList = (List<TokenEntity>) data;
				if (null != tokenList) {
					L.d("mcm", tokenList.toString());
				}
				refreshAdatper(tokenList);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = setContentView(R.layout.fragment_company_list, inflater,
				container, savedInstanceState);
		return view;
	}

	@Override
	public void initUI() {
		mainListView = (ListView) findViewById(android.R.id.list);
		vEmptyTips = (TextView) findViewById(R.id.empty_tips);
		List<TokenEntity> tokenList = BTSPApplication.getInstance().getToken(
				false);
		// Only this initial token list decides the empty-tips visibility; refreshAdatper never
		// changes it.
		if (!Utils.collectionIsNullOrEmpty(tokenList)) {
			List<ContactHomeAdapterModel> dataList = new ArrayList<ContactHomeAdapterModel>();
			companyListAdapter = new CompanyListAdapter(getActivity(), dataList);
			mainListView.setAdapter(companyListAdapter);
			vEmptyTips.setVisibility(View.GONE);
		} else {
			vEmptyTips.setVisibility(View.VISIBLE);
		}
		// 访客模式
		if (!spu.isVisitor()) {
			// Visitors get null here, which refreshAdatper turns into the single placeholder row.
			refreshAdatper(BTSPApplication.getInstance().getToken(false));
		} else {
			refreshAdatper(null);
		}
	}

	/**
	 * The visitor check reads SharedPreferences directly, so a visitor always gets one type-7 row
	 * even if tokens are passed; otherwise a null list gives an empty list.
	 */
	private void refreshAdatper(List<TokenEntity> tokenList) {
		List<ContactHomeAdapterModel> dataList = new ArrayList<ContactHomeAdapterModel>();

		// 访客模式
		if (SharedPreferencesUtils.getInstance(getActivity()).isVisitor()) {
			dataList.add(new ContactHomeAdapterModel(7));
		} else if (null != tokenList) {
			for (TokenEntity token : tokenList) {
				// Each token becomes a type-1 row from its company name, node code and assistant
				// company id; the remaining arguments are fixed.
				dataList.add(new ContactHomeAdapterModel(
						1, token.companyName,
						token.nodeCode, token.assiCompanyId,
						-1, true));
			}
		}
		try {
			// The adapter is created here only when initUI found no tokens; later calls reuse it.
			if (companyListAdapter == null) {
				companyListAdapter = new CompanyListAdapter(getActivity(), dataList);
				mainListView.setAdapter(companyListAdapter);
			} else {
				companyListAdapter.setDataList(dataList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class CompanyListAdapter extends
			AbstractAdapter<ContactHomeAdapterModel> {

		public CompanyListAdapter(Context mContext,
				List<ContactHomeAdapterModel> dataList) {
			super(mContext, dataList);
		}

		@Override
		protected View getItemView(int position, View convertView,
				ViewGroup parent) {
			final ContactHomeAdapterModel model = getItem(position);

			// A new holder is built on every call and type-1 rows are always re-inflated, so
			// recycled views are not reused for them.
			ViewHolder holder = new ViewHolder();
			switch (model.getType()){

			case 1:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_company_array, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.nameTxt = (TextView) convertView
						.findViewById(R.id.nameTxt);
				holder.companyLayout = convertView
						.findViewById(R.id.companyLayout);
				holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
				break;
			default:
				// Any other type, including visitor type 7, gets an empty View.
				if (convertView == null) {
					convertView = new View(context);
				}
				break;
			}

			holder.itemType = model.getType();

			switch (model.getType()) {
			case 1:
				// Example: companyId 12 and nodeCode A1 give the service URL followed by
				// ?assistantId=12&nodeCode=A1&type=99&key=<key>&password=<hash>.
				String iconUrl = URLConfig.getCompanyIconServiceUrl() + "?assistantId="
						+ model.getCompanyId() + "&nodeCode="
						+ model.getNodeCode() + "&type=99" + "&key=" + key
						+ "&password=" + password;
				L.d("mcm", "iconUrl=" + iconUrl);
				ImageLoader.getInstance().displayImage(iconUrl, holder.icon,
						AppUtils.stubImageOptions(R.drawable.ic_unknow));
				holder.arrow.setVisibility(View.VISIBLE);
				View.OnClickListener item = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The token is fetched at tap time by node code and company id, so the
						// host gets the application's current entry.
						TokenEntity token = BTSPApplication.getInstance()
								.getToken(
										model.getNodeCode(),
										model.getCompanyId());
						L.i("mcm", "OnClickListener item");
						SharedPreferencesUtils.getInstance(getActivity())
								.setPressHome(false);
						// Hosts that do not implement the interface ignore taps, though the
						// press-home flag has already been cleared.
						if (getActivity() instanceof selectCompanyListFragment) {
							((selectCompanyListFragment) getActivity())
									.changeFragmentDf(token);
						}
					}
				};
				holder.companyLayout.setOnClickListener(item);
				holder.nameTxt.setText(model.getName());
				break;

			}

			return convertView;
		}

		class ViewHolder {
			int itemType;
			ImageView icon;
			TextView nameTxt;
			View companyLayout;
			ImageView arrow;
		}

	}
	
	/**
	 * Implemented by the host activity to receive the token of the tapped company.
	 */
	public interface selectCompanyListFragment {

		public void changeFragmentDf(TokenEntity token);
	}

}
