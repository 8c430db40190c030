/*
 * Shows a message screen that mixes server-fetched feedback entries with an optional welcome row,
 * and lets the user send new feedback text. initUI checks the "types" extra, wires the views and
 * starts a feedback query through AnnouncementTask. Results come back through callBack, which
 * dispatches on dataKey, replaces personNotices and calls loadDataToUI to create or refresh the
 * adapter. Submitting feedback goes from onClick to sendFeedback to the task, and the feedback
 * result is passed to handler, which shows a toast or reloads the list.
 */
package cn.mellerex.btsp.enhanced.android.ui.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.model.FeedBackMessage;
import cn.mellerex.btsp.enhanced.android.model.NoticeMessage;
import cn.mellerex.btsp.enhanced.android.request.AnnouncementTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.WebViewHolderActivity;
import cn.mellerex.btsp.enhanced.android.ui.adapter.MessageListAdapter;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.FileUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.MobileBeaviorStatUtils;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;
import cn.mellerex.btsp.enhanced.android.view.DropdownRefreshListView;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 总机小秘书 / 消息页面
 */
public class MessagesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Set to true in initUI when the "types" extra contains 1; loadDataToUI appends the welcome
	 * row only when this is true.
	 */
	private boolean isSecretary = false; // 是否是总机小秘书

	private DropdownRefreshListView vMessages;
	private TextView vEmptyTips;
	private TextView vTitle; // 页面标题
	private EditText vContent;
	private Button vSubmit;
	private ImageButton vHelpButton;
	private TextView vCount;
	private Dialog dialog;
	
	private TextView tipsTitle;
	private TextView tipsNumber;
	
	private MessageListAdapter messageListAdapter;
	private AnnouncementTask announcementTask;
	private List<NoticeMessage> personNotices;
	private TokenEntity token;
	private SimpleDateFormat sdf = 	new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
	/**
	 * SUCCESS, FAILED and EXCEEDED_LIMIT are handler message codes (msg.what) that callBack
	 * derives from the server's feedback result. They are not the server codes themselves.
	 */
	private final int SUCCESS = 0X01;
	private final int FAILED = 0X00;
	private final int EXCEEDED_LIMIT = -1;
	private String title;
	/**
	 * arr[0] is the argument for every newQueryFeedback20150125 call: the first load,
	 * pull-to-refresh, and the reload after successful feedback.
	 */
	private byte[] arr = {2};
	private ContactsModel contact;
	/**
	 * Read from the "types" intent extra. It must be non-empty or the screen closes, and it is
	 * passed again to loadMessage when reloading after a delete or add.
	 */
	private byte[] typeArr;
	private String feedback;
	
	/**
	 * Built once in initUI, only when the remote config text is non-empty. It is then appended to
	 * the list on each load.
	 */
	private NoticeMessage welcomeInfo; // 新用户登录时显示的欢迎信息

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_messages);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		MobileBeaviorStatUtils.onEvens(this, "MODULE", "总机小秘书");
		super.onResume();
	};

	@Override
	protected void initUI() {
		// Without an account token none of the setup runs, so no views are bound and no query is
		// sent.
		AccountTokenModel accountToken = BTSPApplication.getInstance().getFirstAccountToken();
		if (accountToken != null) {
			// 页面来源
			typeArr = this.getIntent().getByteArrayExtra("types");
			L.d("mcm", "title=" + title + " typeArr=" + Arrays.toString(typeArr));
			// A null or empty "types" extra shows a toast, finishes the activity and returns
			// before any view is touched.
			if (typeArr == null || typeArr.length == 0) {
				this.showLongToast("缺少参数【types】");
				this.finish();
				return;
			}

			showBack();
			
			vTitle = (TextView) findViewById(R.id.pageTitleTxt);
			vTitle.setText("总机小蜜");

			vEmptyTips = (TextView) findViewById(R.id.empty_tips);
			tipsTitle = (TextView) findViewById(R.id.descrip);
			tipsNumber = (TextView) findViewById(R.id.telNum);
			
			tipsTitle.setText(CacheConfig.getTipsTitle());
			tipsNumber.setText(CacheConfig.getTelNumber(MessagesActivity.this));
			
			tipsNumber.setOnClickListener(this);
			
			vContent = (EditText) findViewById(R.id.et_feedback);
			// The watcher is added before vCount is assigned below. This works because
			// afterTextChanged only fires on later edits; typing 12 characters shows "12/150".
			vContent.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					vCount.setText(s.length() + "/150");
				}
			});
			vCount = (TextView) findViewById(R.id.tv_count);
			
			vSubmit = (Button) findViewById(R.id.btn_submit);
			vSubmit.setOnClickListener(this);
			
			vHelpButton = (ImageButton) findViewById(R.id.searchImg);
			vHelpButton.setVisibility(View.VISIBLE);
			vHelpButton.setOnClickListener(this);
			vHelpButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_android_help2));

			// 判断是否显示总机小秘书
			for (byte type : typeArr) {
				if (type == 1) {
					L.i("mcm", "显示总机小蜜信息");
					isSecretary = true;
					break;
				}
			}

			// 获得登录用户信息
			token = BTSPApplication.getInstance().getFirstToken();
			if (token != null) {
				// 使用任务请求数据
				announcementTask = new AnnouncementTask(this);
				vMessages = (DropdownRefreshListView) findViewById(R.id.messages);
				// If the network test fails, the pull indicator is closed at once. Otherwise it is
				// closed later, in callBack or loadDataToUI, when the result arrives.
				vMessages.setonRefreshListener(new DropdownRefreshListView.OnRefreshListener() {
					
					@Override
					public void onRefresh() {
						if (NetIOUtils.httpTest(MessagesActivity.this)) {
							showProgressDialog();
							announcementTask.newQueryFeedback20150125(MessagesActivity.this, arr[0]);
						} else {
							vMessages.onRefreshComplete();
						}
					}
		        });
				// 添加ListView item长按监听
				vMessages.setOnItemLongClickListener(this);
				
				// personNotices is cleared here, so the initial query below depends only on the
				// network test.
				personNotices = null;
				
				// 消息页面展示的是：欢迎消息 + 反馈信息
				if (personNotices == null && NetIOUtils.httpTest(this)) {
					showProgressDialog();
					announcementTask.newQueryFeedback20150125(this, arr[0]);
				}
				
				// 每一个新用户登录时，显示欢迎信息
				String welcomeInfoContent = MobclickAgent.getConfigParams(this, "new_user_welcome_info");
				if (!Utils.isEmpty(welcomeInfoContent)) {
					welcomeInfo = new NoticeMessage();
					Date now = new Date();
					L.i("mcm", "now.toString()=" + now.toString());
					sdf.format(now);
					// The creation time is the current epoch milliseconds as a decimal string.
					welcomeInfo.setCreateTime(String.valueOf(now.getTime()));
					welcomeInfo.setContent(welcomeInfoContent);
					// Id -1 and reuse of this single object let the contains check in loadDataToUI
					// keep it from being appended twice to the same list.
					welcomeInfo.setId(-1);
					welcomeInfo.setType(1);
					welcomeInfo.setAssiId(token.assiCompanyId);
					welcomeInfo.setNodeCode(token.nodeCode);
					welcomeInfo.setMerberId(token.memberId);
				}

				// Broadcasts a count of 0 for new person notices each time this screen is set up.
				Intent intent = new Intent("BROADCAST_ACTION_NEW_PERSON_NOTICE_COUNT");
				intent.putExtra("count", 0);
				sendBroadcast(intent);

			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void callBack(final String dataKey, int result, Object data) {
		L.d("mcm", "dataKey=" + dataKey + " result=" + result);
		if (AnnouncementTask.DATA_KEY_LOAD_MESSAGE.equals(dataKey)) {
			// 查询消息信息
			personNotices = (List<NoticeMessage>) data;
			loadDataToUI();
			// 写入本地
			if (!Utils.collectionIsNullOrEmpty(personNotices)) {
				for (NoticeMessage  personNoticeNewDTO : personNotices) {
					FileUtils.addReadMessageId(this, personNoticeNewDTO.getId());
				}
			}
		} else if (AnnouncementTask.DATA_KEY_DELECT_MESSAGE.equals(dataKey)) {
			// 删除
			if (result != 1) {
				DialogUtils.toastDialog(this, "删除失败");
				return;
			} else {
				dialog = DialogUtils.toastDialog(this, "删除成功");
				// 重新加载数据
				announcementTask.loadMessage(typeArr, this);
			}
			dismissProgressDialog();
		} else if (AnnouncementTask.DATA_KEY_FEED_BACK.equals(dataKey)) {
			// 意见反馈接口
			L.i("mcm", "意见反馈");
			// Result 1 maps to SUCCESS. Result -1 with data -40 maps to EXCEEDED_LIMIT, and any
			// other -1 maps to FAILED. Other result values send no message. data is cast to
			// Integer only when result is -1.
			if (result == 1) {
				handler.sendEmptyMessage(SUCCESS);
			}else if ((result == -1) && ((Integer) data == -40)) {
				handler.sendEmptyMessage(EXCEEDED_LIMIT);
			}else if (result == -1)
				handler.sendEmptyMessage(FAILED);
		} else if(AnnouncementTask.DATA_KEY_ADD_MESSAGE.equals(dataKey)) {
			// 添加消息
			if (result == 1) {
				announcementTask.loadMessage(typeArr, this);
			}
		} else if (AnnouncementTask.DATA_KEY_QUERY_FEEDBACK.equals(dataKey)) {
			// -3 (no feedback yet) still shows the welcome row
			if (result == 1 || result == -3) {
				L.i("mcm", "DATA_KEY_QUERY_FEEDBACK success");
				// For -3 the data may be null or empty; loadDataToUI turns null into an empty
				// list, so the welcome row can still appear alone.
				personNotices = (List<NoticeMessage>) data;
				if (!Utils.collectionIsNullOrEmpty(personNotices)) {
					for (NoticeMessage personNoticeNewDTO : personNotices) {
						FileUtils.addReadMessageId(MessagesActivity.this, personNoticeNewDTO.getId());
					}
				}
				loadDataToUI();
			} else if (result == -1) {
				DialogUtils.toastDialog(this, "网络连接超时，无法显示，请核查网络后再试！");
				vMessages.onRefreshComplete();
			}
		}
		dismissProgressDialog();
	}
	
	/**
	 * Builds the displayed list and toggles between the list and the empty-tips view.
	 */
	private void loadDataToUI() {
		if (personNotices == null) {
			personNotices = new ArrayList<NoticeMessage>();
		}
		// 显示欢迎信息
		if (welcomeInfo != null && !personNotices.contains(welcomeInfo) && isSecretary) {
			personNotices.add(welcomeInfo);
		}
		if (Utils.collectionIsNullOrEmpty(personNotices)) {
			L.i("mcm", "personNotices == Empty");
			vEmptyTips.setVisibility(View.VISIBLE);
			vMessages.setVisibility(View.GONE);
		}else{
			// The adapter is created on the first non-empty load with the "contact" extra; later
			// loads pass the new list through setData.
			if (messageListAdapter == null) {
				L.i("mcm", "messageListAdapter == null");
				contact = (ContactsModel) getIntent().getSerializableExtra("contact");
				messageListAdapter = new MessageListAdapter(MessagesActivity.this,personNotices, contact);
				vMessages.setAdapter(messageListAdapter);
			} else {
				L.i("mcm", "messageListAdapter ！= null");
				messageListAdapter.setData(personNotices);
			}
			messageListAdapter.notifyDataSetChanged();
			L.i("mcm","messageListAdapter.isEmpty()="+messageListAdapter.isEmpty());
			vMessages.onRefreshComplete();
			// Scrolls to the last position; with 5 items the selection is 4.
			vMessages.setSelection(vMessages.getCount() - 1);
			vEmptyTips.setVisibility(View.GONE);
			vMessages.setVisibility(View.VISIBLE);
			vMessages.refreshDrawableState();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btn_submit:
			if (!NetIOUtils.httpTest(MessagesActivity.this)) {
				showToast("您当前网络异常，请检查网络情况后再试！");
				break;
			}
			feedback = vContent.getText().toString();
			// Bounds are inclusive and checked on the raw text, before the device suffix is added:
			// 9 characters are rejected and 150 are accepted.
			if(feedback.length() < 10 || feedback.length() > 150) {
				dialog = DialogUtils.toastDialog(this, "对不起，字数不符要求，为了有效理解并快捷处理您的问题，请提供10-150字详细信息，谢谢！");
				break;
			}
			sendFeedback();
			MobileBeaviorStatUtils.onEvens(this, "MODULE", "意见反馈");
			break;

		case R.id.searchImg:
			if (NetIOUtils.httpTest(this)) {
				String android_help_ulr = MobclickAgent.getConfigParams(BTSPApplication.getInstance().getBaseContext(), "url_android_help");
				Intent intentFunction = new Intent(this, WebViewHolderActivity.class);
				intentFunction.putExtra("url", android_help_ulr);
				startActivity(intentFunction);
			}
			break;
		case R.id.telNum:
			AppUtils.showGetVoiceCheckCodeDialog(this);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sends the text in feedback, which onClick has already checked for length.
	 */
	private void sendFeedback() {
		if (NetIOUtils.httpTest(this)) {
			FeedBackMessage feedBackMessage = new FeedBackMessage();
			// 手机信息（厂商、型号）
			feedback += "\n["+ BTSPApplication.getInstance().getFullVersionName() + " "
					+ Build.BRAND + " " 
					+ Build.MODEL + " "
					+ Build.DEVICE + "]"
					;
			feedBackMessage.setStatus(0);
			L.i("mcm", "反馈信息==" + feedback);
			// The text is converted with Utils.chinaToUnicode before it is set as the content.
			feedBackMessage.setContent(Utils.chinaToUnicode(feedback));
			// 意见反馈
			announcementTask.sendFeedBack(feedBackMessage, this);
			// The input is cleared right after the request is issued, without waiting for its
			// result.
			vContent.setText("");
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Returning false leaves the long press unconsumed.
		return false;
	}

	/**
	 * Created with the no-argument constructor while the activity is constructed, so messages are
	 * handled on that thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				L.i("mcm", "意见反馈成功");
				// 获取反馈列表
				showProgressDialog();
				// After a successful submission the list is queried again so the new entry shows,
				// with a progress dialog until callBack dismisses it.
				announcementTask.newQueryFeedback20150125(MessagesActivity.this, arr[0]);// 获取反馈
				showToast("意见反馈成功");
				break;

			case FAILED:
				showToast("提交反馈意见失败，请重新提交");
				L.i("mcm", "意见反馈失败");
				break;
				
			case EXCEEDED_LIMIT:
				L.i("mcm","意见反馈失败，受限");
				showToast("提交反馈意见失败，感谢您对总机服务的支持，每天只能提交3条意见哦，明天再来吧。");
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the dialog last stored in this field is dismissed; toast dialogs that are not
		// assigned to it are not covered here.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
