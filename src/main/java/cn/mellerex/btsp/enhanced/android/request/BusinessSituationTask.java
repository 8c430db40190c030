/*
 * Fetches three business statistics lists (counts, a top-ten list that can be narrowed to one
 * node, and new customers) and reports each one to a UICallBack. Each method first creates a
 * Handler on the calling thread. It then starts a worker thread registered with ThreadManager,
 * which prepares its own Looper, posts the account token as JSON and loops until the reply handler
 * quits it. The reply's "objects" array is parsed into an instance field, a result code goes to
 * the caller's Handler, and the callback receives that field along with a DATA_KEY constant naming
 * the request.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.BusinessStatModel;
import cn.mellerex.btsp.enhanced.android.model.MobileBusiness;
import cn.mellerex.btsp.enhanced.android.model.MobileStatistical;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessSituationTask extends BaseTask
{

	/**
	 * Shadows BaseTask.context; the constructor sets both to the same value, and the send calls
	 * here pass this one.
	 */
	private Context context;

	private AccountTokenModel accountToken;
	/**
	 * Each field holds the last parsed reply of its request; the Handlers read these fields when
	 * the message is handled, rather than copying them into the message.
	 */
	private List<BusinessStatModel> pageBusinessStat;
	private List<MobileBusiness> pageMobileBusiness;
	private List<MobileStatistical> pageMobileStatistical;

	/**
	 * Passed as the callback's first argument, so one UICallBack can tell which request replied.
	 */
	public static final String DATA_KEY_GET_NEW_CUSTOMERS = "getNewCustomers";
	public static final String DATA_KEY_GET_BUSINESS_COUNT = "getBusinessCount";
	public static final String DATA_KEY_GET_TOP_TEN = "getTopTen";

	/**
	 * account is the token sent as arg0 in every request.
	 */
	public BusinessSituationTask(Context context, AccountTokenModel account)
	{
		super(context);
		this.context = context;
		accountToken = account;

	}

	public void getBusinessCount(final UICallBack callBack)
	{
		// Built on the calling thread, so that thread must have a Looper, and callBack runs there;
		// msg.what carries RESULT_CODE_SUCCESS or RESULT_CODE_FAIL.
		final Handler h = new Handler()
		{
			public void handleMessage(Message msg)
			{
				callBack.callBack(DATA_KEY_GET_BUSINESS_COUNT, msg.what,
						pageMobileStatistical);
				super.handleMessage(msg);
			};

		};
		Thread t = new Thread()
		{
			public void run()
			{
				// 与UI线程产生关联
				Looper.prepare();
				// The worker needs its own Looper: the AsyncHttpResponseHandler below is created
				// on this thread and delivers its replies to it, and keep only holds replies back
				// when a Looper exists.
				try
				{
					// 网络请求
					String reqJson = toJson(accountToken, null);
					// The body is {"arg0":<token>,"arg1":null}. Passing a StringEntity selects the
					// HttpEntity overload, so this JSON is posted as
					// application/x-www-form-urlencoded in StringEntity's default charset.
					StringEntity entity = new StringEntity(reqJson);
					String url = URLConfig.URL_BUSINESS_STAT;
					asyncHttpRequest(context, url, entity,
							new AsyncHttpResponseHandler()
							{

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] errorResponse,
										Throwable e)
								{
									L.d("mcm", "RESULT_CODE_FAIL");
									String result = errorResponse == null ? null
											: new String(errorResponse);
									L.d("mcm", "FAIL response=" + result);
									h.obtainMessage(RESULT_CODE_FAIL)
											.sendToTarget();
									// Quitting ends Looper.loop below, so run can unregister the
									// thread and return.
									Looper.myLooper().quit();
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody)
								{
									String result = new String(responseBody);
									L.d("mcm", "response=" + result);
									Gson gson = new Gson();
									// Cleared first, so a reply that cannot be parsed reports null
									// rather than a list from an earlier call.
									pageMobileStatistical = null;
									try
									{
										// 反序列化
										JSONObject resultJson = new JSONObject(
												result);

										JSONArray resultArray = resultJson
												.optJSONArray("objects");
										// A reply that is not a JSON object, or that has no
										// "objects" array, leaves the field null.
										if (resultArray != null)
										{
											pageMobileStatistical = gson
													.fromJson(
															resultArray
																	.toString(),
															new TypeToken<List<MobileStatistical>>()
															{
															}.getType());
										}

									}
									catch (Exception e)
									{
										L.e("mcm", e.getMessage(), e);
									}

									// There are three outcomes: null sends FAIL; an empty list
									// sends FAIL with that empty list in the field; e.g.
									// {"objects":[{...}]} sends SUCCESS. The checks exclude each
									// other, so exactly one message is sent.
									if (pageMobileStatistical == null)
									{
										h.obtainMessage(RESULT_CODE_FAIL)
												.sendToTarget();
									}

									// 数据返回
									if (pageMobileStatistical != null)
									{
										if (!Utils
												.collectionIsNullOrEmpty(pageMobileStatistical))
										{
											L.d("mcm", "业务统计数量:"
													+ pageMobileStatistical
															.size());
											L.d(
													"mcm",
													"pageMobileStatistical0="
															+ pageMobileStatistical
																	.get(0));

											h.obtainMessage(RESULT_CODE_SUCCESS)
													.sendToTarget();
										}
										else
										{
											h.obtainMessage(RESULT_CODE_FAIL)
													.sendToTarget();
										}
									}
									Looper.myLooper().quit();

								}
							});
					// Blocks until a reply callback quits this Looper.
					Looper.loop();
					// this is the worker Thread itself, the same object passed to register below.
					ThreadManager.unregister(this);
				}
				catch (Exception e)
				{
					// Reached if building the entity or starting the request throws; the loop call
					// returns at once because quit was already called.
					L.d("mcm", e.getMessage(), e);
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
					ThreadManager.unregister(this);
					Looper.myLooper().quit();
					Looper.loop();
				}

			}
		};
		// Registered before start, so the thread is in ThreadManager before run can unregister it.
		ThreadManager.register(t);
		t.start();
	}

	/**
	 * Same flow as getBusinessCount, except that node chooses the body and URL and the result
	 * lands in pageMobileBusiness.
	 */
	public void getTopTen(final String node, final UICallBack callBack)
	{
		final Handler h = new Handler()
		{
			public void handleMessage(Message msg)
			{
				callBack.callBack(DATA_KEY_GET_TOP_TEN, msg.what,
						pageMobileBusiness);
				super.handleMessage(msg);
			};

		};
		Thread t = new Thread()
		{
			public void run()
			{
				// 与UI线程产生关联
				Looper.prepare();
				try
				{
					// 网络请求
					String reqJson;
					String url;
					// An empty node or "全省" sends the token alone to the overall top-ten URL. Any
					// other node is passed through Utils.chinaToUnicode and sent as arg1 to the
					// per-node URL; if the converted value starts with a backslash, toJson quotes
					// it without Gson escaping.
					if (Utils.isEmpty(node) || "全省".equals(node))
					{
						reqJson = toJson(accountToken);
						url = URLConfig.URL_BUSINESS_TOP_10;
					}
					else
					{
						reqJson = toJson(accountToken,
								Utils.chinaToUnicode(node));
						url = URLConfig.URL_BUSINESS_TOP_10_NODE;
					}
					L.d("mcm", "url=" + url + ", request=" + reqJson);
					StringEntity entity = new StringEntity(reqJson);
					asyncHttpRequest(context, url, entity,
							new AsyncHttpResponseHandler()
							{

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] errorResponse,
										Throwable e)
								{
									L.d("mcm", "RESULT_CODE_FAIL");
									String result = errorResponse == null ? null
											: new String(errorResponse);
									L.d("mcm", "FAIL response=" + result);
									h.obtainMessage(RESULT_CODE_FAIL)
											.sendToTarget();
									Looper.myLooper().quit();
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody)
								{
									// new String decodes the body with the platform default
									// charset.
									String result = new String(responseBody);
									L.d("mcm", "response=" + result);
									Gson gson = new Gson();
									pageMobileBusiness = null;
									try
									{
										// 反序列化
										JSONObject resultJson = new JSONObject(
												result);

										JSONArray resultArray = resultJson
												.optJSONArray("objects");
										if (resultArray != null)
										{
											pageMobileBusiness = gson.fromJson(
													resultArray.toString(),
													new TypeToken<List<MobileBusiness>>()
													{
													}.getType());
										}

									}
									catch (Exception e)
									{
										L.e("mcm", e.getMessage(), e);
									}

									// Same three outcomes as in getBusinessCount: no list, an
									// empty list or a non-empty list.
									if (pageMobileBusiness == null)
									{
										h.obtainMessage(RESULT_CODE_FAIL)
												.sendToTarget();
									}

									// 数据返回
									if (pageMobileBusiness != null)
									{
										if (!Utils
												.collectionIsNullOrEmpty(pageMobileBusiness))
										{
											L.d("mcm", "TOPTEN消息数量:"
													+ pageMobileBusiness.size());
											L.d("mcm",
													"pageMobileBusiness="
															+ pageMobileBusiness
																	.get(0));

											h.obtainMessage(RESULT_CODE_SUCCESS)
													.sendToTarget();
										}
										else
										{
											h.obtainMessage(RESULT_CODE_FAIL)
													.sendToTarget();
										}
									}
									Looper.myLooper().quit();

								}
							});
					Looper.loop();
					ThreadManager.unregister(this);
				}
				catch (Exception e)
				{
					L.d("mcm", e.getMessage(), e);
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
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
	 * Same flow again; the body is toJson(accountToken), a lone arg0 with no arg1, and the result
	 * lands in pageBusinessStat.
	 */
	public void getNewCustomers(final UICallBack callBack)
	{
		final Handler h = new Handler()
		{
			public void handleMessage(Message msg)
			{
				callBack.callBack(DATA_KEY_GET_NEW_CUSTOMERS, msg.what,
						pageBusinessStat);
				super.handleMessage(msg);
			};

		};
		Thread t = new Thread()
		{
			public void run()
			{
				// 与UI线程产生关联
				Looper.prepare();
				try
				{

					String reqJson = toJson(accountToken);
					StringEntity entity = new StringEntity(reqJson);

					String url = URLConfig.URL_BUSINESS_NEW;
					asyncHttpRequest(context, url, entity,
							new AsyncHttpResponseHandler()
							{

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] errorResponse,
										Throwable e)
								{
									L.d("mcm", "RESULT_CODE_FAIL");
									String result = errorResponse == null ? null
											: new String(errorResponse);
									L.d("mcm", "FAIL response=" + result);
									h.obtainMessage(RESULT_CODE_FAIL)
											.sendToTarget();
									Looper.myLooper().quit();
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody)
								{
									String result = new String(responseBody);
									L.d("mcm", "response=" + result);
									Gson gson = new Gson();
									pageBusinessStat = null;
									try
									{
										// 反序列化
										JSONObject resultJson = new JSONObject(
												result);

										JSONArray resultArray = resultJson
												.optJSONArray("objects");
										if (resultArray != null)
										{
											pageBusinessStat = gson
													.fromJson(
															resultArray
																	.toString(),
															new TypeToken<List<BusinessStatModel>>()
															{
															}.getType());
										}

									}
									catch (Exception e)
									{
										L.e("mcm", e.getMessage(), e);
									}

									if (pageBusinessStat == null)
									{
										h.obtainMessage(RESULT_CODE_FAIL)
												.sendToTarget();
									}

									// 数据返回
									if (pageBusinessStat != null)
									{
										if (!Utils
												.collectionIsNullOrEmpty(pageBusinessStat))
										{
											L.d("mcm", "新增统计数量:"
													+ pageBusinessStat.size());
											L.d("mcm", "pageBusinessStat="
													+ pageBusinessStat.get(0));

											h.obtainMessage(RESULT_CODE_SUCCESS)
													.sendToTarget();
										}
										else
										{
											h.obtainMessage(RESULT_CODE_FAIL)
													.sendToTarget();
										}
									}
									// Quit only after the message is queued; the caller's Handler
									// runs on its own thread's Looper, so quitting this worker's
									// Looper does not drop it.
									Looper.myLooper().quit();

								}
							});
					Looper.loop();
					ThreadManager.unregister(this);
				}
				catch (Exception e)
				{
					L.d("mcm", e.getMessage(), e);
					h.obtainMessage(RESULT_CODE_FAIL).sendToTarget();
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
