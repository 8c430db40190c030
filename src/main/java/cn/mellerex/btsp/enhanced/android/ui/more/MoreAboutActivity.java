/*
 * Shows the about page: a version label, a new-version badge, and rows that open the intro screen,
 * web pages, a mail composer or the version-check service. initUI finds the views, wires the
 * clicks and sets the badge from the launching intent's "isNew" extra. While the page is resumed,
 * a receiver updates the same badge from broadcasts. Both paths write isHasNewVersion, and the
 * last one to run decides what the badge shows.
 */
package cn.mellerex.btsp.enhanced.android.ui.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.service.CheckVersionService;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.IntroduceActivity;
import cn.mellerex.btsp.enhanced.android.ui.WebViewHolderActivity;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * 关于
 * 
 */
public class MoreAboutActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * One instance is created per activity and reused, so each onResume registers, and each
	 * onPause removes, the same receiver object.
	 */
	private Receiver receiver = new Receiver();
	
	private TextView vTitle;
	private View vLayoutWelcom;
	private View vLayoutFunctionIntro;
	private View vLayoutCheckUpdate;
	private View vNewTips;
	private View vLayoutEmail;
	private TextView vVersion;
	private TextView vHomepage;//公司官网主页
	private TextView vRule;//使用协议
	
	/**
	 * Starts from the intent extra in initUI and is overwritten by each matching broadcast; it
	 * alone decides whether vNewTips is shown.
	 */
	private boolean isHasNewVersion;
	
	/**
	 * 此为用作广播更新新版本的提示使用
	 * 
	 */
	private class Receiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Action strings are compared exactly; a broadcast with no "isNew" extra counts as
			// false and hides the badge.
			if (intent.getAction().equals("BROADCAST_ACTION_REFRESH_NEW_VERSION_TIPS")) {
				isHasNewVersion = intent.getBooleanExtra("isNew", false);
				vNewTips.setVisibility(isHasNewVersion?View.VISIBLE:View.GONE);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initUI looks views up with findViewById, which returns null until a content view is set,
		// so the layout has to be in place before any code that runs initUI.
		setContentView(R.layout.layout_more_about);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initUI() {
		showBack();
		
		vTitle = (TextView) findViewById(R.id.pageTitleTxt);
		vTitle.setText("关于");
		
		vLayoutWelcom = findViewById(R.id.layout_welcome);
		vLayoutWelcom.setOnClickListener(this);
		// The welcome row gets a click listener but is hidden here, so its branch in onClick runs
		// only if the row is shown again elsewhere.
		vLayoutWelcom.setVisibility(View.GONE);
		
		vLayoutFunctionIntro = findViewById(R.id.layout_function_intro);
		vLayoutFunctionIntro.setOnClickListener(this);
		
		vLayoutCheckUpdate = findViewById(R.id.layout_check_update);
		vLayoutCheckUpdate.setOnClickListener(this);
		
		vLayoutEmail = findViewById(R.id.layout_email);
		vLayoutEmail.setOnClickListener(this);
		
		vNewTips = findViewById(R.id.new_tips);
		vVersion = (TextView) findViewById(R.id.tv_version);
		
		vHomepage = (TextView) findViewById(R.id.tv_homepage);
		vHomepage.setOnClickListener(this);
		vRule = (TextView) findViewById(R.id.tv_rule);	
		vRule.setOnClickListener(this);
		
		// A missing extra yields false, so the badge starts hidden until a broadcast says
		// otherwise.
		isHasNewVersion = getIntent().getBooleanExtra("isNew", false);
		
		getIntent();
		
		vVersion.setText("Version " + BTSPApplication.getInstance().getVersionName());
		
		vNewTips.setVisibility(isHasNewVersion?View.VISIBLE:View.GONE);
	}
	
	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.layout_welcome:
			Intent intentIntroduction = new Intent(this, IntroduceActivity.class);
			intentIntroduction.putExtra("type", true);
			startActivity(intentIntroduction);
			break;
			
		case R.id.layout_function_intro:
			// Each web-page branch opens WebViewHolderActivity only when NetIOUtils.httpTest
			// returns true; otherwise the click does nothing here.
			if(NetIOUtils.httpTest(MoreAboutActivity.this)){
				String function_intro_url = URLConfig.getFunctionIntroUrl();
				Intent intentFunction = new Intent(this, WebViewHolderActivity.class);
				intentFunction.putExtra("url", function_intro_url);
				startActivity(intentFunction);
			}
			break;
			
		case R.id.layout_check_update:
			Intent intentUpdate = new Intent(this, CheckVersionService.class);
			// The service is started without waiting for it; this page shows no result itself and
			// changes its badge only through the receiver.
			startService(intentUpdate);
			break;
			
		case R.id.layout_email:
			Intent intentMail = new Intent(Intent.ACTION_SENDTO);
			intentMail.setData(Uri.parse("mailto:service@company.example"));
			startActivity(intentMail);
			break;
			
		case R.id.tv_homepage:
			if(NetIOUtils.httpTest(MoreAboutActivity.this)){
				String portal_url = URLConfig.getPortalUrl();
				Intent intentHomepage = new Intent(this, WebViewHolderActivity.class);
				intentHomepage.putExtra("url", portal_url);
				startActivity(intentHomepage);
			}
			break;
		case R.id.tv_rule:
			if(NetIOUtils.httpTest(MoreAboutActivity.this)){
				// Unlike the other pages, the agreement address comes from a remote config
				// parameter, read on each click, not from URLConfig.
				String agreement_url = MobclickAgent.getConfigParams(this, "agreement_url");
				intent = new Intent(this, WebViewHolderActivity.class);
				intent.putExtra("url", agreement_url);
				startActivity(intent);
			}
			break;
		
		}
	}
	
	@Override
	protected void onResume() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST_ACTION_REFRESH_NEW_VERSION_TIPS");
		// Registration lasts from onResume to onPause, so broadcasts sent while the page is paused
		// are missed and the badge keeps its last value.
		registerReceiver(receiver, intentFilter);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// This must mirror the registration in onResume: unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
		super.onPause();
	}
}
