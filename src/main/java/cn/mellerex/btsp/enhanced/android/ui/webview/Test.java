package cn.mellerex.btsp.enhanced.android.ui.webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.plugin.JSPlugin;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.util.L;

import io.dcloud.common.DHInterface.IWebview;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;

/**
 * Card holder (the "card holder" row of the contacts home): a WebView opens the card page
 * (assets/card/index.html; the DCloud runtime is not rebuilt); the page's plus.bridge.execSync(service,
 * "CallSync", argument array) goes through nativeBridge to plugin.JSPlugin.CallSync. extra enabled: whether
 * the page's scripts and plug-in calls are enabled.
 */
public class Test extends BaseActivity implements IWebview, View.OnClickListener {

	public static final String CARD_URL = "file:///android_asset/card/index.html";
	private WebView vWebView;
	private ProgressBar vProgress;
	private JSPlugin jsPlugin = new JSPlugin();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_web_view_holder);
		super.onCreate(savedInstanceState);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void initUI() {
		((TextView) findViewById(R.id.title)).setText(R.string.item_card);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.preview).setOnClickListener(this);
		findViewById(R.id.forward).setOnClickListener(this);
		findViewById(R.id.refresh_page).setOnClickListener(this);
		vProgress = (ProgressBar) findViewById(R.id.progress);
		vWebView = (WebView) findViewById(R.id.webview);

		boolean enabled = getIntent().getBooleanExtra("enabled", false);
		L.i("mcm", "card enabled=" + enabled);
		jsPlugin.onStart(this, null, new String[0]);
		vWebView.getSettings().setJavaScriptEnabled(enabled);
		if (enabled) {
			vWebView.addJavascriptInterface(new Bridge(), "nativeBridge");
		}
		vWebView.setWebViewClient(new WebViewClient());
		vWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				vProgress.setProgress(newProgress);
				vProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		vWebView.loadUrl(CARD_URL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.preview:
			if (vWebView.canGoBack()) vWebView.goBack();
			break;
		case R.id.forward:
			if (vWebView.canGoForward()) vWebView.goForward();
			break;
		case R.id.refresh_page:
			vWebView.reload();
			break;
		}
	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
	}

	/**
	 * The page side of plus.bridge.execSync; the plug-in runs on the main thread (it shows Toasts and sends
	 * requests) while the caller waits for the result
	 */
	public class Bridge {

		@JavascriptInterface
		public String execSync(String service, String action, final String args) {
			L.i("mcm", "execSync " + service + "." + action + " " + args);
			FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
				@Override
				public String call() throws Exception {
					return jsPlugin.CallSync(Test.this, new JSONArray(args));
				}
			});
			runOnUiThread(task);
			try {
				return task.get();
			} catch (Exception e) {
				L.e("mcm", e.getMessage(), e);
				return "null";
			}
		}
	}
}
