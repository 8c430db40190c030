/*
 * Displays an advertisement's web page in a WebView with its own back, forward, refresh, share and
 * close controls. onCreate reads the AdvertisementModel from the ADVERISTMENT extra, sets the
 * title and keeps its link, then hands over to the base class; initUI configures the WebView's
 * zoom, scripting, clients and download handling before loading that link. The WebViewClient
 * drives the progress bar and, after each page finishes, enables or disables the preview (history
 * back) and forward buttons from the WebView's history. onClick maps the buttons onto the WebView,
 * and onKeyDown turns the hardware back key into closing the screen.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.AdvertisementModel;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.ShareWeChatUtils;

/**
 * 广告界面
 */
public class AdverstimentActivity extends BaseActivity implements
        View.OnClickListener {
    
    private TextView vTitle;
    
    private ProgressBar vProgress;
    
    private WebView vWebView;
    
    private View vBack;
    
    private View vShare;
    
    private View vForward;
    
    private View vRefreshPage;
    
    /**
     * Steps back through page history; unlike the back control, which closes the screen.
     * onPageFinished disables it when there is nothing to go back to.
     */
    private View vPreview;
    
    /**
     * One-shot flag: when true, the next finished page load wipes the WebView's history and resets
     * the flag to false.
     */
    private boolean clearHistory = false;
    
    /**
     * URL taken from the model; initUI loads it only if it is non-empty.
     */
    String link;
    
    /**
     * The advertisement passed in, or null when the extra is missing; sharing does nothing while
     * it is null.
     */
    AdvertisementModel model;
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.layout_advertisement);
        AppManager.getInstance().addActivity(this);
        vTitle = (TextView) findViewById(R.id.title);
        vProgress = (ProgressBar) findViewById(R.id.progress);
        vWebView = (WebView) findViewById(R.id.webview);
        vBack = findViewById(R.id.back);
        // Each control is made clickable and routed to onClick; onPageFinished later toggles
        // clickability on the preview and forward buttons.
        vBack.setClickable(true);
        vBack.setOnClickListener(this);
        vShare = findViewById(R.id.btn_share);
        vShare.setClickable(true);
        vShare.setOnClickListener(this);
        vForward = findViewById(R.id.forward);
        vForward.setClickable(true);
        vForward.setOnClickListener(this);
        vRefreshPage = findViewById(R.id.refresh_page);
        vRefreshPage.setClickable(true);
        vRefreshPage.setOnClickListener(this);
        vPreview = findViewById(R.id.preview);
        vPreview.setClickable(true);
        vPreview.setOnClickListener(this);
        model = (AdvertisementModel) getIntent().getSerializableExtra(
                "ADVERISTMENT");
        // Without a model the title keeps its layout text and link stays null, so no page is
        // loaded.
        if (model != null) {
            L.i("mcm", "model=" + model.toString());
            vTitle.setText(model.getTitle());
            link = model.getLinkUrl();
        } else {
            L.i("mcm", "model=null");
        }
        
        // The base class is called last, after link and model have been read from the intent.
        super.onCreate(savedInstanceState);
    }
    
    /**
     * No requests are made from this screen, so there are no results to handle.
     */
    @Override
    public void callBack(String dataKey, int resultCode, Object data) {
        
    }
    
    @Override
    protected void initUI() {
        
        // The default zoom follows the screen width measured against 480 pixels: defaultScale is
        // the width as a truncated percentage of 480. A 720-pixel screen gives 150 and FAR, 480
        // gives exactly 100 and MEDIUM, and 320 gives 66 and CLOSE.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int defaultScale = (int) (screenWidth / 480.0 * 100);
        if (defaultScale < 100) {
            vWebView.getSettings().setDefaultZoom(
                    WebSettings.ZoomDensity.CLOSE);
        } else if (defaultScale > 100) {
            vWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            vWebView.getSettings().setDefaultZoom(
                    WebSettings.ZoomDensity.MEDIUM);
        }
        // The same percentage becomes the WebView's initial zoom, e.g. 150 percent on a 720-pixel
        // screen.
        vWebView.setInitialScale(defaultScale);// 设置缩放比例
        vWebView.getSettings().setJavaScriptEnabled(true);
        vWebView.getSettings().setLoadWithOverviewMode(true);
        vWebView.getSettings().setUseWideViewPort(true);
        vWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				L.d("mcm", url);
				// 在当前WebView中加载链接
				// Links the WebView can load stay inside it; other schemes (tel:, mailto:...) are
				// handed to an external app. Returning true tells the WebView the load was handled.
				if (URLUtil.isValidUrl(url)) {
					view.loadUrl(url);
					return true;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The bar is reset and shown at each page start; onProgressChanged then fills it
				// and onPageFinished hides it.
				vProgress.setProgress(0);
				vProgress.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
            
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // Every load error, whatever its code, is reported as a network timeout dialog.
                DialogUtils
                        .toastDialog(AdverstimentActivity.this,
                                "网络连接超时，无法显示，请核查网络后再试！");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                vProgress.setVisibility(View.GONE);
                // History is cleared only once the page has finished, so the page just loaded
                // becomes the only entry.
                if (clearHistory) {
                    vWebView.clearHistory();
                    clearHistory = false;
                }
                // After every page the navigation buttons are refreshed from the WebView's
                // history; a button with nowhere to go is marked selected and made unclickable,
                // and the reverse otherwise.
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
			public void onProgressChanged(WebView view, int newProgress) {
				vProgress.setProgress(newProgress); // 设置进度值
			}
        });
        vWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are handed to whatever app handles ACTION_VIEW for the URL. If none
				// does, the download is dropped.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
        });
        // No page is loaded when the model was missing or had no link.
        if(!TextUtils.isEmpty(link)){
            vWebView.loadUrl(link);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_share:
                // Sharing needs the model, so nothing happens when the extra was absent.
                if (model != null) {
                    ShareWeChatUtils.show(this, model);
                }
                break;
            case R.id.preview:
                // Each history step is guarded by the WebView's own check, so a press with nowhere
                // to go does nothing.
                if (vWebView != null && vWebView.canGoBack()) {
                    vWebView.goBack();
                }
                break;
            case R.id.forward:
                if (vWebView != null && vWebView.canGoForward()) {
                    vWebView.goForward();
                }
                break;
            case R.id.refresh_page:
                if (vWebView != null) {
                    vWebView.reload();
                }
                break;
            
            default:
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen rather than stepping back through page history; history is
        // reached only through the preview button. Other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && vWebView != null) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
