/*
 * Builds the "me" tab: a pager of the user's own business cards, a status and signature bar, and a
 * list of entries for events, rewards, notices, secretary, corrections and more. Cards load as a
 * chain. initData splits the account tokens between a downloaded local database and the network.
 * Each reply in callBack is appended to contacts, written to a vCard file and redrawn, and then
 * requestMember sends the next token until netList is empty. contacts, netList,
 * currentRequestToken and isLoadingCards are shared by that chain, and onHiddenChanged reads
 * isLoadingCards so it does not restart a load that is still running. Status and signature changes
 * go through memberExtendInfoTask, whose replies also arrive in callBack, while a receiver
 * registered in onResume keeps the red-dot counts of the list current.
 */
package cn.mellerex.btsp.enhanced.android.ui.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.db.task.ContactDbTask;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.MemberModel;
import cn.mellerex.btsp.enhanced.android.model.OaModel;
import cn.mellerex.btsp.enhanced.android.model.PersonalAccountModel;
import cn.mellerex.btsp.enhanced.android.model.VCard;
import cn.mellerex.btsp.enhanced.android.request.AccountAuthTask;
import cn.mellerex.btsp.enhanced.android.request.MemberExtendInfoTask;
import cn.mellerex.btsp.enhanced.android.request.MemberTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.ui.WebViewHolderActivity;
import cn.mellerex.btsp.enhanced.android.ui.adapter.MineCardPagerAdapter;
import cn.mellerex.btsp.enhanced.android.ui.adapter.MineFragmentListAdapter;
import cn.mellerex.btsp.enhanced.android.ui.login.VerifyCheckCodeActivity;
import cn.mellerex.btsp.enhanced.android.ui.more.MoreActivity;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.ExitUtil;
import cn.mellerex.btsp.enhanced.android.util.IconUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.MobileBeaviorStatUtils;
import cn.mellerex.btsp.enhanced.android.util.MobileEncryptor;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.PhoneUtil;
import cn.mellerex.btsp.enhanced.android.util.Utils;
import cn.mellerex.btsp.enhanced.android.util.VCardUtils;

