/*
 * Runs the often-contact table operations off the calling thread. Each public method builds a
 * Handler on the caller's thread, then starts a worker thread that calls the shared DAO. The
 * worker posts RESULT_CODE_SUCCESS or RESULT_CODE_FAIL back, and the handler passes that code to
 * the UICallBack under the method's DATA_KEY constant. The DAO is bound in the constructor to the
 * mobile number held in the application's shared preferences, so an instance serves the user who
 * was current when it was built. Adding looks a contact up and inserts or updates it, resetting
 * re-ranks rows by position and trims the table, and deleting keys on company, department and
 * contact id.
 */
package cn.mellerex.btsp.enhanced.android.db.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.db.dao.BaseDao;
import cn.mellerex.btsp.enhanced.android.db.dao.DbUtil;
import cn.mellerex.btsp.enhanced.android.db.entity.OftenContacts;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;

import com.cndatacom.framework.util.CollectionUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 历史联系人数据库任务
 * <p>
 * <li>添加历史联系人 addOftenContacts</li>
 * <li>查询联系人 queryAllOftenContacts</li>
 * <li>重置所有联系人 resetAllOftenContacts</li>
 *
 */
public class OftenContactsTask extends BaseDbTask {

    /**
     * Shared by every worker thread this instance starts; it is fixed once in the constructor and
     * never replaced.
     */
    private BaseDao<OftenContacts, Integer> oftenContactsDao;

    /**
     * 构造方法初始化oftenContactsDao
     *
     * @param context
     */
    public OftenContactsTask(Context context) {
        super(context);
        if (oftenContactsDao == null) {
            L.i("mcm", "getOftenDao");
            // The DAO is chosen by the mobile number read at construction time, so a task created
            // before a user switch keeps working on the earlier user's data.
            oftenContactsDao = DbUtil.getOftenDao(context, BTSPApplication
                    .getInstance().getSharedPreferencesUtil().getMobile(), 1);
        }
    }

    /**
     * 查询所有常用联系人的key
     */
    public final static String DATA_KEY_QUERY_ALL_OFTENCONTACTS = "DATA_KEY_QUERY_ALL_OFTENCONTACTS";

    /**
     * Carries the query result from the worker thread to the handler, which reads it when the
     * message arrives.
     */
    private List<OftenContacts> oftenList;

