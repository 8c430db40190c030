package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.util.L;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * https 协议的 SocketFactory（系统默认证书校验）。
 * 创建失败时不抛出，退回普通 socket，以免整个 SchemeRegistry 失效、连 http 请求也发不出。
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
