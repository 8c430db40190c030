package cn.mellerex.btsp.enhanced.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.action.OnFinishedListener;
import cn.mellerex.btsp.enhanced.android.db.dao.ContactsDao;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Company-directory number cache (the company counterpart of LocalContactCache): looks numbers up as
 * colleagues in each downloaded company database, and caches the name, company and department, and company
 * icon key by number.
 */
public class EContactsCache {

	private static volatile Map<String, NameNumberPair> numberMap;

	/** Queries in the background, then calls onFinished(key) on the main thread */
	public static void init(Context context, Set<String> numbers, final OnFinishedListener onFinishedListener,
			final String key) {
		final Context appContext = context.getApplicationContext();
		final Set<String> queryNumbers = new HashSet<String>();
		if (numbers != null) {
			for (String n : numbers) {
				if (n != null) queryNumbers.add(n.replaceFirst("^\\+86", ""));
			}
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				numberMap = query(appContext, queryNumbers);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (onFinishedListener != null) onFinishedListener.onFinished(key);
					}
				});
			}
		}).start();
	}

	private static Map<String, NameNumberPair> query(Context context, Set<String> numbers) {
		Map<String, NameNumberPair> map = new HashMap<String, NameNumberPair>();
		if (numbers.isEmpty()) return map;
		List<TokenEntity> tokens = BTSPApplication.getInstance().getToken(false);
		for (TokenEntity token : tokens) {
			if (!CacheConfig.dbIsDownload(context, token.nodeCode, token.assiCompanyId)) continue;
			ContactsDao dao = null;
			try {
				dao = new ContactsDao(context, token);
				List<ContactsEntity> list = dao.queryEContactByMobile(numbers);
				if (list == null) continue;
				for (ContactsEntity c : list) {
					for (String phone : new String[] { c.mobile1, c.mobile2, c.officePhone, c.homePhone }) {
						if (phone != null && numbers.contains(phone)) {
							put(map, phone, c, token);
						}
					}
				}
			} catch (Exception e) {
				L.e("mcm", e.getMessage(), e);
			} finally {
				if (dao != null) dao.close();
			}
		}
		return map;
	}

	/** A number found in several companies gets each company's details appended */
	private static void put(Map<String, NameNumberPair> map, String number, ContactsEntity c, TokenEntity token) {
		NameNumberPair pair = map.get(number);
		if (pair == null) {
			pair = new NameNumberPair(c.contactId, c.name, PinYin.getPinyinSet(c.name),
					PinYin.getPinyinFirstWordSet(c.name), number, null, token.assiCompanyId, token.nodeCode,
					new ArrayList<String>(), new ArrayList<String>(), c.installed, c.sex);
			map.put(number, pair);
		}
		pair.orgInfos.add(Utils.returnNotNull(token.companyName) + " " + Utils.returnNotNull(c.departmentName));
		pair.iconKeys.add(token.nodeCode + token.assiCompanyId);
	}

	public static Map<String, NameNumberPair> getNumberMap() {
		return numberMap;
	}

	public static NameNumberPair getNameNumberPair(String number) {
		Map<String, NameNumberPair> map = numberMap;
		if (map == null || number == null) return null;
		NameNumberPair pair = map.get(number);
		return pair != null ? pair : map.get(number.replaceFirst("^\\+86", ""));
	}
}
