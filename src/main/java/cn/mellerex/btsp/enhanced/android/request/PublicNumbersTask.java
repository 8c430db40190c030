/*
 * Loads public-number directory entries and their type list for the UI, and refreshes the local
 * store from the server. Queries run on worker threads, and results come back through a Handler
 * bound to the caller's thread. Entries are cached per type in a static map of soft references,
 * and types in a static list; both are shared by every instance. The refresh authenticates with a
 * login number read from the analytics SDK's online configuration and picks the token for the
 * visitor enterprise. It then finds the root group, lists its subgroups and fetches their members,
 * and replaces all stored entries with the converted members. The rootGroupId and
 * publicServiceAccount fields carry state between these chained callbacks.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.db.entity.PublicNumberEntity;
import cn.mellerex.btsp.enhanced.android.db.task.PublicNumbersBusiness;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.GroupModel;
import cn.mellerex.btsp.enhanced.android.model.MemberModel;
import cn.mellerex.btsp.enhanced.android.model.TelModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.MobileEncryptor;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.cndatacom.framework.util.MD5;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公共号码业务处理
 * 
 */
public class PublicNumbersTask extends BaseTask {

	/** 公共号码缓存 */
	private static Map<String, SoftReference<List<PublicNumberEntity>>> publicNumbersMap = Collections.synchronizedMap(new HashMap<String, SoftReference<List<PublicNumberEntity>>>());
	/** 公共号码类型缓存 */
	private static List<String[]> publicNumberTypes;

	/** dataKey:公共号码 */
	public static final String DATA_KEY_PUBLIC_NUMBERS = "PUBLIC_NUMBERS";
	/** dataKey:公共号码类型 */
	public static final String DATA_KEY_PUBLIC_NUMBER_TYPES = "PUBLIC_NUMBER_TYPES";
	/**
	 * dataKey that updatePublicNumbers passes to its callback; the data argument is always null.
	 */
	public static final String DATA_KEY_UPDATE_PUBLIC_NUMBER_TYPES = "UPDATE_PUBLIC_NUMBER_TYPES";

	/**
	 * Backs queryPublicNumbers and queryPublicNumberTypes; both refresh paths write through a new
	 * PublicNumbersBusiness instance instead.
	 */
	private PublicNumbersBusiness publicNumbersBusiness;
	private Activity activity;
	private String imsi = null;
	/**
	 * Most recent list from queryPublicNumbers, either the cached one or the raw query result,
	 * which may be null or empty.
	 */
	private List<PublicNumberEntity> publicNumbers;
	private String versionInfo;
	/**
	 * Device label built in the constructor; updatePublicNumbers feeds it into a digest together
	 * with the login number and the timestamp.
	 */
	private String model;
	
	private String TAG="mcm";
    /**
     * Written by the group-tree callbacks and read by the subgroup query. Starts at 0 and keeps
     * its last value when no group has parentId 0.
     */
    int rootGroupId= 0;
    /**
     * Kept across calls on the same instance. updatePublicNumbers clears it before its token
     * loop. The loop in updatePublicNumbersEntity assigns it only on a match, so there a match
     * from an earlier call survives when no token matches.
     */
    AccountTokenModel publicServiceAccount = null;
    
	public PublicNumbersTask(Activity activity) {
		super(activity);
		this.activity = activity;
		this.publicNumbersBusiness = new PublicNumbersBusiness(this.activity);
		this.versionInfo = BTSPApplication.getInstance().getFullVersionName();
		// Brand and model joined by one space, e.g. brand "Acme" and model "X1" give "Acme X1".
		model = new StringBuilder(String.valueOf(Build.BRAND)).append(" ").append(Build.MODEL).toString();

	}

	/**
	 * 获取所有公共号码
	 */
	public void queryPublicNumbers(final String type, final UICallBack callBack) {

		// The no-arg Handler binds to the calling thread's Looper, so callBack runs on that
		// thread, and the caller must already have a prepared Looper.
		final Handler h = new Handler() {
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				// Passes the list carried by the message, so each call receives its own result.
				callBack.callBack(DATA_KEY_PUBLIC_NUMBERS, msg.what, msg.obj);
			}
		};