import com.cndatacom.framework.util.MD5;
import com.cndatacom.framework.util.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.IconPageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MineFragment
 * @Description: 我的页面
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 存放通讯录联系人集合 */
	private List<ContactsEntity> contacts = new ArrayList<ContactsEntity>();
	/** 名片滚动Adapter */
	private MineCardPagerAdapter meCardPagerAdapter;
	/** 数据库查询 */
	private ContactDbTask contactsTask;
	/** 名片滚动ViewPager */
	private ViewPager vPagerCard;
	/** 图标指示器 */
	private IconPageIndicator vPageIndicator;

	/** “我的信息”布局 */
	private View vLayoutMood;
	/** “我”列表 */
	private ListView vListView;
	/** “我的”列表Adapter */
	private MineFragmentListAdapter mineFragmentListAdapter;
	/** “我的信息”中 状态图标 */
	private ImageView vImageViewStatus;
	/** “我的信息”中 状态布局 */
	private View vLayoutStatus;
	/** “我的信息”中状态说明 */
	private TextView vTextViewStatus;

	/** 签名文本 */
	private TextView vTextViewMood;
	/** 编辑名片 按钮 */
	private Button vButtonEditCard;
	/** 交换名片 按钮 */
	private Button vButtonExchangeCard;

	/** 状态和签名布局的整体 */
	private View vLayoutMoodAndStatus;

	/** 需联网请求名片的会员token */
	private List<TokenEntity> netList;
	/** 状态和签名的请求任务 */
	private MemberExtendInfoTask memberExtendInfoTask;
	// 请求联网环节中当前正在请求的会员信息
	private TokenEntity currentRequestToken;
	// 名片是否正在加载
	private boolean isLoadingCards;
	// 会员信息请求任务
	private MemberTask memberTask;
	/** 广播接收器 */
	private Receiver receiver;
	/** 状态选择对话框、签名编辑对话框 */
	private Dialog statusDialog, moodDialog;

	/**
	 * Set anew on each changePhoto call and read again in onActivityResult, so the camera, gallery
	 * and crop results are handled only after changePhoto has run in this fragment.
	 */
	private IconUtils iconUtils;
	/**
	 * Request codes used when launching card editing and the correction list; they must differ
	 * from the IconUtils codes, or onActivityResult would route those results to iconUtils.
	 */
	private final int REQUEST_CODE_EDIT_BUSINESS_CARD = 1, REQUEST_CODE_GO_COORRTION = 2;

	/**
	 * Inflation is delegated to BaseFragment.setContentView with the fragment_mine layout; the
	 * view returned by the base onCreateView is ignored.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		L.i("jdoe", "---mine---onCreateView---");
		return setContentView(R.layout.fragment_mine, inflater, container, savedInstanceState);
	}

	/**
	 * Single entry point for every asynchronous reply (database query, member request, status,
	 * signature and the mood dialog), chosen by dataKey; in each branch resultCode 1 means
	 * success. In the two card branches, the order is: append, write the vCard, redraw, then call
	 * requestMember. This keeps at most one member request outstanding.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		if (dataKey.equals("DATA_KEY_SEARCH_CONTACTS_BY_TOKENS")) {
			// 本地数据库查询
			L.d("jdoe", "本地查询回调 == resultCode==" + resultCode);
			if (resultCode == 1) {
				// initData only calls requestMember when nothing is local, so the database query
				// always runs before any network request, and contacts was cleared beforehand if
				// it held cards. Every card present here is therefore a fresh local row, and each
				// one gets its file.
				contacts.addAll((List<ContactsEntity>) data);
				L.d("jdoe", "contacts=" + contacts.size());
				for (ContactsEntity contact : contacts) {
					writeVCard(contact);

				}
			}
			// Runs even when the query failed, so the pager shows what is loaded; requestMember
			// then starts draining netList.
			showCards();
			// 继续请求下一个会员的名片
			requestMember();
		} else if (dataKey.equals("DATA_KEY_GET_MEMBER")) {
			L.d("jdoe", "网络查询回调");
			// 网络数据查询
			if (resultCode == 1) {
				// currentRequestToken still holds the token that requestMember removed from
				// netList, and it is passed with the member to build the card. If the reply failed
				// or is null, that token is simply dropped and the chain moves to the next one.
				MemberModel members = (MemberModel) data;
				if (members != null) {
					L.d("jdoe", "members != null");

					ContactsEntity contact = ModelChangeUtils.memeberToContacts(members, currentRequestToken);
					contacts.add(contact);

					writeVCard(contact);

					showCards();
				} else {
					L.d("jdoe", "members == null");
				}
			}
			// 继续请求下一个会员的名片
			requestMember();
		} else if (dataKey.equals("GET_STATUS_AND_MOOD")) {
			if (resultCode == 1 && data != null) {
				// Only the first entry of the returned list is used. Its status code (0 to 4)
				// picks the icon in refreshStatus. An empty signature shows the placeholder text,
				// while curMood keeps the empty string that is later passed to the mood dialog.
				PersonalAccountModel p = ((List<PersonalAccountModel>) data).get(0);
				curStauts = p.getUserStatus();
				refreshStatus();
				curMood = Utils.returnNotNull(p.getUserSign());
				if (Utils.isEmpty(curMood)) {
					vTextViewMood.setText("个性签名");
				} else {
					vTextViewMood.setText(curMood);
				}
			}
		} else if (dataKey.equals("UPDATE_STATUS")) {
			L.d("jdoe", "更新状态回调 resultCode==" + resultCode);
			// curStauts was already set by the dialog button before the request was sent, so on
			// success refreshStatus only redraws from it.
			if (resultCode == 1) {
				// 更新状态成功
				refreshStatus();
			} else {
				DialogUtils.toastDialog(getActivity(), "状态保存失败，请稍后再试。");
			}
		} else if (dataKey.equals(DialogUtils.COMFIRM_MOOD)) {
			if (resultCode == 1 && data != null) {
				// 修改心情，提交网络
				tMood = data + "";
				L.d("jdoe", "更新心情对话框回调 tMood==" + tMood);
				memberExtendInfoTask.updateMood(tMood, this);
			}
		} else if (dataKey.equals("UPDATE_MOOD")) {
			L.d("jdoe", "更新状态回调 resultCode==" + resultCode);
			if (resultCode == 1) {
				// 更新签名成功
				curMood = tMood;
				if (Utils.isEmpty(tMood)) {
					// On success, an empty signature is replaced by the placeholder. curMood keeps
					// the empty string.
					tMood = "个性签名";
				}
				// On failure, curMood and the label keep their earlier values, so reopening the
				// dialog shows the last saved signature.
				vTextViewMood.setText(tMood);
			} else {
				DialogUtils.toastDialog(getActivity(), "签名保存失败，请稍后再试。");
			}
		}
	}

	@Override
	public void initUI() {
		L.i("jdoe", "--mine--initUI");
		vPagerCard = (ViewPager) findViewById(R.id.pagerCard);
		vPageIndicator = (IconPageIndicator) findViewById(R.id.pageIndicator);

		vLayoutMoodAndStatus = findViewById(R.id.layout_mood_status);

		vLayoutStatus = findViewById(R.id.layout_statu);
		vLayoutStatus.setClickable(true);
		vLayoutStatus.setOnClickListener(this);
		vImageViewStatus = (ImageView) findViewById(R.id.iv_status);
		vTextViewStatus = (TextView) findViewById(R.id.statuTxt);

		vLayoutMood = findViewById(R.id.layout_mood);
		vLayoutMood.setClickable(true);
		vLayoutMood.setOnClickListener(this);
		vTextViewMood = (TextView) findViewById(R.id.descriTxt);

		vButtonEditCard = (Button) findViewById(R.id.btn_edit_card);
		vButtonEditCard.setClickable(true);
		vButtonEditCard.setOnClickListener(this);
		vButtonExchangeCard = (Button) findViewById(R.id.btn_exchange_card);
		vButtonExchangeCard.setClickable(true);
		vButtonExchangeCard.setOnClickListener(this);

		vListView = (ListView) findViewById(R.id.lv_me_fragment);
		initData();
		// 已认证用户登录个人通信助手
		if (spu.getAuth() == 1) {
			new AccountAuthTask(getActivity())
					.loginToPersonalCommunicationsAssistant(PhoneUtil.getImsi(getActivity()), null,
							MineFragment.this);
		}

		// These setters run after initData has created the list adapter; before that, their null
		// check would skip them. The counts come from HomeActivity, so this fragment must be
		// hosted by it for the casts to succeed.
		setMessageTips(((HomeActivity) getActivity()).getLastMessageNewCount());
		setNoticeTips(((HomeActivity) getActivity()).getLastNoticeNewCount());
		setCorrectionTips(((HomeActivity) getActivity()).getLastCorrectionNewCount());
	}

	/**
	 * @Description: 数据初始化
	 * @return void
	 */
	private void initData() {
		if (!spu.isVisitor()) {
			// 是否已登入为游客判断
			if (contacts.size() > 0) {
				// 如果上一个账号有数据，切换账号后重新全部加载
				vPagerCard.removeAllViews();

				contacts.clear();
				meCardPagerAdapter.notifyDataSetChanged();
			}
			// 判断联系人名片数据是否有缓存
			// 1、从数据库直接获取名片数据
			// 2、根据第三方接口单个获取名片数据
			List<TokenEntity> tempList = BTSPApplication.getInstance().getToken(false);
			L.i("jdoe", "---tempList  size---" + tempList.size());
			List<TokenEntity> okList = new ArrayList<TokenEntity>();
			netList = new ArrayList<TokenEntity>();
			// Set before any request so onHiddenChanged cannot start a second load; requestMember
			// clears it once nothing is left to send.
			isLoadingCards = true;
			// 有网络时名片数据全部走网络
			if (NetIOUtils.isNetworkAvailable(getActivity())) {
				if (tempList != null && tempList.size() > 0) {
					for (int i = 0; i < tempList.size(); i++) {
						netList.add(tempList.get(i));
					}
				}
			} else {

				if (tempList != null && tempList.size() > 0) {
					for (int i = 0; i < tempList.size(); i++) {
						if (CacheConfig.dbIsDownload(getActivity(), tempList.get(i).nodeCode,
								tempList.get(i).assiCompanyId)) {
							okList.add(tempList.get(i));
						} else {
							netList.add(tempList.get(i));
						}
					}
				}
			}
			// 得到有数据的集合
			if (okList != null && okList.size() > 0) {
				L.i("jdoe", "查询本地数据库queryContactsByTokens");
				contactsTask = new ContactDbTask(getActivity());
				contactsTask.queryContactsByTokens(okList, this);
			} else {
				L.i("jdoe", " 请求网络数据 requestMember();");
				requestMember();
			}

			// Status and signature are fetched for the logged-in mobile number independently of
			// the cards. The reply comes back under GET_STATUS_AND_MOOD.
			memberExtendInfoTask = new MemberExtendInfoTask(getActivity());
			memberExtendInfoTask.getStatusAndMood(spu.getMobile(), this);

		} else {
			// 游客登录时 只显示手机号码
			L.i("jdoe", "游客登录时 只显示手机号码");
			// With no cards loaded, showCards hides the indicator and the whole status and
			// signature bar; what the pager itself shows is left to MineCardPagerAdapter.
			showCards();
		}

		// A new adapter is built on every initData call, so the stored last counts are applied
		// again to keep the red dots across reloads.
		mineFragmentListAdapter = new MineFragmentListAdapter(getActivity());
		// 设置消息和公告提示
		mineFragmentListAdapter.setNewTips(MineFragmentListAdapter.MineFragmentListItem.TYPE_SECRETARY, lastMessageNewCount);
		mineFragmentListAdapter.setNewTips(MineFragmentListAdapter.MineFragmentListItem.TYPE_NOTICE, lastNoticeNewCount);
		mineFragmentListAdapter.setNewTips(MineFragmentListAdapter.MineFragmentListItem.TYPE_CORRECTION, lastCorrectionNewCount);
		vListView.setAdapter(mineFragmentListAdapter);
		vListView.setOnItemClickListener(this);

	}

	/**
	 * @Description: 将联系人写入名片vcf文件
	 * @param contact 通讯录联系人
	 * @return void
	 */
	private void writeVCard(ContactsEntity contact) {
		if (!Utils.isHasSdcard()) {
			DialogUtils
					.toastDialog(getActivity(), "SD卡被移除或已卸载，您暂无法使用个人名片功能。");
			return;
		}

		File contactCardFolder = new File(CacheConfig.geContactCardFolderPath(null));
		if (!contactCardFolder.exists()) {
			contactCardFolder.mkdirs();
		}

		String vcardPath = contactCardFolder.getPath() + "/" + contact.companyID + "_" + contact.contactId
				+ ".vcf";
		L.i("jdoe", "读取的名片url vcardPath=" + vcardPath);
		File vCardFile = new File(vcardPath);
		L.d("jdoe", "vCardFile is exists? " + vCardFile.exists());
		try {
			L.d("jdoe", "contact=" + contact);
			L.d("jdoe", "vCardFile is exists? " + vCardFile.exists());
			if (contact != null) {
				VCard vCard = new VCard();
				vCard.name = contact.name;
				vCard.company = contact.companyName;
				vCard.department = contact.departmentName;
				vCard.position = contact.position;
				vCard.officePhone = contact.officePhone;
				vCard.mobile1 = contact.mobile1;
				vCard.mobile2 = contact.mobile2;
				vCard.homePhone = contact.homePhone;
				VCardUtils.writeVCard(vCard, vcardPath);
			} else {
				L.d("jdoe", "vCardFile is exists? " + vCardFile.exists());
			}
		} catch (Exception e) {
			L.e("jdoe", e.getMessage(), e);
		}
	}

	/**
	 * @Description: 请求网络数据
	 * @return void
	 */
	private void requestMember() {
		isLoadingCards = false;
		if (NetIOUtils.isNetworkAvailable(getActivity())) {
			L.i("jdoe", "netList = " + netList.toString() + "netList.size() = " + netList.size());
			if (netList != null && netList.size() > 0) {
				currentRequestToken = netList.remove(0);
				isLoadingCards = true;
				if (memberTask == null) {
					memberTask = new MemberTask(getActivity());
				}
				// The member id is turned into a String through a StringBuilder, because getMember
				// takes it as text next to the converted account token.
				memberTask.getMember(ModelChangeUtils.tokenToAccountToken(currentRequestToken), new StringBuilder()
						.append(currentRequestToken.memberId).toString(), this);
			}
		}
	}

	/** 存放当前的状态 */
	private int curStauts = 0;
	/** 存放当签名 */
	private String curMood = "";
	/** 存放当输入的签名 */
	private String tMood = "";

	/**
	 * @Description: 显示名片
	 * @return void
	 */
	private void showCards() {
		L.i("jdoe", "--showCards--");
		L.i("jdoe", "--contacts.size()--" + contacts.size());
		if (contacts == null || contacts.size() == 0 || contacts.size() == 1) {
			L.i("jdoe", "---me---vPageIndicator.setVisibility(View.INVISIBLE)---");
			vPageIndicator.setVisibility(View.INVISIBLE);
		} else {
			L.i("jdoe", "---me---vPageIndicator.setVisibility(View.VISIBLE)---");
			vPageIndicator.setVisibility(View.VISIBLE);
		}
		// 没有名片时隐藏心情布局
		if (contacts != null && contacts.size() != 0) {
			L.i("jdoe", "---me---vLayoutMood.setVisibility(View.INVISIBLE)---");
			vLayoutMood.setVisibility(View.VISIBLE);
			vLayoutStatus.setVisibility(View.VISIBLE);
			vLayoutMoodAndStatus.setVisibility(View.VISIBLE);
		} else {
			L.i("jdoe", "---me---vLayoutMood.setVisibility(View.INVISIBLE)---");
			vLayoutMood.setVisibility(View.GONE);
			vLayoutStatus.setVisibility(View.GONE);
			vLayoutMoodAndStatus.setVisibility(View.GONE);
		}
		meCardPagerAdapter = new MineCardPagerAdapter(getActivity(), this, contacts);
		vPagerCard.setAdapter(meCardPagerAdapter);
		meCardPagerAdapter.notifyDataSetChanged();
		vPageIndicator.setViewPager(vPagerCard);
		vPageIndicator.notifyDataSetChanged();

		vPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The selected page is stored through spu; onClick and the edit callback read it
				// back to choose the card.
				spu.setSelectedCardPosition(position);
			}
		});

		// Restores the saved page without animation, so a redraw after each loaded card keeps the
		// user's page. ViewPager clamps a saved index larger than the card count to the last card.
		vPagerCard.setCurrentItem(spu.getSelectedCardPosition(), false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MineFragmentListAdapter.MineFragmentListItem item = mineFragmentListAdapter.getItem(position);
		switch (item.type) {
		case MineFragmentListAdapter.MineFragmentListItem.TYPE_EVENT:
			// 我的活动
			goEvent();
			break;
		case MineFragmentListAdapter.MineFragmentListItem.TYPE_PRIZE:
			// 我的奖励
			goPrize();
			break;
		case MineFragmentListAdapter.MineFragmentListItem.TYPE_NOTICE:
			// 公告通知
			goNotice();
			break;
		case MineFragmentListAdapter.MineFragmentListItem.TYPE_SECRETARY:
			// 总机小蜜
			goSecretary();
			break;
		case MineFragmentListAdapter.MineFragmentListItem.TYPE_CORRECTION:
			// 我的纠错
			goCorrection();
			break;
		case MineFragmentListAdapter.MineFragmentListItem.TYPE_MORE:
			// 更多设置
			goMore();
			break;
		default:
			break;
		}
	}

	/**
	 * @Description: 进入总机小蜜
	 * @return void
	 */
	private void goSecretary() {
		if (NetIOUtils.httpTest(getActivity()) && (spu.getAuth() == 1)) {
			L.i("jdoe", "总机小蜜");
			Intent intent = new Intent(getActivity(), MessagesActivity.class);
			byte[] typeArray = { 1, 2 };
			intent.putExtra("types", typeArray);
			// 点击“总机小蜜”时，将第一张名片 带入到 总机小蜜
			if (!Utils.collectionIsNullOrEmpty(contacts)) {
				intent.putExtra("contact",
						ModelChangeUtils.contactsEntityToContactsModel(contacts.get(0)));
			}
			startActivity(intent);
		}
	}

	/**
	 * 公告通知
	 */
	private void goNotice() {
		// The notice URL is only checked for emptiness here; NoticeAdviceActivity is started
		// without it. The failure toast uses the application context.
		L.i("jdoe", "公告通知");
		if (NetIOUtils.httpTest(getActivity())) {
			String url = URLConfig.getAdviceUrl();
			if (Utils.isEmpty(url)) {
				Toast.makeText(BTSPApplication.getInstance().getBaseContext(), "通知公告链接获取失败，请检查您的网络", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(getActivity(), NoticeAdviceActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * @Description: 点击“纠错”
	 * @return void
	 */
	private void goCorrection() {
		// Launched for a result with REQUEST_CODE_GO_COORRTION, and the statistics event is
		// recorded after the launch.
		L.i("jdoe", "我的 纠错");
		if (NetIOUtils.httpTest(getActivity())) {
			Intent intent = new Intent(getActivity(), MyCorrectionOrderListActivity.class);
			startActivityForResult(intent, REQUEST_CODE_GO_COORRTION);
			MobileBeaviorStatUtils.onEvens(getActivity(), "MODULE", "我的纠错");
		}

	}

	/**
	 * 我的奖励
	 */
	private void goPrize() {
		// The red new-gift tip is cleared as soon as the connection test passes, even if the URL
		// turns out empty.
		L.i("jdoe", "我的奖励");
		if (NetIOUtils.httpTest(getActivity())) {
			// 此处响应点击，取消红色新建提示
			spu.setIsShowExchangeGiftsNewTips(false);
			String url = URLConfig.getExchangeGiftUrl();
			if (Utils.isEmpty(url)) {
				Toast.makeText(BTSPApplication.getInstance().getBaseContext(), "礼品兑换链接获取失败，请检查您的网络。", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The same timestamp string goes into both the query and the signature. The sign
				// is the MD5 of the plain mobile number, then the timestamp, then a fixed suffix,
				// while the mobile parameter itself is encrypted. For a timestamp t, the server
				// can rebuild the sign from the decrypted mobile and t.
				String timestamp = String.valueOf(System.currentTimeMillis());
				url += "?mobile=" + MobileEncryptor.getEncryptString(spu.getMobile()) + "&timestamp="
						+ timestamp
						+ "&sign="
						+ MD5.crypt(spu.getMobile() + timestamp + "SIGN_SECRET_PLACEHOLDER");

				Intent intent = new Intent(getActivity(), WebViewHolderActivity.class);
				intent.putExtra("title", "兑换奖品");
				intent.putExtra("url", url);
				startActivity(intent);
				MobileBeaviorStatUtils.onEvens(getActivity(), "MODULE", "我的奖励");
			}
		}

	}

	/**
	 * 我的活动
	 */
	private void goEvent() {
		L.i("jdoe", "我的活动");
		if (NetIOUtils.httpTest(getActivity())) {
			Intent intent = new Intent(getActivity(), MineActivityListActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * 更多设置
	 */
	private void goMore() {
		L.i("jdoe", "更多设置");
		Intent intent = new Intent(getActivity(), MoreActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		Intent intentEdit = null;
		switch (v.getId()) {
		case R.id.layout_statu:// 状态
			if (NetIOUtils.httpTest(getActivity())) {
				statusDialog = DialogUtils.createStatusDialog(getActivity(), "状态", curStauts,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								L.i("jdoe", "工作中");
								curStauts = 0;
								updateStatus(curStauts);
								if (statusDialog != null) {
									statusDialog.dismiss();
								}
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								L.i("jdoe", "忙碌中");
								curStauts = 1;
								updateStatus(curStauts);
								if (statusDialog != null) {
									statusDialog.dismiss();
								}
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								L.i("jdoe", "出差中");
								curStauts = 2;
								updateStatus(curStauts);
								if (statusDialog != null) {
									statusDialog.dismiss();
								}
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								L.i("jdoe", "休假中");
								curStauts = 3;
								updateStatus(curStauts);
								if (statusDialog != null) {
									statusDialog.dismiss();
								}
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								L.i("jdoe", "会议中");
								curStauts = 4;
								updateStatus(curStauts);
								if (statusDialog != null) {
									statusDialog.dismiss();
								}
							}
						});
				statusDialog.show();
			}

			break;
		case R.id.layout_mood:// 情绪

			if (NetIOUtils.httpTest(getActivity())) {
				// The mood dialog is given this fragment as its callback, so the entered text
				// comes back through the COMFIRM_MOOD branch of callBack.
				moodDialog = DialogUtils.createMoodDialog(getActivity(), "编辑签名", curMood, this);
				moodDialog.show();
			}
			break;
		case R.id.btn_edit_card:// 编辑名片

			// Editing checks, in order: a network, at least one loaded card, then the auth value.
			// Auth 1 goes on to an OA check, 0 or -1 logs out, and -2 or -3 opens code
			// verification; any other value does nothing.
			if (!NetIOUtils.isNetworkAvailable(getActivity())) {
				DialogUtils.toastDialog(getActivity(), getString(R.string.alert_dialog_net_fail));
				return;
			}

			if (Utils.collectionIsNullOrEmpty(contacts)) {
				L.i("jdoe", "名片未加载完成");
				DialogUtils.toastDialog(getActivity(), "名片未加载完成");
				return;
			} else {
				if (spu.getAuth() == 1) {

					ContactsModel model = null;
					AccountTokenModel token = null;
					try {
						// A saved position beyond the cards (from an earlier account) means the last
						// card, the one the pager shows. A missing token ends in the null check
						// below and the method returns quietly.
						ContactsEntity entity = contacts.get(Math.min(spu.getSelectedCardPosition(), contacts.size() - 1));
						model = ModelChangeUtils.contactsEntityToContactsModel(entity);
						token = BTSPApplication.getInstance()
								.getAccountToken(model.getNodeCode(), model.getCompanyID());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (null == model || null == token) {
						return;
					}

					// A new check is sent only when the inherited dialog field is null or not
					// showing; showLoading and hideLoading bracket the request.
					if (dialog == null || dialog.isShowing() == false) {
						showLoading();
						new MemberTask(getActivity()).memberIsFromOA(token, model, new UICallBack() {
							@Override
							public void callBack(String dataKey, int resultCode, Object data) {
								L.i("jdoe", "dataKey==" + dataKey + "==resultCode==" + resultCode
										+ "==data==" + data);
								hideLoading();
								if (resultCode == 1) {
									OaModel result = (OaModel) data;
									// A card flagged as coming from OA cannot be edited here; the
									// server memo is shown instead.
									if (result.isiSOA()) {
										DialogUtils.toastDialog(getActivity(), result.getMemo());
									} else {
										MobileBeaviorStatUtils.onEvens(getActivity(), "MODULE", "编辑我的信息");
										Intent intentEdit = new Intent(getActivity(), CorrectionActivity.class);
										// The position is read again when the reply arrives, so
										// swiping pages during the request changes which card is
										// edited.
										ContactsEntity contact = contacts.get(Math.min(spu.getSelectedCardPosition(), contacts.size() - 1));
										intentEdit.putExtra("contact", contact);
										intentEdit.putExtra("contactId", contact.contactId);
										intentEdit.putExtra("nodeCode", contact.nodeCode);
										intentEdit.putExtra("CompanyId", contact.companyID);
										intentEdit.putExtra("correctionType", "personCenter");
										L.i("jdoe", "MineFragment contactId===" + contact.contactId
												+ "nodeCode===" + contact.nodeCode + "companyId=="
												+ contact.companyID);
										startActivityForResult(intentEdit, REQUEST_CODE_EDIT_BUSINESS_CARD);
									}
								} else {
									DialogUtils.toastDialog(getActivity(),
											getString(R.string.alert_dialog_net_fail));
								}
							}
						});
					}
				} else if (spu.getAuth() == 0 || spu.getAuth() == -1) {
					new ExitUtil(getActivity()).logoutClient();
				} else if (spu.getAuth() == -2 || spu.getAuth() == -3) {

					intentEdit = new Intent(getActivity(), VerifyCheckCodeActivity.class);
					startActivity(intentEdit);
				}
			}

			break;
		case R.id.btn_exchange_card:// 交换名片
			// Exchanging does not test the network. Only auth 1 opens the exchange dialog, with
			// the selected card clamped to the last one.
			if (Utils.collectionIsNullOrEmpty(contacts)) {
				L.i("jdoe", "名片未加载完成");
				DialogUtils.toastDialog(getActivity(), "名片未加载完成");
			} else {

				if (spu.getAuth() == 1) {
					MobileBeaviorStatUtils.onEvens(getActivity(), "MODULE", "分享我的信息");
					ExchangeCardDialogFragment exchangeCardDialogFragment = new ExchangeCardDialogFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("contact", contacts.get(Math.min(spu.getSelectedCardPosition(), contacts.size() - 1)));
					exchangeCardDialogFragment.setArguments(bundle);
					exchangeCardDialogFragment.show(getFragmentManager(), null);
				} else {
					DialogUtils.showToast(getActivity(), "请登录");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @Description: 更新状态
	 * @param stauts 更新的状态值
	 * @return void
	 */
	protected void updateStatus(int stauts) {
		memberExtendInfoTask.updateStatus(stauts, this);
	}

	/**
	 * 刷新状态显示
	 */
	private void refreshStatus() {
		switch (curStauts) {
		case 0:
			vImageViewStatus.setImageResource(R.drawable.ic_status_normal);
			vTextViewStatus.setText("工作中");
			break;
		case 1:
			vImageViewStatus.setImageResource(R.drawable.ic_status_busy);
			vTextViewStatus.setText("忙碌中");
			break;
		case 2:
			vImageViewStatus.setImageResource(R.drawable.ic_status_trip);
			vTextViewStatus.setText("出差中");
			break;
		case 3:
			vImageViewStatus.setImageResource(R.drawable.ic_status_vacation);
			vTextViewStatus.setText("休假中");
			break;
		case 4:
			vImageViewStatus.setImageResource(R.drawable.ic_status_metting);
			vTextViewStatus.setText("会议中");
			break;
		default:
			break;
		}
	}

	/**
	 * @Description: 修改头像
	 * @param imageView
	 * @return void
	 */
	public void changePhoto(ImageView imageView) {
		iconUtils = new IconUtils(getActivity(), this, imageView, contacts.get(vPagerCard.getCurrentItem()));
		iconUtils.showIconUploadModeDialog();
	}

	/**
	 * @Description: 修改背景
	 * @return void
	 */
	public void goChangeBg() {
		L.i("jdoe", "goChangeBg MineFragment");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera, gallery and crop results are all forwarded to iconUtils. Only a successful crop
		// starts saveIcon, whose progress and outcome arrive through handler.
		super.onActivityResult(requestCode, resultCode, data);
		L.d("jdoe", "resultCode=" + resultCode);
		switch (requestCode) {
		// 头像选取相关的请求码，1003 为裁剪完成
		case IconUtils.REQUEST_CAMERA:
		case IconUtils.REQUEST_GALLERY:
		case IconUtils.REQUEST_CROP:
			iconUtils.onActivityResult(requestCode, resultCode, data);
			if (requestCode == IconUtils.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
				iconUtils.saveIcon(handler);
			}
			break;
		default:
			break;
		}
	}

	/** 当前纠错新提示数 */
	private int lastCorrectionNewCount;

	/**
	 * @Description: 设置纠错提示
	 * @param count
	 */
	private void setCorrectionTips(int count) {
		if (mineFragmentListAdapter != null && vListView != null) {
			lastCorrectionNewCount = count;
			mineFragmentListAdapter.setNewTips(MineFragmentListAdapter.MineFragmentListItem.TYPE_CORRECTION, count);
			vListView.setAdapter(mineFragmentListAdapter);
			mineFragmentListAdapter.notifyDataSetChanged();
		}
	}

	/** 当前消息新提示数 */
	private int lastMessageNewCount;

	/**
	 * @Description: 设置消息提示
	 * @param count
	 */
	private void setMessageTips(int count) {
		if (mineFragmentListAdapter != null && vListView != null) {
			lastMessageNewCount = count;
			mineFragmentListAdapter.setNewTips(MineFragmentListAdapter.MineFragmentListItem.TYPE_SECRETARY, count);
			vListView.setAdapter(mineFragmentListAdapter);
			mineFragmentListAdapter.notifyDataSetChanged();
		}
	}

	/** 当前公告新提示数 */
	private int lastNoticeNewCount;

	/**
	 * @Description: 设置公告提示
	 * @param count
	 */
	private void setNoticeTips(int count) {
		if (mineFragmentListAdapter != null && vListView != null) {
			lastNoticeNewCount = count;
			mineFragmentListAdapter.setNewTips(MineFragmentListAdapter.MineFragmentListItem.TYPE_NOTICE, count);
			vListView.setAdapter(mineFragmentListAdapter);
			mineFragmentListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		// 注册广播 (unregister the one registered last time first; onDestroy unregisters only the last one)
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		// A new receiver is registered on every resume for the three tip actions and the vCard
		// refresh, and super.onResume is called last.
		receiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST_ACTION_NEW_PERSON_NOTICE_COUNT");
		intentFilter.addAction("BROADCAST_ACTION_REFRESH_NEW_ADVICE_TIPS");
		intentFilter.addAction("BROADCAST_ACTION_REFRESH_CORRECTION_TIPS");
		intentFilter.addAction("BROADCAST_ACTION_REFRESH_VCARD");
		getActivity().registerReceiver(receiver, intentFilter);
		// 刷新列表
		if (mineFragmentListAdapter != null) {
			mineFragmentListAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/**
	 * 当fragment在隐藏和显示状态之间切换时调用
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {

		// The cards are reloaded only when the fragment becomes visible, a network is available,
		// no load is in progress, and the token count differs from the number of cards shown. For
		// example, 3 tokens and 2 cards trigger initData.
		if (!hidden && NetworkUtils.isNetworkAvailable(getActivity()) && meCardPagerAdapter != null
				&& !isLoadingCards) {
			// A non-null meCardPagerAdapter means showCards has run at least once, so the count
			// compares tokens with the cards built last time.
			List<TokenEntity> tempList = BTSPApplication.getInstance().getToken(false);
			if (tempList.size() != meCardPagerAdapter.getCount()) {
				initData();
			}
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * @ClassName: Receiver
	 * @Description: 广播接收器
	 */
	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			L.d("jdoe", "onReceive action:" + intent.getAction());

			if ("BROADCAST_ACTION_NEW_PERSON_NOTICE_COUNT".equals(intent.getAction())) {
				L.i("jdoe", "收到BROADCAST_ACTION_NEW_PERSON_NOTICE_COUNT广播");
				int count = intent.getIntExtra("count", 0);

				if (count != lastMessageNewCount) {
					setMessageTips(count);
					lastMessageNewCount = count;
				}
			} else if ("BROADCAST_ACTION_REFRESH_NEW_ADVICE_TIPS".equals(intent.getAction())) {

				int count = intent.getIntExtra("count", 0);

				if (count != lastNoticeNewCount) {
					setNoticeTips(count);
					lastNoticeNewCount = count;
				}
			} else if ("BROADCAST_ACTION_REFRESH_VCARD".equals(intent.getAction())) {
				L.i("jdoe", "广播刷新");
				L.i("jdoe", "修改成功");
			} else if ("BROADCAST_ACTION_REFRESH_CORRECTION_TIPS".equals(intent.getAction())) {
				L.i("jdoe", "收到BROADCAST_ACTION_REFRESH_CORRECTION_TIPS广播");
				int count = intent.getIntExtra("count", 0);
				L.i("jdoe", "count=" + count + "lastCorrectionNewCount" + lastCorrectionNewCount);
				if (count != lastCorrectionNewCount) {
					setCorrectionTips(count);
					lastCorrectionNewCount = count;
				}
			}
		}
	}

	/** 头像更新后结果回调处理 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 上传进度
			case AppConfig.HTTP_LOADING:
				long count = msg.getData().getLong("count");
				long current = msg.getData().getLong("current");
				double progress = ((double) current / (double) count) * 100d;
				L.d("jdoe", "progress=" + progress);
				break;

			// 上传成功
			case AppConfig.HTTP_SUCCESS:
				DialogUtils.toastDialog(getActivity(), "头像上传成功");
				ImageLoader.getInstance().clearDiscCache();
				ImageLoader.getInstance().clearMemoryCache();
				showCards();
				break;

			// 上传失败
			case AppConfig.HTTP_FAILURE:
				DialogUtils.toastDialog(getActivity(), "头像上传失败了！");
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
}
