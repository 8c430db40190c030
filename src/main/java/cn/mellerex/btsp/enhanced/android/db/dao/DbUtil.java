/*
 * Static helpers around the per-mobile often-contacts database and the per-company contacts
 * databases. getOftenDao builds a fresh helper whose anonymous subclass gives the BaseDao
 * often-contacts hooks real queries, decrypting phone fields on read. updateContacts replaces a
 * company contact on a background thread and then copies its details into the matching often
 * contact. isDownloadByAll and queryContactByNumbers walk the account tokens from BTSPApplication
 * and touch only companies whose directory CacheConfig reports as downloaded.
 */
package cn.mellerex.btsp.enhanced.android.db.dao;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.OftenContacts;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.db.task.OftenContactsTask;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.MobileEncryptor;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.cndatacom.framework.util.CollectionUtils;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtil {
	/**
	 * 常用联系人数据库文件名，按手机号区分
	 * 
	 * @param mobile
	 * @return
	 */
	public static String getOftenDbFileName(String mobile) {
		// There is one file per mobile number: mobile "X" gives "often_X_btsp.db", and a null
		// mobile gives "often_null_btsp.db".
		return "often_" + mobile + "_btsp.db";
	}
	
	/**
	 * The callback ignores its result code and data, so the broadcast goes out whenever the task
	 * calls back. Exceptions thrown while starting the task are only printed.
	 */
	public static void countOftenContact(final Context context, ContactsModel contacts){
		try{
			// The refresh is broadcast once the row is written, so receivers read the new count.
			new OftenContactsTask(context).addOftenContacts(contacts, new UICallBack() {
				public void callBack(String dataKey, int resultCode, Object data) {
					L.i("mcm", "快播 发广播");
					context.sendBroadcast(new Intent(
							"REFRESH_OFTEN_CONTACT"));
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Each call creates a new helper instance for the file of the given mobile; newVersion becomes
	 * the helper's schema version.
	 */
	public static BaseDao<OftenContacts, Integer> getOftenDao(Context context,
			String mobile, int newVersion) {
		String dbFileName = DbUtil.getOftenDbFileName(mobile);
		BaseDao<OftenContacts, Integer> baseDao = new BaseDao<OftenContacts, Integer>(
				context, dbFileName, newVersion) {
			// Tables are created only when the file belongs to the mobile currently in shared
			// preferences; a helper opened for another mobile creates no table.
			@Override
			public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
				Log.d("luohf", "curDbName=" + databaseName);
				try {
					String curDbName = DbUtil.getOftenDbFileName(BTSPApplication.getInstance()
							.getSharedPreferencesUtil().getMobile());
					if (curDbName.equals(databaseName)) {
						TableUtils.createTableIfNotExists(cs,
								OftenContacts.class);
					}
				} catch (SQLException e) {
					L.e(BaseDao.class.getName(), "创建数据库失败", e);
					e.printStackTrace();
				} catch (Exception e) {
					L.e("mcm", e.getMessage(), e);
				}
			}

			// All three columns must match. Only the first matching row is returned, with its
			// phone fields decrypted; no match or any exception gives null.
			@Override
			public OftenContacts queryOftenContacts(String nodeCode,
					int assiCompanyId, int contactId) {
				OftenContacts oftenContacts = null;
				try {
					QueryBuilder<OftenContacts, Integer> queryBuilder = getDao()
							.queryBuilder();
					Where<OftenContacts, Integer> where = queryBuilder.where();
					where.eq("ASSI_COMPANY_ID", assiCompanyId).and()
							.eq("NODE_CODE", nodeCode).and()
							.eq("CONTACT_ID", contactId);
					List<OftenContacts> listContact = queryBuilder.query();
					Log.i("luohf", "---queryOftenContacts==" + listContact);
					if (!CollectionUtils.collectionIsNullOrEmpty(listContact)) {
						Log.i("luohf", "---queryOftenContacts=="
								+ listContact.size());
						oftenContacts = DbUtil.decryptNumbers(listContact.get(0));
					}
				} catch (Exception e) {
					L.e("mcm", e.getMessage(), e);
				}
				return oftenContacts;
			}

			// Ranks rows by highest hit count, then latest update, then lowest POWER_LEVEL, then
			// highest CONTACT_ID, and keeps the first count rows. Rows are decrypted in place
			// because decryptNumbers changes the object it receives. Any exception gives null.
			@Override
			public List<OftenContacts> queryAll(long count) {
				L.i("mcm", "queryAll");
				try {
					QueryBuilder<OftenContacts, Integer> queryBuilder = getDao()
							.queryBuilder();
					List<OftenContacts> list = queryBuilder
							.orderBy("HIT_NUM", false)
							.orderBy("UPDATE_TIME", false)
							.orderBy("POWER_LEVEL", true)
							.orderBy("CONTACT_ID", false).limit(Long.valueOf(count)).query();
					if(list != null && list.size() > 0){
					 for(OftenContacts item:list){
						if(item != null){ 
							item = DbUtil.decryptNumbers(item);
						}
					 }
				   }
				    return list;
				} catch (SQLException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					L.e("mcm", e.getMessage(), e);
				}
				return null;
			}

			// Counts one use: the hit number goes up by one and the update time is set to now
			// before saving, which lifts the contact in the order queryAll uses. The object is
			// changed even if the update fails.
			@Override
			public void updateOftenContacts(OftenContacts oftenContacts) {
				try {
					oftenContacts.hitNum++;
					oftenContacts.updateDate = new Date();
					getDao().update(oftenContacts);
				} catch (Exception e) {
					L.e("mcm", e.getMessage(), e);
				}
			}

			// Stores the entity as given. No encryption is applied here, while reads run
			// decryptNumbers on the phone fields.
			@Override
			public void addOftenContacts(OftenContacts oftenContacts) {
				try {
					L.i("mcm", "addOftenContacts==oftenContacts=="
							+ oftenContacts.toString());
					getDao().create(oftenContacts);
				} catch (Exception e) {
					L.e("mcm", e.getMessage(), e);
				}
			}

			// Updates the whole collection in one transaction without touching the hit counts,
			// unlike the single-item version. Any exception, including one from a null collection,
			// triggers a rollback, and the finally block restores autocommit and releases the
			// connection.
			@Override
			public void updateOftenContacts(Collection<OftenContacts> oftenContacts) {
				ConnectionSource cs = null;
				DatabaseConnection con = null;
				try {
					cs = getDao().getConnectionSource();
					con = cs.getReadWriteConnection();
					getDao().setAutoCommit(con, false);
					for (OftenContacts item : oftenContacts) {
						getDao().update(item);
					}
					getDao().commit(con);
				} catch (Exception e) {
					e.printStackTrace();
					if (con != null) {
						try {
							getDao().rollBack(con);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} finally {
					if (con != null) {
						try {
							getDao().setAutoCommit(con, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							cs.releaseConnection(con);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Deletes a row only when contact, company and department all match; the three ints
			// are concatenated into the SQL. The argument order is company, department, contact.
			@Override
			public void delOftenContacts(int assiCompanyId, int departmentId,
					int contactId) {
				L.i("mcm", "delOftenContacts");
				try {
					String sql = "delete from OFTEN_CONTACTS where CONTACT_ID="
							+ contactId + " and ASSI_COMPANY_ID="
							+ assiCompanyId + " and DEPARTMENT_ID="
							+ departmentId;
					Log.i("luohf", "---sql=" + sql);
					getDao().executeRaw(sql);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("luohf", e.getMessage(), e);
				}
			}

			// Removes every often contact whose hit count is zero or below.
			@Override
			public void delete() {
				try {
					String sql = "delete from OFTEN_CONTACTS where HIT_NUM<=0";
					Log.i("luohf", "---sql=" + sql);
					getDao().executeRaw(sql);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("luohf", e.getMessage(), e);
				}
			}

			// Counts the rows with a raw count(*) query and parses the first cell; any failure
			// returns 0, the same value as an empty table.
			@Override
			public int sum() {
				try {
					String sql = "select count(*) from" + " OFTEN_CONTACTS";
					GenericRawResults<String[]> gr = getDao().queryRaw(sql);
					return Integer.parseInt(gr.getFirstResult()[0]);
				}
				catch (SQLException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					L.e("mcm", e.getMessage(), e);
				}
				return 0;
			}
		};
		return baseDao;
	}
	
	/**
	 * 常用联系人的电话号码 解密数据
	 * @param eContact
	 * @return
	 */
	private static  OftenContacts decryptNumbers(OftenContacts eContact){
		// Decrypts each non-empty phone field in place and returns the same object; empty fields
		// are left as they are.
		L.i("mcm", "eContact before=="+eContact);
		if (!CollectionUtils.isEmpty(eContact.mobile1)) {
			eContact.mobile1 = MobileEncryptor
					.getDecryptString(eContact.mobile1);
		}

		if (!CollectionUtils.isEmpty(eContact.mobile2)) {
			eContact.mobile2 = MobileEncryptor
					.getDecryptString(eContact.mobile2);
		}

		if (!CollectionUtils.isEmpty(eContact.officePhone)) {
			eContact.officePhone = MobileEncryptor
					.getDecryptString(eContact.officePhone);
		}
		if (!CollectionUtils.isEmpty(eContact.homePhone)) {
			eContact.homePhone = MobileEncryptor
					.getDecryptString(eContact.homePhone);
		}
		L.i("mcm", "eContact after=="+eContact);
		return eContact;
			
	}

	/**
	 * 当公司通讯录被更新时，同步更新常用联系人的资料
	 * 
	 * @param context
	 * @param token
	 * @param contact
	 * @param callBack
	 */
	public static void updateContacts(final Context context,
			final TokenEntity token, final ContactsEntity contact, UICallBack callBack) {
		// Nothing happens unless the directory of this company has been downloaded.
		if (!CacheConfig.dbIsDownload(context, token.nodeCode,
				token.assiCompanyId)) {
			return;
		}

		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			};
		};

		// The work runs on a new thread, so the method returns before the contact is replaced;
		// errors are printed and not reported.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					ContactsDao contactsDao = new ContactsDao(context, token);
					contactsDao.queryEContactByContactId(contact.contactId);

					// Replaces the company contact by deleting any row with this id and then
					// inserting the given entity.
					contactsDao.delByContactIds(new Integer[] { contact.contactId });
					List<ContactsEntity> listContacts = new ArrayList<ContactsEntity>();
					listContacts.add(contact);
					contactsDao.addContacts(listContacts);
					// Opens the often-contacts file of the mobile currently in shared preferences,
					// at version 1.
					BaseDao<OftenContacts, Integer> baseDao = DbUtil
							.getOftenDao(context, BTSPApplication.getInstance()
									.getSharedPreferencesUtil().getMobile(), 1);
					OftenContacts oftenContacts = baseDao.queryOftenContacts(
							token.nodeCode, token.assiCompanyId,
							contact.contactId);
					// Only an existing often contact is refreshed. Sex is stored as text, so 1
					// becomes "1". Saving through the collection update leaves the hit count
					// unchanged.
					if (oftenContacts != null) {
						oftenContacts.name = contact.name;
						oftenContacts.departmentName = contact.departmentName;
						oftenContacts.position = contact.position;
						oftenContacts.mobile1 = contact.mobile1;
						oftenContacts.installed = contact.installed;
						oftenContacts.sex = "" + contact.sex;
						baseDao.updateOftenContacts(Collections.singletonList(oftenContacts));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * 是否下载通讯录
	 * 
	 * @param context
	 * @return true 只要有1个企业下载了通讯录
	 */
	public static boolean isDownloadByAll(Context context) {
		// Returns true as soon as one account's directory is found downloaded; no tokens, or no
		// downloads, give false.
		boolean isDownload = false;
		List<AccountTokenModel> tokens = BTSPApplication.getInstance()
				.getAccountToken(false);
		for (AccountTokenModel item : tokens) {
			if (CacheConfig.dbIsDownload(context, item.getNodeCode(),
					item.getAssiCompanyId())) {
				isDownload = true;
				break;
			}
		}
		return isDownload;
	}
	
	/**
	 * 查询联系人, 根据电话号码
	 * @param context
	 * @param numbers 电话号码列表
	 */
	public static List<ContactsEntity> queryContactByNumbers(Context context,Set<String> numbers){
		// numbers must not be null, because its size is read before the try block. The result is
		// never null. It gathers matches from every downloaded company, so one number can yield
		// several entries.
		List<ContactsEntity> listContacts = new ArrayList<ContactsEntity>();
		L.i("luohf", "===numbers.size="+numbers.size());
		try {
			Set<String> encryptedNumber = new HashSet<String>();
			// Numbers are encrypted before lookup, and each company's ContactsDao is queried with
			// the encrypted set.
			for(String number: numbers){
				encryptedNumber.add(MobileEncryptor
					.getEncryptString(number));
			}
			List<AccountTokenModel> tokens = BTSPApplication.getInstance()
					.getAccountToken(false);
			for (AccountTokenModel item : tokens) {
				if (CacheConfig.dbIsDownload(context, item.getNodeCode(),
						item.getAssiCompanyId())) {
					try {
						ContactsDao	contactDao = new ContactsDao(context, item);
						List<ContactsEntity> eList = contactDao.queryEContactByMobile(encryptedNumber);
						if(!Utils.collectionIsNullOrEmpty(eList)){
							L.i("luohf", "-----eList.size="+eList.size());
							listContacts.addAll(ModelChangeUtils.listContactsToContact(eList,ModelChangeUtils.accountTokenToToken(item)));
						}
					} catch (Exception e) {
						// A failing company is only printed, so the remaining companies are still
						// searched.
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("luohf", "-----decryptContacts.size="+listContacts.size());
		return listContacts;
	}

}
