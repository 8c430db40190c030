/*
 * Shows the phone's call logs in an expandable list above a dial pad, and uses what is typed on
 * the pad for a T9 search over a merged pool of names and numbers. The call-log query reports back
 * through callBack, and the contact, enterprise and location caches report through onFinished
 * under string keys. Results are copied into the fields, and list refreshes are posted to the
 * handler. The search pool is rebuilt only once both isCallLogsReady and isLocalContactsReady are
 * true. onResume loads data, creates the tone generator and registers a receiver and two content
 * observers; onPause unregisters them, so the two must stay paired.
 */
package cn.mellerex.btsp.enhanced.android.ui.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.action.LocalContactCache;
import cn.mellerex.btsp.enhanced.android.db.action.OnFinishedListener;
import cn.mellerex.btsp.enhanced.android.db.task.CDCCallLogsTask;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.observer.CallLogsContentResolver;
import cn.mellerex.btsp.enhanced.android.receiver.LocalContactsContentResolver;
import cn.mellerex.btsp.enhanced.android.request.CallsDataTask;
import cn.mellerex.btsp.enhanced.android.request.NumberLocationCache;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.ui.adapter.CallLogsExpandableListAdapter;
import cn.mellerex.btsp.enhanced.android.ui.adapter.DialSearchResultListAdapter;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.EContactsCache;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CallLogsFragment extends BaseFragment implements OnFinishedListener, View.OnClickListener,
		View.OnFocusChangeListener, View.OnTouchListener, View.OnLongClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, RadioGroup.OnCheckedChangeListener{
	private final String TAG = "dialer";
	/**
	 * Created anew by loadData on each resume; the handler, the Receiver and onCheckedChanged all
	 * call it, so they rely on loadData having run first.
	 */
	CDCCallLogsTask myProvider;	
	
	/**
	 * Message codes read by the handler's switch; each must differ from the others.
	 */
	private final int REFRESH_CALL_LOGS = 1;
	private final int REQUERY_CALL_LOGS = 2;
	private final int QUERY_CONTACTS = 3;
	private final int REFRESH_QUERY_SEARCH_RESULT = 4;//刷新拨号搜索结果列表头像和归属地
	/**
	 * 0 means all types; other values are CallLog.Calls type constants set in onCheckedChanged and
	 * passed to DataHolder.init on every query result.
	 */
	private int curCallLogsType = 0;//this is cur all call logs
	private RadioGroup vRadioGroupCallType;
	
	/**
	 * Replaced by each query result; searchByT9 also adds matched numbers to it before handing it
	 * to NumberLocationCache.
	 */
	private Set<String> numbers = new HashSet<String>();
	private List<String[]> callLogsGroups = new ArrayList<String[]>();
	private Map<String, List<String[]>> callLogChildrenMap = new HashMap<String, List<String[]>>();
	private Map<String, NameNumberPair> callLogNameNumberPairs = new HashMap<String, NameNumberPair>();
	private List<NameNumberPair> searchResultList = new ArrayList<NameNumberPair>(); //拨号搜索结果
	/**
	 * Rebuilt by mergerSearchSource from call-log pairs, then local contacts, then enterprise
	 * contacts; a key present in several sources keeps the value put last.
	 */
	private Map<String, NameNumberPair> allNameNumberPairs = new HashMap<String, NameNumberPair>(); //用于搜索的资源
	
	private ExpandableListView vCallLogs; //数据列表
	private ListView vSearchResult; //搜索结果列表
	private View vDialPad;
	private EditText vPhoneNumber;
	private ImageButton vPhoneNumberClear; //拨号盘输入框右端清除按钮
	private View vStrangeNumberButtonBar; //拨打陌生输入框下方的操作条
	
	private CallsDataTask callsDataProvider;
	private CallLogsExpandableListAdapter callLogsExpandableListAdapter;
	private DialSearchResultListAdapter dialSearchResultListAdapter;
	
	private Receiver receiver = new Receiver();
	
	private ToneGenerator mToneGenerator;
	/**
	 * Guards mToneGenerator, which onResume creates, onDestroy releases and playTone uses.
	 */
	private Object mToneGeneratorLock = new Object();
	/**
	 * ToneGenerator volume on its 0 to 100 scale.
	 */
	private static final int TONE_RELATIVE_VOLUME = 80;
	private static final int TONE_LENGTH_MS = 150;
	/**
	 * setVolumeControlStream in onResume points the hardware volume keys at this same stream.
	 */
	private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;
	
	private boolean isCallLogsReady = false; //通话记录数据是否已经准备好
	private boolean isLocalContactsReady = false; //本地联系人数目是否已经准备好
	private CallLogsContentResolver callLogsContentResolver; //通话记录监听
	private LocalContactsContentResolver localContactsContentResolver;//用于监听联系人添加删除
	
	/**
	 * 拨号盘按键字符
	 */
	private final static String[] T9_KEYCODES = { "[0+ ]", "[1]",
			"[abc\u00E1\u00E0\u00E4\u00E2\u00E3\u00E5\u0105\u00E6\u0101\u00AA\u0103\u00E7\u0107\u010D\u00A2\u044a2]",
			"[def\u0111\u00F0\u010F\u00E9\u00E8\u00EB\u00EA\u0119\u0117\u0113\u011b3]",
			"[ghi\u0123\u011f\u00ed\u00ef\u00ec\u00ee\u012f\u012b\u01314]",
			"[jkl\u0137\u1e31\u1e31\u013a\u013e\u013a\u0140\u013c\u01425]",
			"[mno\u00F3\u00F2\u00F6\u00F4\u00F5\u00F8\u0153\u014d\u00Ba\u0151\u00F1\u0144\u0146\u0148\u01ff\u1e3f6]",
			"[pqrs\u0161\u00DF\u015B\u015F\u0157\u0155\u01597]",
			"[tuv\u021B\u0165\u00FA\u00FC\u00F9\u00FB\u016B\u0171\u0173\u016F8]",
			"[wxyz\u00FF\u00FD\u017E\u017A\u017C9]" };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflates fragment_calls through the BaseFragment helper and returns the resulting view.
		View view = setContentView(R.layout.fragment_calls, inflater, container, savedInstanceState);
		
		return view;
	}
	
	/**
	 * Looks up the views and routes every dial key, the clear button and the field itself to this
	 * fragment's listeners. The search adapter is bound to searchResultList, the same list that
	 * searchByT9 clears and refills.
	 */
	@Override
	public void initUI() {
		vCallLogs = (ExpandableListView) findViewById(R.id.call_logs);
		vSearchResult = (ListView) findViewById(R.id.search_result);
		vDialPad = findViewById(R.id.dial_pad);
		vPhoneNumber = (EditText) findViewById(R.id.phone_number);
		vStrangeNumberButtonBar = findViewById(R.id.strange_number_button_bar);
		
		vDialPad.setOnClickListener(this);
		
		vPhoneNumberClear = (ImageButton) findViewById(R.id.num_clear);
		
		findViewById(R.id.num_0).setOnClickListener(this);
		findViewById(R.id.num_1).setOnClickListener(this);
		findViewById(R.id.num_2).setOnClickListener(this);
		findViewById(R.id.num_3).setOnClickListener(this);
		findViewById(R.id.num_4).setOnClickListener(this);
		findViewById(R.id.num_5).setOnClickListener(this);
		findViewById(R.id.num_6).setOnClickListener(this);
		findViewById(R.id.num_7).setOnClickListener(this);
		findViewById(R.id.num_8).setOnClickListener(this);
		findViewById(R.id.num_9).setOnClickListener(this);
		findViewById(R.id.num_star).setOnClickListener(this);
		findViewById(R.id.num_hash).setOnClickListener(this);
		findViewById(R.id.num_human).setOnClickListener(this);
		findViewById(R.id.num_call).setOnClickListener(this);
		findViewById(R.id.num_del).setOnClickListener(this);
		// The delete key also takes a long click, which clears the whole number.
		findViewById(R.id.num_del).setOnLongClickListener(this);
		
		findViewById(R.id.save_number).setOnClickListener(this);//保存号码
		findViewById(R.id.send_sms).setOnClickListener(this);//手动发送短信
		
		vPhoneNumber.setOnClickListener(this);
		vPhoneNumber.setOnFocusChangeListener(this);
		vPhoneNumber.setOnTouchListener(this);
		vPhoneNumber.addTextChangedListener(phoneNumberTextWatcher);
		
		vPhoneNumberClear.setOnClickListener(this);
		
		callsDataProvider = new CallsDataTask(getActivity());
		
		vCallLogs.setOnScrollListener(this);
		vSearchResult.setOnScrollListener(this);
		vSearchResult.setOnItemClickListener(this);
		
		vRadioGroupCallType = (RadioGroup)findViewById(R.id.top_bar);
		vRadioGroupCallType.setOnCheckedChangeListener(this);
		
		dialSearchResultListAdapter = new DialSearchResultListAdapter(getActivity(), searchResultList, this);
		vSearchResult.setAdapter(dialSearchResultListAdapter);
	}
	
	/**
	 * Starts two loads: local contacts report back to onFinished under "localContacts", and the
	 * call-log query reports to callBack. Because onResume calls this, coming back to the fragment
	 * resets the filter to all calls.
	 */
	private void loadData(){
		LocalContactCache.init(getActivity(), true, this, "localContacts");
		Log.e("dbg", "initUI curCallLogsType = "+curCallLogsType);
		curCallLogsType = 0;
		Log.e("dbg", "initUI 初始化 curCallLogsType = "+curCallLogsType);
		// Keeps the type buttons in step with the reset without starting another query.
		vRadioGroupCallType.setOnCheckedChangeListener(null);
		vRadioGroupCallType.check(R.id.rb_type_all);
		vRadioGroupCallType.setOnCheckedChangeListener(this);
		myProvider = new CDCCallLogsTask(getActivity().getApplicationContext());
		myProvider.queryData(this);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void callBack(String dataKey, int result, Object data) {
        paresLogData(dataKey, result, data);		
	}
	
	/**
	 * Handles only a non-null DataHolder under "cdc_query"; any other key or data is logged and
	 * ignored.
	 */
	private void paresLogData(String dataKey, int result, Object data) {
		Log.d(TAG, "dataKey=" + dataKey + " result=" + result + " data=" + data);
		if (data != null && ("cdc_query".equals(dataKey))) {
			if (data instanceof CDCCallLogsTask.DataHolder) {
				CDCCallLogsTask.DataHolder dataHolder = (CDCCallLogsTask.DataHolder) data;
				
				//每次刷新都重新获取
				callLogsGroups.clear();
				callLogChildrenMap.clear();
				callLogNameNumberPairs.clear();

				Log.e("dbg", "onDataResponse curCallLogsType == " + curCallLogsType);
				// The current filter type is handed to the holder before any of its getters are
				// read.
				dataHolder.init(curCallLogsType);
				callLogsGroups = dataHolder.getCallLogsGroups();
				
				Log.e("dbg", "cdc_query return callLogsGroups = "+callLogsGroups.size());
				
				callLogChildrenMap = dataHolder.getCallLogChildrenMap();
				callLogNameNumberPairs = dataHolder.getCallLogNameNumberPairs();
				numbers = dataHolder.getNumbers();
				
				// When the result has no numbers, the ready flag, the search source and the list
				// adapter are still updated, and the number caches are skipped.
				if (Utils.collectionIsNullOrEmpty(numbers)) {
					isCallLogsReady = true;
					mergerSearchSource();
					if (callLogsExpandableListAdapter != null) {
						callLogsExpandableListAdapter.setCallLogChildrenMap(callLogChildrenMap);
						callLogsExpandableListAdapter.setCallLogsGroups(callLogsGroups);
						callLogsExpandableListAdapter.notifyDataSetChanged();
					}
					return;
				}
				
				isCallLogsReady = true;
				
				mergerSearchSource();

				// The enterprise cache runs only for the all-types view and only once per fragment
				// instance. isFirstCacheContact stays false afterwards, so later queries skip it.
				// It finishes under "enterpriseContacts".
				if(curCallLogsType == 0){
					if(isFirstCacheContact){
						Log.i("devlog", "------EContactsCache.init---run---");
						isFirstCacheContact = false;
						EContactsCache.init(getActivity(), numbers,
								this, "enterpriseContacts");
					}
				}
				
				// Runs on every non-empty result; when it finishes, onFinished refreshes both
				// lists.
				NumberLocationCache.init(getActivity(), numbers, this,
						"numberLocation");
				
				// The adapter is created once and reused. The empty-result branch above only
				// updates an adapter that already exists, so the list gets no adapter until a
				// non-empty result arrives.
				if (callLogsExpandableListAdapter == null) {
					callLogsExpandableListAdapter = new CallLogsExpandableListAdapter(getActivity());
				}
				vCallLogs.setAdapter(callLogsExpandableListAdapter);
				callLogsExpandableListAdapter.setCallLogChildrenMap(callLogChildrenMap);
				callLogsExpandableListAdapter.setCallLogsGroups(callLogsGroups);
				callLogsExpandableListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Whichever of callBack or the "localContacts" callback comes second finds both flags true and
	 * fills the pool. Until then allNameNumberPairs keeps its earlier contents. Any exception is
	 * logged and swallowed. For example, a number in both the call log and local contacts ends up
	 * with the local contact's pair.
	 */
	private void mergerSearchSource(){
		try {
			Log.d(TAG, "mergerSearchSource isCallLogsReady=" + isCallLogsReady
					+ " isLocalContactsReady=" + isLocalContactsReady);
			if (isCallLogsReady && isLocalContactsReady) {
				allNameNumberPairs.clear();
				if (callLogNameNumberPairs != null) {
					allNameNumberPairs.putAll(callLogNameNumberPairs);
				}
				if (LocalContactCache.getNumberMap() != null) {
					allNameNumberPairs.putAll(LocalContactCache.getNumberMap());
				}
				if (EContactsCache.getNumberMap() != null) {
					allNameNumberPairs.putAll(EContactsCache.getNumberMap());
				}
				Log.d(TAG, "allNameNumberPairs.size=" + allNameNumberPairs.size());
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * 多线程回调接口
	 */
	@Override
	public void onFinished(String key) {
		// 对象查询归属地完成
		if ("numberLocation".equals(key)) {
			// A finished location lookup redraws both the call-log list and the dial search
			// results.
			handler.sendEmptyMessage(REFRESH_CALL_LOGS);
			handler.sendEmptyMessage(REFRESH_QUERY_SEARCH_RESULT);
		}
		// 对象查询公司头像完成
		else if ("enterpriseContacts".equals(key)) {
			// Merges again so that the enterprise pairs, put last, replace the same keys from the
			// other sources.
			handler.sendEmptyMessage(REFRESH_CALL_LOGS);
			mergerSearchSource();
		}
		//本地联系人加载完成
		else if("localContacts".equals(key)){
			// The flag must be set before mergerSearchSource, or the merge would see contacts as
			// not ready and do nothing.
			handler.sendEmptyMessage(REFRESH_CALL_LOGS);
			isLocalContactsReady = true;
			mergerSearchSource();
		}
	}
	
	/**
	 * Handler with no Looper argument, so it runs on the thread that creates the fragment;
	 * callbacks send messages here instead of touching the adapters directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_CALL_LOGS:
				if(callLogsExpandableListAdapter != null){
					callLogsExpandableListAdapter.notifyDataSetChanged();
				}
				break;
			// Reached from the Receiver's "refreshCallsLog" after a 3 s delay;
			// CallLogsContentResolver is also given this handler.
			case REQUERY_CALL_LOGS:
				myProvider.setDataSet(null);
				myProvider.queryData(CallLogsFragment.this);
				break;
			// Posted 500 ms after the last edit of the number; before local contacts finish
			// loading, a toast appears instead of a search.
			case QUERY_CONTACTS://查询联系人
				if (!isLocalContactsReady) {
					showToast("联系人数据未准备好。");
				} else {
					searchByT9();
				}
				break;
			case REFRESH_QUERY_SEARCH_RESULT:
				//刷新拨号结果
				dialSearchResultListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			
		};
	};
	
	/**
	 * 记录第一次缓存手机联系人   只缓存一次
	 */
	boolean isFirstCacheContact = true;
	/**
	 * Dispatches by view id for the dial keys, the number field, the stranger-number bar and the
	 * search-result call button.
	 */
	@Override
	public void onClick(View v) {
		String num = null;
		switch (v.getId()) {
			case R.id.save_number:
				Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
				intent.setType("vnd.android.cursor.item/contact");
				intent.putExtra("phone", vPhoneNumber.getText().toString());
				startActivity(intent);
				break;
			case R.id.send_sms:
				AppUtils.sendSmsWithBody(getActivity(), vPhoneNumber.getText().toString(), null,"拨号盘");
				break;
			// R.id.call is not registered in initUI; the view's tag must hold the number. The
			// search adapter was given this fragment as its listener.
			case R.id.call:
				num = (String) v.getTag();
				if(Utils.isNumber(num)){
					AppUtils.callPhone(getActivity(), num, "拨号搜索列表");
				}
				break;
			case R.id.phone_number:
				hideIM(vPhoneNumber);
				break;
			case R.id.num_clear:
				vPhoneNumber.getText().clear();
				break;
			case R.id.num_1:
			case R.id.num_2:
			case R.id.num_3:
			case R.id.num_4:
			case R.id.num_5:
			case R.id.num_6:
			case R.id.num_7:
			case R.id.num_8:
			case R.id.num_9:
			case R.id.num_0:
				// Each digit key's content description must parse as one digit. The same int goes
				// to playTone, and ToneGenerator's TONE_DTMF_0 to TONE_DTMF_9 are 0 to 9, so key 5
				// plays DTMF 5.
				num = v.getContentDescription().toString();
				int pressedNum = Integer.parseInt(num);
				// setText fires phoneNumberTextWatcher, which schedules the T9 search.
				vPhoneNumber.setText(vPhoneNumber.getText().toString() + num);
				
				playTone(pressedNum);
				break;
			// Star and hash are appended without a tone.
			case R.id.num_star:
			case R.id.num_hash:
				num = v.getContentDescription().toString();
				vPhoneNumber.setText(vPhoneNumber.getText().toString() + num);
				break;
			// The service number comes from MobclickAgent online config under a key chosen by the
			// app name resource; the literal numbers below are used when that value fails
			// Utils.isNumber.
			case R.id.num_human:
				if (BTSPApplication.getInstance().getAppNameRes() == R.string.app_name_standard) {
					num = MobclickAgent.getConfigParams(getActivity(), "contact_number");// 获取人工拨号号码
				}else if (BTSPApplication.getInstance().getAppNameRes() == R.string.app_name_cmg) {
					num = MobclickAgent.getConfigParams(getActivity(), "contact_number_cmg");// 获取人工拨号号码
				}
				
				if(!Utils.isNumber(num)){
					if (BTSPApplication.getInstance().getAppNameRes() == R.string.app_name_standard) {
						num = "4000000001";
					}else if (BTSPApplication.getInstance().getAppNameRes() == R.string.app_name_cmg) {
						num = "+8620000000000";
					}
				}
				AppUtils.callPhone(getActivity(), num, "拨号盘人工服务");
				break;
			case R.id.num_call:
				num = vPhoneNumber.getEditableText().toString();
				
				// Input that Utils.isNumber rejects is not dialed.
				if(Utils.isNumber(num)){
					AppUtils.callPhone(getActivity(), num, "拨号盘");
				}
				break;
			case R.id.num_del:
				num = vPhoneNumber.getEditableText().toString();
				
				// Removes the last character; a single character clears the field, and an empty
				// field is left as it is.
				if (!Utils.isEmpty(num)) {
					if (num.length() > 1) {
						vPhoneNumber.setText(num.substring(0, num.length() - 1));
					} else {
						vPhoneNumber.getText().clear();
					}
				}
				break;
		}
	}
	/**
	 * 开启或者关闭拨号键盘
	 * @param isShow 是否显示拨号盘
	 */
	public void toggleDialPad(boolean isShow) {
		// Requires the host to be HomeActivity and uses its phoneTxt label, whose text and top
		// icon follow the pad's state.
		TextView vCalls = ((HomeActivity)getActivity()).phoneTxt;
		if (isShow) {
			vDialPad.setVisibility(View.VISIBLE);

			vCalls.setText("收起");
			Drawable drawable = getResources().getDrawable(R.drawable.ic_bottom_bar_collapse_selected);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
			vCalls.setCompoundDrawables(null, drawable, null, null);
		} else {
			vDialPad.setVisibility(View.GONE);
			
			vCalls.setText("展开");
			Drawable drawable = getResources().getDrawable(R.drawable.ic_bottom_bar_expand_selected);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
			vCalls.setCompoundDrawables(null, drawable, null, null);
		}
	}
	
	public boolean isDialPadShown() {
		// False before initUI has found the pad; isShown is also false if any ancestor is hidden.
		return vDialPad != null ? vDialPad.isShown() : false;
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long click, so no ordinary click follows it.
		boolean ret = true;
		switch (v.getId()) {
			case R.id.num_del:
				vPhoneNumber.getText().clear();
				break;
			case R.id.phone_number:
				break;
			default:
				ret = false;
				break;
		}
		
		return ret;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Whenever the number field gains or loses focus, keyboard typing is turned off for it.
		switch (v.getId()) {
			case R.id.phone_number:
				hideIM(vPhoneNumber);
				break;
			default:
				break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the touch still goes on to the field's normal click and focus handling.
		boolean ret = false;
		switch (v.getId()) {
		case R.id.phone_number:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				hideIM(vPhoneNumber);
			}
			break;
		}
		return ret;
	}
	
	/**
	 * 拨号搜索结果列表的点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Picking a result puts its number into the field, which starts a new search through the
		// text watcher.
		if (parent.getAdapter() instanceof DialSearchResultListAdapter) {
			String number = dialSearchResultListAdapter.getItem(position).number;
			if (!Utils.isEmpty(number)) {
				vPhoneNumber.setText(number);
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any change of scroll state in either list collapses the dial pad; images are paused
		// while a list moves and resumed when it is idle.
		toggleDialPad(false);
		
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			ImageLoader.getInstance().resume();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			ImageLoader.getInstance().stop();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			ImageLoader.getInstance().stop();
			break;
		default:
			ImageLoader.getInstance().stop();
			break;
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	/**
	 * TYPE_NULL stops the soft keyboard from editing the field, so digits come only from the
	 * dial pad.
	 */
	private void hideIM(EditText view) {
		try {
			view.setInputType(InputType.TYPE_NULL);
		} catch (Exception e) {
			Log.e("HideInputMethod", "failed:" + e.getMessage());
		}
	}
	
	
	/**
	 * Stays silent when the ringer is silent or on vibrate, or when the generator is null because
	 * creation failed in onResume or onDestroy has released it.
	 */
	private void playTone(int tone){
		AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		
		int ringerMode = audioManager.getRingerMode();
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
				|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
			return;
		}
		
		// The lock keeps onDestroy from releasing the generator while startTone is running.
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				Log.w(TAG, "playTone: mToneGenerator == null, tone: "+ tone);
				return;
			}
			
			// Start the new tone (will stop any playing tone)
			mToneGenerator.startTone(tone, TONE_LENGTH_MS);
		}
	}
	
	/**
	 * Turns the typed digits into a regex and tests every pooled pair against it, checking full
	 * pinyin, then pinyin initials, then the number. The first match sets hitType, hitWords and
	 * the highlight range on the shared pair object, so each search overwrites the previous one's
	 * hit fields.
	 */
	private void searchByT9() {
		searchResultList.clear();
		String phoneNumber = vPhoneNumber.getText().toString();
		if (Utils.isEmpty(phoneNumber)) {
			vSearchResult.setVisibility(View.GONE);
			return;
		}
		String pattern = "";
		// Characters other than digits, such as * or #, throw inside parseInt and are skipped.
		// Input made only of them leaves an empty pattern, which matches every entry at position
		// 0.
		for (int i = 0; i < phoneNumber.length(); i++) {
			String character = phoneNumber.charAt(i) + "";
			try {
				int num = Integer.parseInt(character);
				pattern += T9_KEYCODES[num];
			} catch (Exception e) {
			}
		}
		
		for (NameNumberPair nnp : allNameNumberPairs.values()) {
			boolean isMatch = false;
			Pattern regExp = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			Matcher matcher = null;
			// 汉字拼写匹配
			for (String str : nnp.pinyin) {
				matcher = regExp.matcher(str.toLowerCase());
				if (matcher.find()) {
					isMatch = true;
					// 匹配到
					nnp.hitType = 2;

					nnp.hitWords = str;
					nnp.highlightStart = matcher.start();
					nnp.highlightEnd = matcher.end();
					break;
				}
			}
			if (!isMatch) {
				// 汉字首字母匹配
				for (String str : nnp.easyPinyin) {
					matcher = regExp.matcher(str.toLowerCase());
					if (matcher.find()) {
						isMatch = true;
						// 匹配到
						nnp.hitType = 1;
						// An initials match highlights positions inside the initials string, while
						// hitWords holds the full name.
						nnp.hitWords = nnp.name;
						nnp.highlightStart = matcher.start();
						nnp.highlightEnd = matcher.end();
						break;
					}
				}
			}

			if (!isMatch) {
				// 电话号码匹配
				matcher = regExp.matcher(nnp.number);
				if (matcher.find()) {
					isMatch = true;
					// 匹配到
					nnp.hitType = 3;
					nnp.hitWords = nnp.number;
					nnp.highlightStart = matcher.start();
					nnp.highlightEnd = matcher.end();
				}
			}

			if (isMatch) {
				// Matched numbers are added to the shared numbers set, which is then passed to
				// NumberLocationCache.
				numbers.add(nnp.number);
				searchResultList.add(nnp);
			}
		}
		
		// With no match, the result list is hidden and the bar offering to save or text the typed
		// number is shown.
		if (Utils.collectionIsNullOrEmpty(searchResultList)) {
			vSearchResult.setVisibility(View.GONE);
			vStrangeNumberButtonBar.setVisibility(View.VISIBLE);
		} else {
			// 缓存查询到的号码的归属地
			NumberLocationCache.init(getActivity(), numbers, this,
					"numberLocation");
			dialSearchResultListAdapter.setData(searchResultList);
			dialSearchResultListAdapter.notifyDataSetChanged();
			
			vSearchResult.setVisibility(View.VISIBLE);
			vStrangeNumberButtonBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Its fields keep their values across edits for the life of the fragment.
	 */
	private TextWatcher phoneNumberTextWatcher = new TextWatcher() {
		private float defaultTextSize = 0;
		private int width = 0;
		private int maxDisplayNumbers = 0;
		
		@Override
		public void afterTextChanged(Editable s) {
			// Removing the pending message and posting a new one at the end acts as a debounce.
			// Typing 1, 3 and 8 within 500 ms of each other runs one search for "138".
			handler.removeMessages(QUERY_CONTACTS);
			
			// On the first edit, the default text size is saved, the field's height is fixed so
			// shrinking text can't shrink it, and the usable text width between the compound
			// paddings is measured.
			if (defaultTextSize == 0) {
				defaultTextSize = vPhoneNumber.getTextSize();
				vPhoneNumber.setHeight(vPhoneNumber.getHeight());
				width = vPhoneNumber.getRight() - vPhoneNumber.getLeft()
						- vPhoneNumber.getCompoundPaddingLeft() - vPhoneNumber.getCompoundPaddingRight();
			}
			
			if (!Utils.isEmpty(s.toString())) {
				vPhoneNumberClear.setVisibility(View.VISIBLE);
				vCallLogs.setVisibility(View.GONE);
				
				// While the first line is wider than the field, the text shrinks by 3 px per edit
				// and the length at which it overflowed is remembered. It grows back 3 px per edit
				// once the text is shorter than that length and smaller than the default. With a
				// 60 px default and overflow at 12 characters, the text drops to 57 px; deleting
				// back to 11 characters restores 60 px.
				if (isOverLength()) {
					maxDisplayNumbers = vPhoneNumber.length();
					vPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, vPhoneNumber.getTextSize() - 3f);
				} else {
					if (vPhoneNumber.length() < maxDisplayNumbers && vPhoneNumber.getTextSize() < defaultTextSize) {
						vPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, vPhoneNumber.getTextSize() + 3f);
					}
				}
				
				handler.sendEmptyMessageDelayed(QUERY_CONTACTS, 500);
			} else {
				// An empty field restores the call-log list and the default size, and clears and
				// hides the search results and the stranger-number bar.
				vCallLogs.setVisibility(View.VISIBLE);
				vPhoneNumberClear.setVisibility(View.INVISIBLE);
				vPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
				
				searchResultList.clear();
				dialSearchResultListAdapter.notifyDataSetChanged();
				
				vSearchResult.setVisibility(View.GONE);
				vStrangeNumberButtonBar.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		// False until the width has been measured and the field has a layout.
		private boolean isOverLength() {
			return (width > 0) && (vPhoneNumber.getLayout() != null)
					&& (vPhoneNumber.getLayout().getLineWidth(0) > width);
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		
		try {
			// A failure in loadData is printed and ignored, so the generator and the registrations
			// below still happen.
			loadData();
		} catch (Exception e) {e.printStackTrace();}
		
		Log.i("devlog", "---CallLogsFragment  onResume---");
		
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				try {
					// Creation may throw a RuntimeException; mToneGenerator then stays null and
					// playTone returns without sound.
					mToneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE, TONE_RELATIVE_VOLUME);
					getActivity().setVolumeControlStream(DIAL_TONE_STREAM_TYPE);
				} catch (RuntimeException e) {
					Log.w(TAG, "Exception caught while creating local tone generator: " + e);
					mToneGenerator = null;
				}
			}
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refreshCallsLog");
		intentFilter.addAction("REFRESH_LOCAL_CONTACTS");
		intentFilter.addAction("showDiaLPad");
		intentFilter.addAction("toggleDialPad");
		intentFilter.addAction("MAKE_A_CALL");
		intentFilter.addAction("REFRESH_COMPANY_ICONS");
		// Paired with unregisterReceiver in onPause; the action strings here must match those
		// checked in Receiver.
		getActivity().registerReceiver(receiver, intentFilter);
		
		// New observer objects are made on each resume and watch all descendants of the two URIs;
		// onPause unregisters these same instances.
		callLogsContentResolver = new CallLogsContentResolver(getActivity(),handler);
		getActivity().getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogsContentResolver);
		
		localContactsContentResolver = new LocalContactsContentResolver(getActivity());
		getActivity().getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI, true, localContactsContentResolver);
	}
	
	@Override
	public void onPause() {
		// Undoes onResume's three registrations, using the objects that onResume stored.
		getActivity().unregisterReceiver(receiver);
		getActivity().getContentResolver().unregisterContentObserver(callLogsContentResolver);
		getActivity().getContentResolver().unregisterContentObserver(localContactsContentResolver);
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Releases the generator under the lock and nulls it, so a later playTone returns early.
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator != null) {
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
		
		super.onDestroy();
	}
	
	/**
	 * Handles the actions registered in onResume; it is registered only between onResume and
	 * onPause.
	 */
	private class Receiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("refreshCallsLog")) {
				Log.d(TAG,"Refresh Calls Log");
				// Collapses bursts of refresh broadcasts into one requery, 3 s after the last one.
				handler.removeMessages(REQUERY_CALL_LOGS);
				handler.sendEmptyMessageDelayed(REQUERY_CALL_LOGS, 3000);
			}
			else if(intent.getAction().equals("REFRESH_LOCAL_CONTACTS")){
				Log.d("devlog","Refresh Local Contacts");
				
				myProvider.setDataSet(null);
				myProvider.queryData(CallLogsFragment.this);
				
				// Clearing the flag makes mergerSearchSource wait until the reloaded contacts
				// report "localContacts".
				isLocalContactsReady = false;
				LocalContactCache.init(getActivity(), true, CallLogsFragment.this, "localContacts");
			}
			
			else if(intent.getAction().equals("showDiaLPad")){
				toggleDialPad(true);
			}else if(intent.getAction().equals("toggleDialPad")){
				toggleDialPad(!vDialPad.isShown());
			}else if(intent.getAction().equals("MAKE_A_CALL")){
				// Dials the current input under the same Utils.isNumber rule as the call key.
				String num = vPhoneNumber.getEditableText().toString();
				if(Utils.isNumber(num)){
					AppUtils.callPhone(getActivity(), num, "拨号盘");
				}
			}else if(intent.getAction().equals("REFRESH_COMPANY_ICONS")){
				handler.sendEmptyMessage(REFRESH_CALL_LOGS);
			}
			
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked button to a call type; an unknown id keeps the previous type. A query
		// runs either way, and callBack applies the type. loadData detaches this listener while
		// resetting the buttons so that no extra query starts.
		switch (checkedId) {
		case R.id.rb_type_all:
			curCallLogsType = 0;
			break;
			
		case R.id.rb_type_outgoing:
			curCallLogsType = CallLog.Calls.OUTGOING_TYPE;
			break;
		case R.id.rb_type_incomming:
			curCallLogsType = CallLog.Calls.INCOMING_TYPE;
			break;
		case R.id.rb_type_missed:
			curCallLogsType = CallLog.Calls.MISSED_TYPE;
			break;
		}
		
		myProvider.queryData(CallLogsFragment.this);

	}

	/**
	 * Not a framework callback: the host activity must forward keys here. Back with no auto-repeat
	 * first clears the input, then collapses the pad, and returns true only when one of those
	 * happened.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Log.d(TAG,"key is back");
			if (vPhoneNumber.length() > 0) {
				vPhoneNumber.getEditableText().clear();
				ret = true;
			} else if (isDialPadShown()) {
				toggleDialPad(false);
				ret = true;
			}
		}
		
		return ret;
	}
	
}
