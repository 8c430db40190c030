/*
 * Shows the phone's contacts as a list with a letter index beside it, and can narrow that list to
 * a keyword. initUI asks LocalContactCache to load under the key "localContacts". When the cache
 * reports back through onFinished, the handler either rebuilds the full list with
 * loadLocalContacts, or, when a keyword was given at creation, rebuilds and then runs
 * search(keyword). loadLocalContacts fills localContactsList, alphaIndexer and sections, which the
 * letter listener reads to jump the list. search writes match data onto the same contact objects
 * and swaps searchResultList into the one shared adapter. A "REFRESH_LOCAL_CONTACTS" broadcast,
 * handled only between onResume and onPause, restarts the cache load.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.action.LocalContactCache;
import cn.mellerex.btsp.enhanced.android.db.action.OnFinishedListener;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.receiver.LocalContactsContentResolver;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.adapter.LocalContactsListAdapter;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.MobileBeaviorStatUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;
import cn.mellerex.btsp.enhanced.android.view.IndexListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本地联系人
 */
public class LocalContactsFragment extends BaseFragment implements AdapterView.OnItemClickListener, OnFinishedListener,
		BaseFragment.Selecter<Serializable> {
	/**
	 * Both factories set keyword and isShowCheckbox on the instance they make, so each list keeps
	 * the values of the call that made it.
	 */
	private static final String TAG = "LocalContactsFragment";
	/**
	 * Data key handed to the UICallBack by search(String, UICallBack): result code -3 with null
	 * when nothing matches, 1 with the result list otherwise.
	 */
	public static final String DATA_KEY_QUERY_LOCAL_CONTACT = "DATA_KEY_QUERY_LOCAL_CONTACT";// 加载数据
	/**
	 * LOAD_LOCAL_CONTACTS, SEARCH_LOCAL_CONTACTS and HIDDEN_FIRST_WORD_TIPS are the message codes
	 * the handler switches on.
	 */
	private final int LOAD_LOCAL_CONTACTS = 1;// 加载到内存
	private final int SEARCH_LOCAL_CONTACTS = 2;// 查询
	private final int HIDDEN_FIRST_WORD_TIPS = 3;// 隐藏索引
	private IndexListView vIndexListView;// 索引
	/**
	 * Indexed by list position, not by letter: only the first row of each run of equal index
	 * letters holds its letter, and every other slot stays null.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母
	private TextView vFirstWordTips;
	private ListView vLocalContactsList;// 联系人listview
	private boolean isShowCheckbox;
	private TextView vEmptyTips;
	private View vLoading;
	private LocalContactsListAdapter localContactsListAdapter;
	private String keyword;

	private LocalContactsContentResolver localContactsContentResolver;
	private Receiver receiver;
	/**
	 * Static, so it is shared by every instance: 1 loads the distinct sorted pairs, 2 the full
	 * sorted pairs, and any other value leaves localContactsList as it was.
	 */
	private static int selectModel = 1;// 本地通记录选择联系人模式,默认选中

	/*
	 * 数据存放：加载的通讯录联系人，查询到的通讯录联系人，首字母索引存放
	 */
	private List<NameNumberPair> localContactsList = new ArrayList<NameNumberPair>();// 加载的联系人
	private List<NameNumberPair> searchResultList = new ArrayList<NameNumberPair>();// 查询到的联系人
	/**
	 * Maps an index letter to the list position of the first contact under that letter; rebuilt on
	 * each load.
	 */
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();// 首字母索引

	/**
	 * With a non-empty keyword, onFinished runs a search after each load instead of showing the
	 * whole list.
	 */
	public static LocalContactsFragment instantiate(String keyword, boolean isShowCheckbox) {
		LocalContactsFragment mFragment = new LocalContactsFragment();
		mFragment.keyword = keyword;
		mFragment.isShowCheckbox = isShowCheckbox;
		return mFragment;
	}

	/**
	 * Leaves keyword null, so every finished load shows the full list.
	 */
	public static LocalContactsFragment instantiate(boolean isShowCheckbox) {
		LocalContactsFragment mFragment = new LocalContactsFragment();
		mFragment.isShowCheckbox = isShowCheckbox;
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return setContentView(R.layout.fragment_local_contacts, inflater, container, savedInstanceState);
	}

	@Override
	public void initUI() {
		vLocalContactsList = (ListView) findViewById(android.R.id.list);
		vLocalContactsList.setClickable(true);
		vLocalContactsList.setOnItemClickListener(this);
		vIndexListView = (IndexListView) findViewById(R.id.index_letter_list);
		vFirstWordTips = (TextView) findViewById(R.id.first_word_tips);
		vEmptyTips = (TextView) findViewById(R.id.empty_tips);
		vLoading = findViewById(R.id.loading);

		vEmptyTips.setVisibility(View.GONE);
		vLoading.setVisibility(View.VISIBLE);

		// The loading view stays up until loadLocalContacts hides it; the key "localContacts" must
		// match the one onFinished checks, or the result is ignored.
		LocalContactCache.init(getActivity(), true, this, "localContacts");
	}

	/**
	 * Rebuilds the list and the letter index from the cache; it does nothing when the fragment has
	 * no activity, since it runs from handler messages that can arrive after detach.
	 */
	public void loadLocalContacts() {
		if (getActivity() != null) {
			vEmptyTips.setVisibility(View.GONE);
			vLoading.setVisibility(View.VISIBLE);

			/*
			 * 加载到内存
			 */
			L.i("mcm", "selectModel is " + selectModel);
			if (selectModel == 1) {
				localContactsList = LocalContactCache.getSortedDistinctNameNumberPairs();
			} else if (selectModel == 2){
				localContactsList = LocalContactCache.getSortedNameNumberPairs();
			}

			if (!Utils.collectionIsNullOrEmpty(localContactsList)) {
				// Fresh containers on each load, so letters and positions from an earlier load
				// cannot linger.
				alphaIndexer = new HashMap<String, Integer>();
				sections = new String[localContactsList.size()];

				String preStr = null;
				for (int i = 0; i < localContactsList.size(); i++) {
					L.i(TAG, "localContactsList.get(i)=" + localContactsList.get(i).name);
					L.i(TAG, "localContactsList.get(i).pinyin=" + new ArrayList<String>(localContactsList.get(i).pinyin).get(0));
					// The index letter comes from the first character of the pair's first pinyin
					// string, so every pair needs at least one non-empty pinyin entry.
					String curPinyin = new ArrayList<String>(localContactsList.get(i).pinyin).get(0);
					String curStr = Utils.getIndexText(curPinyin.substring(0, 1));
					// 当前和前一个字符不同的时候
					if (!curStr.equals(preStr)) {
						alphaIndexer.put(curStr, i);
						sections[i] = curStr;
					}
					preStr = curStr;
				}

				// The adapter is made once and reused; later loads and searches only replace its
				// list. If the first load is empty, it stays null.
				if (localContactsListAdapter == null) {
					localContactsListAdapter = new LocalContactsListAdapter(getActivity(), localContactsList, 1,isShowCheckbox);
					vLocalContactsList.setAdapter(localContactsListAdapter);
				}
				localContactsListAdapter.setLocalContactsList(localContactsList);
				vIndexListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

				vEmptyTips.setVisibility(View.GONE);
				vIndexListView.setVisibility(View.VISIBLE);

				// Puts the adapter back into normal display after an earlier search.
				localContactsListAdapter.setSearch(false);
			} else {
				// On an empty result only the empty tip changes; the adapter and the index keep
				// whatever they showed before.
				vEmptyTips.setVisibility(View.VISIBLE);
			}

			vLoading.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		MobileBeaviorStatUtils.onEvens(getActivity(), "MODULE", "手机通讯录列表");

		// Registered here and unregistered in onPause, so refresh broadcasts are acted on only
		// while the fragment is resumed.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("REFRESH_LOCAL_CONTACTS");
		intentFilter.addAction("MAKE_A_CALL");
		receiver = new Receiver();
		getActivity().registerReceiver(receiver, intentFilter);

		// registerContentObserver
		localContactsContentResolver = new LocalContactsContentResolver(getActivity());
		// Watches all contact data rows, including descendant URIs. A new observer is created on
		// each resume, so onPause must unregister it before the next onResume replaces the field.
		getActivity().getContentResolver().registerContentObserver(ContactsContract.Data.CONTENT_URI, true,
				localContactsContentResolver);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(receiver);
		getActivity().getContentResolver().unregisterContentObserver(localContactsContentResolver);

		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Filters localContactsList, so a load must have run first. It also needs an existing adapter,
	 * which the handler checks before calling.
	 */
	public void search(String keyword) {
		vEmptyTips.setVisibility(View.GONE);
		vLoading.setVisibility(View.VISIBLE);

		searchResultList.clear();

		// Each regex metacharacter gets a backslash so the keyword matches literally, for example
		// "a.b" becomes a\.b. Backslash is escaped first so the backslashes added by later steps
		// are not doubled.
		String regExpString = keyword;
		regExpString = regExpString.replaceAll("\\\\", "\\\\\\\\");
		regExpString = regExpString.replaceAll("\\^", "\\\\^");
		regExpString = regExpString.replaceAll("\\$", "\\\\\\$");
		regExpString = regExpString.replaceAll("\\*", "\\\\\\*");
		regExpString = regExpString.replaceAll("\\+", "\\\\\\+");
		regExpString = regExpString.replaceAll("\\?", "\\\\\\?");
		regExpString = regExpString.replaceAll("\\.", "\\\\.");
		regExpString = regExpString.replaceAll("\\|", "\\\\|");
		regExpString = regExpString.replaceAll("\\{", "\\\\{");
		regExpString = regExpString.replaceAll("\\}", "\\\\}");
		regExpString = regExpString.replaceAll("\\[", "\\\\[");
		regExpString = regExpString.replaceAll("\\]", "\\\\]");
		regExpString = regExpString.replaceAll("\\(", "\\\\(");
		regExpString = regExpString.replaceAll("\\)", "\\\\)");
		Pattern regExp = Pattern.compile(regExpString, Pattern.CASE_INSENSITIVE);

		// Per contact the first hit wins, in this order: full pinyin (hitType 2, hitWords is that
		// pinyin), initials (hitType 1, hitWords is the name), number (hitType 3), then name.
		// Example: "zh" against "zhangsan" gives hitType 2 with highlight 0 to 2. The hit fields
		// are written onto the shared pair objects, which the adapter reads.
		boolean isMatch = false;
		for (NameNumberPair nameNumberPair : localContactsList) {
			isMatch = false;
			for (String pinyin : nameNumberPair.pinyin) {
				Matcher m = regExp.matcher(pinyin.toLowerCase());
				if (m.find()) {
					isMatch = true;
					nameNumberPair.hitType = 2;
					nameNumberPair.hitWords = pinyin;
					nameNumberPair.highlightStart = m.start();
					nameNumberPair.highlightEnd = m.end();
					break;
				}
			}

			if (!isMatch) {
				for (String easyPinyin : nameNumberPair.easyPinyin) {
					Matcher m = regExp.matcher(easyPinyin.toLowerCase());
					if (m.find()) {
						isMatch = true;
						nameNumberPair.hitType = 1;
						nameNumberPair.hitWords = nameNumberPair.name;
						nameNumberPair.highlightStart = m.start();
						nameNumberPair.highlightEnd = m.end();
						break;
					}
				}
			}

			if (!isMatch) {
				Matcher m = regExp.matcher(nameNumberPair.number);
				if (m.find()) {
					isMatch = true;
					nameNumberPair.hitType = 3;
					nameNumberPair.hitWords = nameNumberPair.number;
					nameNumberPair.highlightStart = m.start();
					nameNumberPair.highlightEnd = m.end();
				}
			}

			// A match on the name alone adds the pair but writes no hit fields, so they keep what
			// an earlier search left.
			if (!isMatch) {
				Matcher m = regExp.matcher(nameNumberPair.name);
				if (m.find()) {
					isMatch = true;
				}
			}

			if (isMatch) {
				searchResultList.add(nameNumberPair);
			}
		}

		// With no match the toast and empty tip appear, but the empty list is still swapped into
		// the adapter below.
		if (Utils.collectionIsNullOrEmpty(searchResultList)) {
			Toast.makeText(getActivity(), "找过了，没找到您要找的人哦。", Toast.LENGTH_SHORT).show();
			vEmptyTips.setVisibility(View.VISIBLE);
		}

		// 是筛选显示,隐藏索引拼音
		vIndexListView.setVisibility(View.GONE);
		localContactsListAdapter.setSearch(true);
		localContactsListAdapter.setLocalContactsList(searchResultList);
		localContactsListAdapter.notifyDataSetInvalidated();

		vLoading.setVisibility(View.GONE);
	}

	/**
	 * Same matching as search(String), but it touches no views. The caller receives the
	 * searchResultList field itself, which the next search clears and refills.
	 */
	public void search(String keyword, UICallBack uiCallBack) {
		searchResultList.clear();

		String regExpString = keyword;
		regExpString = regExpString.replaceAll("\\\\", "\\\\\\\\");
		regExpString = regExpString.replaceAll("\\^", "\\\\^");
		regExpString = regExpString.replaceAll("\\$", "\\\\\\$");
		regExpString = regExpString.replaceAll("\\*", "\\\\\\*");
		regExpString = regExpString.replaceAll("\\+", "\\\\\\+");
		regExpString = regExpString.replaceAll("\\?", "\\\\\\?");
		regExpString = regExpString.replaceAll("\\.", "\\\\.");
		regExpString = regExpString.replaceAll("\\|", "\\\\|");
		regExpString = regExpString.replaceAll("\\{", "\\\\{");
		regExpString = regExpString.replaceAll("\\}", "\\\\}");
		regExpString = regExpString.replaceAll("\\[", "\\\\[");
		regExpString = regExpString.replaceAll("\\]", "\\\\]");
		regExpString = regExpString.replaceAll("\\(", "\\\\(");
		regExpString = regExpString.replaceAll("\\)", "\\\\)");
		Pattern regExp = Pattern.compile(regExpString, Pattern.CASE_INSENSITIVE);

		boolean isMatch = false;
		for (NameNumberPair nameNumberPair : localContactsList) {
			isMatch = false;
			for (String pinyin : nameNumberPair.pinyin) {
				Matcher m = regExp.matcher(pinyin.toLowerCase());
				if (m.find()) {
					isMatch = true;
					nameNumberPair.hitType = 2;
					nameNumberPair.hitWords = pinyin;
					nameNumberPair.highlightStart = m.start();
					nameNumberPair.highlightEnd = m.end();
					break;
				}
			}

			if (!isMatch) {
				for (String easyPinyin : nameNumberPair.easyPinyin) {
					Matcher m = regExp.matcher(easyPinyin.toLowerCase());
					if (m.find()) {
						isMatch = true;
						nameNumberPair.hitType = 1;
						nameNumberPair.hitWords = nameNumberPair.name;
						nameNumberPair.highlightStart = m.start();
						nameNumberPair.highlightEnd = m.end();
						break;
					}
				}
			}

			if (!isMatch) {
				Matcher m = regExp.matcher(nameNumberPair.number);
				if (m.find()) {
					isMatch = true;
					nameNumberPair.hitType = 3;
					nameNumberPair.hitWords = nameNumberPair.number;
					nameNumberPair.highlightStart = m.start();
					nameNumberPair.highlightEnd = m.end();
				}
			}

			if (!isMatch) {
				Matcher m = regExp.matcher(nameNumberPair.name);
				if (m.find()) {
					isMatch = true;
				}
			}

			if (isMatch) {
				searchResultList.add(nameNumberPair);
			}
		}

		if (Utils.collectionIsNullOrEmpty(searchResultList)) {
			uiCallBack.callBack(DATA_KEY_QUERY_LOCAL_CONTACT, -3, null);
		} else {
			uiCallBack.callBack(DATA_KEY_QUERY_LOCAL_CONTACT, 1, searchResultList);
		}
	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
	}

	/**
	 * do something when local contact change
	 */
	@Override
	public void onFinished(String key) {
		// Only the "localContacts" key reacts. A non-empty keyword (by Utils.isEmpty) takes the
		// search path.
		if (key.equals("localContacts")) {
			if (Utils.isEmpty(keyword)) {
				handler.sendEmptyMessage(LOAD_LOCAL_CONTACTS);
			} else {
				handler.sendEmptyMessage(SEARCH_LOCAL_CONTACTS);
			}
		}
	}

	@Override
	public void onSelectedItemsChange(Set<Serializable> selectedItems) {
		L.i("mcm", "localfragment onSelectedItemsChange selectedItems.size=="+selectedItems.size());
		if (localContactsListAdapter != null) {
			localContactsListAdapter.setSelectedItem(selectedItems);
			localContactsListAdapter.notifyDataSetChanged();
		}
	}

	private class LetterListViewListener implements IndexListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no contacts have no entry, so touching them does nothing.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);

				vLocalContactsList.setSelection(position);

				// position is always the start of a run, so sections holds a letter there rather
				// than null.
				vFirstWordTips.setText(sections[position]);
				vFirstWordTips.setVisibility(View.VISIBLE);
				// Dropping the pending hide message restarts the 1.5 second timer, so the tip
				// stays visible while the finger keeps moving.
				handler.removeMessages(HIDDEN_FIRST_WORD_TIPS);
				handler.sendEmptyMessageDelayed(HIDDEN_FIRST_WORD_TIPS, 1500);

			}
		}
	}

	/**
	 * 更新联系人的handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This handler runs on the looper of the thread that created the fragment, so
			// onFinished can post here from any thread and the view work still happens here.
			switch (msg.what) {
			case LOAD_LOCAL_CONTACTS: {
				loadLocalContacts();
			}
				break;
			// Reloads the full list first so the search runs on fresh data; it skips the search
			// when no adapter exists, which happens when the load found nothing.
			case SEARCH_LOCAL_CONTACTS: {
				if (getActivity() != null) {
					loadLocalContacts();
					if (localContactsListAdapter != null) {
						search(keyword);
					}
				}
			}
				break;
			case HIDDEN_FIRST_WORD_TIPS: {
				vFirstWordTips.setVisibility(View.GONE);
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// During a search the adapter holds searchResultList, so position indexes the filtered
		// rows.
		if (getActivity() instanceof OnLocalContactClickListener) {
			((OnLocalContactClickListener) getActivity())
					.onLocalContactClick(localContactsListAdapter.getItem(position));
		}
	}

	public interface OnLocalContactClickListener {
		void onLocalContactClick(NameNumberPair contact);
	};

	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Restarts the cache load; when it finishes, onFinished reloads or searches again.
			if (intent.getAction().equals("REFRESH_LOCAL_CONTACTS")) {
				LocalContactCache.init(getActivity(), true, LocalContactsFragment.this, "localContacts");
			}
		}
	}
}
