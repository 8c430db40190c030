/*
 * Reads one contact's name, phone numbers and emails from the Android contacts provider, sets a
 * contact's starred flag, and uploads, downloads or checks contact backups on a remote service.
 * Each public method builds a Handler on the calling thread and starts a worker thread registered
 * with ThreadManager. The worker stores its outcome in an instance field and sends a result code
 * to that Handler, which passes the data key, the code and the field to the UICallBack. The
 * network methods keep a Looper running on the worker until the HTTP response handler's onFinish
 * quits it. The result fields are shared by all calls on one instance, so overlapping calls of the
 * same kind overwrite each other's values.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.util.Base64;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.db.dto.ContactItem;
import cn.mellerex.btsp.enhanced.android.db.dto.Email;
import cn.mellerex.btsp.enhanced.android.db.dto.PhoneNumber;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.LocalContactBackupModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.Header;

/**
 * The RESULT_CODE_* constants and the toJson, toJsonWithArg, getSignature and asyncHttpRequest
 * helpers used below are not declared here, so they come from the BaseTask hierarchy.
 */
public class LocalContactTask extends BaseTask {

    /**
     * These keys are passed as the first argument to UICallBack.callBack, so one listener can tell
     * which operation finished; checkHasBackup also reports under DATA_KEY_DOWNLOAD_CONTACT.
     */
    public static final String DATA_KEY_LOCAL_CONTACT = "LOCAL_CONTACT";
    public static final String DATA_KEY_UPDATE_STARRED = "UPDATE_STARRED";
    public static final String DATA_KEY_UPLOAD_CONTACT = "DATA_KEY_UPLOAD_CONTACT";
    public static final String DATA_KEY_DOWNLOAD_CONTACT = "DATA_KEY_DOWNLOAD_CONTACT";
    public static final String DATA_KEY_CHECK_CONTACT = "DATA_KEY_CHECK_CONTACT";
    public static final String DATA_KEY_DOWNLOAD_CONTACT_OLD = "DATA_KEY_DOWNLOAD_CONTACT_OLD";
    /**
     * Used for the ContentResolver, for the type-label strings and as the context of every HTTP
     * request.
     */
    private Context context;
    /**
     * Filled by queryLocalContact on its worker thread and read by its Handler once the result
     * message arrives.
     */
    private ContactItem contactItem;
    /**
     * Row count from the last updateStarred call: 1 when the contact exists, 0 when no contact has
     * the given id.
     */
    private int result;
    // 本地联系人查询字段
    public static final String[] LOCAL_CONTACT_PROJECTION = new String[] { Data._ID, Data.CONTACT_ID, Data.RAW_CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA15, Data.STARRED };
    // mimetype:mime类型（vnd.android.cursor.item/email_v2）；data1 -
    // mimetype下的主要数据（如邮箱地址）；data2 - data1的类型（住宅、单位）；data15 -
    // data1的类型对应的label；displayName -
    // 联系人名称；_id - data表主键；contactId - contacts表主键；starred -
    // 是否收藏；rawContactId -
    // 联系人原始记录表主键（电话可能有多条，而raw_contact_id的记录只有一条）；
    public static final int mimetypeIdx = 4;
    /**
     * Each index is a column's position in LOCAL_CONTACT_PROJECTION. For example, DATA1 is the
     * sixth entry, so data1Idx is 5. Reordering the projection means changing these too.
     */
    public static final int data1Idx = 5;
    public static final int data2Idx = 6;
    public static final int data15Idx = 7;
    public static final int displayNameIdx = 3;
    public static final int _idIdx = 0;
    public static final int contactIdIdx = 1;
    public static final int starredIdx = 8;
    public static final int rawContactIdIdx = 2;

    /** 与远程服务端交互的返回值 **/
    private boolean upLoadResult;
    /**
     * Backup list parsed by downLoad, downLoadOldVersion and checkHasBackup; the response parsed
     * last is the one reported.
     */
    private List<LocalContactBackupModel> downLoadReult;
    /**
     * Set false at the start of checkHasBackup and true only when the downloaded list has at least
     * one entry.
     */
    private boolean hasBackup;