    /**
     * 查询所有联系历史
     *
     * @param callBack
     */
    public void queryAllOftenContacts(final UICallBack callBack) {

        // Cleared first so that a failed query reports null rather than the rows of an earlier
        // call.
        oftenList = null;

        // The no-argument Handler binds to the Looper of the calling thread, so this method must
        // be called on a thread that has one (such as the main thread), and the callback runs
        // there.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 回调界面
                callBack.callBack(DATA_KEY_QUERY_ALL_OFTENCONTACTS, msg.what, oftenList);
            }
        };
        // The worker prepares a Looper, runs the DAO call, posts the result code, and then quits
        // that Looper before calling loop(), so loop() returns at once and the thread ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // The argument 30L is passed to queryAll; whatever it returns becomes the list
                    // given to the callback on success.
                    oftenList = oftenContactsDao.queryAll(30L);
                    handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
                } catch (Exception e) {
                    handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_FAIL);
                    e.printStackTrace();
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 更新所有常用联系人的hitNum
     * 历史联系人数据超过200条时执行删除
     */
    public final static String DATA_KEY_RESET_ALL_OFTENCONTACTS = "DATA_KEY_RESET_ALL_OFTENCONTACTS";

    /**
     * The callback always receives null data here, and only the result code tells success from
     * failure.
     */
    public void resetAllOftenContacts(final UICallBack callBack) {
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 回调界面
                callBack.callBack(DATA_KEY_RESET_ALL_OFTENCONTACTS, msg.what, null);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // The order of the returned list sets the rank: earlier rows get higher hitNum
                    // values below. An empty or null result skips all updates but still reports
                    // success.
                    List<OftenContacts> tempList = oftenContactsDao.queryAll(200L);
                    if (!CollectionUtils.collectionIsNullOrEmpty(tempList)) {
                        // ps is the number of five-row groups plus one, so the last filled group
                        // within the first 30 rows gets 2. For example, 23 rows give 23/5 = 4,
                        // plus 1 for the remainder 3, plus 1, so ps = 6, and indices 0-4 get 6
                        // down to indices 20-22, which get 2.
                        int ps = tempList.size() / 5 + (tempList.size() % 5 == 0 ? 0 : 1) + 1;
                        // The cap of 7 applies from 31 rows up: with 200 rows ps is 41, which is
                        // cut to 7, so the six groups of the first 30 rows get 7 down to 2.
                        ps = ps > 7 ? 7 : ps;
                        // 前30条每5条一组递减，30到100条为1，其余为0
                        for (int index = 0; index < tempList.size(); index++) {
                            if (index < 5) {
                                tempList.get(index).hitNum = ps;
                            } else if (index < 10) {
                                tempList.get(index).hitNum = ps - 1;
                            } else if (index < 15) {
                                tempList.get(index).hitNum = ps - 2;
                            } else if (index < 20) {
                                tempList.get(index).hitNum = ps - 3;
                            } else if (index < 25) {
                                tempList.get(index).hitNum = ps - 4;
                            } else if (index < 30) {
                                tempList.get(index).hitNum = ps - 5;
                            } else if (index < 100) {
                                // Rows 30 to 99 are flattened to 1, whatever their position.
                                tempList.get(index).hitNum = 1;
                            } else {
                                // Rows from index 100 on get 0.
                                tempList.get(index).hitNum = 0;
                            }
                        }
                        // The whole re-ranked list is written back before the size check, so the
                        // new hitNum values are stored even if the trim below fails.
                        oftenContactsDao.updateOftenContacts(tempList);
                        try {
                            // delete() runs only when sum() is above 200. An exception from the
                            // count or the delete is logged and swallowed, so it does not turn the
                            // result into RESULT_CODE_FAIL.
                            if (oftenContactsDao.sum() > 200L) {
                                oftenContactsDao.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
                } catch (Exception e) {
                    handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_FAIL);
                    e.printStackTrace();
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 删除常用联系人
     */

    public final static String DATA_KEY_DELETE_OFTENCONTACTS = "DATA_KEY_DELETE_OFTENCONTACTS";

    /**
     * The callBack may be null here, in which case the result is dropped.
     */
    public void deleteOftenContacts(final ContactsModel contact, final UICallBack callBack) {
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 回调界面
                if (callBack != null)
                    callBack.callBack(DATA_KEY_DELETE_OFTENCONTACTS, msg.what, null);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // The row is matched on company id, department id and contact id, not on node
                    // code as the add methods use.
                    oftenContactsDao.delOftenContacts(contact.getCompanyID(), contact.getDepartmentId(), contact.getContactId());
                    handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
                } catch (Exception e) {
                    handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_FAIL);
                    e.printStackTrace();
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    //集合删除
    public void deleteOftenContacts(final List<ContactsModel> contact, final UICallBack callBack) {
        // The elements are deleted one at a time. The first exception stops the loop, leaves the
        // remaining elements untouched, and reports RESULT_CODE_FAIL for the whole call.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 回调界面
                if (callBack != null)
                    callBack.callBack(DATA_KEY_DELETE_OFTENCONTACTS, msg.what, null);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    for (ContactsModel vo : contact) {
                        oftenContactsDao.delOftenContacts(vo.getCompanyID(), vo.getDepartmentId(), vo.getContactId());
                    }
                    handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
                } catch (Exception e) {
                    handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_FAIL);
                    e.printStackTrace();
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    public void deleteOftenContacts(final Set<Serializable> contact, final UICallBack callBack) {
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 回调界面
                if (callBack != null)
                    callBack.callBack(DATA_KEY_DELETE_OFTENCONTACTS, msg.what, null);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    L.i("mcm", "contact.size " + contact.size());
                    Iterator<Serializable> it = contact.iterator();
                    while (it.hasNext()) {
                        Serializable s = it.next();
                        // Elements that are not ContactsModel are skipped without notice, and they
                        // still count toward the logged size.
                        if (s instanceof ContactsModel) {
                            L.i("mcm", "删除记录 " + ((ContactsModel) s).toString());
                            oftenContactsDao.delOftenContacts(((ContactsModel) s).getCompanyID(), ((ContactsModel) s).getDepartmentId(), ((ContactsModel) s).getContactId());
                        }
                    }
                    handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
                } catch (Exception e) {
                    handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_FAIL);
                    e.printStackTrace();
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Both add overloads report under this key with null data.
     */
    public final static String DATA_KEY_ADD_OFTENCONTACTS = "DATA_KEY_ADD_OFTENCONTACTS";

    /**
     * 添加历史联系人
     * : 以nodeCode、企业ID和联系人ID为key值，进入查询数据库，
     * 如果结果集存在，则更新该记录，
     * 如果结果集不存在，则创建新记录并插入
     *
     * @param contact
     * @param callBack
     */
    public void addOftenContacts(final ContactsModel contact, final UICallBack callBack) {

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 回调界面
                if (callBack != null)
                    callBack.callBack(DATA_KEY_ADD_OFTENCONTACTS, msg.what, null);
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // Lookup is by node code, company id and contact id. A hit is treated as an
                    // existing record, and a miss as a new one.
                    OftenContacts oftenContacts = oftenContactsDao.queryOftenContacts(contact.getNodeCode(), contact.getCompanyID(), contact.getContactId());
                    if (oftenContacts == null) {
                        L.i("mcm", "上oftenContacts == null contact= " + contact.toString());
                        // A new record is built from the model by ModelChangeUtils before
                        // insertion.
                        oftenContactsDao.addOftenContacts(ModelChangeUtils.contactsModelToOftenContacts(contact));
                    } else {
                        L.i("mcm", "上oftenContacts != null oftenContacts= " + oftenContacts.toString());
                        // The row passed to the update is the stored one, not one built from the
                        // incoming contact, so the fields of the new contact do not reach this
                        // update.
                        oftenContactsDao.updateOftenContacts(oftenContacts);
                    }
                    handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
                } catch (Exception e) {
                    handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_FAIL);
                    e.printStackTrace();
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * 添加历史联系人
     * : 以nodeCode、企业ID和联系人ID为key值，进入查询数据库，
     * 如果结果集存在，则更新该记录，
     * 如果结果集不存在，则插入该记录
     *
     * @param contact
     * @param callBack
     */
    public void addOftenContacts(final OftenContacts contact, final UICallBack callBack) {
        // Unlike the ContactsModel overload, this handler calls callBack without a null check.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 回调界面
                callBack.callBack(DATA_KEY_ADD_OFTENCONTACTS, msg.what, null);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // For an OftenContacts entity the same lookup uses nodeCode, assiCompanyId and
                    // id.
                    OftenContacts oftenContacts = oftenContactsDao.queryOftenContacts(contact.nodeCode, contact.assiCompanyId, contact.id);
                    if (oftenContacts == null) {
                        L.i("mcm", "下oftenContacts == null contact= " + contact.toString());
                        oftenContactsDao.addOftenContacts(contact);
                    } else {
                        L.i("mcm", "下oftenContacts != null oftenContacts= " + oftenContacts.toString());
                        // As in the other overload, the row found in the database is what gets
                        // updated.
                        oftenContactsDao.updateOftenContacts(oftenContacts);
                    }
                    handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_SUCCESS);
                } catch (Exception e) {
                    handler.sendEmptyMessage(BaseDbTask.RESULT_CODE_FAIL);
                    e.printStackTrace();
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }
}
