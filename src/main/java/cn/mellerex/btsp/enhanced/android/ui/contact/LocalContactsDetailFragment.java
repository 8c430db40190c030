/*
 * Shows one device contact, chosen by the contactId intent extra, and loads it asynchronously
 * through LocalContactTask, which answers in callBack under the key "LOCAL_CONTACT". The contact's
 * phone numbers and then its emails fill one list adapter, which gets this fragment as its click
 * listener. Clicks on call, sms, email or chat views pass the String in the view's tag to the
 * matching helper. The first phone number is kept for the invite and share actions. A star toggle
 * sends updateStarred and waits for "UPDATE_STARRED" before it flips the icon and flags the host
 * activity.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.action.OnFinishedListener;
import cn.mellerex.btsp.enhanced.android.db.dto.ContactItem;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.request.LocalContactTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.adapter.ContactNumberListAdapter;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.DialogOnClickListener;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.PhoneUtil;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocalContactsDetailFragment extends BaseFragment implements
		OnFinishedListener, View.OnClickListener {

	private ImageView face;
	private TextView nameTxt;
	private TextView tvadvite;
	private ListView vContactNumbers;
	private ImageView collectImg; // 收藏按钮

	private LinearLayout laycollect;

	/**
	 * Zero means the extra was missing; initUI then shows a toast and sends no query, and
	 * localContactDataProvider stays null.
	 */
	private int contactId = 0;
	private LocalContactTask localContactDataProvider;

	private TextView tvEditContact; // 编辑联系人

	private RelativeLayout companylayout;

	private TextView tvShareContact; // 分享联系人
	private LinearLayout layoutadvite;

	private LinearLayout layoutshare;
	private LinearLayout layoutsubmitbug;

	private ContactNumberListAdapter adapter;

	private ContactsModel model;

	/**
	 * First phone number of the loaded contact. It stays null when the contact has none, so invite
	 * and share show a toast instead.
	 */
	private String number;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = setContentView(R.layout.fragment_localcontactsdetail,
				inflater, container, savedInstanceState);

		return view;
	}

	@Override
	public void initUI() {

		vContactNumbers = (ListView) findViewById(R.id.local_contact_numbers);

		face = (ImageView) findViewById(R.id.face_local);

		nameTxt = (TextView) findViewById(R.id.nameTxt_local);

		tvadvite = (TextView) findViewById(R.id.tvadvite_local);
		tvadvite.setOnClickListener(this);
		tvEditContact = (TextView) findViewById(R.id.editbug_local);
		tvEditContact.setClickable(true);
		tvEditContact.setOnClickListener(this);

		tvShareContact = (TextView) findViewById(R.id.shareContact_local);
		tvShareContact.setOnClickListener(this);

		collectImg = (ImageView) findViewById(R.id.collectImg_local);
		// Hidden here; callBack still keeps its selection and icon in step with the starred value.
		collectImg.setVisibility(View.GONE);
		collectImg.setOnClickListener(this);

		contactId = getActivity().getIntent().getIntExtra("contactId", 0);

		if (contactId == 0) {

			Toast.makeText(getActivity(), "参数【contactId】错误", Toast.LENGTH_SHORT).show();
		} else {
			// 加载
			localContactDataProvider = new LocalContactTask(getActivity());
			localContactDataProvider.queryLocalContact(contactId, this);
		}

	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {

		if (dataKey.equals("LOCAL_CONTACT")) {
			if (resultCode == 1) {

				L.i("mcm", "Local Contact SUCCESS resultCode = "
						+ resultCode);

				// A result code of 1 means data holds the loaded ContactItem.
				ContactItem contactItem = (ContactItem) data;
				if (contactItem.photo != null)
					face.setImageBitmap(contactItem.photo);
				if (contactItem.starred == 1) {
					collectImg.setSelected(true);
				}
				if (collectImg.isSelected()) {
					collectImg.setImageResource(R.drawable.ic_collected);
				} else {
					collectImg.setImageResource(R.drawable.ic_collect);
				}
				nameTxt.setText(contactItem.displayName);
				L.d("mcm", "contactItem.starred=" + contactItem.starred);
				// The selection is what onClick reads to choose the next starred value, so it must
				// match the stored starred field exactly.
				collectImg.setSelected(contactItem.starred == 1);
				// Created once and reused, so a later load only replaces the adapter's data.
				if (adapter == null) {
					adapter = new ContactNumberListAdapter(getActivity(), this);
					vContactNumbers.setAdapter(adapter);

				}
				// Numbers come before emails. For example, 2 numbers and 1 email give 3 rows, with
				// the numbers at positions 0 and 1.
				List<Serializable> numberOrEmailList = new ArrayList<Serializable>();
				numberOrEmailList.addAll(contactItem.phoneNumbers);
				numberOrEmailList.addAll(contactItem.emails);
				adapter.setData(numberOrEmailList);
				adapter.notifyDataSetChanged();
				if (!Utils.collectionIsNullOrEmpty(contactItem.phoneNumbers)) {
					number = contactItem.phoneNumbers.get(0).phoneNumber;
				}
			} else {
				L.i("mcm", "Local Contact FAILED resultCode = "
						+ resultCode);
				// Set before finishing so the contact list can detect that this load failed.
				LocalContactsActivity.loadContactFailed = true;
				getActivity().finish();
			}
		} else if (dataKey.equals("UPDATE_STARRED")) {
			if (resultCode == 1) {
				// 返回码为1,有效
				// Makes the activity return result 3 when the user leaves.
				LocalContactsDetailActivity.isFavoritesStatusChanged = true;
				DialogUtils.toastDialog(getActivity(), "操作成功 ");
				L.i("mcm", "收藏操作成功");
				// The selection flips only after success; a failed update keeps the old state and
				// icon.
				collectImg.setSelected(!collectImg.isSelected());
				if (collectImg.isSelected()) {
					collectImg.setImageResource(R.drawable.ic_collected);
				} else {
					collectImg.setImageResource(R.drawable.ic_collect);
				}
			} else {
				// 返回码不为1,无效
				DialogUtils.toastDialog(getActivity(), "操作失败 ");
				L.i("mcm", "收藏操作失败");
			}
			// Re-enabled whether the update succeeded or not, so another tap is possible once the
			// reply arrives.
			collectImg.setEnabled(true);
		}

	}

	@Override
	public void onFinished(String dataKey) {
	}

	@Override
	public void onClick(View v) {
		L.i("mcm", "v = " + v.getId());
		switch (v.getId()) {
		case R.id.collectImg_local:
			// Disabled until the update callback arrives, which blocks a second request while one
			// is pending. Selected means starred, so a selected star sends 0 to unstar and an
			// unselected one sends 1.
			collectImg.setEnabled(false);
			localContactDataProvider.updateStarred(contactId,
					collectImg.isSelected() ? 0 : 1, this);
			break;
		case R.id.tvadvite_local:
			if (!Utils.isEmpty(number)) {
				PhoneUtil.sendShareSMS(getActivity(), new String[] { number },
						"联系人详情");
			} else {
				showToast("Ta没有有效的电话号码哦。");
			}
			break;
		case R.id.editbug_local:
			// Opens the system contact editor for this contact's content URI; for example,
			// contactId 42 targets ".../contacts/42".
			Intent intent = new Intent(Intent.ACTION_EDIT,
					Uri.parse("content://com.android.contacts/contacts/" + contactId));
			startActivity(intent);
			break;
		case R.id.shareContact_local:
			if (Utils.isEmpty(number)) {
				showToast("Ta没有有效的电话号码哦。");
			} else if (adapter != null) {
				showShareDialog();
			}
			break;
		case R.id.call:
			call((String) v.getTag());
			break;
		case R.id.sms:
			sms((String) v.getTag());
			break;
		case R.id.email:
			email((String) v.getTag());
			break;
		case R.id.yixin:
			go2YixinChat((String) v.getTag());
			break;
		default:
			L.i("mcm", "other");
			break;
		}
	}

	/**
	 * Both choices send the displayed name plus every number and email row in the adapter. The
	 * first passes them to sendExchangeSMS and the second to clipBoardExchangeSMS, and each
	 * dismisses the dialog afterwards.
	 */
	private void showShareDialog() {
		DialogUtils.createSelectDialog(getActivity(), "分享我的信息", "分享给手机联系人",
				"复制到剪切板", new DialogOnClickListener() {

					@Override
					public void onClick(View v) {
						PhoneUtil.sendExchangeSMS(getActivity(), nameTxt.getText().toString(), adapter.getData());
						dialog.dismiss();
					}
				}, new DialogOnClickListener() {

					@Override
					public void onClick(View v) {
						PhoneUtil.clipBoardExchangeSMS(getActivity(), nameTxt.getText().toString(), adapter.getData());
						dialog.dismiss();
					}
				}).show();

	}

	private void go2YixinChat(String number) {
		L.d("mcm", "go to Yixin Chat with " + number);
		MobclickAgent.onEvent(getActivity(), "module", "易信单人会话");
		// Without the chat app installed, a confirm dialog appears whose positive button opens a
		// web page through ACTION_VIEW. That button does not dismiss the dialog.
		if (!BTSPApplication.getInstance().getYixinApi().isYXAppInstalled()) {

			DialogUtils.createConfirmAndCanelDialog(getActivity(), "温馨提示",
					"您好，您需安装易信客户端，才可使用此功能。", new DialogOnClickListener() {
						@Override
						public void onClick(View arg0) {
							Uri uri = Uri.parse("http://yixin.im/");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					}, new DialogOnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					}).show();
		} else {
			showToast("正在进入易信聊天，请稍候。");
			// The chat app is reached by broadcast, not startActivity. The broadcast carries the
			// user's own mobile from spu, the target number and a no-auth flag.
			Intent intent = new Intent("im.yixin.intent.action.launcher.SESSION_P2P");
			intent.putExtra("im.yixin.intent.extra.launcher.YIXIN_MOBILE", spu.getMobile());
			intent.putExtra("im.yixin.intent.extra.launcher.YIXIN_SESSION_MOBILE", number);
			intent.putExtra("im.yixin.intent.extra.launcher.YIXIN_NO_AUTH", true);
			getActivity().sendBroadcast(intent);
		}
	}

	/**
	 * Each of the sms, call and email helpers passes the same source label to AppUtils along with
	 * the tapped value.
	 */
	protected void sms(String mobile) {
		AppUtils.sendSmsWithBody(getActivity(), mobile, null, "联系人详情");
	}

	protected void call(String mobile) {
		AppUtils.callPhone(getActivity(), mobile, "联系人详情");
	}

	protected void email(String email) {
		AppUtils.sendEmailWithBody(getActivity(), email, null, null, "联系人详情");
	}

}