    public LocalContactTask(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 查询本地联机人信息
     * @param contactId
     * @param eventCallback
     */
    public void queryLocalContact(int contactId, UICallBack eventCallback) {
        // A no-argument Handler binds to the calling thread's Looper, so this method must be
        // called from a thread that has one, such as the main thread; the callback then runs on
        // that thread.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                eventCallback.callBack(DATA_KEY_LOCAL_CONTACT, msg.what, contactItem);
                super.handleMessage(msg);
            }
        };
        final int cId = contactId;
        // Inside run(), this is the anonymous Thread, the same object as t, so the unregister call
        // at the end matches the register call below.
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                // Nothing is posted to this Looper, so it is quit at once and loop() returns.
                Looper.myLooper().quit();
                Cursor cursor = null;
                try {
                    // Keeps only the name, photo, phone and email rows of one contact; the mime
                    // types are contract constants written into the SQL, while the contact id is
                    // bound to the ? placeholder.
                    String selection = Data.MIMETYPE + " in('" + StructuredName.CONTENT_ITEM_TYPE + "','" + Photo.CONTENT_ITEM_TYPE + "','" + Phone.CONTENT_ITEM_TYPE + "','" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "') and " + Data.CONTACT_ID + "=?";
                    Uri baseUri = Data.CONTENT_URI;
                    ContentResolver cr = context.getContentResolver();
                    // Rows come back sorted by MIMETYPE, so rows of the same kind arrive together.
                    cursor = cr.query(baseUri, LOCAL_CONTACT_PROJECTION, selection, new String[] { String.valueOf(cId) }, Data.MIMETYPE);
                    // A null cursor or a query with no matching rows is reported as
                    // RESULT_CODE_NO_DATA.
                    if (cursor != null && cursor.moveToFirst()) {
                        // A fresh item per successful query, so phone and email lists from an
                        // earlier call on the same task are not carried over.
                        contactItem = new ContactItem();
                        do {
                            // These four fields are overwritten on every row, so they end with the
                            // last row's values; _id is a data-table row id, not the contact id.
                            contactItem.id = cursor.getInt(_idIdx);
                            contactItem.contactId = cursor.getInt(contactIdIdx);
                            contactItem.rawContactId = cursor.getInt(rawContactIdIdx);
                            contactItem.starred = cursor.getInt(starredIdx);
                            // For a StructuredName row, DATA1 holds the display name. Photo rows
                            // match no branch and only affect the id fields above.
                            if (StructuredName.CONTENT_ITEM_TYPE.equals(cursor.getString(mimetypeIdx))) {
                                contactItem.displayName = cursor.getString(data1Idx);
                            } else if (Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(mimetypeIdx))) {
                                String phoneNumber = cursor.getString(data1Idx);
                                int type = cursor.getInt(data2Idx);
                                // DATA2 holds the phone type code, and getTypeLabelResource maps
                                // it to a localized string resource that is resolved through the
                                // context.
                                String typeLable = context.getString(Phone.getTypeLabelResource(type));
                                PhoneNumber pn = new PhoneNumber(cursor.getInt(_idIdx), cursor.getInt(contactIdIdx), cursor.getInt(rawContactIdIdx), phoneNumber, type, typeLable);
                                contactItem.phoneNumbers.add(pn);
                            }
                            else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(cursor.getString(mimetypeIdx))) {
                                String emailLocal = cursor.getString(data1Idx);
                                int type = cursor.getInt(data2Idx);
                                String typeLable = context.getString(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(type));
                                Email email = new Email(cursor.getInt(_idIdx), cursor.getInt(contactIdIdx), cursor.getInt(rawContactIdIdx), emailLocal, type, typeLable);
                                contactItem.emails.add(email);
                            }
                            L.e("mcm", "cause a exception");
                        } while (cursor.moveToNext());
                        cursor.close();
                        // Sent only after the loop ends, so the Handler reads a fully built
                        // contactItem.
                        h.sendEmptyMessage(RESULT_CODE_SUCCESS);
                        L.i("mcm", "RESULT_CODE_SUCCESS");
                    }
                    else {
                        h.sendEmptyMessage(RESULT_CODE_NO_DATA);
                        L.i("mcm", "RESULT_CODE_NO_DATA");
                    }
                    Looper.loop();
                } catch (Exception e) {
                    // Any exception raised while querying or reading rows is reported as
                    // RESULT_CODE_FAIL.
                    L.i("mcm", e.getMessage(), e);
                    h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                    L.i("mcm", "RESULT_CODE_FAIL");
                } finally {
                    // Closes the cursor on every path, including the no-data and exception paths.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Reached after success, no data or failure; the loop() that follows returns at
                // once because this Looper was already quit.
                ThreadManager.unregister(this);
                Looper.loop();
            }
        };
        // Registered before start, so the thread is tracked from the moment it can run.
        ThreadManager.register(t);
        t.start();
    }

    /**
     * Writes the given starred value to the aggregate contact row whose _ID equals contactId. It
     * reports the changed-row count under DATA_KEY_UPDATE_STARRED, on the calling thread's Looper
     * as in queryLocalContact.
     */
    public void updateStarred(int contactId, int starred, UICallBack eventCallback) {
        final int cId = contactId;
        final int s = starred;
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                eventCallback.callBack(DATA_KEY_UPDATE_STARRED, msg.what, result);
                super.handleMessage(msg);
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Looper.myLooper().quit();
                try {
                    Uri baseUri = Contacts.CONTENT_URI;
                    ContentResolver cr = context.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(Contacts.STARRED, s);
                    // The count is stored in the field before any message is sent, so the Handler
                    // reads this call's value.
                    result = cr.update(baseUri, values, Contacts._ID + "=?", new String[] { String.valueOf(cId) });
                    L.i("mcm", "result=" + result);
                    // For example, a result of 1 reports SUCCESS and a result of 0 reports
                    // NO_DATA.
                    if (result > 0) {
                        h.sendEmptyMessage(RESULT_CODE_SUCCESS);
                    }
                    else {
                        h.sendEmptyMessage(RESULT_CODE_NO_DATA);
                    }
                    Looper.loop();
                } catch (Exception e) {
                    L.i("mcm", e.getMessage(), e);
                    h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
                }
                // Runs after both success and failure; the next loop() returns at once because the
                // Looper was quit right after prepare.
                ThreadManager.unregister(this);
                Looper.loop();
            }
        };
        ThreadManager.register(t);
        t.start();
    }

    /**
     * 上传通信录数据到服务端
     * @param localContactFileData
     * @param eventCallback
     */
    public void upLoad(final List<LocalContactBackupModel> localContactFileData, UICallBack eventCallback) {
        // Reports upLoadResult under DATA_KEY_UPLOAD_CONTACT on the calling thread's Looper.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                eventCallback.callBack(DATA_KEY_UPLOAD_CONTACT, msg.what, upLoadResult);
                super.handleMessage(msg);
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                // The Looper is prepared but not quit here. The response handler created below
                // attaches to it, and its onFinish quits it, so the loop() call waits for the
                // request to end.
                Looper.prepare();
                try {
                    AccountTokenModel accountTokenModel = BTSPApplication.getInstance().getFirstAccountToken();
                    // The backup list is turned into JSON, and its raw bytes go into the request
                    // body built by toJson, along with the account token and the stored mobile
                    // number.
                    String localContactFileStr = toJsonWithArg(localContactFileData);
                    String request = toJson(accountTokenModel, BTSPApplication.getInstance().getSharedPreferencesUtil().getMobile(), 0, localContactFileStr.getBytes());
                    L.d("mcm", "url=" + URLConfig.URL_UPLOAD_CONTACT + ", request=" + request + "==localContactFileStr==" + localContactFileStr);
                    // The AsyncHttpResponseHandler is created on this worker after Looper.prepare,
                    // so the library delivers onSuccess, onFailure and onFinish through this
                    // thread's Looper.
                    asyncHttpRequest(context, URLConfig.URL_UPLOAD_CONTACT, request, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String response = new String(responseBody);
                            L.d("mcm", " upLoad onsuccess response=" + response);
                            Gson gson = new Gson();
                            try {
                                // Gson parses a body of true or false. An empty body yields null,
                                // and unboxing it into the primitive field throws
                                // NullPointerException, which the catch reports as
                                // RESULT_CODE_FAIL.
                                upLoadResult = gson.fromJson(response, Boolean.class);
                                if (upLoadResult) {
                                    h.sendEmptyMessage(RESULT_CODE_SUCCESS);
                                }
                                else {
                                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                                }
                            } catch (Exception e) {
                                L.e("mcm", e.getMessage(), e);
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            L.d("mcm", "RESULT_CODE_FAIL");
                            try {
                                // responseBody can be null on failure, so it is checked before the
                                // log string is built.
                                String response = responseBody == null ? null : new String(responseBody);
                                L.d("mcm", "FAIL response=" + response);
                            } catch (Exception e) {
                                e.printStackTrace();
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }
                            // Reached on every failure, so the callback gets RESULT_CODE_FAIL
                            // whenever the request fails.
                            h.sendEmptyMessage(RESULT_CODE_FAIL);
                        }

                        @Override
                        public void onFinish() {
                            // onFinish follows onSuccess or onFailure; quitting here lets the
                            // loop() after asyncHttpRequest return, so the thread can unregister
                            // and end.
                            Looper.myLooper().quit();
                        }
                    });

                    // Blocks here while the response callbacks are dispatched, until onFinish
                    // quits the Looper.
                    Looper.loop();
                    ThreadManager.unregister(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    ThreadManager.unregister(this);
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }
        };
        ThreadManager.register(t);
        t.start();
    }

    /**
     * 从备份中，下载旧版本通讯录备份数据
     * @param eventCallback
     */
    public void downLoadOldVersion(UICallBack eventCallback) {
        // Reports downLoadReult under DATA_KEY_DOWNLOAD_CONTACT_OLD on the calling thread's
        // Looper.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                eventCallback.callBack(DATA_KEY_DOWNLOAD_CONTACT_OLD, msg.what, downLoadReult);
                super.handleMessage(msg);
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    AccountTokenModel accountTokenModel = BTSPApplication.getInstance().getFirstAccountToken();
                    // The old-format request is built from the account token alone. downLoad also
                    // adds the mobile number and a signature.
                    String request = toJson(accountTokenModel, null);
                    L.d("mcm", "url=" + URLConfig.URL_DOWNLOAD_CONTACT_OLD + ", request old=" + request);
                    asyncHttpRequest(context, URLConfig.URL_DOWNLOAD_CONTACT_OLD, request, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // The old-format body is read as URL-encoded text, without the Base64
                            // layer that downLoad removes first.
                            String response = new String(responseBody);
                            try {
                                // Decodes percent escapes, so "%5B%5D" becomes "[]", and each "+"
                                // becomes a space. If the charset were unsupported, the undecoded
                                // text would be parsed.
                                response = URLDecoder.decode(response, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            L.d("mcm", "old downLoad onSuccess response=" + response);
                            Gson gson = new Gson();
                            try {
                                // Parsed as a JSON array of backup entries; "[]" gives an empty
                                // list and an empty body gives null.
                                downLoadReult = gson.fromJson(response, new TypeToken<List<LocalContactBackupModel>>() {
                                }.getType());
                                // Both null and an empty list count as failure, so SUCCESS means
                                // at least one backup entry was received.
                                if (downLoadReult == null || Utils.collectionIsNullOrEmpty(downLoadReult)) {
                                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                                }
                                else {
                                    h.sendEmptyMessage(RESULT_CODE_SUCCESS);
                                }
                            } catch (Exception e) {
                                L.e("mcm", e.getMessage(), e);
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            L.d("mcm", "RESULT_CODE_FAIL");
                            try {
                                String response = responseBody == null ? null : new String(responseBody);
                                L.d("mcm", "FAIL response=" + response);
                            } catch (Exception e) {
                                e.printStackTrace();
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }
                            h.sendEmptyMessage(RESULT_CODE_FAIL);
                        }

                        @Override
                        public void onFinish() {
                            Looper.myLooper().quit();
                        }
                    });

                    Looper.loop();
                    ThreadManager.unregister(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    ThreadManager.unregister(this);
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }
        };
        ThreadManager.register(t);
        t.start();
    }

    /**
     * 从备份中，下载通讯录备份数据
     * @param eventCallback
     */
    public void downLoad(UICallBack eventCallback) {
        // Reports downLoadReult under DATA_KEY_DOWNLOAD_CONTACT on the calling thread's Looper.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                eventCallback.callBack(DATA_KEY_DOWNLOAD_CONTACT, msg.what, downLoadReult);
                super.handleMessage(msg);
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    AccountTokenModel accountTokenModel = BTSPApplication.getInstance().getFirstAccountToken();
                    String phone = BTSPApplication.getInstance().getSharedPreferencesUtil().getMobile();
                    // phone + 0 is string concatenation, so for a mobile "123" getSignature
                    // receives "1230"; the same 0 is also passed as the third toJson argument.
                    String request = toJson(accountTokenModel, phone, 0, getSignature(accountTokenModel, phone + 0));
                    L.d("mcm", "url=" + URLConfig.URL_DOWNLOAD_CONTACT + ", request=" + request);
                    asyncHttpRequest(context, URLConfig.URL_DOWNLOAD_CONTACT, request, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                            // The body goes through three steps: Base64 to bytes, bytes to text in
                            // the platform default charset, then URL decoding. For example,
                            // "JTVCJTVE" becomes "%5B%5D" and then "[]".
                            byte[] buffer = Base64.decode(responseBody, Base64.DEFAULT);
                            String response = new String(buffer);
                            L.d("mcm", "orginal downLoad onSuccess response=" + response);
                            try {
                                response = URLDecoder.decode(response, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            L.d("mcm", "downLoad onSuccess response=" + response);
                            Gson gson = new Gson();
                            try {
                                downLoadReult = gson.fromJson(response, new TypeToken<List<LocalContactBackupModel>>() {
                                }.getType());
                                // Same rule as the old-version download: a null or empty list is
                                // reported as FAIL, and SUCCESS needs at least one entry.
                                if (downLoadReult == null || Utils.collectionIsNullOrEmpty(downLoadReult)) {
                                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                                }
                                else {
                                    h.sendEmptyMessage(RESULT_CODE_SUCCESS);
                                }
                            } catch (Exception e) {
                                L.e("mcm", e.getMessage(), e);
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            L.d("mcm", "RESULT_CODE_FAIL");
                            try {
                                String response = responseBody == null ? null : new String(responseBody);
                                L.d("mcm", "FAIL response=" + response);
                            } catch (Exception e) {
                                e.printStackTrace();
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }
                            h.sendEmptyMessage(RESULT_CODE_FAIL);
                        }

                        @Override
                        public void onFinish() {
                            Looper.myLooper().quit();
                        }
                    });

                    Looper.loop();
                    ThreadManager.unregister(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    ThreadManager.unregister(this);
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }
        };
        ThreadManager.register(t);
        t.start();
    }

    /**
     * 检查备份数据中，是否有通讯录备份数据
     * @param eventCallback
     */
    public void checkHasBackup(UICallBack eventCallback) {
        // Fetches the same list as downLoad, but the callback receives hasBackup rather than the
        // list. It uses the same DATA_KEY_DOWNLOAD_CONTACT key, so a listener shared by both sees
        // a Boolean here and a List from downLoad.
        final Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                eventCallback.callBack(DATA_KEY_DOWNLOAD_CONTACT, msg.what, hasBackup);
                super.handleMessage(msg);
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // Reset before the request, so a failed or empty check reports false rather
                    // than an earlier result.
                    hasBackup = false;
                    AccountTokenModel accountTokenModel = BTSPApplication.getInstance().getFirstAccountToken();
                    // Same request as downLoad: the mobile number, 0, and getSignature over the
                    // mobile with "0" appended.
                    String request = toJson(accountTokenModel, BTSPApplication.getInstance().getSharedPreferencesUtil().getMobile(), 0,
                            getSignature(accountTokenModel, BTSPApplication.getInstance().getSharedPreferencesUtil().getMobile() + 0));
                    L.d("mcm", "url=" + URLConfig.URL_DOWNLOAD_CONTACT + ", request=" + request);
                    asyncHttpRequest(context, URLConfig.URL_DOWNLOAD_CONTACT, request, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // Only the Base64 layer is removed here; the URL decoding that
                            // downLoad applies is not, so the text is parsed as it stands after
                            // Base64 decoding.
                            byte[] buffer = Base64.decode(responseBody, Base64.DEFAULT);
                            String response = new String(buffer);
                            L.d("mcm", "downLoad onSuccess response=" + response);
                            Gson gson = new Gson();
                            try {
                                // Also overwrites downLoadReult, the field that downLoad and
                                // downLoadOldVersion report.
                                downLoadReult = gson.fromJson(response, new TypeToken<List<LocalContactBackupModel>>() {
                                }.getType());
                                L.d("mcm", "downLoad onSuccess downLoadReult=" + String.valueOf(downLoadReult));
                                if (downLoadReult == null || Utils.collectionIsNullOrEmpty(downLoadReult)) {
                                    h.sendEmptyMessage(RESULT_CODE_FAIL);
                                }
                                else {
                                    // Set before the message is sent, so the Handler reads true.
                                    hasBackup = true;
                                    h.sendEmptyMessage(RESULT_CODE_SUCCESS);
                                }
                            } catch (Exception e) {
                                L.e("mcm", e.getMessage(), e);
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            L.d("mcm", "RESULT_CODE_FAIL");
                            try {
                                String response = responseBody == null ? null : new String(responseBody);
                                L.d("mcm", "FAIL response=" + response);
                            } catch (Exception e) {
                                e.printStackTrace();
                                h.sendEmptyMessage(RESULT_CODE_FAIL);
                            }
                            h.sendEmptyMessage(RESULT_CODE_FAIL);
                        }

                        @Override
                        public void onFinish() {
                            Looper.myLooper().quit();
                        }
                    });

                    // Waits for onFinish to quit the Looper, as in upLoad, before unregistering.
                    Looper.loop();
                    ThreadManager.unregister(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    ThreadManager.unregister(this);
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }
        };
        ThreadManager.register(t);
        t.start();
    }

}
