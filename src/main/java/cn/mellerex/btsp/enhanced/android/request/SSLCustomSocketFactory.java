package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.util.L;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SocketFactory for https (the system's default certificate checks). If creating it fails, it does not throw
 * but falls back to a plain socket, so the whole SchemeRegistry does not break and plain http requests can
 * still be sent.
 */
public class SSLCustomSocketFactory {

	@SuppressWarnings("deprecation")
	public static SocketFactory getSocketFactory(Context context) {
		try {
			return SSLSocketFactory.getSocketFactory();
		} catch (Throwable e) {
			L.e("mcm", "SSLCustomSocketFactory " + e.getMessage(), e);
			return PlainSocketFactory.getSocketFactory();
		}
	}
}
