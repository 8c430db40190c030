// Stand-in for im.yixin.sdk.api.YXAPIFactory (Yixin SDK; the service is not rebuilt): the handle
// it gives reports that Yixin is not installed.
package im.yixin.sdk.api;

import android.content.Context;
import android.util.Log;

public class YXAPIFactory {

	public static IYXAPI createYXAPI(Context context, final String appId) {
		return new IYXAPI() {
			@Override
			public boolean registerApp() {
				Log.i("YXAPI", "registerApp " + appId + ": Yixin is not installed");
				return false;
			}

			@Override
			public boolean isYXAppInstalled() {
				return false;
			}
		};
	}
}
