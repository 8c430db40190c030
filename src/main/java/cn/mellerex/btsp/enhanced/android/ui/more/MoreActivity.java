/*
 * Builds the "more" menu, shows or hides its sections from the account state read through spu, and
 * routes each row's click to another screen, a web page or a logout dialog. initUI applies the
 * visibility rules once. When spu.getAuth() returns 1, the account sections appear, and the
 * business row is tied to the first account token whose company id appears in a remote config
 * string. onClick reads that token back from the row's tag. A receiver registered from onResume to
 * onPause keeps the new-version badge on the about row current.
 */
package cn.mellerex.btsp.enhanced.android.ui.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.WebViewHolderActivity;
import cn.mellerex.btsp.enhanced.android.ui.webview.ShareClientActivity;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.ExitUtil;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.MobileBeaviorStatUtils;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;
import cn.mellerex.btsp.enhanced.android.view.MessageDialogFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 更多
 * 
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * A single instance is reused, so the same object is registered in onResume and removed in
	 * onPause.
	 */
	private Receiver receiver = new Receiver();

	private TextView vTitle;
	private View vLayoutMissedCall;// 漏话设置
	private View vLayoutSwitch;
	private View vLayoutAppRecommend;
	private View vLayoutBusinessSituation;
	private View vLayoutShare; // 分享
	private View vLayoutHelp; // 手机帮助
	private View vLayoutAbout;
	private View vLayoutPart1;
	private View vLayoutPart2;
	private View vLayoutPart3;
	private View vButtonLogout;

	private View vLayoutUpdateSet;// 通讯录 自动/手动 更新设置
	private View vLayoutUpdate;// 通讯录 手动更新
	
	private View vAboutNewTips;

	/**
	 * Nothing sets this before initUI ends, so the call at the end of initUI hides the badge; only
	 * a broadcast received while the page is resumed can show it.
	 */
	private boolean isHasNewVersion = false;

	/**
	 * 此为用作广播更新新版本的提示使用
	 * 
	 */
	private class Receiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			L.d("mcm", "onReceive action=" + intent.getAction());
			// Only the new-version action changes the view; any other registered action reaches
			// this method but skips the branch.
			if (intent.getAction().equals("BROADCAST_ACTION_REFRESH_NEW_VERSION_TIPS")) {
				isHasNewVersion = intent.getBooleanExtra("isNew", false);
				vAboutNewTips.setVisibility(isHasNewVersion ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	protected void initUI() {
		showBack();

		setPageTitle("更多");

		vLayoutPart1 = findViewById(R.id.layout_more_part1);
		vLayoutPart2 = findViewById(R.id.layout_more_part2);
		vLayoutPart3 = findViewById(R.id.layout_more_part3);

		vLayoutMissedCall = findViewById(R.id.layout_more_missed_call);
		vLayoutMissedCall.setOnClickListener(this);

		vLayoutUpdateSet = findViewById(R.id.layout_update_set);
		vLayoutUpdateSet.setOnClickListener(this);

		vLayoutUpdate = findViewById(R.id.layout_man_update);
		vLayoutUpdate.setOnClickListener(this);

		vLayoutSwitch = findViewById(R.id.layout_more_switch);
		vLayoutSwitch.setOnClickListener(this);
		
		vLayoutAppRecommend = findViewById(R.id.layout_more_app_recommend);
		vLayoutAppRecommend.setOnClickListener(this);
		
		vLayoutBusinessSituation = findViewById(R.id.layout_more_business_situation);
		vLayoutBusinessSituation.setOnClickListener(this);

		vLayoutShare = findViewById(R.id.layout_more_share);
		vLayoutShare.setOnClickListener(this);

		vLayoutHelp = findViewById(R.id.layout_more_android_help);
		vLayoutHelp.setOnClickListener(this);

		vLayoutAbout = findViewById(R.id.layout_more_about);
		vLayoutAbout.setOnClickListener(this);
		

		vAboutNewTips = findViewById(R.id.about_new_tips);
		vButtonLogout = findViewById(R.id.btn_logout);
		vButtonLogout.setOnClickListener(this);
		
		// A value of 1 shows the account sections. Any other value hides them, but only 0 also
		// hides the logout button, so for other values the button keeps the visibility set in the
		// layout.
		if(spu.getAuth()==1){
			// Within the value-1 case, visitors do not get the contact update rows.
			if(!spu.isVisitor()){
				vLayoutUpdateSet.setVisibility(View.VISIBLE);
				vLayoutUpdate.setVisibility(View.VISIBLE);
			}else{
				vLayoutUpdateSet.setVisibility(View.GONE);
				vLayoutUpdate.setVisibility(View.GONE);
			}
			
			vLayoutPart1.setVisibility(View.VISIBLE);
			vLayoutPart2.setVisibility(View.VISIBLE);
			vButtonLogout.setVisibility(View.VISIBLE);
			L.d("mcm","是否显示漏话设置 spu.getPCASetId("+spu.getMobile()+")="+spu.getPCASetId(spu.getMobile()));
			// This method only ever shows the missed-call row and never hides it, so for an id of
			// 0 or less the row keeps its layout visibility.
			if((spu.getPCASetId(spu.getMobile())>0)){//需要查询个人助理PCA set_id  >0
				vLayoutMissedCall.setVisibility(View.VISIBLE);
			}
			
			// This matches each company id as a whole number in the raw config text, not a parsed
			// list. For example, "1001,2002" matches "1001" but not "100".
			if(!Utils.isEmpty(MobclickAgent.getConfigParams(this, "assi_company_id_of_business_development"))){
				String params = MobclickAgent.getConfigParams(this, "assi_company_id_of_business_development");
				// Tokens are checked in list order, and the loop stops at the first match. With
				// several matching tokens, only the first one is stored on the row.
				List<AccountTokenModel> list = BTSPApplication.getInstance().getAccountToken(false);
				for (AccountTokenModel token : list) {
					String companyId = String.valueOf(token.getAssiCompanyId());
					if(Pattern.compile("(?<!\\d)" + Pattern.quote(companyId) + "(?!\\d)").matcher(params).find()){
						// The tag is the only link to onClick, which casts it back to
						// AccountTokenModel. If no token matches, this method neither sets a tag
						// nor shows the row.
						vLayoutBusinessSituation.setTag(token);
						vLayoutBusinessSituation.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
		}else{
			vLayoutUpdateSet.setVisibility(View.GONE);
			vLayoutPart1.setVisibility(View.GONE);
			vLayoutPart2.setVisibility(View.GONE);
			vLayoutUpdate.setVisibility(View.GONE);
			if(spu.getAuth()==0){
				vButtonLogout.setVisibility(View.GONE);
			}
		}
		
		// With isHasNewVersion still false here, this hides the about badge until the receiver
		// reports a new version.
		vAboutNewTips.setVisibility(isHasNewVersion ? View.VISIBLE : View.GONE);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set first because initUI's findViewById calls return null until a content
		// view exists.
		setContentView(R.layout.layout_more);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.layout_more_missed_call:// 漏话设置
			L.i("mcm", "漏话设置");
			MobileBeaviorStatUtils.onEvens(this, "MODULE", "漏话设置");
			Intent intentMj = new Intent(this, MoreMissedCallActivity.class);
			startActivity(intentMj);
			break;

		case R.id.layout_update_set:// 通讯录自动更新、手动更新设置
			L.i("mcm", "通讯录自动 更新设置");
			Intent intent_SetDbUpdate = new Intent(this, DbUpdateSetActivity.class);
			startActivity(intent_SetDbUpdate);
			break;

		case R.id.layout_man_update:// 通讯录 手动更新
			// Screens that load network content open only when NetIOUtils.httpTest returns true;
			// otherwise the click has no effect here.
			if (NetIOUtils.httpTest(MoreActivity.this)) {
				Intent gotoContactsIntent = new Intent(this, DownCompanyContactsActivity.class);
				startActivity(gotoContactsIntent);
			}
			break;

		case R.id.layout_more_switch:// 开关
			L.i("mcm", "开关");
			intent = new Intent(this, MoreSwitchActivity.class);
			startActivity(intent);
			break;

		case R.id.layout_more_app_recommend:
			L.i("mcm", "应用推荐");
			if (NetIOUtils.httpTest(this)) {
				MobclickAgent.onEvent(this, "module", "应用推荐");
				intent = new Intent(this, WebViewHolderActivity.class);
				intent.putExtra("title", "应用推荐");
				// The page address is the remote config parameter, read again on each click.
				intent.putExtra("url", MobclickAgent.getConfigParams(this, "app_recommend_url"));
				startActivity(intent);
			}
			break;
			
		case R.id.layout_more_business_situation:
			L.i("mcm", "客户定制");
			if (NetIOUtils.httpTest(this)) {
				MobclickAgent.onEvent(this, "module", "客户定制");
				intent = new Intent(this, BusinessSituationActivity.class);
				// Passes along the token stored on the row's tag in initUI, cast to
				// AccountTokenModel.
				intent.putExtra("accountToken", (AccountTokenModel) vLayoutBusinessSituation.getTag());
				startActivity(intent);
			}
			break;
		case R.id.layout_more_share:// 分享
			L.i("mcm", "分享");
			shareClient();
			break;

		case R.id.layout_more_android_help:
			L.i("mcm", "帮助");
			if (NetIOUtils.httpTest(this)) {
				// The help address is read from remote config through the application's base
				// context rather than this activity.
				String android_help_ulr = MobclickAgent.getConfigParams(BTSPApplication.getInstance().getBaseContext(), "url_android_help");
				Intent intentFunction = new Intent(this, WebViewHolderActivity.class);
				intentFunction.putExtra("url", android_help_ulr);
				startActivity(intentFunction);
			}
			break;

		case R.id.layout_more_about:
			L.i("mcm", "关于");
			Intent intentAbout = new Intent(this, MoreAboutActivity.class);
			startActivity(intentAbout);
			break;
		case R.id.btn_logout:
			// Confirming logs out through ExitUtil, calls AppUtils.backClear, then finishes this
			// page and dismisses the dialog, in that order; the cancel button passes a null
			// listener.
			showMessageDialog("退出当前账号", "你确定要退出当前账号吗?", true, "确定", new MessageDialogFragment.Button1ClickListener() {
				@Override
				public void onClick(MessageDialogFragment dialog) {
					ExitUtil exitUtil = new ExitUtil(MoreActivity.this);
					exitUtil.logoutClient();
					AppUtils.backClear(MoreActivity.this);
					finish();
					dismissMessageDialog();
				}
			}, "取消", null);
			break;
		}
	}

	private void shareClient() {
		Intent intentShare = new Intent(MoreActivity.this, ShareClientActivity.class);
		startActivity(intentShare);
	}

	@Override
	protected void onPause() {
		// This pairs with the registration in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST_ACTION_REFRESH_NEW_VERSION_TIPS");
		intentFilter.addAction("refreshPersonalCommunicationsAssistantStatus");
		// Registered again on every resume, so the badge can only change while the page is in the
		// foreground.
		registerReceiver(receiver, intentFilter);
		super.onResume();
	}
}
