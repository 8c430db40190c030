/*
 * Builds the swipeable profile cards on the mine screen, one page per ContactsEntity, and supplies
 * the same indicator icon for every page. instantiateItem inflates a fresh card, fills it from the
 * contact at that position and adds it to the container. It returns the view itself as the page
 * key, which isViewFromObject compares by identity and destroyItem removes. Visitor contacts show
 * only the stored mobile number, while other contacts show their photo, details and install mark
 * and forward photo and card taps to MineFragment. With no contacts, a single card shows just the
 * mobile number.
 */
package cn.mellerex.btsp.enhanced.android.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.ui.mine.MineFragment;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

import com.cndatacom.framework.util.MD5;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class MineCardPagerAdapter extends PagerAdapter implements IconPagerAdapter {
	private Context context;
	private MineFragment mineFragment;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater layoutInflater;
	private SharedPreferencesUtils spu;
	private List<ContactsEntity> contacts;

	public MineCardPagerAdapter(Context context, MineFragment mineFragment, List<ContactsEntity> contacts) {
		if(contacts == null){
			L.i("mcm", "----contacts==null----");
		}else{
			L.i("mcm", "----contacts==size----"+contacts.size());
		}
		// All fields are set only for a non-null context, because the inflater and
		// SharedPreferencesUtils both come from it.
		if (context != null) {
			this.context = context;
			this.mineFragment = mineFragment;
			layoutInflater = LayoutInflater.from(context);
			spu = SharedPreferencesUtils.getInstance(context);
			this.contacts = contacts;
		}
	}

	@Override
	public int getIconResId(int position) {
		return R.drawable.page_indicator;
	}

	@Override
	public int getCount() {
		// A null or empty list still yields one page, so the pager has a card to show;
		// instantiateItem then takes its no-company branch.
		return contacts != null && contacts.size() != 0 ? contacts.size() : 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		L.i("mcm", "---instantiateItem---");
		// Each call inflates a new card, with no view recycling; destroyItem removes it again.
		View view = layoutInflater.inflate(R.layout.item_mine_card, null);
		View vCard = view.findViewById(R.id.layout_detail_mine);
		ImageView vPhoto = (ImageView) view.findViewById(R.id.face_mine);
		ImageView vis = (ImageView) view.findViewById(R.id.isv_mine);
		TextView vName = (TextView) view.findViewById(R.id.nameTxt_mine);
		TextView vPosition = (TextView) view.findViewById(R.id.positionTxt_mine);
		TextView vNumber = (TextView) view.findViewById(R.id.phoneTxt_mine);
		TextView vDepartment = (TextView) view.findViewById(R.id.companyTxt_mine);

		if (contacts != null && contacts.size() != 0) { // 已经加入企业
			ContactsEntity contact = contacts.get(position);

			// 判断是否游客
			if (BTSPApplication.getInstance().getVistorEnterpriseId() == contact.companyID) { // 是游客
				// A contact whose companyID matches the application's visitor enterprise id is
				// treated as a visitor, and only the mobile number is shown.
				vName.setText(spu.getMobile());
				vPosition.setVisibility(View.GONE);
				vNumber.setVisibility(View.GONE);
				vDepartment.setVisibility(View.GONE);
			} else { // 非游客
				// The avatar URL is built the same way as in MessageListAdapter, from key, its
				// MD5-derived password, the contact's company, node and member ids, and the stored
				// mobile number.
				long key = 0;
				String password = MD5.crypt("SIGN_KEY_PLACEHOLDER" + key);

				// 照片
				String iconUrl = new StringBuilder(String.valueOf(URLConfig.PERSONAL_ICON_SERVICE_URL)).append("/MemberLogoDownload?")
						.append("sourcefrom=mobile").append("&operate=downLoad").append("&key=").append(key)
						.append("&password=").append(password).append("&assistantId=").append(contact.companyID)
						.append("&nodeCode=").append(contact.nodeCode).append("&memberId=").append(contact.contactId)
						.append("&mobileNum=").append(spu.getMobile()).toString();
				L.d("mcm", "iconUrl=" + iconUrl);

				imageLoader.displayImage(iconUrl, vPhoto);
				// Tapping the photo hands that ImageView to MineFragment.changePhoto, while
				// tapping elsewhere on the card calls goChangeBg.
				vPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mineFragment.changePhoto((ImageView) v);
					}
				});
				// 显示是否已安装
				if (contact.installed)
					vis.setVisibility(View.VISIBLE);
				else
					vis.setVisibility(View.INVISIBLE);

				// 姓名、职务、手机号码、公司和部门
				vName.setText(contact.name);
				vPosition.setText(contact.position);
				vNumber.setText(spu.getMobile());
				vDepartment.setText(contact.companyName + " " + contact.departmentName);

				vCard.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mineFragment.goChangeBg();
					}
				});
			}
		} else { // 未加入企业
			// The name is set but hidden, so only the mobile number line stays visible.
			vName.setText("未命名");
			vName.setVisibility(View.GONE);
			vPosition.setVisibility(View.GONE);
			vNumber.setText(spu.getMobile());
			vDepartment.setVisibility(View.GONE);
			vis.setVisibility(View.GONE);
		}

		// The view must be added to the container before it is returned as the page key.
		container.addView(view);
		return view;
	}
}
