/*
 * Loads the device's phone-number rows from the contacts provider on a background thread and keeps
 * them in three static maps that every instance shares: pair by normalized number, pair by contact
 * id, and number list by contact id. init creates the instance and the maps. It then either runs
 * the query and sets isInitFinished, or, when the cache is already filled, waits for that flag
 * before calling the listener. The static getters read those maps and return null until init has
 * run once. The two sort methods order copies of the pairs by pinyin, putting English names first
 * within a shared initial.
 */
package cn.mellerex.btsp.enhanced.android.db.action;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.util.Log;

import cn.mellerex.btsp.enhanced.android.db.dto.PhoneNumber;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.PinYin;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalContactCache {

    private static final String TAG = "LocalContactCache";

    /**
     * 本地联系人号码缓存，以号码为键。
     */
    private static Map<String, NameNumberPair> mCache;

    /**
     * Maps a contact id to every normalized number row of that contact, appended in the order the
     * cursor returns them.
     */
    private static Map<Integer, List<PhoneNumber>> idNumbersMapCache;
    /**
     * Maps a contact id to one pair. When a contact has several numbers, the pair from the last
     * row read wins, so each contact appears once.
     */
    private static Map<Integer, NameNumberPair> idNameNumberPairCache;

    /**
     * Set by init. The getters treat a null value as not yet initialized.
     */
    private static LocalContactCache mInstance;
    /**
     * Context of the latest init call, used for the content resolver and for the label strings.
     */
    private static Context mContext;

    /**
     * Clears isInitFinished when a query will run, then works on a new thread. The listener is called on that
     * thread with key unchanged, so UI work must be posted by the caller. A query runs when
     * isNeedReload is true or mCache is null or empty.
     */
    public static void init(Context context, final boolean isNeedReload, final OnFinishedListener onFinishedListener,
            final String key) {
        // Lowering the flag before the thread starts makes a later init that skips the query wait
        // in its polling loop until this reload ends.
        if (isNeedReload || Utils.mapIsNullOrEmpty(mCache)) {
            isInitFinished = false;
        }
        // A new instance is made on each call, but the constructor creates the maps only when they
        // are still null, so cached data survives.
        mInstance = new LocalContactCache(context, isNeedReload);

        // 在子线程中查询本地通讯录
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 根据isNeedReload和缓存是否为空判断是否需要重新查询联系人
                if (isNeedReload || Utils.mapIsNullOrEmpty(mCache)) {
                    queryContatcs();
                    isInitFinished = true;
                } else {
                    // The cache is filled but another query may still be running, so this polls
                    // every 500 ms until that query sets the flag. If the flag is already true,
                    // the loop exits at once.
                    while (!isInitFinished) {
                        try {
                            Log.i(TAG, "wait 500ms for LocalContactCache init finish.");
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }

                if (onFinishedListener != null) {
                    onFinishedListener.onFinished(key);
                }
            }
        }).start();
    };

    /**
     * Volatile, so a polling worker thread sees the write made by the querying thread.
     */
    public static volatile boolean isInitFinished = false;

    LocalContactCache(Context context, boolean isNeedReload) {
        if (mCache == null) {
            mCache = new HashMap<String, NameNumberPair>();
        }
        if (idNumbersMapCache == null) {
            idNumbersMapCache = new HashMap<Integer, List<PhoneNumber>>();
        }
        if (idNameNumberPairCache == null) {
            idNameNumberPairCache = new HashMap<Integer, NameNumberPair>();
        }
        mContext = context;
    }

    /**
     * Columns requested from the Data table for each phone row.
     */
    private final static String[] CONTACTS_PROJECTION = { Phone._ID, Phone.CONTACT_ID, Phone.RAW_CONTACT_ID,
            Phone.DISPLAY_NAME, Phone.LAST_TIME_CONTACTED,
            Phone.MIMETYPE, Phone.NUMBER, Phone.TYPE, Phone.STARRED };

    /**
     * Runs one query for phone rows sorted by display name and rebuilds all three maps from it. A
     * null or empty cursor leaves them cleared.
     */
    private static boolean queryContatcs() {
        // Restricting MIMETYPE to the phone item type keeps only phone-number rows from the
        // generic Data table.
        final String selection = Phone.MIMETYPE + " = '" + Phone.CONTENT_ITEM_TYPE + "'";
        final Uri baseUri = Data.CONTENT_URI;
        final ContentResolver cr = mContext.getContentResolver();
        Cursor contactsCursor = cr
                .query(baseUri, CONTACTS_PROJECTION, selection, null, Phone.DISPLAY_NAME);

        if (contactsCursor != null && contactsCursor.moveToFirst()) {
            try {
                // The three maps are cleared and refilled together while holding the class
                // lock.
                synchronized (LocalContactCache.class) {
                    mCache.clear();
                    idNumbersMapCache.clear();
                    idNameNumberPairCache.clear();
                    // Column indexes are looked up once, before the loop, rather than on each row.
                    final int _id = contactsCursor.getColumnIndex(Phone._ID);
                    final int _contact_id = contactsCursor.getColumnIndex(Phone.CONTACT_ID);
                    final int _raw_contact_id = contactsCursor.getColumnIndex(Phone.RAW_CONTACT_ID);
                    final int numberlIndex = contactsCursor.getColumnIndex(Phone.NUMBER);
                    final int nameIndex = contactsCursor.getColumnIndex(Phone.DISPLAY_NAME);
                    final int lableIndex = contactsCursor.getColumnIndex(Phone.TYPE);
                    final int starredIndex = contactsCursor.getColumnIndex(Phone.STARRED);
                    do {
                        int id = contactsCursor.getInt(_id);
                        int contact_id = contactsCursor.getInt(_contact_id);
                        int raw_contact_id = contactsCursor.getInt(_raw_contact_id);
                        int starred = contactsCursor.getInt(starredIndex);

                        String number = contactsCursor.getString(numberlIndex);
                        // A null or empty number skips normalization and is stored as read.
                        if (!Utils.isEmpty(number)) {
                            // 去掉空格、横线和国家码
                            number = number.replaceAll(" ", "").replaceAll("-", "");

                            // Only a leading country code is removed. For example, "+86 10-1234"
                            // becomes "+86101234" and then "101234".
                            if (number.startsWith("+86")) {
                                number = number.replaceFirst("\\+86", "");
                            } else if (number.startsWith("0086")) {
                                number = number.replaceFirst("0086", "");
                            }
                        }

                        String displayName = contactsCursor.getString(nameIndex);

                        // Maps the phone type code to its localized label through the platform's
                        // label resource.
                        String lable =
                                mContext.getString(Phone
                                        .getTypeLabelResource(contactsCursor.getInt(lableIndex)));

                        // Builds one pair per row with the name's full pinyin set and first-letter
                        // set; the sorts read the first pinyin entry.
                        NameNumberPair nameNumberPair =
                                new NameNumberPair(contact_id, displayName,
                                        PinYin.getPinyinSet(displayName),
                                        PinYin.getPinyinFirstWordSet(displayName),
                                        number, lable, true, starred);
                        // Keyed by normalized number, so when two rows share a number the later
                        // row overwrites the earlier one. Likewise, in idNameNumberPairCache a
                        // contact's later row replaces its earlier ones.
                        mCache.put(number, nameNumberPair);
                        idNameNumberPairCache.put(contact_id, nameNumberPair);

                        PhoneNumber phoneNumber = new PhoneNumber();
                        phoneNumber.id = id;
                        phoneNumber.contactId = contact_id;
                        phoneNumber.rawContactId = raw_contact_id;
                        phoneNumber.phoneType = contactsCursor.getInt(lableIndex);
                        phoneNumber.phoneNumber = number;

                        // The first row of a contact creates its list, and later rows append to
                        // it.
                        if (idNumbersMapCache.containsKey(contact_id)
                                && idNumbersMapCache.get(contact_id) != null) {
                            idNumbersMapCache.get(contact_id).add(phoneNumber);
                        } else {
                            List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();
                            phoneNumbers.add(phoneNumber);
                            idNumbersMapCache.put(contact_id, phoneNumbers);
                        }

                    } while (contactsCursor.moveToNext());
                }
            } finally {
                contactsCursor.close();
            }
        } else {
            // With no rows, the caches are emptied under the same lock, so a later init sees an
            // empty cache and queries again.
            L.i("mcm", "contactsCursor == null && contactsCursor.moveToFirst()");
            if (contactsCursor != null) {
                contactsCursor.close();
            }
            synchronized (LocalContactCache.class) {
                mCache.clear();
                idNumbersMapCache.clear();
                idNameNumberPairCache.clear();
            }
        }
        return true;

    }

    /**
     * 从临时缓存中查找号码名字。
     *
     * @param mobileNumber 手机号码
     * @return 联系人名字，如果在联系人列表中没找到，则返回null。
     */
    public static String getDisplayName(String mobileNumber) {
        // Exact lookup against normalized numbers. The argument must already have spaces, dashes
        // and a leading +86 or 0086 removed to match.
        String name = null;
        if (mInstance != null && mCache != null) {
            NameNumberPair nameNumberPair = mCache.get(mobileNumber);
            if (nameNumberPair != null) {
                name = nameNumberPair.name;
            }
        }
        return name;
    }

    /**
     * 获取号码和名称队如表。
     *
     * @return 本地联系人号码表
     */
    public static Map<String, NameNumberPair> getNumberMap() {
        // Returns the live shared map, not a copy, so its contents change when a query refills it.
        if (mInstance != null && mCache != null)
            return mCache;
        return null;
    }

    /**
     * 获取号码和名称队。
     *
     * @return 本地联系人号码和名字对
     */
    public static NameNumberPair getNameNumberPair(String number) {
        if (mInstance != null && mCache != null) {
            return mCache.get(number);
        }
        return null;
    }

    /**
     * 获取指定联系人的所有号码
     *
     * @return 本地联系人所有号码
     */
    public static List<PhoneNumber> getPhoneNumbers(int id) {
        // Null when init has not run or when the contact has no phone rows.
        if (mInstance != null && idNumbersMapCache != null) {
            return idNumbersMapCache.get(id);
        }
        return null;
    }

    /**
     * 获取号码和名称队。
     *
     * @return 本地联系人号码和名字对
     */
    public static Collection<NameNumberPair> getNameNumberPairs() {
        // values() is a view of the map with one entry per distinct number, so a contact with two
        // numbers appears twice.
        if (mInstance != null && mCache != null) {
            return mCache.values();
        }
        return null;
    }

    /**
     * 获取所有的本地联系人
     *
     * @return 本地联系人
     */
    public static Collection<NameNumberPair> getDistinctNameNumberPairs() {
        // A view holding one pair per contact id, backed by the live map.
        if (mInstance != null && idNameNumberPairCache != null) {
            return idNameNumberPairCache.values();
        }
        return null;
    }

    /**
     * 获取本地联系人常用联系人
     */
    public static Collection<NameNumberPair> getDistinctStarredNameNumberPairs() {
        Set<NameNumberPair> nameNumberPairs = null;
        // Filters the per-contact pairs on starred == 1 into a new set. The set is empty when none
        // are starred, and the result is null before init.
        if (mInstance != null && idNameNumberPairCache != null) {
            nameNumberPairs = new HashSet<NameNumberPair>();
            for (NameNumberPair pair : idNameNumberPairCache.values()) {
                if (pair.starred == 1) {
                    nameNumberPairs.add(pair);
                }
            }
        }

        return nameNumberPairs;
    }

    /**
     * 获取排序后的所有号码和名称。
     *
     * @return 排序后的所有号码和名称。
     */
    public static List<NameNumberPair> getSortedDistinctNameNumberPairs() {
        // Sorts a copy of the per-contact pairs, so the cache itself is not reordered. Any
        // exception, such as one from an empty pinyin set, is printed and null is returned.
        try {
            if (getDistinctNameNumberPairs() != null) {
                List<NameNumberPair> list = new ArrayList<NameNumberPair>(
                        getDistinctNameNumberPairs());
                // 按照PinYin由小到大排序
                Collections.sort(list, new Comparator<NameNumberPair>() {
                    @Override
                    public int compare(NameNumberPair lhs, NameNumberPair rhs) {
                        // Uses the first pinyin entry in the set's iteration order; the comparison
                        // needs that entry to be non-empty.
                        String lhspy = new ArrayList<String>(lhs.pinyin).get(0);
                        String rhspy = new ArrayList<String>(rhs.pinyin).get(0);
                        // Example: pinyin "li" and "liu" share the initial l. If neither name is
                        // English they compare by pinyin, so "li" sorts first. Within one initial,
                        // a name that Utils.isEnglish accepts goes before one it rejects, and
                        // identical pinyin falls back to comparing the names themselves.
                        if (lhspy.substring(0, 1).equalsIgnoreCase(rhspy.substring(0, 1))) {
                            String lhname = lhs.name;
                            String rhname = rhs.name;
                            if (Utils.isEnglish(lhname) && !Utils.isEnglish(rhname)) {
                                return -1;
                            }

                            if (!Utils.isEnglish(lhname) && Utils.isEnglish(rhname)) {
                                return 1;
                            }

                            if (lhspy.equalsIgnoreCase(rhspy)) {
                                return lhname.compareTo(rhname);
                            } else {
                                return lhspy.compareToIgnoreCase(rhspy);
                            }
                        } else {
                            return lhspy.compareToIgnoreCase(rhspy);
                        }
                    }
                });
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取排序后的所有号码和名称。
     *
     * @return 排序后的所有号码和名称。
     */
    public static List<NameNumberPair> getSortedNameNumberPairs() {
        // Uses the same ordering as getSortedDistinctNameNumberPairs, but over one pair per number
        // and without catching exceptions, so an exception from the comparator reaches the caller.
        List<NameNumberPair> list = null;
        if (getNameNumberPairs() != null) {
            list = new ArrayList<NameNumberPair>(getNameNumberPairs());
            // 按照PinYin由小到大排序
            Collections.sort(list, new Comparator<NameNumberPair>() {
                @Override
                public int compare(NameNumberPair lhs, NameNumberPair rhs) {
                    String lhspy = new ArrayList<String>(lhs.pinyin).get(0);
                    String rhspy = new ArrayList<String>(rhs.pinyin).get(0);
                    if (lhspy.substring(0, 1).equalsIgnoreCase(rhspy.substring(0, 1))) {
                        String lhname = lhs.name;
                        String rhname = rhs.name;
                        if (Utils.isEnglish(lhname) && !Utils.isEnglish(rhname)) {
                            return -1;
                        }

                        if (!Utils.isEnglish(lhname) && Utils.isEnglish(rhname)) {
                            return 1;
                        }

                        if (lhspy.equalsIgnoreCase(rhspy)) {
                            return lhname.compareTo(rhname);
                        } else {
                            return lhspy.compareToIgnoreCase(rhspy);
                        }
                    } else {
                        return lhspy.compareToIgnoreCase(rhspy);
                    }
                }
            });
        }
        return list;
    }

    /**
     * Logs the contact-id to number-list map. init must have created the map first.
     */
    public static void upLoadContact() {
        L.d("mcm", idNumbersMapCache.toString());
    }

    /**
     * Logs the contact-id to pair map. init must have created the map first.
     */
    public static void downLoadContact() {
        L.d("mcm", idNameNumberPairCache.toString());
    }

}
