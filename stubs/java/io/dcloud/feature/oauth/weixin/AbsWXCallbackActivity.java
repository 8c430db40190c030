// Stand-in for io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity (DCloud runtime, not rebuilt):
// the screen WeChat calls back into; with no WeChat there is no answer to take, so it closes.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public abstract class AbsWXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("WXCallback", "no WeChat answer to handle");
		finish();
	}
}
