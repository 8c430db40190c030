/*
 * Lets the user choose an SMS text template and send it to the phone numbers passed in the
 * launching intent. After the recipient check, loadData asks SmsTemplatesTask for the template
 * types and the first page of templates, and asks EContactsCache to resolve the numbers to names;
 * answers come back through callBack and onFinished. Template pages pile up in smsTemplateList,
 * and an idle scroll at the last row requests the next page. Picking a new type in the dialog
 * resets the page and the list. View text is changed through the handler messages.
 */
package cn.mellerex.btsp.enhanced.android.ui.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.action.OnFinishedListener;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.model.SmsTempleModel;
import cn.mellerex.btsp.enhanced.android.model.SmsTempleTypeModel;
import cn.mellerex.btsp.enhanced.android.request.SmsTemplatesTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.adapter.SmsTemplateListAdapter;
import cn.mellerex.btsp.enhanced.android.util.EContactsCache;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.PhoneUtil;
import cn.mellerex.btsp.enhanced.android.util.Utils;
import cn.mellerex.btsp.enhanced.android.view.MessageDialogFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsTemplatesActivity extends BaseActivity implements OnFinishedListener, View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	/**
	 * Message codes for handler: one refreshes the receivers text and send button, the other the
	 * type button label.
	 */
	private final int UPDATE_RECEIVER_VIEW = 1;
	private final int UPDATE_SMS_TEMPLATE_TYPE_VIEW = 2;
	private TextView vReceivers;
	private Button vSend;
	private Button vCancel;
	private Button vSmsTemplateType;
	private ListView vSmsTemplateList;
	private SmsTemplateListAdapter smsTemplateListAdapter;
	// 发送对象；
	private String numbers;
	/**
	 * Taken from Utils.getSmsSeparator in loadData. It both splits the NUMBERS string and joins
	 * the shown receiver names, so displayReceivers relies on loadData having run.
	 */
	private String separator;
	private StringBuffer receiverSb = new StringBuffer();
	/**
	 * Keyed by phone number, so a number repeated in the input becomes one entry. The send button
	 * count is the number of distinct numbers, and receiver order follows the HashMap, not the
	 * input.
	 */
	private Map<String, NameNumberPair> nameNumberPairMap = new HashMap<String, NameNumberPair>();

	private SmsTemplatesTask smsTemplatesDataProvider;
	private String[] smsTemplateTypeArr;
	/**
	 * Holds every page loaded so far for the current type; it is cleared only when the type
	 * changes.
	 */
	private List<SmsTempleModel> smsTemplateList = new ArrayList<SmsTempleModel>();

	/**
	 * One-based page number. loadMore raises it before requesting, and callBack lowers it back
	 * when the server answers -3.
	 */
	private int page = 1;
	private int pageSize = 20;

	/**
	 * 0 stands for all templates; any other value is a type id from smsTempleTypeList.
	 */
	private int curSmsTemplateType = 0;
	private String curSmsTemplateTypeName = "全部模板";
	/**
	 * Position in smsTemplateTypeArr, where 0 is all templates and position i maps to
	 * smsTempleTypeList entry i-1.
	 */
	private int lastSmsTemplateTypeDialogIdx = 0;
	private int lastVisibleIndex = 0;
	private List<SmsTempleTypeModel> smsTempleTypeList;
	/**
	 * Only the most recent page received; onScrollStateChanged uses its size to decide whether
	 * another page can exist.
	 */
	private List<SmsTempleModel> smsTemplatePageDTO;

	private String TAG = "mcm";
	private AccountTokenModel accountToken = BTSPApplication.getInstance().getFirstAccountToken();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_sms_templates);
		// The NUMBERS extra is one string of numbers joined by the SMS separator, which loadData
		// splits.
		numbers = this.getIntent().getExtras().getString("NUMBERS");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		this.vReceivers = (TextView) findViewById(R.id.receivers);
		this.vSmsTemplateList = (ListView) findViewById(R.id.sms_template_list);
		this.vSmsTemplateList.setOnItemClickListener(this);

		this.vSend = (Button) findViewById(R.id.send);
		this.vSend.setOnClickListener(this);
		this.vCancel = (Button) findViewById(R.id.cancel);
		this.vCancel.setOnClickListener(this);
		this.vSmsTemplateType = (Button) findViewById(R.id.sms_template_type);
		this.vSmsTemplateType.setOnClickListener(this);
		this.vSmsTemplateList.setOnScrollListener(this);

		// With no recipients the dialog closes the activity, and the return skips loadData, so no
		// request or contact lookup starts.
		if (Utils.isEmpty(numbers)) {
			this.showMessageDialog(this.getString(R.string.alert_dialog_title), "没有收件人！",
					this.getString(R.string.alert_dialog_ok), new MessageDialogFragment.Button1ClickListener() {
						@Override
						public void onClick(MessageDialogFragment dialogFragment) {
							dialogFragment.dismiss();
							SmsTemplatesActivity.this.finish();
						}
					});
			return;
		}
		loadData();
	}

	/**
	 * Uses the resolved name when there is one, else the number, and puts the separator after each
	 * entry. With separator ";" and entries "Li" and "123" it builds "Li;123;", then cuts the last
	 * separator to give "Li;123".
	 */
	private void displayReceivers() {
		receiverSb.delete(0, receiverSb.length());
		for (NameNumberPair nameNumberPair : nameNumberPairMap.values()) {
			if (!Utils.isEmpty(nameNumberPair.name)) {
				receiverSb.append(nameNumberPair.name).append(separator);
			} else {
				receiverSb.append(nameNumberPair.number).append(separator);
			}
		}
		receiverSb.delete(receiverSb.length() - separator.length(), receiverSb.length());
		handler.sendEmptyMessage(UPDATE_RECEIVER_VIEW);
	}

	/**
	 * Network queries run only when httpTest passes, but the numbers are mapped and handed to the
	 * contact cache either way. Each pair starts with only its number, and onFinished reacts to
	 * the "enterpriseContacts" key given here.
	 */
	private void loadData() {
		smsTemplatesDataProvider = new SmsTemplatesTask(this);
		if (NetIOUtils.httpTest(this)) {
			smsTemplatesDataProvider.querySmsTemplateTypes(this);
			smsTemplatesDataProvider.querySmsTemplateByType(curSmsTemplateType, page, pageSize, this);
		}
		separator = Utils.getSmsSeparator();
		String[] numberArr = numbers.split(separator);
		Log.d(TAG, "numberArr.length" + numberArr.length);
		NameNumberPair nameNumberPair;
		for (String number : numberArr) {
			nameNumberPair = new NameNumberPair();
			nameNumberPair.number = number;
			nameNumberPairMap.put(number, nameNumberPair);
		}
		EContactsCache.init(this, nameNumberPairMap.keySet(), this, "enterpriseContacts");
	}

	/**
	 * The page is raised before the request; a -3 answer in callBack undoes it.
	 */
	private void loadMore() {
		if (NetIOUtils.httpTest(this)) {
			this.page++;
			smsTemplatesDataProvider.querySmsTemplateByType(curSmsTemplateType, page, pageSize, this);
		}
	}

	/**
	 * Requests the current page of the current type again; used by the retry dialog and after a
	 * type change has reset page to 1.
	 */
	private void loadSmsTemplate() {
		if (NetIOUtils.httpTest(this)) {
			smsTemplatesDataProvider.querySmsTemplateByType(curSmsTemplateType, page, pageSize, this);
		}
	}

	private void loadSmsTemplateType() {
		if (NetIOUtils.httpTest(this)) {
			smsTemplatesDataProvider.querySmsTemplateTypes(this);
		}
	}

	/**
	 * Dispatches on dataKey, and a result of 1 means success.
	 */
	@Override
	public void callBack(String dataKey, int result, Object data) {
		// 短信模板分类加载回调
		if ("SMS_TEMPLATE_TYPE".equals(dataKey)) {
			if (1 == result) {
				// 加入“全部模板”.
				smsTempleTypeList = (List<SmsTempleTypeModel>) data;
				// One slot longer than the type list because slot 0 is the all-templates entry, so
				// 3 server types give 4 dialog entries.
				smsTemplateTypeArr = new String[smsTempleTypeList.size() + 1];
				smsTemplateTypeArr[0] = "全部模板";
				for (int i = 0; i < smsTempleTypeList.size(); i++) {
					smsTemplateTypeArr[i + 1] = smsTempleTypeList.get(i).getName();
				}
			} else {
				Toast.makeText(this, "短信模板类型加载失败，请稍后重试。", Toast.LENGTH_LONG).show();
			}
		}
		// 短信模板信息列表回调
		else if ("SMS_TEMPLATES".equals(dataKey)) {
			if (1 == result) {
				smsTemplatePageDTO = (List<SmsTempleModel>) data;

				// Pages are added to the list, not swapped in, so the adapter shows all pages
				// loaded so far.
				smsTemplateList.addAll(smsTemplatePageDTO);

				if (smsTemplateListAdapter == null) {
					smsTemplateListAdapter = new SmsTemplateListAdapter(this);
				}
				// Fills placeholders: {name} becomes the account name, and {url} becomes the
				// down_url config value with its {mobile} set to spu.getMobile(). The loop covers
				// earlier pages again, and their text was already filled.
				String url = MobclickAgent.getConfigParams(this, "down_url");
				for (SmsTempleModel smsTemple : smsTemplateList) {
					String content = smsTemple.getContent();
					content = content.replace("{name}", accountToken.getName());
					url = url.replace("{mobile}", spu.getMobile());
					content = content.replace("{url}", url);
					smsTemple.setContent(content);
				}
				smsTemplateListAdapter.setData(smsTemplateList);
				this.vSmsTemplateList.setAdapter(smsTemplateListAdapter);
				smsTemplateListAdapter.notifyDataSetChanged();

				if (page > 1) {
					// Moves to the last row of the previous page. With page 3 and pageSize 20 it
					// selects position 20*2-1 = 39.
					vSmsTemplateList.setSelection(pageSize * (page - 1) - 1);
				}
			} else {
				// 第2页或多页请求失败，没有更多数据.
				if (result == -3) {
					// A -3 answer on page 1 shows nothing; on later pages the page is lowered so
					// the next loadMore asks for the same page again.
					if (page > 1) {
						this.page--;
						Toast.makeText(this, "已没有更多数据。", Toast.LENGTH_LONG).show();
					}
				} else {
					// Any other failure offers a retry of the same page through loadSmsTemplate.
					this.showMessageDialog(this.getString(R.string.alert_dialog_title), "短信模板加载失败，是否重试？",
							true, this.getString(R.string.alert_dialog_ok), new MessageDialogFragment.Button1ClickListener() {
								@Override
								public void onClick(MessageDialogFragment dialogFragment) {
									dialogFragment.dismiss();
									loadSmsTemplate();
								}
							}, this.getString(R.string.alert_dialog_cancel), null);
				}

			}
		}
		// Runs after each callback, whatever the key or result.
		dismissProgressDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		case R.id.cancel:
			this.finish();
			break;
		case R.id.sms_template_type:
			// With no types loaded the dialog does not open; the user is offered a new type
			// request instead.
			if (smsTemplateTypeArr == null || smsTemplateTypeArr.length == 0) {
				this.showMessageDialog(this.getString(R.string.alert_dialog_title), "短信模板类型未加载，是否加载？", true,
						this.getString(R.string.alert_dialog_yes), new MessageDialogFragment.Button1ClickListener() {
							@Override
							public void onClick(MessageDialogFragment dialogFragment) {
								dialogFragment.dismiss();
								loadSmsTemplateType();
							}
						}, this.getString(R.string.alert_dialog_no), null);
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择短信模板类型");
			builder.setSingleChoiceItems(smsTemplateTypeArr, lastSmsTemplateTypeDialogIdx,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							lastSmsTemplateTypeDialogIdx = which;
							int smsTemplateType;
							// Position 0 maps to type 0; other positions read the id and name from
							// smsTempleTypeList at which-1.
							if (which == 0) {
								smsTemplateType = 0;
								curSmsTemplateTypeName = "全部模板";
							} else {
								smsTemplateType = smsTempleTypeList.get(which - 1).getId();
								curSmsTemplateTypeName = smsTempleTypeList.get(which - 1).getName();
							}
							// Only a real type change resets paging, clears the list, relabels the
							// button and reloads; choosing the same type just closes the dialog.
							if (curSmsTemplateType != smsTemplateType) {
								curSmsTemplateType = smsTemplateType;
								page = 1;
								handler.sendEmptyMessage(UPDATE_SMS_TEMPLATE_TYPE_VIEW);
								smsTemplateList.clear();
								loadSmsTemplate();
							}
							dialog.dismiss();
						}
					});
			builder.show();
			break;
		case R.id.send:
			// Send does nothing with no adapter or an empty list; otherwise the selected template
			// text goes to the full numbers string.
			if (smsTemplateListAdapter == null || smsTemplateListAdapter.getCount() == 0) {
				break;
			}
			PhoneUtil.buldSMS(this, "短信模板", numbers,
					smsTemplateListAdapter.getSelectedItem().getContent());
			break;
		default:
			break;
		}
	}

	/**
	 * Built during construction on the main thread, so its messages run on the UI thread and may
	 * touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_RECEIVER_VIEW:
				vReceivers.setText(receiverSb);
				vSend.setText("发送(" + nameNumberPairMap.size() + ")");
				break;
			case UPDATE_SMS_TEMPLATE_TYPE_VIEW:
				vSmsTemplateType.setText(curSmsTemplateTypeName);
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The selected position lives in the adapter; the notify redraws rows so the selection
		// shows.
		smsTemplateListAdapter.setSelectedIdx(position);
		smsTemplateListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Position of the last row on screen. firstVisibleItem 15 with 6 visible rows gives 20.
		this.lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling stops with the last adapter row in view.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == smsTemplateListAdapter.getCount() - 1) {
			// A last page shorter than the page size means there is no further data; no further
			// page is requested in that case.
			if (smsTemplatePageDTO.size() < pageSize) {
				Toast.makeText(this, "已没有更多数据。", Toast.LENGTH_SHORT).show();
			} else {
				loadMore();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 统计时长
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFinished(String key) {
		// A number the cache resolves gets the cache's pair. A number it does not resolve keeps
		// its number-only pair, so displayReceivers shows the number.
		if ("enterpriseContacts".equals(key)) {
			NameNumberPair nameNumberPair;
			for (String number : nameNumberPairMap.keySet()) {
				nameNumberPair = EContactsCache.getNameNumberPair(number);
				if (nameNumberPair != null) {
					nameNumberPairMap.put(number, nameNumberPair);
				}
			}
			displayReceivers();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 这里重写返回键
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount()) == 0) {
			// Only the first back-key press closes the screen; repeat events go on to the
			// superclass.
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
