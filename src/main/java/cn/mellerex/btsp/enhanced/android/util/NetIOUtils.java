/*
 * Answers network questions for the app's screens: whether Wi-Fi is connected, whether any network
 * is connected and available, and how lossy a ping is. The httpTest overloads and
 * checkNetworkOrExit build on isNetworkAvailable, and add a toast or a confirm-exit dialog when it
 * returns false.
 */
package cn.mellerex.btsp.enhanced.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.view.MessageDialogFragment;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetIOUtils {
	
	private final static String TAG = "NetIOUtils";
	/**
	 * Content URI of the telephony provider's preferred-APN row; it is public and not final, so
	 * callers can reassign it.
	 */
	public static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	public static boolean isWifiConnectioned(Context context) {
		boolean isWifiConn = false;
		try {
			if (context != null) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Any exception in this lookup is caught below, and the result stays false.
				NetworkInfo.State state = networkInfo.getState();
				isWifiConn = (NetworkInfo.State.CONNECTED == state);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isWifiConn;
	}

	public static boolean isNetworkAvailable(Context context) {
		boolean isNetworkAvailable = false;
		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				// Stops at the first network that is both connected and available; an empty or
				// null list gives false.
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED && info[i].isAvailable()) {
							isNetworkAvailable = true;
							break;
						}
					}
				}
			}
		}
		return isNetworkAvailable;
	}

	public static boolean httpTest(android.support.v4.app.FragmentActivity activity) {
		boolean httpTest = false;
		if (activity != null) {
			// The passed activity is only checked for null and named in the log; the network check
			// and the toast use the application's base context.
			if (!isNetworkAvailable(BTSPApplication.getInstance().getBaseContext())) {
				Toast.makeText(BTSPApplication.getInstance().getBaseContext(), "网络不给力，请检查你的网络设置。", Toast.LENGTH_SHORT).show();
				L.i("mcm", "activity=" + activity.getLocalClassName());
			} else
				httpTest = true;
		}
		return httpTest;
	}

	public static boolean httpTest(android.content.Context activity) {
		boolean httpTest = false;
		if (activity != null) {
			// Same check as the FragmentActivity overload, without the log line; any non-null
			// Context works.
			if (!isNetworkAvailable(BTSPApplication.getInstance().getBaseContext())) {
				Toast.makeText(BTSPApplication.getInstance().getBaseContext(), "网络不给力，请检查你的网络设置。", Toast.LENGTH_SHORT).show();
			} else
				httpTest = true;
		}
		return httpTest;
	}

	public static boolean checkNetworkOrExit(final android.support.v4.app.FragmentActivity activity) {
		boolean isExit = true;
		if (activity == null) {
			isExit = false;
		} else if (!isNetworkAvailable(activity)) {
			MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(activity.getString(R.string.alert_dialog_title),
					"确定要退出应用吗？", true, activity.getString(R.string.alert_dialog_ok), new MessageDialogFragment.Button1ClickListener() {
						@Override
						public void onClick(MessageDialogFragment connectionDialogFragment) {
							connectionDialogFragment.dismiss();
							new ExitUtil(activity).closeActivity();
						}
					}, activity.getString(R.string.alert_dialog_cancel), null);
			messageDialogFragment.show(activity.getSupportFragmentManager(), "messageDialogFragment");
			isExit = false;
		}
		return isExit;
	}
	
	public static int checkNetworkQuality() {
		// Sends four pings and returns the loss percentage read from output such as "25% packet
		// loss", which gives 25; with no match or an IOException the result stays at 100.
		String[] ping = {"ping", "-c", "4", "baidu.com"};
		String regEx = "([0-9]+)% packet loss";
		String res = null;
		int loss = 100;
		try {
			res = Utils.execCommand(ping);
			Pattern pat = Pattern.compile(regEx);
			Matcher mat = pat.matcher(res);
			if (mat.find()) {
				loss = Integer.parseInt(mat.group(1));
			}
			Log.d(TAG, String.valueOf(loss) + "% packet loss");
		} catch (IOException e) {
			Log.e(TAG,e.getMessage(),e);
		}
		
		return loss;
	} 

}
