/*
 * Shows notices in an in-app WebView with its own back, forward and reload controls. initUI sizes
 * the page to the screen width and wires WebView callbacks that drive a progress bar and the
 * enabled state of the history buttons. It then calls showAdvice, which builds the notice URL from
 * the stored tokens flagged for notices and loads it, and sends a broadcast that resets the
 * new-notice count. When the settings screen started from here returns RESULT_OK, clearHistory is
 * raised and showAdvice reloads, after which onPageFinished drops the old browsing history.
 */
package cn.mellerex.btsp.enhanced.android.ui.mine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.MobileBeaviorStatUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import com.cndatacom.framework.util.MD5;

import java.util.List;

/**
 * 通知公告
 */
public class NoticeAdviceActivity extends BaseActivity implements View.OnClickListener {

    private TextView vTitle;
    private ProgressBar vProgress;

    private WebView vWebView;

    private View vBack;
    private View vSetting;
    private View vForward;
    private View vRefreshPage;
    private View vPreview;

    /**
     * Set when a reload follows a settings change; onPageFinished clears the WebView history once
     * and then resets it.
     */
    private boolean clearHistory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.layout_notice_advice);
        vTitle = (TextView) findViewById(R.id.title);
        vProgress = (ProgressBar) findViewById(R.id.progress);
        vWebView = (WebView) findViewById(R.id.webview);
        vBack = findViewById(R.id.back);
        vBack.setClickable(true);
        vBack.setOnClickListener(this);
        vSetting = findViewById(R.id.setting);
        vSetting.setClickable(true);
        vSetting.setOnClickListener(this);
        // The settings button is wired for clicks but hidden, so its branch in onClick runs only
        // if the button is made visible.
        vSetting.setVisibility(View.GONE); // 隐藏设置按钮
        vForward = findViewById(R.id.forward);
        vForward.setClickable(true);
        vForward.setOnClickListener(this);
        vRefreshPage = findViewById(R.id.refresh_page);
        vRefreshPage.setClickable(true);
        vRefreshPage.setOnClickListener(this);
        vPreview = findViewById(R.id.preview);
        vPreview.setClickable(true);
        vPreview.setOnClickListener(this);
        // The views above are looked up before super.onCreate, so they are ready for anything the
        // base class runs during its onCreate.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Records a module event each time the screen comes to the foreground, not only when it is
        // created.
        MobileBeaviorStatUtils.onEvens(this, "MODULE", "通知公告");
        super.onResume();
    }

    @Override
    protected void initUI() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The screen width as a truncated percentage of 480 pixels: 720 gives 150, 480 gives 100
        // and 320 gives 66.
        int scale = (int) (100 * (width / 480.0));
        L.d("mcm", "width=" + width + " scale=" + scale);
        // Narrower than 480 picks CLOSE, wider picks FAR, and exactly 480 picks MEDIUM.
        if (scale < 100) {
            vWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (scale > 100) {
            vWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            vWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        // The same percentage is passed as the initial zoom, in percent.
        vWebView.setInitialScale(scale);
        vWebView.getSettings().setJavaScriptEnabled(true);
        vWebView.getSettings().setLoadWithOverviewMode(true);
        vWebView.getSettings().setUseWideViewPort(true);

        vWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { // 在当前WebView中打开链接
                L.d("mcm", url);
                // Schemes the WebView cannot load (tel:, mailto:...) are handed to an external app.
                if (URLUtil.isValidUrl(url)) {
                    // Any URL that URLUtil accepts as valid is loaded in this WebView, so it joins
                    // the page history that the back and forward buttons walk. Returning true
                    // marks the load as handled here.
                    view.loadUrl(url);
                    return true;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // true is also returned when no app can open the link, so the WebView never tries
                // to load such a URL itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is reset and shown at each page start; onProgressChanged advances it and
                // onPageFinished hides it.
                vProgress.setProgress(0);
                vProgress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Every reported load error shows the same timeout message, whatever the
                // errorCode.
                DialogUtils.toastDialog(NoticeAdviceActivity.this, "网络连接超时，无法显示，请核查网络后再试！");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) { // 页面完成加载完成之后，隐藏进度条
                vProgress.setVisibility(View.GONE);
                if (clearHistory) { // 加载完原有历史记录，清除历史记录，不然会一直保留上一个记录
                    vWebView.clearHistory();
                    clearHistory = false;
                }
                // Back and forward buttons are enabled only when the WebView has history in that
                // direction. A button without history is marked selected and made unclickable.
                if (view.canGoBack()) {
                    vPreview.setSelected(false);
                    vPreview.setClickable(true);
                } else {
                    vPreview.setSelected(true);
                    vPreview.setClickable(false);
                }
                if (view.canGoForward()) {
                    vForward.setSelected(false);
                    vForward.setClickable(true);
                } else {
                    vForward.setSelected(true);
                    vForward.setClickable(false);
                }
                super.onPageFinished(view, url);
            }
        });
        vWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) { // 进度条进度
                vProgress.setProgress(newProgress);
            }
        });
        vWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                // Downloads are not handled in-app: the URL is passed to whatever app can view it,
                // and a missing app is only logged.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // Loads the page, or finishes the activity when there are no tokens.
        showAdvice();

        // 清除公告提醒
        Intent intent = new Intent("BROADCAST_ACTION_REFRESH_NEW_ADVICE_TIPS");
        // Sent on every initUI, including when showAdvice has just called finish.
        intent.putExtra("count", 0);
        sendBroadcast(intent);

    }

    /**
     * Fills the placeholders of the URL template from URLConfig, loads the result and then records
     * the current time as the last check.
     */
    private void showAdvice() {
        String url = URLConfig.getAdviceUrl();
        List<TokenEntity> tokens = BTSPApplication.getInstance().getToken(false);
        if (!Utils.collectionIsNullOrEmpty(tokens)) {
            StringBuilder assiCompanyId = new StringBuilder();
            StringBuilder nodeCode = new StringBuilder();
            StringBuilder groupId = new StringBuilder();
            for (TokenEntity token : tokens) {
                // Only tokens flagged for notices contribute, and each field is gathered into its
                // own comma list. For example, companies 11 and 12 give "11,12" once the trailing
                // comma is removed below.
                if (token.isShowAdvice) {
                    assiCompanyId.append(token.assiCompanyId + ",");
                    nodeCode.append(token.nodeCode + ",");
                    groupId.append(token.groupId + ",");
                }
            }
            // If no token is flagged, the three lists stay empty and the page is still loaded with
            // empty values.
            if (assiCompanyId.length() > 0) {
                assiCompanyId.deleteCharAt(assiCompanyId.length() - 1);
            }
            if (nodeCode.length() > 0) {
                nodeCode.deleteCharAt(nodeCode.length() - 1);
            }
            if (groupId.length() > 0) {
                groupId.deleteCharAt(groupId.length() - 1);
            }
            String memberId = spu.getMobile();
            // The timestamp sent is the previous check time, read before it is overwritten at the
            // end of this method.
            String timestamp = BTSPApplication.getInstance().getSharedPreferencesUtil().getLastAdviceCheckTime() + "";
            // The signature is the MD5 of the joined company ids and node codes, with no
            // separator, followed by a fixed suffix.
            String sig = MD5.crypt(assiCompanyId.toString() + nodeCode.toString() + "SIG_SALT_PLACEHOLDER");
            // Each placeholder is replaced wherever it appears; memberId is the value of
            // spu.getMobile().
            url = url.replace("{assiCompanyId}", assiCompanyId.toString()).replace("{nodeCode}", nodeCode)
                    .replace("{sig}", sig).replace("{timestamp}", timestamp).replace("{memberId}", memberId)
                    .replace("{groupId}", groupId);
            L.d("mcm", "url=" + url);
            vWebView.loadUrl(url);
            // Stored right after loadUrl is called, not when the page finishes loading.
            BTSPApplication.getInstance().getSharedPreferencesUtil().setLastAdviceCheckTime(System.currentTimeMillis());
        } else {
            // With no tokens at all there is nothing to build the URL from, so the screen closes.
            showToast("数据加载不成功");
            finish();
        }
    }

    @Override
    public void callBack(String dataKey, int resultCode, Object data) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the settings screen triggers a reload; the flag makes onPageFinished
        // wipe the history left from the previous URL.
        if (resultCode == RESULT_OK) {
            clearHistory = true;
            showAdvice();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The toolbar back button behaves like the hardware back key in onKeyDown.
        case R.id.back:
            if (vWebView != null && vWebView.canGoBack()) { // 返回按钮，若有后退历史,退到上一页，否则直接退出
                vWebView.goBack();
            } else {
                finish();
            }
            break;
        case R.id.preview:
            if (vWebView != null && vWebView.canGoBack()) { // 界面标题上面的上一页，界面历史退到上一页，若没有则按钮失效
                vWebView.goBack();
            }
            break;
        case R.id.forward:
            if (vWebView != null && vWebView.canGoForward()) { // 界面标题上面的下一页，界面历史退到下一页，若没有则按钮失效
                vWebView.goForward();
            }
            break;
        case R.id.refresh_page:
            if (vWebView != null) {
                vWebView.reload(); // 界面标题上面的刷新
            }
            break;
        case R.id.setting:
            // Request code 0; onActivityResult looks only at the result code.
            Intent intent = new Intent(this, NoticeAdviceSettingActivity.class);
            startActivityForResult(intent, 0);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 系统返回键，若有后退历史,退到上一页，否则直接退出
            if (vWebView != null && vWebView.canGoBack()) {
                vWebView.goBack();
            } else {
                finish();
            }
            // The back key is consumed in both cases, so the default handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
