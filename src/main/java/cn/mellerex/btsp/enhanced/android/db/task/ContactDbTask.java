/*
 * Runs contact database work on worker threads and reports back through UICallBack, tagging each
 * result with a DATA_KEY constant so one callback can tell the operations apart. Each public
 * method builds a Handler on the calling thread, starts a worker that opens a ContactsDao, and has
 * the worker post a result code, and sometimes the list, to that Handler, whose handleMessage
 * invokes the callback. Keyword and mobile searches run in stoppable threads kept in fields, so a
 * new search flags the previous one of its kind to stop before it posts. Two lookups hand their
 * result through the contacts and contact fields instead of the message.
 */
package cn.mellerex.btsp.enhanced.android.db.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.db.dao.ContactsDao;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.cndatacom.framework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人查询
 */
public class ContactDbTask extends BaseDbTask {

	/**
	 * Cleared at the start of querycontactsList; the worker keeps its result in a local of the
	 * same name, and that local is what the message carries.
	 */
	private List<ContactsEntity> contactsList;

	public ContactDbTask(Context context) {
		super(context);
	}

	public final static String DATA_KEY_QUERY_CONTACTSLIST = "DATA_KEY_QUERY_CONTACTSLIST";

	/**
	 * 查询联系人的列表
	 * 
	 * @param departmentId
	 *            联系人所在部门id
	 * @param orderMode
	 *            列表排序方式
	 * @param pageNum
	 *            页数
	 * @param pageSize
	 *            每页显示的个数
	 * @param callBack
	 *            回调接口
	 */
	public void querycontactsList(final TokenEntity token, final int departmentId,
			final int orderMode, final int pageNum, final int pageSize,
			final UICallBack callBack) {
		// Each query's list travels in its own message, so an earlier query's list cannot reach
		// this callback.
		contactsList = null;
		// Handler() with no arguments binds to the calling thread's Looper, so this method must be
		// called from a thread that has one, such as the main thread, and the callback runs there.
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.obj is the worker's list: non-empty with RESULT_CODE_SUCCESS, and with
				// RESULT_CODE_NO_DATA whatever the DAO returned, null or empty.
				callBack.callBack(DATA_KEY_QUERY_CONTACTSLIST, msg.what, (List<ContactsEntity>) msg.obj);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare gives the worker a Looper of its own; results go to the caller's
				// Handler, so their delivery does not depend on this Looper.
				Looper.prepare();
				ContactsDao contactsDao = new ContactsDao(context, token);
				List<ContactsEntity> contactsList = contactsDao.queryContactsEntityByDepartmentId(
						departmentId, orderMode, pageNum, pageSize);
				contactsDao.close();
				if (!CollectionUtils.collectionIsNullOrEmpty(contactsList)) {
					for (ContactsEntity entity : contactsList) {
						// 附上companyId
						entity.companyID = token.assiCompanyId;
						entity.nodeCode = token.nodeCode;
					}
					L.d("luohf", "querycontactsList=" + contactsList);
					handler.obtainMessage(BaseDbTask.RESULT_CODE_SUCCESS, contactsList).sendToTarget();
					// quit() comes before loop(), so loop() finds its queue already quitting and
					// returns at once, letting the worker end.
					Looper.myLooper().quit();
					Looper.loop();
				} else {
					handler.obtainMessage(BaseDbTask.RESULT_CODE_NO_DATA, contactsList).sendToTarget();
				}
			}
		}).start();
	}

	public final static String DATA_KEY_ADD_ALL_CONTACT = "DATA_KEY_ADD_ALL_CONTACT";

	/**
	 * 存入联系人的数据库
	 * 
	 * @param contactList
	 *            联系人的list
	 * @param callBack
	 *            回调接口
	 */
	public void addAll(final List<ContactsEntity> contactList, final UICallBack callBack) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callBack.callBack(DATA_KEY_ADD_ALL_CONTACT, msg.what, null);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				// The table is emptied before inserting, so the stored contacts are replaced by
				// contactList rather than merged with it; each step uses its own ContactsDao.
				new ContactsDao(context).deleteAll();
				new ContactsDao(context).addAll(contactList);
				// The callback gets RESULT_CODE_SUCCESS and null data once both the delete and the
				// insert have returned.
				handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	public final static String DATA_KEY_SEARCH_ALLCOMPANY_CONTACT = "DATA_KEY_SEARCH_ALLCOMPANY_CONTACT";
	/**
	 * The latest keyword search thread; searchAllCompanyContact and searchCompanyContact share it,
	 * so starting either one stops whichever keyword search was still running.
	 */
	CanStopSearchThread canStopThread = null;

	/**
	 * 搜索企业联系人
	 * 
	 * @param keyword
	 *            关键字
	 * @param callBack
	 *            回调接口
	 */
	public void searchAllCompanyContact(final String keyword, final UICallBack callBack) {
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				List<ContactsEntity> list = null;
				// Only a success with a list passes data on; RESULT_CODE_FAIL, sent when there is
				// no account token list, reaches the callback with null.
				if (msg.what == BaseDbTask.RESULT_CODE_SUCCESS && msg.obj != null) {
					list = (List<ContactsEntity>) msg.obj;
				}
				callBack.callBack(DATA_KEY_SEARCH_ALLCOMPANY_CONTACT,
						msg.what, list);
			}
		};
		// Setting the old thread's stop flag keeps it from posting, so the callback sees only the
		// newest keyword's results; the old thread still finishes the company query it is in.
		if (canStopThread != null) {
			canStopThread.stopThread();
		}
		//新建线程，在新线程中查询多个表
		canStopThread = new CanStopSearchThread(
				BTSPApplication.getInstance().getAccountToken(false),
				keyword, handler);
		canStopThread.start();
	}

	public final static String DATA_KEY_SEARCH_ALLCOMPANY_CONTACT_BYMOBILE = "DATA_KEY_SEARCH_ALLCOMPANY_CONTACT_BYMOBILE";
	/**
	 * The latest mobile search thread; each call to searchAllCompanyContactByMobile stops the one
	 * before it.
	 */
	CanStopSearchMobileThread canStopSearchMobileThread = null;

	/**
	 * 搜索企业联系人的手机号
	 * 
	 * @param mobile
	 *            手机号
	 * @param callBack
	 *            回调接口
	 */
	public void searchAllCompanyContactByMobile(final String mobile, final UICallBack callBack) {
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				List<ContactsEntity> list = null;
				if (msg.what == BaseDbTask.RESULT_CODE_SUCCESS && msg.obj != null) {
					list = (List<ContactsEntity>) msg.obj;
				}
				callBack.callBack(DATA_KEY_SEARCH_ALLCOMPANY_CONTACT_BYMOBILE, msg.what, list);
			}
		};
		// Stopping the previous mobile search means only the newest number's results reach the
		// callback.
		if (canStopSearchMobileThread != null) {
			canStopSearchMobileThread.stopThread();
		}
		//新建线程，在新线程中查询多个表
		canStopSearchMobileThread = new CanStopSearchMobileThread(
				BTSPApplication.getInstance().getAccountToken(false),
				mobile, handler);
		canStopSearchMobileThread.start();
	}

	/**
	 * 可中断的线程，依次查询多个企业的联系人
	 */
	class CanStopSearchThread extends Thread {
		/**
		 * volatile so that stopThread, called from the caller's thread, is seen by the loop in run
		 * without locking.
		 */
		private volatile boolean stop = false;
		private String keyword;
		private Handler handler;
		private List<AccountTokenModel> accountTokenList;

		public CanStopSearchThread(List<AccountTokenModel> accountTokenList, String keyword,
				Handler handler) {
			this.keyword = keyword;
			this.handler = handler;
			this.accountTokenList = accountTokenList;
		}

		public void run() {
			Looper.prepare();
			// Quitting right after prepare makes the final loop() call return at once.
			Looper.myLooper().quit();
			List<ContactsEntity> contactList = new ArrayList<ContactsEntity>();
			// A null token list sends RESULT_CODE_FAIL; an empty list, or companies with no
			// downloaded database, still give RESULT_CODE_SUCCESS with an empty list.
			if (accountTokenList != null) {
				for (AccountTokenModel accountToken : accountTokenList) {
					if (this.stop) {
						break;
					}
					// Companies whose contact database has not been downloaded are skipped.
					if (CacheConfig.dbIsDownload(context, accountToken.getNodeCode(),
							accountToken.getAssiCompanyId())) {
						try {
							L.i("mcm", "accountToken=" + accountToken.toString());
							ContactsDao contactsDao = new ContactsDao(
									context, accountToken);
							// Each company contributes at most its first page of
							// AppConfig.SEARCH_PAGE_SIZE matches.
							List<ContactsEntity> tempList = contactsDao
									.queryContactsByKeyword(keyword, 1,
											AppConfig.SEARCH_PAGE_SIZE);
							contactsDao.close();
							L.i("mcm", "tempList=" + tempList.toString());
							contactList.addAll(tempList);
							// 结果超过200条时不再查询其余企业
							if (contactList.size() > 200) {
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// A thread stopped mid-search posts nothing, so the callback never receives
				// results for a superseded query.
				if (this.stop) {
					return;
				}
				Message msg = this.handler.obtainMessage();
				msg.what = BaseDbTask.RESULT_CODE_SUCCESS;
				msg.obj = contactList;
				this.handler.sendMessage(msg);
			} else {
				this.handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_FAIL);
			}
			Looper.loop();
		}

		public void stopThread() {
			stop = true;
		}
	}

	/**
	 * 可中断的线程，依次按手机号查询多个企业的联系人
	 *
	 */
	class CanStopSearchMobileThread extends Thread {
		/**
		 * volatile for the same reason as in CanStopSearchThread: stopThread writes it from
		 * another thread.
		 */
		private volatile boolean stop = false;
		private String mobile;
		private Handler handler;
		private List<AccountTokenModel> accountTokenList;

		public CanStopSearchMobileThread(List<AccountTokenModel> accountTokenList,
				String mobile,	Handler handler) {
			this.mobile = mobile;
			this.handler = handler;
			this.accountTokenList = accountTokenList;
		}

		@Override
		public void run() {
			Looper.prepare();
			Looper.myLooper().quit();
			List<ContactsEntity> contactList = new ArrayList<ContactsEntity>();
			if (accountTokenList != null) {
				for (AccountTokenModel accountToken : accountTokenList) {
					if (this.stop) {
						break;
					}
					if (CacheConfig.dbIsDownload(context, accountToken.getNodeCode(),
							accountToken.getAssiCompanyId())) {
						try {
							L.i("mcm", "accountToken=" + accountToken.toString());
							ContactsDao contactsDao = new ContactsDao(context,
									accountToken);
							// Unlike the keyword search, there is no row cap here; every
							// downloaded company is queried unless the thread is stopped.
							List<ContactsEntity> tempList = contactsDao.queryEContactByMobile(mobile);
							contactsDao.close();
							L.i("mcm", "tempList=" + tempList.toString());
							contactList.addAll(tempList);
							//附上所属企业的nodeCode
							for (ContactsEntity entity : tempList) {
								entity.nodeCode = accountToken.getNodeCode();
							}
							L.i("mcm", "contactList=" + contactList.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (this.stop) {
					return;
				}
				Message msg = this.handler.obtainMessage();
				msg.what = BaseDbTask.RESULT_CODE_SUCCESS;
				msg.obj = contactList;
				this.handler.sendMessage(msg);
			} else {
				this.handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_FAIL);
			}
			Looper.loop();
		}

		public void stopThread() {
			stop = true;
		}
	}

	/**
	 * 搜索某个企业的联系人
	 * 
	 * @param accountToken
	 *            用户的账号token
	 * @param keyword
	 *            关键字
	 * @param callBack
	 *            回调接口
	 */
	public void searchCompanyContact(final AccountTokenModel accountToken, final String keyword,
			final UICallBack callBack) {
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				List<ContactsEntity> list = null;
				if (msg.what == BaseDbTask.RESULT_CODE_SUCCESS && msg.obj != null) {
					list = (List<ContactsEntity>) msg.obj;
				}
				callBack.callBack(DATA_KEY_SEARCH_COMPANY_CONTACT, msg.what, list);
			}
		};
		// This single-company search shares canStopThread with searchAllCompanyContact, so it
		// cancels a running all-company search, and the reverse.
		if (canStopThread != null) {
			canStopThread.stopThread();
		}
		// Wrapping the one token in a list lets CanStopSearchThread run unchanged, so the
		// downloaded-database check and the 200-row cap apply here too.
		List<AccountTokenModel> accountTokenList = new ArrayList<AccountTokenModel>();
		accountTokenList.add(accountToken);
		canStopThread = new CanStopSearchThread(accountTokenList, keyword, handler);
		canStopThread.start();
	}

	public final static String DATA_KEY_SEARCH_COMPANY_CONTACT = "DATA_KEY_SEARCH_COMPANY_CONTACT";

	public final static String DATA_KEY_SEARCH_CONTACTS_BY_TOKENS = "DATA_KEY_SEARCH_CONTACTS_BY_TOKENS";
	/**
	 * Result slot for queryContactsByTokens: the worker writes it and the Handler reads it when
	 * the message arrives, instead of the list travelling in the message; each call resets it to
	 * null.
	 */
	List<ContactsEntity> contacts;

	public void queryContactsByTokens(final List<TokenEntity> tokens, final UICallBack callBack) {
		contacts = null;
		L.d("mcm", "queryContactsByTokens dataKey=" + DATA_KEY_SEARCH_CONTACTS_BY_TOKENS);
		final Handler h = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// The field is read at delivery time, so the data is whatever it holds then; after
				// an exception in the query it is still null.
				callBack.callBack(DATA_KEY_SEARCH_CONTACTS_BY_TOKENS, msg.what, contacts);
			}
		};
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Looper.myLooper().quit();
				try {
					// Queries across all given tokens through the static DAO method; a non-empty
					// result sends SUCCESS, null or empty sends NO_DATA, and an exception sends
					// FAIL.
					contacts = ContactsDao.queryContactByTokens(context, tokens);
					if (!Utils.collectionIsNullOrEmpty(contacts)) {
						h.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
					} else {
						h.sendEmptyMessage(BaseDbTask.RESULT_CODE_NO_DATA);
					}
					Looper.loop();
				} catch (Exception e) {
					L.d("mcm", e.getMessage(), e);
					h.sendEmptyMessage(BaseDbTask.RESULT_CODE_FAIL);
				}
				// Unregistering runs on both the normal and the exception path, pairing the
				// register call made before start().
				ThreadManager.unregister(this);
				Looper.loop();
			};
		};
		// The thread is registered before start(), so it is tracked before it runs.
		ThreadManager.register(t);
		t.start();
	}

	public final static String DATA_KEY_SEARCH_CONTACT_BY_CONTACT_ID = "DATA_KEY_SEARCH_CONTACT_BY_CONTACT_ID";

	/**
	 * Result slot for queryContactByContactId, written by the worker and read by the Handler when
	 * the message arrives; each call resets it to null.
	 */
	ContactsEntity contact;

	/**
	 * 通过联系人id查询联系人
	 * @param context
	 * @param token
	 * @param contactId
	 * @param callBack
	 */
	public void queryContactByContactId(final Context context, final TokenEntity token,
			final int contactId, final UICallBack callBack) {
		L.d("mcm", "queryContactByContactId dataKey=" + DATA_KEY_SEARCH_CONTACT_BY_CONTACT_ID);
		contact = null;
		final Handler h = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				callBack.callBack(DATA_KEY_SEARCH_CONTACT_BY_CONTACT_ID, msg.what, contact);
			}
		};
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Looper.myLooper().quit();
				try {
					// The lookup runs only when this company's contact database has been
					// downloaded.
					if(CacheConfig.dbIsDownload(context, token.nodeCode, token.assiCompanyId)) {
						ContactsDao contactsDao = new ContactsDao(context, token);
						contact = contactsDao.queryEContactByContactId(contactId);
						if(contact != null) {
							h.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
						} else {
							h.sendEmptyMessage(BaseDbTask.RESULT_CODE_NO_DATA);
						}
						// The message is sent before close(), but the Handler reads only the
						// contact field, which is already set, so closing the DAO does not change
						// what the callback gets.
						contactsDao.close();
						Looper.loop();
					}
				} catch (Exception e) {
					L.d("mcm", e.getMessage(), e);
					L.i("mcm", "----eeeerrrroooorrr---");
					h.sendEmptyMessage(BaseDbTask.RESULT_CODE_FAIL);
				}
				ThreadManager.unregister(this);
				Looper.loop();
			};
		};
		// Registered before start() so the thread is tracked before it runs, matching
		// queryContactsByTokens.
		ThreadManager.register(t);
		t.start();
	}

	public final static String DATA_KEY_UPDATE_CONTACT = "DATA_KEY_UPDATE_CONTACT";
	/**
	 * 更新联系人
	 * @param contact
	 * @param token
	 * @param callBack
	 */
	public void updateContact(final ContactsEntity contact, final TokenEntity token, final UICallBack callBack) {
		// The callback always receives null data; only msg.what tells success from failure.
		final Handler h = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				callBack.callBack(DATA_KEY_UPDATE_CONTACT, msg.what, null);
				L.i("mcm", "updateContact result==" + msg.what);
			}
		};
		Thread t = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Looper.myLooper().quit();
				try {
					ContactsDao contactsDao = new ContactsDao(context, token);
					contactsDao.updateContact(contact);
					// SUCCESS is sent as soon as updateContact returns; a throw from it or from
					// the DAO constructor sends FAIL instead.
					h.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
					contactsDao.close();
					Looper.loop();
				} catch (Exception e) {
					L.d("mcm", e.getMessage(), e);
					h.sendEmptyMessage(BaseDbTask.RESULT_CODE_FAIL);
				}
				ThreadManager.unregister(this);
				Looper.loop();
			}
		};
		ThreadManager.register(t);
		t.start();
	}
}
