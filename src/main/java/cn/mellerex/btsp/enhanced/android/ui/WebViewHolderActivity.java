/*
 * Shows a web page inside the app. initUI reads a "title" and a "url" from the launching intent,
 * sets up a JavaScript-enabled WebView scaled to the screen width, and loads the url; if no url
 * was given, it closes the screen at once. The WebViewClient, WebChromeClient and download
 * listener share the title view, the progress bar and the navigation buttons, and update them as
 * pages start, progress and finish. The toolbar buttons and the hardware back key step through the
 * WebView history, and leaving through the back button or back key sets RESULT_OK. onPause and
 * onResume report to the MobclickAgent analytics session.
 */
package cn.mellerex.btsp.enhanced.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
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

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.ui.mine.NoticeAdviceSettingActivity;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.L;

import com.cndatacom.framework.util.CollectionUtils;
import com.umeng.analytics.MobclickAgent;

public class WebViewHolderActivity extends BaseActivity implements View.OnClickListener
{

	private WebView vWebView;
	private TextView vTitle;
	private View vBack, vForward, vPreview, vRefreshPage;
	private ProgressBar vProgress;
	private String title;
	private String url;

	private Handler mHandler = new Handler();

	@SuppressWarnings("deprecation")
	@Override
	public void initUI()
	{
		// This must come before setContentView, because Android rejects window feature requests
		// made after content has been added.
		requestWindowFeature( Window.FEATURE_PROGRESS );
		setContentView( R.layout.layout_web_view_holder );

		title = getIntent().getStringExtra( "title" );
		url = getIntent().getStringExtra( "url" );
		L.d( "mcm", "title=" + title );
		L.d( "mcm", "url=" + url );

		vTitle = (TextView)findViewById( R.id.title );
		vBack = findViewById( R.id.back );
		vForward = findViewById( R.id.forward );
		vPreview = findViewById( R.id.preview );
		vRefreshPage = findViewById( R.id.refresh_page );

		vProgress = (ProgressBar)findViewById( R.id.progress );
		vWebView = (WebView)findViewById( R.id.webview );

		vBack.setOnClickListener( this );
		vForward.setOnClickListener( this );
		vPreview.setOnClickListener( this );
		vRefreshPage.setOnClickListener( this );

		if ( !CollectionUtils.isEmpty( title ) )
		{
			vTitle.setText( title );
		}

		// Without a url, the toast is posted to the main loop rather than shown inline, and the
		// activity finishes before any WebView setup.
		if ( CollectionUtils.isEmpty( url ) )
		{
			try
			{
				new Handler().post( new Runnable()
				{

					@Override
					public void run()
					{
						DialogUtils.toastDialog( WebViewHolderActivity.this, "缺少参数【url】" );
					}
				} );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}

			finish();
			return;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		WebViewHolderActivity.this.getWindowManager().getDefaultDisplay().getMetrics( metrics );
		int width = metrics.widthPixels;
		// Scale is the screen width as a percentage of a 480-pixel layout: a 720-pixel screen
		// gives 720/480*100 = 150, and a 320-pixel screen gives 66 after truncation.
		int scale = (int)(width / 480d * 100);
		L.d( "mcm", "width=" + width + " scale=" + scale );

		vWebView.getSettings().setJavaScriptEnabled( true );
		vWebView.getSettings().setLoadWithOverviewMode( true );
		vWebView.getSettings().setUseWideViewPort( true );

		// Screens narrower than 480 pixels select CLOSE zoom, wider ones select FAR, and exactly
		// 480 selects MEDIUM; setInitialScale then applies the computed percentage.
		if ( scale < 100 )
		{
			vWebView.getSettings().setDefaultZoom( WebSettings.ZoomDensity.CLOSE );
		}
		else if ( scale > 100 )
		{
			vWebView.getSettings().setDefaultZoom( WebSettings.ZoomDensity.FAR );
		}
		else
		{
			vWebView.getSettings().setDefaultZoom( WebSettings.ZoomDensity.MEDIUM );
		}
		vWebView.setInitialScale( scale );
		vWebView.setWebViewClient( new WebViewClient() {

			// Links the WebView can load stay inside it; other schemes are handed to an external
			// app. Returning true tells the WebView the load was handled here.
			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url )
			{
				L.d( "mcm", url );
				if ( URLUtil.isValidUrl( url ) )
				{
					view.loadUrl( url );
					return true;
				}
				try
				{
					startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
				}
				catch ( ActivityNotFoundException e )
				{
					e.printStackTrace();
				}
				return true;
			}

			@Override
			public void onPageStarted( WebView view, String url, Bitmap favicon )
			{
				// The progress bar is reset and shown on every page start and hidden in
				// onPageFinished; onProgressChanged fills it in between.
				vProgress.setProgress( 0 );
				vProgress.setVisibility( View.VISIBLE );

				// The page title replaces the title only when the intent gave none; onPageFinished
				// still overwrites it with any non-empty page title.
				if ( CollectionUtils.isEmpty( WebViewHolderActivity.this.title ) )
				{
					vTitle.setText( view.getTitle() );
				}
				super.onPageStarted( view, url, favicon );
			}

			@Override
			public void onPageFinished( WebView view, String url )
			{
				vProgress.setVisibility( View.GONE );
				if ( !CollectionUtils.isEmpty( view.getTitle() ) )
				{
					vTitle.setText( view.getTitle() );
				}
				// A button that is selected and not clickable marks a direction with no history;
				// this state is refreshed only when a page finishes loading.
				if ( view.canGoBack() )
				{
					vPreview.setSelected( false );
					vPreview.setClickable( true );
				}
				else
				{
					vPreview.setSelected( true );
					vPreview.setClickable( false );
				}

				if ( view.canGoForward() )
				{
					vForward.setSelected( false );
					vForward.setClickable( true );
				}
				else
				{
					vForward.setSelected( true );
					vForward.setClickable( false );
				}
				super.onPageFinished( view, url );
			}

			@Override
			public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
			{
				// Every load error shows the same network-timeout toast, whatever the errorCode or
				// failing url.
				new Handler().post( new Runnable()
				{

					@Override
					public void run()
					{
						DialogUtils.toastDialog( WebViewHolderActivity.this, "网络连接超时，无法显示，请核查网络后再试！" );
					}
				} );

				super.onReceivedError( view, errorCode, description, failingUrl );
			}

		} );
		vWebView.setWebChromeClient( new WebChromeClient() {

			@Override
			public void onProgressChanged( WebView view, int progress )
			{
				vProgress.setProgress( progress );
			}
		} );

		// downloads are handed over to an external app
		vWebView.setDownloadListener( new DownloadListener() {

			@Override
			public void onDownloadStart( String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength )
			{
				Uri uri = Uri.parse( url );
				Intent intent = new Intent( Intent.ACTION_VIEW, uri );
				try
				{
					startActivity( intent );
				}
				catch ( ActivityNotFoundException e )
				{
					e.printStackTrace();
				}
			}
		} );

		vWebView.loadUrl( url );
	}