		// The soft reference may have been cleared by the garbage collector, so a present key can
		// still yield null and fall through to a fresh query.
		SoftReference<List<PublicNumberEntity>> cachedRef = publicNumbersMap.get(type);
		List<PublicNumberEntity> cached = cachedRef == null ? null : cachedRef.get();
		if (!Utils.collectionIsNullOrEmpty(cached)) {
			publicNumbers = cached;
			// Even on a cache hit, the result arrives later through the message queue, never
			// synchronously inside this call.
			h.obtainMessage(RESULT_CODE_SUCCESS, cached).sendToTarget();

		} else {

			// The worker prepares its own Looper before querying; ThreadManager registers it
			// before start, and the worker unregisters itself after sending its result.
			Thread t = new Thread() {
				public void run() {
					Looper.prepare();
					try {
						List<PublicNumberEntity> result = publicNumbersBusiness.queryPublicNumbers(type);
						publicNumbers = result;

						if (!Utils.collectionIsNullOrEmpty(result)) {

							// Only non-empty results are cached, so an empty type is queried again
							// on every call.
							publicNumbersMap.put(type, new SoftReference<List<PublicNumberEntity>>(result));

							h.obtainMessage(RESULT_CODE_SUCCESS, result).sendToTarget();
						} else {
							// NO_DATA still carries the null or empty list as msg.obj, and the
							// callback receives it.
							h.obtainMessage(RESULT_CODE_NO_DATA, result).sendToTarget();
						}

						Looper.myLooper().quit();
						Looper.loop();
					} catch (Exception e) {

						L.d(TAG, e.getMessage(), e);
						// On an exception, msg.obj is null, so the callback gets null data with
						// RESULT_CODE_FAIL.
						h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
						Looper.myLooper().quit();
					}
					ThreadManager.unregister(this);
					Looper.loop();
				}
			};
			ThreadManager.register(t);
			t.start();
		}
	}

	/**
	 * 获取公共号码类型
	 */
	public void queryPublicNumberTypes(final UICallBack callBack) {

		final Handler h = new Handler() {
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				// Hands over the static field as it stands when the message is handled, not a
				// value carried by the message.
				callBack.callBack(DATA_KEY_PUBLIC_NUMBER_TYPES, msg.what, publicNumberTypes);
			}
		};

		// Once a non-empty type list is loaded, no path in this class queries it again for the
		// life of the process.
		if (!Utils.collectionIsNullOrEmpty(publicNumberTypes)) {

			h.sendEmptyMessage(RESULT_CODE_SUCCESS);
		} else {

			Thread t = new Thread() {
				public void run() {
					Looper.prepare();
					try {
						// Assigns the static list shared by all instances, so a null or empty
						// result also replaces whatever was stored.
						publicNumberTypes = publicNumbersBusiness.queryPublicTypes();

						if (!Utils.collectionIsNullOrEmpty(publicNumberTypes)) {

							h.sendEmptyMessage(RESULT_CODE_SUCCESS);
						} else {
							h.sendEmptyMessage(RESULT_CODE_NO_DATA);
						}

						Looper.myLooper().quit();
						Looper.loop();
					} catch (Exception e) {

						L.d(TAG, e.getMessage(), e);
						h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
						Looper.myLooper().quit();
					}
					ThreadManager.unregister(this);
					Looper.loop();
				}
			};
			ThreadManager.register(t);
			t.start();
		}
	}

	/**
	 * 从服务器更新公共号码并保存到本地
	 */
	public void updatePublicNumbers(final UICallBack callBack) {
		// One-element array so the Handler, created first, can reach the Looper that the worker
		// thread creates later.
		final Looper[] workerLooper = new Looper[1];
		
		final Handler h = new Handler() {
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				L.i("mcm", "updatePublicNumbers msg="+msg);
				// The first result message of any code quits the worker's Looper, which ends its
				// final Looper.loop() so the thread can finish.
				workerLooper[0].quit();
				callBack.callBack(DATA_KEY_UPDATE_PUBLIC_NUMBER_TYPES, msg.what, null);
			}
		};
		
		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				// Published before any message can be sent, so the Handler always finds it set.
				workerLooper[0] = Looper.myLooper();
				try {
					// The login number comes from remote online configuration and can be absent,
					// for example before the configuration has been fetched.
					String loginNumber = MobclickAgent.getConfigParams(activity, "public_service_login_number");
					int vistorEnterpriseId = BTSPApplication.getInstance().getVistorEnterpriseId();
					L.i("mcm", "loginNumber=="+loginNumber);
					// Fails immediately, without network calls, if there is no login number or the
					// visitor enterprise id is 0. The worker then loops until the Handler quits
					// it.
					if (Utils.isEmpty(loginNumber) || vistorEnterpriseId==0) {
						L.e(TAG, "loginNumber or vistorEnterpriseId is null");
						h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
						ThreadManager.unregister(this);
						Looper.loop();
						return;
					}
					long timestamp = System.currentTimeMillis();
					MobileEncryptor.getEncryptString(String.valueOf(timestamp));
					MD5.crypt(loginNumber+model+timestamp+"YOUR_SALT");
					// Starts the callback chain: authenticate, then group tree, then subgroups,
					// then members. Every failed step sends FAIL, and every empty result sends
					// NO_DATA.
					new AccountAuthTask(activity).accountAuth_v201206(URLConfig.CMD_AUTH_NO_CODE_REQ, loginNumber, "", "", new UICallBack() {
						
						@Override
						public void callBack(String dataKey, int resultCode, Object data) {
							if (resultCode == RESULT_CODE_SUCCESS) {
								try {
									L.i("mcm", "AccountAuthTask回调成功");
									List<AccountTokenModel> accountTokens = (List<AccountTokenModel>) data;
									if (!Utils.collectionIsNullOrEmpty(accountTokens)) {
										L.i("mcm", "accountTokens不为空");
										publicServiceAccount = null;
										for (AccountTokenModel AccountToken : accountTokens) {
											// The first token whose assiCompanyId equals the
											// visitor enterprise id wins. With tokens for
											// companies 5 and 9 and visitor id 9, the second one
											// is used.
											if (AccountToken.getAssiCompanyId() == BTSPApplication.getInstance().getVistorEnterpriseId()) {
												publicServiceAccount = AccountToken;
												break;
											}
										}

										// No token for the visitor enterprise counts as no data,
										// not as failure.
										if (publicServiceAccount == null) {
											L.e(TAG, "publicServiceAccount is null");
											h.obtainMessage(RESULT_CODE_NO_DATA).sendToTarget();
											return;
										}
										GroupThreeTask groupThreeTask = new GroupThreeTask(activity);
										groupThreeTask.queryGroupTrees_v20120401(publicServiceAccount, new UICallBack() {
									
											@Override
											public void callBack(String dataKey, int resultCode, Object data) {
												if (resultCode == RESULT_CODE_SUCCESS) {
													L.i("mcm", "queryGroupTrees_v20120401回调成功");
													List<GroupModel> groupList = (List<GroupModel>) data;
													if (!Utils.collectionIsNullOrEmpty(groupList)) {
														for (GroupModel group : groupList) {
															// Root is the first group with parentId 0. With
															// groups (id 4, parent 0) and (id 6, parent 4),
															// rootGroupId becomes 4.
															if (group.getParentId() == 0) {
																rootGroupId = group.getId();
																break;
															}
														}
														L.d(TAG, "root Group Id is " + rootGroupId);
														GroupThreeTask subGroupThreeTask = new GroupThreeTask(activity);
														// Requests only the direct subgroup query for the
														// root id; member lookup below is limited to the
														// groups it returns.
														subGroupThreeTask.queryGroups_v20120401(publicServiceAccount,
																URLConfig.CMD_GROUP_SUB_QUERY_REQ, new int[] { rootGroupId }, new UICallBack() {
																		
																		@Override
																		public void callBack(String dataKey, int resultCode, Object data) {
																			if (resultCode == RESULT_CODE_SUCCESS) {
																				L.d(TAG, "subGroupThreeTask RESULT_CODE_SUCCESS");
																				List<GroupModel> subgroupList = (List<GroupModel>) data;
																				if (!Utils.collectionIsNullOrEmpty(subgroupList)) {
																					Map<Integer, GroupModel> groupMap = new HashMap<Integer, GroupModel>();
																					for (GroupModel group : subgroupList) {
																						// Ids of 0 or below are dropped, and the map
																						// collapses duplicates. Subgroups with ids 3, 7, 7
																						// and 0 give "3,7", in HashMap iteration order.
																						if (group.getId() > 0) {
																							groupMap.put(group.getId(), group);
																						}
																					}
																					String groupIdsStr = Utils.array2String(groupMap.keySet().toArray(new Integer[groupMap.size()]), ",");
																					L.d(TAG, "groupIdsStr=" + groupIdsStr);
																					// Empty when no subgroup had a positive id; this is
																					// reported as NO_DATA before any member query.
																					if (Utils.isEmpty(groupIdsStr)) {
																						L.e(TAG, "groupIdsStr is null or empty");
																						h.obtainMessage(RESULT_CODE_NO_DATA).sendToTarget();
																						return;
																					}
																					MemberTask memberTask = new MemberTask(activity);
																					memberTask.queryMembers(publicServiceAccount, groupIdsStr, 1,
																							Integer.MAX_VALUE,new UICallBack() {
																								 
																								@Override
																								public void callBack(String dataKey, int resultCode, Object data) {
																									if (resultCode == RESULT_CODE_SUCCESS) {
																										L.d(TAG, "queryMembers RESULT_CODE_SUCCESS");
																										List<MemberModel> memeberList = (List<MemberModel>) data;
																										if (!Utils.collectionIsNullOrEmpty(memeberList)) {
																											L.e("mcm", "queryMembers  memeberList===="+memeberList.toString());
																											List<PublicNumberEntity> publicNumbers = new ArrayList<PublicNumberEntity>();
																											PublicNumberEntity publicNumber;
																											for (MemberModel member : memeberList) {
																												publicNumber = new PublicNumberEntity();
																												publicNumber.name = member.getName();
																												
																												// 公共号码没有部门层次
																												String[] groupArr = member.getGroupFullName().trim().split(" |/");
																												publicNumber.type = groupArr[groupArr.length - 1];

																												List<TelModel> tels = member.getTels();
																												if (tels != null) {
																													for (int i = 0; i < tels.size(); i++) {
																														String num = tels.get(i).getTelNumber();
																														// Type 2 fills number1 and type 10 fills number2. A
																														// later phone of the same type overwrites an earlier
																														// one, and other types are ignored.
																														switch (tels.get(i).getType()) {
																														case 2:
																															publicNumber.number1 = num;
																															break;
																														case 10:
																															publicNumber.number2 = num;
																															break;
																														}
																													}
																												}
																												publicNumber.email = member.getEmail();
																												// Takes the order of the member's own subgroup from
																												// groupMap, so the member's group id must be among
																												// the queried subgroups. Converting through Float
																												// truncates, e.g. 2.7 becomes 2.
																												publicNumber.typeOrder = Float.valueOf(groupMap.get(member.getGroupId()).getShowOrder()).intValue();
																												// Within a type, entries are ordered by the member's
																												// power level.
																												publicNumber.showOrder = member.getPowerLevel();
																												publicNumbers.add(publicNumber);

																											}
																											PublicNumbersBusiness  publicNumbersBusiness = new PublicNumbersBusiness(activity);
																											publicNumbersBusiness.clearAllPublicNumbers(); // 清空旧的数据
																											// The old data is cleared only here, after a
																											// non-empty member list has been converted, so the
																											// store is kept unless new entries arrived. The
																											// update time is then recorded after the write.
																											publicNumbersBusiness.addPublicNumbers(publicNumbers);

																											// 更新公共号码更新时间
																											SharedPreferencesUtils.getInstance(activity).setLastPublicNumbersUpdateTime(System.currentTimeMillis());
																											
																											h.sendEmptyMessage(RESULT_CODE_SUCCESS);															
																												Looper.loop();
																												return;
																											}
																											
																										L.e(TAG, "memeberList is null");
																										h.obtainMessage(RESULT_CODE_NO_DATA).sendToTarget();
																									} else {
																										L.i("mcm", "queryMember回调失败");
																										h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
																									}
																								}});
																					return;
																				}	
																				L.e(TAG, "subgroupList is null");
																				h.obtainMessage(RESULT_CODE_NO_DATA).sendToTarget();
																			} else {
																				L.i("mcm", "querysubGroup回调失败");
																				h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
																			}
																		}
																		});
														return;
													}
												Log.e(TAG, "groupList is null");
												h.obtainMessage(RESULT_CODE_NO_DATA).sendToTarget();
											} else {
												L.i("mcm", "queryGroup回调失败");
												h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
												}
											
										}});
											return;
										}
										L.e(TAG, "accountTokens is null");
										h.obtainMessage(RESULT_CODE_NO_DATA).sendToTarget();
									} catch (Exception e) {
										Log.e(TAG, e.getMessage(), e);
										h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
									}
								} else {
									L.i("mcm", "AccountAuthTask回调失败");
									h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
								}
							}
						});
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
				}
				ThreadManager.unregister(this);
				Looper.loop();
			}
		};
		ThreadManager.register(t);
		t.start();
	}
		
	/**
	 * 获取公共号码列表并保存到本地（无回调）
	 */
	public void updatePublicNumbersEntity(){
		// Unlike updatePublicNumbers, this runs the same chain with no empty login-number or
		// enterprise-id check, and reports nothing to any caller; every outcome is only logged.
		String loginNumber = MobclickAgent.getConfigParams(activity, "public_service_login_number");
		new AccountAuthTask(activity).accountAuth_v201206(URLConfig.CMD_AUTH_NO_CODE_REQ, loginNumber, "", "", new UICallBack() {
			
			@Override
			public void callBack(String dataKey, int resultCode, Object data) {
				if (resultCode == RESULT_CODE_SUCCESS) {
					L.i("mcm", "AccountAuthTask回调成功");
					List<AccountTokenModel> accountTokens = (List<AccountTokenModel>) data;
					if (!Utils.collectionIsNullOrEmpty(accountTokens)) {
						L.i("mcm", "accountTokens不为空");
						// Same first-match rule as in updatePublicNumbers, but without clearing
						// the field first.
						for (AccountTokenModel AccountToken : accountTokens) {
							if (AccountToken.getAssiCompanyId() == BTSPApplication.getInstance().getVistorEnterpriseId()) {
								publicServiceAccount = AccountToken;
								break;
							}
						}

						if (publicServiceAccount == null) {
							L.e(TAG, "publicServiceAccount is null");
							return;
						}
						
						// Continues the chain: queryTree, then querySubTree, then queryMember,
						// each one called from the previous step's success callback.
						queryTree(publicServiceAccount);
						return;
					}
					L.e(TAG, "accountTokens is null");
				} else {
					L.i("mcm", "AccountAuthTask回调失败");
				}
			}
		});
	}
	
	// 公共号码树
	protected void queryTree(final AccountTokenModel account) {
		GroupThreeTask groupThreeTask = new GroupThreeTask(activity);
		// Queries with the publicServiceAccount field, not the account argument.
		groupThreeTask.queryGroupTrees_v20120401(publicServiceAccount, new UICallBack() {
	
			@Override
			public void callBack(String dataKey, int resultCode, Object data) {
				if (resultCode == RESULT_CODE_SUCCESS) {
					L.i("mcm", "queryGroupTrees_v20120401回调成功");
					List<GroupModel> groupList = (List<GroupModel>) data;
					if (!Utils.collectionIsNullOrEmpty(groupList)) {
						for (GroupModel group : groupList) {
							// Same root selection as in updatePublicNumbers. With no parentId-0
							// group, the previous rootGroupId (0 at first) is passed on.
							if (group.getParentId() == 0) {
								rootGroupId = group.getId();
								break;
							}
						}
					L.d(TAG, "root Group Id is " + rootGroupId);
					querySubTree(publicServiceAccount, new int[] { rootGroupId });
					return;
					}
				L.e(TAG, "groupList is null");
				} else {
					L.i("mcm", "queryGroupTrees_v20120401回调失败");
				}
			}});
	}

	// Sub树
	protected void querySubTree(final AccountTokenModel account, final int[] groupIds) {
		GroupThreeTask subGroupThreeTask = new GroupThreeTask(activity);
		// The request is built from the rootGroupId field, not the groupIds argument.
		subGroupThreeTask.queryGroups_v20120401(publicServiceAccount, URLConfig.CMD_GROUP_SUB_QUERY_REQ, new int[] { rootGroupId },new UICallBack() {
			
			@Override
			public void callBack(String dataKey, int resultCode, Object data) {
				if (resultCode == RESULT_CODE_SUCCESS) {
					L.d(TAG, "subGroupThreeTask RESULT_CODE_SUCCESS");
						List<GroupModel> subgroupList = (List<GroupModel>) data;
						if (!Utils.collectionIsNullOrEmpty(subgroupList)) {
							Map<Integer, GroupModel> groupMap = new HashMap<Integer, GroupModel>();
							for (GroupModel group : subgroupList) {
								// Builds the same positive-id map as in updatePublicNumbers;
								// queryMember reads each member's type order from it.
								if (group.getId() > 0) {
									groupMap.put(group.getId(), group);
								}
							}
							 String groupIdsStr = Utils.array2String(groupMap.keySet().toArray(new Integer[groupMap.size()]), ",");
							L.d(TAG, "groupIdsStr=" + groupIdsStr);
							if (Utils.isEmpty(groupIdsStr)) {
								L.e(TAG, "groupIdsStr is null or empty");
								return;
							}
							// The map travels with the id string so queryMember can look up each
							// member's group show order.
							queryMember(publicServiceAccount, groupIdsStr,groupMap);
						return;
						}
					L.e(TAG, "subgroupList is null");
					} else {
						L.d(TAG, "subGroupThreeTask RESULT_CODE_FAILED");
				}
			}});
	}

	//具体的号码
	protected void queryMember(AccountTokenModel account, String groupIdsStr,final Map<Integer, GroupModel> groupMap) {
		MemberTask memberTask = new MemberTask(activity);
		// Member query with the publicServiceAccount field, page 1 and Integer.MAX_VALUE as the
		// last numeric argument, matching the call in updatePublicNumbers.
		memberTask.queryMembers(publicServiceAccount, groupIdsStr, 1,
				Integer.MAX_VALUE,new UICallBack() {
					 
					@Override
					public void callBack(String dataKey, int resultCode,Object data) {
						if (resultCode == RESULT_CODE_SUCCESS) {
							L.d(TAG, "queryMembers RESULT_CODE_SUCCESS");
							List<MemberModel> memeberList = (List<MemberModel>) data;
							// An empty member list returns before the clear below, so existing
							// stored entries stay.
							if (Utils.collectionIsNullOrEmpty(memeberList)) {
								L.e(TAG, "memeberList is null");
								return;
							}
							List<PublicNumberEntity> publicNumbers = new ArrayList<PublicNumberEntity>();
							PublicNumberEntity publicNumber ;
							for (MemberModel member : memeberList) {
								publicNumber = new PublicNumberEntity();
								publicNumber.name = member.getName();
								
								// 公共号码没有部门层次
								String[] groupArr = member.getGroupFullName().trim().split(" |/");
								// Last piece of the space- or slash-split group full name, as in
								// updatePublicNumbers.
								publicNumber.type = groupArr[groupArr.length - 1];

								List<TelModel> tels = member.getTels();
								if (tels != null) {
									for (int i = 0; i < tels.size(); i++) {
										String num = tels.get(i).getTelNumber();
										// Type 2 maps to number1 and type 10 to number2; a later
										// phone of the same type wins.
										switch (tels.get(i).getType()) {
										case 2:
											publicNumber.number1 = num;
											break;
										case 10:
											publicNumber.number2 = num;
											break;
										}
									}
								}
								publicNumber.email = member.getEmail();
								// Looked up in the subgroup map built by querySubTree; the show
								// order is truncated to an int.
								publicNumber.typeOrder = Float.valueOf(
										groupMap.get(member.getGroupId()).getShowOrder()).intValue();
								publicNumber.showOrder = member.getPowerLevel();
								publicNumbers.add(publicNumber);
							}
							L.i(TAG, "完成所有回调操作2");
							PublicNumbersBusiness  publicNumbersBusiness = new PublicNumbersBusiness(activity);
							// Clears all stored entries, then adds the full new list, so the store
							// holds exactly this refresh's members.
							publicNumbersBusiness.clearAllPublicNumbers(); // 清空旧的数据
							publicNumbersBusiness.addPublicNumbers(publicNumbers);

							// 更新公共号码更新时间
							SharedPreferencesUtils.getInstance(activity).setLastPublicNumbersUpdateTime(System.currentTimeMillis());
							return;
						} else {
							L.d(TAG, "queryMembers RESULT_CODE_FAILED");
						}
					}});
	}
}
