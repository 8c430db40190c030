package cn.mellerex.btsp.enhanced.android.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import cn.mellerex.btsp.enhanced.android.model.LocalContactBackupModel;
import cn.mellerex.btsp.enhanced.android.model.LocalContactBackupModelCollation;
import cn.mellerex.btsp.enhanced.android.model.LocalContactBackupPhoneNumber;
import cn.mellerex.btsp.enhanced.android.request.LocalContactTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Backup and restore of the phone's contacts: reads and writes the phone's address book, uploads/downloads
 * through LocalContactTask, and returns results through the dialog's UICallBack (main thread). On restore,
 * contacts with the same name as one on the phone are left to the user to merge numbers or not; the rest are
 * created directly.
 */
public class ContactUtils {

	public static final String DATA_KEY_DEAL_CONTACT = "DATA_KEY_DEAL_CONTACT";
	public static final String DATA_KEY_RESTORE_CONTACT = "DATA_KEY_RESTORE_CONTACT";
	public static final String DATA_KEY_RESTORE_CONTACT_CONFIICT = "DATA_KEY_RESTORE_CONTACT_CONFIICT";

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ContactUtils(Context context) {
		this.context = context;
	}

	/** Reads the phone's contacts, then uploads them as a backup */
	public void backup(final ContactUpdateDialog dialog) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<LocalContactBackupModel> list = readLocalContacts();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (list == null) {
							dialog.callBack(LocalContactTask.DATA_KEY_UPLOAD_CONTACT, -1, null);
						} else {
							new LocalContactTask(context).upLoad(list, dialog);
						}
					}
				});
			}
		}).start();
	}

	/** Downloads the backup */
	public void download(ContactUpdateDialog dialog) {
		new LocalContactTask(context).downLoad(dialog);
	}

	/** Whether the backup has a contact with the same name as one on the phone */
	public boolean checkIsDuxple(List<LocalContactBackupModel> backups) {
		List<LocalContactBackupModel> locals = readLocalContacts();
		Set<String> names = new HashSet<String>();
		if (locals != null) {
			for (LocalContactBackupModel m : locals) names.add(m.getName());
		}
		for (LocalContactBackupModel m : backups) {
			if (names.contains(m.getName())) return true;
		}
		return false;
	}

	/** Restores the ones without a name clash; clashes (one from the backup, one on the phone) go back to the dialog */
	public void DealContact(final List<LocalContactBackupModel> backups, final ContactUpdateDialog dialog) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<LocalContactBackupModel> result = new ArrayList<LocalContactBackupModel>();
				boolean ok = false;
				List<LocalContactBackupModel> locals = readLocalContacts();
				if (locals != null) {
					Map<String, List<LocalContactBackupModel>> localByName = groupByName(locals);
					List<LocalContactBackupModel> fresh = new ArrayList<LocalContactBackupModel>();
					for (LocalContactBackupModel m : backups) {
						List<LocalContactBackupModel> same = localByName.get(m.getName());
						if (same == null) {
							fresh.add(m);
						} else {
							m.setLocal(false);
							result.add(m);
							for (LocalContactBackupModel local : same) {
								if (!result.contains(local)) result.add(local);
							}
						}
					}
					ok = insertContacts(fresh);
				}
				post(dialog, DATA_KEY_DEAL_CONTACT, ok ? 1 : -1, result);
			}
		}).start();
	}

	/** Creates them all as phone contacts */
	public void restore(final ContactUpdateDialog dialog, final List<LocalContactBackupModel> backups) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				post(dialog, DATA_KEY_RESTORE_CONTACT, insertContacts(backups) ? 1 : -1, null);
			}
		}).start();
	}

	/** Chosen groups: merges the backup's numbers the phone lacks into the phone contact of the same name */
	public void restoreConfilct(final ContactUpdateDialog dialog, final List<LocalContactBackupModelCollation> collations) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = true;
				for (LocalContactBackupModelCollation collation : collations) {
					if (collation.getIsCheck() && !mergeCollation(collation.getPersonList())) ok = false;
				}
				post(dialog, DATA_KEY_RESTORE_CONTACT_CONFIICT, ok ? 1 : -1, null);
			}
		}).start();
	}

	/** Groups by name (keeping the order), selected by default */
	public List<LocalContactBackupModelCollation> LoaclContactBackupModelListToLLoaclContactBackupModelCollationList(
			List<LocalContactBackupModel> list) {
		List<LocalContactBackupModelCollation> collations = new ArrayList<LocalContactBackupModelCollation>();
		if (list == null) return collations;
		for (List<LocalContactBackupModel> persons : groupByName(list).values()) {
			LocalContactBackupModelCollation collation = new LocalContactBackupModelCollation(persons);
			collation.setIsCheck(true);
			collations.add(collation);
		}
		return collations;
	}

	private Map<String, List<LocalContactBackupModel>> groupByName(List<LocalContactBackupModel> list) {
		Map<String, List<LocalContactBackupModel>> map = new LinkedHashMap<String, List<LocalContactBackupModel>>();
		for (LocalContactBackupModel m : list) {
			List<LocalContactBackupModel> group = map.get(m.getName());
			if (group == null) {
				group = new ArrayList<LocalContactBackupModel>();
				map.put(m.getName(), group);
			}
			group.add(m);
		}
		return map;
	}

	private void post(final UICallBack callBack, final String key, final int code, final Object data) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.callBack(key, code, data);
			}
		});
	}

	private static String normalize(String number) {
		return number == null ? "" : number.replaceAll("[\\s-]", "");
	}

	/** Reads the phone's contacts that have numbers; null on failure */
	private List<LocalContactBackupModel> readLocalContacts() {
		Map<String, LocalContactBackupModel> map = new LinkedHashMap<String, LocalContactBackupModel>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
			while (cursor != null && cursor.moveToNext()) {
				String id = cursor.getString(0);
				LocalContactBackupModel m = map.get(id);
				if (m == null) {
					m = new LocalContactBackupModel(Utils.returnNotNull(cursor.getString(1)),
							new ArrayList<LocalContactBackupPhoneNumber>());
					m.setContact_id(id);
					m.setLocal(true);
					map.put(id, m);
				}
				m.getNumbers().add(new LocalContactBackupPhoneNumber(cursor.getString(2)));
			}
			return new ArrayList<LocalContactBackupModel>(map.values());
		} catch (Exception e) {
			L.e("mcm", e.getMessage(), e);
			return null;
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	private boolean insertContacts(List<LocalContactBackupModel> list) {
		boolean ok = true;
		for (LocalContactBackupModel m : list) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, m.getName()).build());
			addPhoneOps(ops, -1, m.getNumbers(), new HashSet<String>());
			ok &= apply(ops);
		}
		return ok;
	}

	/** A rawContactId of -1 refers to the RawContact inserted first in the same batch */
	private void addPhoneOps(ArrayList<ContentProviderOperation> ops, long rawContactId,
			List<LocalContactBackupPhoneNumber> numbers, Set<String> existing) {
		if (numbers == null) return;
		for (LocalContactBackupPhoneNumber n : numbers) {
			if (Utils.isEmpty(n.getNumber()) || !existing.add(normalize(n.getNumber()))) continue;
			ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI);
			if (rawContactId < 0) b.withValueBackReference(Data.RAW_CONTACT_ID, 0);
			else b.withValue(Data.RAW_CONTACT_ID, rawContactId);
			ops.add(b.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, n.getNumber())
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		}
	}

	private boolean apply(ArrayList<ContentProviderOperation> ops) {
		if (ops.isEmpty()) return true;
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return true;
		} catch (Exception e) {
			L.e("mcm", e.getMessage(), e);
			return false;
		}
	}

	/** Merges same-name contacts: adds the backup's numbers to the phone contact, or creates one if there is none */
	private boolean mergeCollation(List<LocalContactBackupModel> persons) {
		LocalContactBackupModel local = null;
		List<LocalContactBackupPhoneNumber> backupNumbers = new ArrayList<LocalContactBackupPhoneNumber>();
		for (LocalContactBackupModel p : persons) {
			if (p.isLocal() && local == null) local = p;
			else if (!p.isLocal() && p.getNumbers() != null) backupNumbers.addAll(p.getNumbers());
		}
		if (local == null) {
			return insertContacts(persons);
		}
		long rawId = -1;
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
				RawContacts.CONTACT_ID + "=?", new String[] { local.getContact_id() }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) rawId = cursor.getLong(0);
			cursor.close();
		}
		if (rawId < 0) return false;
		Set<String> existing = new HashSet<String>();
		for (LocalContactBackupPhoneNumber n : local.getNumbers()) existing.add(normalize(n.getNumber()));
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		addPhoneOps(ops, rawId, backupNumbers, existing);
		return apply(ops);
	}
}
