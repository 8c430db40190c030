/*
 * Shows a floating card over other apps during a call, filled in with the contact whose mobile
 * number matches the caller. onStart reads the call direction and number from the intent. initUI
 * then inflates the card and registers a call-state listener, and loadData either fills a fixed
 * card for two numbers or starts an asynchronous contact search whose result arrives in callBack.
 * The handler shows the card one second later and also sends the polite hang-up request after the
 * user picks a reason. The card can be dragged vertically and its position is saved in
 * preferences; it is removed when the call goes idle or the service is destroyed.
 */
package cn.mellerex.btsp.enhanced.android.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.db.task.ContactDbTask;
import cn.mellerex.btsp.enhanced.android.request.PersonalCommunicationsAssistantTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.util.ACache;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.cndatacom.framework.util.CollectionUtils;
import com.cndatacom.framework.util.MD5;
import com.cndatacom.framework.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//来电显示对应的联系人卡片
@SuppressLint("NewApi")
public class ContactCardInCallingService extends Service implements
		View.OnTouchListener, View.OnClickListener, UICallBack {

	// 用于显示浮动窗口
	private static WindowManager windowManager;
	/**
	 * Set in onCreate to the running instance; show uses it to get the telephony service.
	 */
	public static ContactCardInCallingService contactCardInCallingService = null;
	// 外观
	private static View cardView;

	// 容器
	private static View contactCardContainerView;

	/**
	 * Created anew in each initUI; show fills in type, flags and size, and onTouch changes y while
	 * the card is dragged.
	 */
	private WindowManager.LayoutParams wmParams;

	/**
	 * Handler message code that makes show run.
	 */
	private final int SHOW_WINDOWS = 2;

	/**
	 * Handler message code that sends the chosen hang-up reason.
	 */
	private final int POLITELY_HOOK_CALL = 1; // 礼貌挂机

	private TextView nameTxt;
	private TextView numberTxt;
	private TextView positionTxt;
	private TextView departmentTxt;
	private TextView companyTxt;
	private ImageView logoImg;

	private View politelyHookCallView;
	private GridView politelyHookCallOptionsGridView;

	private PersonalCommunicationsAssistantTask personalCommunicationsAssistantTask;

	private String phoneNumber;

	private boolean isIncomingCall = false;

	private SharedPreferencesUtils spu;

	/**
	 * Both flags must allow it before show adds the view or dismissWindow removes it;
	 * windowShowing stops the same view from being added twice.
	 */
	private boolean windowVisable = true;

	private boolean windowShowing = false;

	/**
	 * Time of service creation in milliseconds, sent in the icon URL; password is an MD5 of a
	 * fixed prefix joined with this value.
	 */
	private long key = System.currentTimeMillis();

	private String password = MD5.crypt("YOUR_SALT_HERE" + key);

	/**
	 * Window y at the start of a drag, the base to which the finger's vertical movement is added.
	 */
	float oldY = 0;
	private TelecomManager telecomManager;
	private BTSPApplication btspApplication;

	@Override
	public void onCreate() {
		// The preferences helper is needed by initUI and show, so it is fetched before any start
		// request is handled.
		btspApplication = BTSPApplication.getInstance();
		spu = SharedPreferencesUtils.getInstance(this);

		super.onCreate();
		contactCardInCallingService = this;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		try {
			super.onStart(intent, startId);
			// With a null intent nothing is set up and no card is shown.
			if (intent != null) {
				isIncomingCall = intent.getBooleanExtra("isIncomingCall", false); // 是否是来电
				phoneNumber = intent.getStringExtra("phoneNumber"); // 来电电话号码
				// initUI must run before loadData, which writes into the text views that initUI
				// looks up.
				initUI(); // 初始化用户界面
				loadData();
				L.d("mcm_call", "ContactCardInCallingService start");
			}
		} catch (Exception e) {
			// Any failure during setup stops the service, and onDestroy then removes the window.
			e.printStackTrace();
			stopSelf();
		}
	}

	private void loadData() {
		// Fetched here so that onClick can end the call when a hang-up reason is chosen.
		initTelephonyManager();
		if (!CollectionUtils.isEmpty(phoneNumber)) {
			numberTxt.setText(phoneNumber);
			// These two numbers get a preset conference-call card without a database lookup, with
			// the number row and the hang-up options hidden.
			if ("0755118114".equals(phoneNumber) || "118114".equals(phoneNumber)) {
				nameTxt.setText("多方通话");
				positionTxt.setText("多方通话来电，请接听。");
				positionTxt.setVisibility(View.VISIBLE);
				nameTxt.setVisibility(View.VISIBLE);
				numberTxt.setVisibility(View.GONE);
				politelyHookCallView.setVisibility(View.GONE);
				showWindow();
			} else {
				try {
					//根据电话号码来查找联系人信息
					new ContactDbTask(this).searchAllCompanyContactByMobile(phoneNumber, this);
				} catch (Exception e) {
					stopSelf();
					e.printStackTrace();
				}
			}

		}
	}

	//触发联系人卡片弹屏
	private void show() {
		L.d("mcm_call", "windowVisable=" + windowVisable + " windowShowing="
				+ windowShowing);

		TelephonyManager telephonyManager = (TelephonyManager) contactCardInCallingService
				.getSystemService(Service.TELEPHONY_SERVICE);
		telephonyManager.getCallState();

		try {
			// A second SHOW_WINDOWS message while the card is already on screen does nothing.
			if (windowVisable && !windowShowing) {
				if (windowManager == null) {
					windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE); // 赋值WindowManager
				}

				wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
				wmParams.format = PixelFormat.RGBA_8888;
				// Not focusable and not touch-modal, so keys and touches outside the card still
				// reach the app underneath.
				wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
				wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

				// The screen height comes from getHeight before API 13 and from getSize after.
				// Either way its negation, for example -1920 on a 1920-pixel-tall display, is
				// passed to getShowCallWindowY, and the result becomes the window's y offset.
				if (Build.VERSION.SDK_INT < 13) {
					int h = -windowManager.getDefaultDisplay().getHeight();
					wmParams.y = spu.getShowCallWindowY(h);
				} else {
					Display display = windowManager.getDefaultDisplay();
					Point point = new Point();
					display.getSize(point);
					int width = point.x;
					int height = point.y;
					int h = -height;
					wmParams.y = spu.getShowCallWindowY(h);
				}

				L.e("mcm_call", "show windows");
				// If adding the view throws, the error is logged below and windowShowing stays
				// false, so a later show can try again.
				windowManager.addView(cardView, wmParams); // 显示联系人卡片
				windowShowing = true;

			}
		} catch (Exception e) {
			e.printStackTrace();
			L.e("mcm_call", "弹屏失败");
		}

	}

	private void showWindow() {
		// The message is posted with a 1000 ms delay, so show runs later on the handler's thread.
		handler.sendEmptyMessageDelayed(SHOW_WINDOWS, 1000);
	}

	//获取TelecomManager，用于挂断电话
	private void initTelephonyManager() {
		telecomManager = (TelecomManager) getSystemService(TELECOM_SERVICE);
	}

	private void initUI() {
		if (windowManager == null) {
			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE); // 赋值WindowManager&LayoutParam.
		}

		// New parameters for each start; their y is filled in only when show runs.
		wmParams = new WindowManager.LayoutParams();

		if (cardView == null) {
			cardView = LayoutInflater.from(this).inflate(
					R.layout.layout_contact_card_in_calling, null);
		}

		contactCardContainerView = cardView.findViewById(R.id.contact_card_container);
		// The container handles both dragging and the tap that closes the card.
		contactCardContainerView.setOnTouchListener(this);

		nameTxt = (TextView) cardView.findViewById(R.id.name);
		numberTxt = (TextView) cardView.findViewById(R.id.number);
		positionTxt = (TextView) cardView.findViewById(R.id.position);
		departmentTxt = (TextView) cardView.findViewById(R.id.department);
		companyTxt = (TextView) cardView.findViewById(R.id.company);
		logoImg = (ImageView) cardView.findViewById(R.id.logo);

		politelyHookCallView = cardView.findViewById(R.id.politely_hook_call);
		// The hang-up row is shown only for incoming calls with the preference on and a network
		// available, and only when the user's own mobile has PCA set id 21, 22, 31 or 32. The grid
		// is still set up when the row is hidden for other ids.
		if (isIncomingCall && spu.getIsShowPolitelyHook() && NetworkUtils.isNetworkAvailable(this)) {
			switch (spu.getPCASetId(spu.getMobile())) {
			case 21:
			case 22:
			case 31:
			case 32:
				politelyHookCallView.setVisibility(View.VISIBLE);
				break;
			default:
				politelyHookCallView.setVisibility(View.GONE);
				break;
			}
			politelyHookCallOptionsGridView = (GridView) cardView
					.findViewById(R.id.politely_hook_call_options);
			politelyHookCallOptionsGridView
					.setAdapter(new PolitelyHookCallOptionAdapter(this));
			// A transparent selector, so no highlight is drawn behind a pressed icon.
			politelyHookCallOptionsGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			politelyHookCallView.setOnClickListener(this);
		}

		// 开始侦听
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Registered on every start; onDestroy unregisters it with LISTEN_NONE.
		tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	private float downX = 0;
	/**
	 * Raw screen y at touch-down; raw coordinates are used because the view itself moves during
	 * the drag.
	 */
	private float downY = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getRawY();
				oldY = wmParams.y;
				break;
			// The window follows the finger. For example, with oldY 200 and a touch-down at 500, a
			// finger now at 560 sets y to 260.
			case MotionEvent.ACTION_MOVE:
				if (downY != event.getRawY()) {
					float x = event.getRawY() - downY;
					wmParams.y = (int) (oldY + x);
					windowManager.updateViewLayout(cardView, wmParams);
				}
				break;
			// The final y is saved so the next card opens where this one was left.
			case MotionEvent.ACTION_UP:
				float x = event.getRawY() - downY;
				wmParams.y = (int) (oldY + x);
				oldY = wmParams.y;
				spu.setShowCallWindowY(wmParams.y);
				// A release at exactly the touch-down y counts as a tap: the card is removed and
				// the service stops. Horizontal movement is not considered.
				if (downY == event.getRawY()) {
					dismissWindow();
					stopSelf();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				stopSelf();
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		}
		// Returning true consumes every event, so the move and up events of the drag keep
		// arriving.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the hang-up row toggles the reason grid.
		case R.id.politely_hook_call:
			politelyHookCallOptionsGridView
					.setVisibility(politelyHookCallOptionsGridView.isShown() ? View.GONE
							: View.VISIBLE);
			break;
		case R.id.icon:
			// getView stored the Item in the icon's tag.
			Item item = (Item) v.getTag();
			if (telecomManager != null) {
				try {
					// endCall can throw, for example without the needed permission; the error is
					// printed and the reason is still sent.
					telecomManager.endCall();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The reason message is sent even when telecomManager is null and the call could not be
			// ended.
			Message msg = handler.obtainMessage();
			msg.what = POLITELY_HOOK_CALL;
			Bundle data = new Bundle();
			data.putInt("TYPE_ID", item.id);
			msg.setData(data);
			handler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {

		// Results under any other data key are ignored.
		if (dataKey.equals("DATA_KEY_SEARCH_ALLCOMPANY_CONTACT_BYMOBILE")) {
			L.i("mcm_call", "DATA_KEY_SEARCH_ALLCOMPANY_CONTACT_BYMOBILE 回调 ");
			try {
				// Only resultCode 1 with a non-empty list leads to a card; null data, an empty
				// list, another code or an exception all call stopSelf.
				if (resultCode == 1) {
					if (data != null) {
						List<ContactsEntity> allContacts = (List<ContactsEntity>) data;
						if (CollectionUtils.collectionIsNullOrEmpty(allContacts)) {
							stopSelf();
						} else {
							// When several contacts share the number, the first one is shown.
							ContactsEntity contact = allContacts.get(0);
							L.i("mcm_call", "弹屏 查找的 联系人 " + contact.toString());

							// A setting of 1 for the contact's company suppresses the card for
							// that company's contacts.
							if (spu.isOpenCompanyScreen(contact.companyID + "") == 1) {
								L.i("mcm_call", "弹屏 查找的 联系人  spu.isOpenCompanyScreen(contact.companyID =1");
								stopSelf();
							} else {
								nameTxt.setText(contact.name);
								String position = contact.position;
								// Empty position, department or company rows are hidden rather
								// than left blank.
								if (!CollectionUtils.isEmpty(position)) {
									positionTxt.setText(position);
									positionTxt.setVisibility(View.VISIBLE);
								} else {
									positionTxt.setVisibility(View.GONE);
								}
								String department = contact.departmentName;
								if (!CollectionUtils.isEmpty(department)) {
									departmentTxt.setText(department);
									departmentTxt.setVisibility(View.VISIBLE);
								} else {
									departmentTxt.setVisibility(View.GONE);
								}
								String company = contact.companyName;
								if (!CollectionUtils.isEmpty(company)) {
									companyTxt.setText(company);
									companyTxt.setVisibility(View.VISIBLE);
								} else {
									companyTxt.setVisibility(View.GONE);
								}
								nameTxt.setVisibility(View.VISIBLE);
								String iconUrl = (URLConfig.getCompanyIconServiceUrl() + "?assistantId="
										+ contact.companyID + "&nodeCode="
										+ contact.nodeCode + "&type=99" + "&key="
										+ key + "&password=" + password);

								// 不在日志中输出密码
								L.d("mcm_call", "弹屏 地址 iconUrl="
										+ iconUrl.substring(0, iconUrl.indexOf("&password=")));

								ACache aCache = null;
								try {
									// If the cache cannot be opened, aCache stays null and the
									// default logo is used.
									aCache = ACache.get(new File(CacheConfig.getIconPath(this)));
								} catch (Exception e) {
									e.printStackTrace();
								}
								// The cache key is the node code followed by the company id, for
								// example "A01" and 5 give "A015"; this local variable shadows the
								// time-based key field used in the URL.
								String key = contact.nodeCode + contact.companyID + "";
								L.i("mcm_call", "iconUrl key" + key);
								Bitmap bitmap = null;
								if (aCache != null) {
									bitmap = aCache.getAsBitmap(key);
								}
								// Without a cached bitmap, the bundled small logo is shown.
								if (bitmap == null) {
									L.i("mcm_call", "bitmap==null");
									Bitmap bit = Utils.readBitMap(
											getApplicationContext(),
											R.drawable.logo_small);

									logoImg.setImageBitmap(bit);
								} else {
									logoImg.setImageBitmap(bitmap);
								}
								showWindow();
							}
						}
					} else {
						L.i("mcm_call", "data==null");
						stopSelf();
					}
				} else {
					L.i("mcm_call", "failed");
					stopSelf();
				}
			} catch (Exception e) {
				L.i("mcm_call", "Exception e");
				stopSelf();
				e.printStackTrace();
			}

		}

	}

	/**
	 * Supplies nine fixed hang-up reasons, with ids 1 to 9 in the order they are added; the tapped
	 * item's id is sent as TYPE_ID.
	 */
	private class PolitelyHookCallOptionAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<Item> items = new ArrayList<Item>();

		public int CONFERENCE = 1;
		public int TRIP = 2;
		public int INCONVENIENT = 3;
		public int DRIVING = 4;
		public int ATTENDING_CLASS = 5;
		public int RESTING = 6;
		public int LEARING = 7;
		public int TRAINING = 8;
		public int NO_POWER = 9;

		public PolitelyHookCallOptionAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);

			items.add(new Item(CONFERENCE, "开会",
					R.drawable.btn_politely_hook_conference));
			items.add(new Item(TRIP, "出差", R.drawable.btn_politely_hook_trip));
			items.add(new Item(INCONVENIENT, "不方便接听",
					R.drawable.btn_politely_hook_inconvenient));
			items.add(new Item(DRIVING, "开车", R.drawable.btn_politely_hook_driving));
			items.add(new Item(ATTENDING_CLASS, "上课",
					R.drawable.btn_politely_hook_attending_class));
			items.add(new Item(RESTING, "休息", R.drawable.btn_politely_hook_resting));
			items.add(new Item(LEARING, "学习", R.drawable.btn_politely_hook_learning));
			items.add(new Item(TRAINING, "培训", R.drawable.btn_politely_hook_training));
			items.add(new Item(NO_POWER, "没电", R.drawable.btn_politely_hook_no_power));
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			Item item = getItem(position);
			// Recycled views keep their holder in the tag, so findViewById runs only for newly
			// inflated rows.
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.item_politely_hook_grid,
						null);
				holder.vIcon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			}
			holder.vIcon.setImageResource(item.icon);
			// The listener and tag are set on every bind because a recycled icon may still carry
			// another item.
			holder.vIcon.setOnClickListener(ContactCardInCallingService.this);
			holder.vIcon.setTag(item);
			return convertView;
		}

		private class Holder {
			public ImageView vIcon;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Item getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The reason id doubles as the adapter item id.
			return getItem(position).id;
		}
	}

	/**
	 * A hang-up reason: the id sent to the server, its label and its icon drawable.
	 */
	private class Item {
		public int id;
		public String name;
		public int icon;

		public Item(int id, String name, int icon) {
			this.id = id;
			this.name = name;
			this.icon = icon;
		}
	}

	/**
	 * Created when the service is constructed, so it runs messages on the thread that created the
	 * service.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			int msgId = msg.what;
			switch (msgId) {
			case SHOW_WINDOWS:
				show();
				break;
			case POLITELY_HOOK_CALL:
				// The reason id is sent with this service as the callback, but callBack acts only
				// on the contact-search key.
				int typeID = msg.getData().getInt("TYPE_ID");
				personalCommunicationsAssistantTask = new PersonalCommunicationsAssistantTask(
						ContactCardInCallingService.this);
				personalCommunicationsAssistantTask.politelyHookCall(typeID,
						ContactCardInCallingService.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Stops the call-state updates that were registered in initUI.
		tm.listen(listener, PhoneStateListener.LISTEN_NONE);
		// A card still waiting to be shown is not shown once the call has ended.
		handler.removeMessages(SHOW_WINDOWS);
		// The window and static references are released for every call.
		stopService();
	}

	// 删除悬浮窗并释放静态引用
	private void stopService() {
		// Clearing the static fields after removal means the next start inflates a new card and
		// gets a new WindowManager.
		L.d("mcm_call", "stopService");
		dismissWindow();
		cardView = null;
		windowManager = null;
	}

	private void dismissWindow() {
		try {
			// The view is removed only while shown, so calls from both the idle state and
			// onDestroy do no harm; any error is printed and ignored.
			if (windowVisable && windowShowing) {
				windowManager.removeView(cardView);
				windowShowing = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the idle state acts, removing the card; the service itself keeps running until it is
	 * stopped.
	 */
	PhoneStateListener listener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// 挂机
				L.i("mcm_call", "挂断");
				dismissWindow();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				L.i("mcm_call", "接听");
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				L.i("mcm_call", "响铃:来电号码" + incomingNumber);
				break;
			default:
				break;
			}
		}
	};
}
