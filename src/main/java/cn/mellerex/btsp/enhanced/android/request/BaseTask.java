/*
 * Builds JSON bodies and signature strings for request tasks and sends them as asynchronous POSTs
 * through AsyncHttpClient. Each send method picks a client by the URL prefix: an HTTPS client with
 * the custom scheme registry, or a plain client. It then sets a three-minute timeout and calls
 * keep before post, so the response handler stays strongly held in a static set until its queued
 * replies have run. Subclasses build a body with toJson or toJsonWithArg, may sign it with a
 * getSignature overload, and pass it with a handler to one of the asyncHttpRequest methods.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.json.ExclusionKeys;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.MobileEncryptor;

import com.cndatacom.framework.util.CollectionUtils;
import com.cndatacom.framework.util.MD5;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;

public class BaseTask
{

	protected Context context;

	/**
	 * The library's reply handler refers to a response handler only weakly, so a handler left
	 * otherwise unreferenced (a task made as a local) could be collected before its reply is
	 * handled. Each one is held here until its request has ended and its replies have been handled.
	 */
	private static final Set<ResponseHandlerInterface> inFlight = Collections
			.synchronizedSet(new HashSet<ResponseHandlerInterface>());

	public BaseTask(Context context)
	{
		super();
		this.context = context;
	}

	/**
	 * Result codes that subclasses send as Message.what to report how a request ended.
	 */
	public static final int RESULT_CODE_SUCCESS = 1;

	public static final int RESULT_CODE_FAIL = -1;

	public static final int RESULT_CODE_NO_DATA = -3;

	/**
	 * Maps https to port 443 with the factory from SSLCustomSocketFactory and http to port 80 with
	 * the plain factory; if any step throws, null is returned rather than a partly filled
	 * registry.
	 */
	public static SchemeRegistry getSchemeRegistry()
	{
		SchemeRegistry schemeRegistry = null;

		try
		{
			// 需要创建SchemeRegistry，注册http和https两个协议模式
			schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("https", SSLCustomSocketFactory
					.getSocketFactory(BTSPApplication.getInstance()), 443));
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));// http已经有个简单的协议处理类了，不用我们自定义
		}
		catch (Exception e)
		{
			schemeRegistry = null;
		}
		return schemeRegistry;
	}

	/**
	 * 网络请求
	 * 
	 * @param context
	 * @param url
	 *            地址
	 * @param request
	 *            json格式
	 * @param responseHandler
	 */
	protected void asyncHttpRequest(Context context, String url,
			String request, ResponseHandlerInterface responseHandler)
	{
		// Only an exact lowercase "https" prefix selects the custom registry; url must be at least
		// five characters long, or substring throws StringIndexOutOfBoundsException.
		boolean isHttps = url.substring(0, 5).equals("https");
		if (isHttps)
		{
			// 以https方式进行异步请求，基于AsyncHttpClient框架
			AsyncHttpClient client = new AsyncHttpClient(getSchemeRegistry());
			StringEntity entity = null;
			try
			{
				// The body is encoded as UTF-8, which matches the charset named in the content
				// type passed to post.
				entity = new StringEntity(request, "UTF-8");
			}
			catch (UnsupportedCharsetException e)
			{
				L.e("mcm", e.getMessage(), e);
			}
			String type = "text/html";
			L.e("mcm", type);
			// 180000 ms is a three-minute timeout.
			client.setTimeout(180000);
			// keep must run before post: it installs the thread pool that post submits the request
			// to, and that pool's afterExecute is what releases the handler from the set.
			keep(client, responseHandler);
			client.post(context, url, entity, type + ";charset=utf-8",
					responseHandler);
		}
		else
		{
			// 以http方式进行异步请求，基于AsyncHttpClient框架
			AsyncHttpClient client = new AsyncHttpClient();
			StringEntity entity = null;
			try
			{
				entity = new StringEntity(request, "UTF-8");
			}
			catch (UnsupportedCharsetException e)
			{
				L.e("mcm", e.getMessage(), e);
			}
			String type = "text/html";
			L.e("mcm", type);
			client.setTimeout(180000);
			keep(client, responseHandler);
			client.post(context, url, entity, type + ";charset=utf-8",
					responseHandler);
		}
	}

	/**
	 * 网络请求
	 * 
	 * @param context
	 * @param url
	 *            地址
	 * @param request
	 *            json格式
	 * @param responseHandler
	 */
	protected void asyncHttpRequestApp(Context context, String url,
			String request, ResponseHandlerInterface responseHandler)
	{
		// Same client choice, timeout and keep ordering as asyncHttpRequest, but the body is
		// posted as application/x-www-form-urlencoded rather than UTF-8 text/html.
		boolean isHttps = url.substring(0, 5).equals("https");
		if (isHttps)
		{
			// 以https方式进行异步请求，基于AsyncHttpClient框架
			AsyncHttpClient client = new AsyncHttpClient(getSchemeRegistry());
			StringEntity entity = null;
			try
			{
				// StringEntity(String) encodes with its own default charset, not UTF-8.
				entity = new StringEntity(request);
			}
			catch (UnsupportedEncodingException e)
			{
				L.e("mcm", e.getMessage(), e);
			}
			String type = "application";
			L.e("mcm", type);
			client.setTimeout(180000);
			keep(client, responseHandler);
			client.post(context, url, entity, type + "/x-www-form-urlencoded",
					responseHandler);
		}
		else
		{
			// 以http方式进行异步请求，基于AsyncHttpClient框架
			AsyncHttpClient client = new AsyncHttpClient();
			StringEntity entity = null;
			try
			{
				entity = new StringEntity(request);
			}
			catch (UnsupportedEncodingException e)
			{
				L.e("mcm", e.getMessage(), e);
			}
			String type = "application";
			L.e("mcm", type);

			client.setTimeout(180000);
			keep(client, responseHandler);
			client.post(context, url, entity, type + "/x-www-form-urlencoded",
					responseHandler);
		}
	}

	/**
	 * Holds responseHandler until the request has ended and the replies it queued on the calling
	 * thread's Looper have been handled there.
	 */
	private static void keep(AsyncHttpClient client, final ResponseHandlerInterface responseHandler)
	{
		// Added before the request is queued, so the handler is held from the moment post can hand
		// it to a worker.
		inFlight.add(responseHandler);
		// new Handler() needs a Looper on the current thread; without one there is no reply target
		// here, and the handler is released as soon as the request runnable ends.
		final Handler replies = Looper.myLooper() == null ? null : new Handler();
		// Each call gets a fresh pool: core size 0, an unbounded maximum and a SynchronousQueue
		// give every submitted request its own thread, and idle threads end after 60 seconds.
		// Replacing the client's pool is what lets afterExecute see the request runnable return.
		client.setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L,
				TimeUnit.SECONDS, new SynchronousQueue<Runnable>())
		{
			@Override
			protected void afterExecute(Runnable r, Throwable t)
			{
				Runnable release = new Runnable()
				{
					@Override
					public void run()
					{
						inFlight.remove(responseHandler);
					}
				};
				// post returns false once the Looper is quitting; in that case, as with no Looper,
				// no further replies will be handled and the handler leaves the set at once.
				// Otherwise release is queued behind the replies the request already posted.
				if (replies == null || !replies.post(release))
				{
					release.run();
				}
				else
				{
					// The posted release holds responseHandler until the replies queued before it
					// are handled; a Looper quit before then drops both.
					inFlight.remove(responseHandler);
				}
			}
		});
	}

	/**
	 * The result has the form <timestamp>_<digest>. The current millisecond time is read once and
	 * used both for getEncryptString and inside the MD5.crypt input, so both halves rest on the
	 * same value. Here the input is paramterStr + time + a fixed suffix, e.g. "a=1" at time 1700
	 * gives "a=11700" and then the suffix.
	 */
	public String getSignature(String paramterStr)
	{
		long currentTime = System.currentTimeMillis();

		String EncryptKey = MobileEncryptor.getEncryptString(String
				.valueOf(currentTime));
		L.d("mcm", "加密串=" + paramterStr + currentTime);
		String MD5paramterStr = MD5.crypt(paramterStr + currentTime
				+ "<signature-salt>");

		return EncryptKey + "_" + MD5paramterStr;
	}

	/**
	 * Same form, with token.toString() as the payload; a null token throws NullPointerException.
	 */
	public String getSignature(AccountTokenModel token)
	{
		long currentTime = System.currentTimeMillis();

		L.e("getSignature", "getSignature time =" + currentTime);
		String EncryptKey = MobileEncryptor.getEncryptString(String
				.valueOf(currentTime));
		String tokenStr = token.toString();
		String MD5paramterStr = MD5.crypt(token.toString() + currentTime
				+ "<signature-salt>");

		return EncryptKey + "_" + MD5paramterStr;

	}

	/**
	 * The payload is token.toString() directly followed by paramterStr, with no separator.
	 */
	public String getSignature(AccountTokenModel token, String paramterStr)
	{
		long currentTime = System.currentTimeMillis();

		L.e("getSignature", "getSignature time =" + currentTime);
		String EncryptKey = MobileEncryptor.getEncryptString(String
				.valueOf(currentTime));
		String MD5paramterStr = MD5.crypt(token.toString() + paramterStr
				+ currentTime + "<signature-salt>");
		L.d("mcm", "加密串=" + token.toString() + paramterStr + currentTime);
		return EncryptKey + "_" + MD5paramterStr;

	}

	/**
	 * The payload is the token array passed with "," to CollectionUtils.array2String; unlike the
	 * overload below, toSignString is not used here.
	 */
	public String getSignature(List<AccountTokenModel> tokenList)
	{
		long currentTime = System.currentTimeMillis();

		String EncryptKey = MobileEncryptor.getEncryptString(String
				.valueOf(currentTime));
		AccountTokenModel[] array = tokenList
				.toArray(new AccountTokenModel[tokenList.size()]);
		String tokenStr = CollectionUtils.array2String(array, ",");
		String MD5paramterStr = MD5.crypt(tokenStr + currentTime
				+ "<signature-salt>");

		return EncryptKey + "_" + MD5paramterStr;

	}

	/**
	 * The payload is every token's toSignString() concatenated with no separator, then
	 * paramterStr; an empty list leaves only paramterStr before the time.
	 */
	public String getSignature(List<AccountTokenModel> tokenList,
			String paramterStr)
	{
		long currentTime = System.currentTimeMillis();

		String EncryptKey = MobileEncryptor.getEncryptString(String
				.valueOf(currentTime));

		String tokenArray = "";
		for (int i = 0; i < tokenList.size(); i++)
		{
			tokenArray += tokenList.get(i).toSignString();
		}
		String MD5paramterStr = MD5.crypt(tokenArray + paramterStr
				+ currentTime + "<signature-salt>");
		L.d("mcm", "加密串=" + tokenArray + paramterStr + currentTime);
		return EncryptKey + "_" + MD5paramterStr;

	}

	/**
	 * Wraps the arguments in one JSON object keyed by position: toJson(token, null) yields
	 * {"arg0":<token json>,"arg1":null}, and no arguments, or a null array, yield {}.
	 */
	public String toJson(Object... objs)
	{
		Gson gson = getGson();
		StringBuffer json = new StringBuffer();
		json.append("{");
		if (objs != null && objs.length > 0)
		{
			for (int i = 0; i < objs.length; i++)
			{
				json.append("\"arg" + i + "\":");
				Object temp = objs[i];
				if (temp == null)
				{
					json.append("null");
				}
				else if (temp instanceof String)
				{
					String k = (String) temp;
					// A string starting with a backslash is quoted as it is, without Gson
					// escaping, so any escape sequence it holds stays as written; every other
					// string goes through Gson.
					if (k.startsWith("\\"))
					{
						json.append("\"" + k + "\"");
					}
					else
					{
						json.append(gson.toJson(temp));
					}
				}
				else
				{
					json.append(gson.toJson(temp));
				}
				// 非当前对象最后一个元素，拼接逗号
				if (i != objs.length - 1)
				{
					json.append(",");
				}
			}
		}
		json.append("}");
		// Gson writes each backslash as two, and collapsing every pair restores single ones: a
		// value a\b leaves Gson as "a\\b" and is returned as "a\b". The replace covers the whole
		// output, including values quoted raw above.
		return json.toString().replace("\\\\", "\\");
	}

	/**
	 * Same value encoding and backslash collapsing as toJson, but without braces or arg keys:
	 * ("x", 2) yields "x",2, and no arguments yield an empty string.
	 */
	public String toJsonWithArg(Object... objs)
	{
		Gson gson = getGson();
		StringBuffer json = new StringBuffer();
		if (objs != null && objs.length > 0)
		{
			for (int i = 0; i < objs.length; i++)
			{
				Object temp = objs[i];
				if (temp == null)
				{
					json.append("null");
				}
				else if (temp instanceof String)
				{
					String k = (String) temp;
					if (k.startsWith("\\"))
					{
						json.append("\"" + k + "\"");
					}
					else
					{
						json.append(gson.toJson(temp));
					}
				}
				else
				{
					json.append(gson.toJson(temp));
				}
				// 非当前对象最后一个元素，拼接逗号
				if (i != objs.length - 1)
				{
					json.append(",");
				}
			}
		}
		return json.toString().replace("\\\\", "\\");
	}

	/**
	 * Gives the same first half that a getSignature call made at currentTime would produce.
	 */
	public String getTimestampStr(long currentTime)
	{
		return MobileEncryptor.getEncryptString(String.valueOf(currentTime));
	}

	/**
	 * With HTML escaping disabled, characters such as <, > and = are written literally instead of
	 * as unicode escapes.
	 */
	public Gson getGson()
	{
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.disableHtmlEscaping().create();
		return gson;
	}

	/**
	 * Same settings as getGson, plus an ExclusionKeys strategy built from these field names.
	 */
	public Gson getExclusionGson()
	{
		String[] excludes = { "groupFilterScope", "groupSerialNumber",
				"isGroupFilter", "companyName", "isGroupFilter", "accessNum" };
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.disableHtmlEscaping()
				.setExclusionStrategies(new ExclusionKeys(excludes)).create();
		return gson;
	}

	/**
	 * Takes a caller-built entity and posts it as application/x-www-form-urlencoded, with the same
	 * five-character url precondition, timeout and keep-before-post order as the String overloads.
	 */
	public void asyncHttpRequest(Context context, String url,
			HttpEntity entity, ResponseHandlerInterface responseHandler)
	{
		boolean isHttps = url.substring(0, 5).equals("https");
		if (isHttps)
		{
			// 以https方式进行异步请求，基于AsyncHttpClient框架
			AsyncHttpClient client = new AsyncHttpClient(getSchemeRegistry());
			String type = "application";
			client.setTimeout(180000);
			keep(client, responseHandler);
			client.post(context, url, entity, type + "/x-www-form-urlencoded",
					responseHandler);
		}
		else
		{
			// 以http方式进行异步请求，基于AsyncHttpClient框架
			AsyncHttpClient client = new AsyncHttpClient();
			String type = "application";
			client.setTimeout(180000);
			keep(client, responseHandler);
			client.post(context, url, entity, type + "/x-www-form-urlencoded",
					responseHandler);
		}
	}

}