	@Override
	public void callBack( String dataKey, int resultCode, Object data )
	{

	}

	@Override
	public void onClick( View v )
	{
		switch ( v.getId() )
		{
			case R.id.back:
				setResult( RESULT_OK );
				finish();
				break;
			case R.id.preview:
				if ( vWebView != null && vWebView.canGoBack() )
				{
					vWebView.goBack();
				}
				break;
			case R.id.forward:
				if ( vWebView != null && vWebView.canGoForward() )
				{
					vWebView.goForward();
				}
				break;
			case R.id.refresh_page:
				if ( vWebView != null )
				{
					vWebView.reload();
				}
				break;
			case R.id.setting:
				Intent intent = new Intent( this, NoticeAdviceSettingActivity.class );
				startActivityForResult( intent, 0 );
				break;
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// The back key first walks the WebView history; only when there is no earlier page does it
		// clear the cache, set RESULT_OK and close. Both branches return true to consume the key,
		// while other keys get the default handling.
		if ( keyCode == KeyEvent.KEYCODE_BACK && vWebView != null && vWebView.canGoBack() )
		{
			vWebView.goBack();
		}
		else if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			vWebView.clearCache( true );
			setResult( RESULT_OK );
			finish();
		}
		else
		{
			return super.onKeyDown( keyCode, event );
		}

		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The analytics pause and resume calls follow the activity lifecycle, so the tracked time
		// matches when this screen is in the foreground.
		MobclickAgent.onPause( this );
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume( this );
	}

}
