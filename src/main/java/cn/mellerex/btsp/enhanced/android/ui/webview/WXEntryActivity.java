/*
 * Activity that adds no code of its own, so all of its handling comes from AbsWXCallbackActivity.
 */
package cn.mellerex.btsp.enhanced.android.ui.webview;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity{
}
