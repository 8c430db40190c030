/*
 * Offers the user's card through the four views registered in initUI. These lead to an SMS
 * recipient picker in SelectContactsActivity2, a web page posted to a WeChat chat or the WeChat
 * timeline, or a text handed to the system share chooser. The WeChat paths fill the {name},
 * {mobile} and {url} placeholders in a url template and a text template from PhoneUtil. They then
 * build and send the request on a short-lived background thread that is registered with
 * ThreadManager. The "more" branch dismisses the dialog after launching the chooser, while SMS and
 * WeChat taps leave it open.
 */
package cn.mellerex.btsp.enhanced.android.ui.mine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.model.VCard;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.PhoneUtil;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;
import cn.mellerex.btsp.enhanced.android.util.VCardUtils;
import cn.mellerex.btsp.enhanced.android.util.WXShareUtil;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

public class ExchangeClientDialogFragment2 extends DialogFragment implements 
	View.OnClickListener{
	
	/**
	 * Log tag for the url and content logged before each WeChat send.
	 */
	public final String TAG = "mcm";
	private View vSms,vMore,wehChat,vDiscovery;
	private VCard vCard;
	private  ContactsEntity contact;
	private String cardPath;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(),R.style.MyDialog);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.dialog_exchange_card2, null,false);
		vSms =root.findViewById(R.id.tx_smsm);
		wehChat = root.findViewById(R.id.tx_wechat);
		vDiscovery = root.findViewById(R.id.tx_discover);
		vMore = root.findViewById(R.id.tx_more);
		initUI();
		dialog.setContentView(root);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(true);
		return dialog;

	}

	private void initUI() {
		vSms.setOnClickListener(this);
		wehChat.setOnClickListener(this);
		vDiscovery.setOnClickListener(this);
		vMore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sms:
		case R.id.tx_smsm:
 			exchangeSMS();
			break;
		case R.id.btn_vcard:
			exechangeClipBoard();
			dismiss();
			break;
		case R.id.tx_wechat:
			wechat();
			break;
		case R.id.tx_discover:
			discovery();
			break;
		case R.id.tx_more:
			more();
			dismiss();
			break;
		}
	}

	private void exchangeSMS() {
		// Opens the contact picker in share mode with contact selection and up to 100 picks; this
		// tap does not dismiss the dialog.
		Intent intent = new Intent(getActivity(),SelectContactsActivity2.class);
		intent.putExtra("operationType", AppConfig.OPERATION_TYPE_SHARE);
		intent.putExtra("selectMode", AppConfig.SELECT_MODE_CONTACT);
		intent.putExtra("maxCount", 100);
		startActivity(intent);
		
	}

	private void wechat() {
		share(false);
	}
	private void discovery() {
		share(true);
	}

	/**
	 * isDiscover picks the WeChat scene: false sends to a chat session and true sends to the
	 * timeline.
	 */
	private void share(final boolean isDiscover) {
		SharedPreferencesUtils spu = SharedPreferencesUtils.getInstance(getActivity());

		String urlTmp = PhoneUtil.getUrl(getActivity());
		String contentTmp = PhoneUtil.getShareContent(getActivity());
		
		// If either template is empty, nothing is sent and no message is shown.
		if (!Utils.isEmpty(contentTmp) && !Utils.isEmpty(urlTmp)) {
			// Signed-in users (auth 1) get their account name and stored mobile; anyone else gets
			// a blank name and the literal "experiencer" in place of {mobile}.
			if(spu.getAuth()==1){
				contentTmp = contentTmp.replace("{name}", BTSPApplication.getInstance().getFirstAccountToken().getName());
				urlTmp = urlTmp.replace("{mobile}", spu.getMobile());
			}else{
				contentTmp = contentTmp.replace("{name}", "");
				urlTmp = urlTmp.replace("{mobile}", "experiencer");
			}
			// {url} is filled last, with the url whose {mobile} is already replaced. Example: url
			// a/{mobile}, mobile 138, content "{name}: {url}" and name N give a/138 and "N:
			// a/138".
			contentTmp = contentTmp.replace("{url}", urlTmp);

			
			// Final copies, so the anonymous thread below can read them.
			final String url = urlTmp;
			final String content = contentTmp;
			
			L.e(TAG, "url=" + urlTmp);
			L.e(TAG, "content=" + contentTmp);
			
			Thread t = new Thread(){
				
				public void run(){
					// A Looper is prepared on this thread while the request is built and sent, and
					// it is shut down afterwards.
					Looper.prepare();
					try{
						WXWebpageObject webpage = new WXWebpageObject();  
						webpage.webpageUrl = url;  
						WXMediaMessage msg = new WXMediaMessage(webpage);  
						msg.title = (getString(R.string.app_name_standard));  
						msg.description = (content);  
						

						Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo_small);
						// The logo is scaled to a 120x120 thumbnail and the full-size bitmap is
						// freed at once, since only the thumbnail is encoded into thumbData.
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
						bmp.recycle();
						msg.thumbData = Utils.bmpToByteArray2(thumbBmp, true); 
						
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// Tags the request with its type and the current time in milliseconds.
						req.transaction = buildTransaction("webpage");
						req.message = msg;  
						req.scene = !isDiscover ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;  
						WXShareUtil.init(getActivity()).sendReq(req);
					}catch(Exception e){
						e.printStackTrace();
					}
					// Nothing is posted to this looper, so it is quit before loop(): loop() then
					// returns at once and the thread ends.
					ThreadManager.unregister(this);
					Looper.myLooper().quit();
					Looper.loop();
				}
			};
			// Registered before start(), so the thread's own unregister call cannot come first.
			ThreadManager.register(t);
			t.start();
		}

	}
	
	private String buildTransaction(final String type) {
		// A null type yields the bare millisecond count; otherwise the type is prefixed, so
		// "webpage" and 1234 give "webpage1234".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
	private void more() {
		// The PhoneUtil share text is offered as plain text, with a subject, to whichever app the
		// user picks in the system chooser.
		String solgan = PhoneUtil.getShare(getActivity());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享名片");
		intent.putExtra(Intent.EXTRA_TEXT, solgan);
		startActivity(Intent.createChooser(intent, "分享"));
	}
	
	@SuppressLint("NewApi") private void exechangeClipBoard() {
		dismiss();
		if (vCard != null) {
			
			ClipboardManager clip = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
			clip.setText(PhoneUtil.getShare(getActivity()));
			DialogUtils.showToast(getActivity(), "您的名片信息已复制到剪贴板。");
		} else {
			DialogUtils.showToast(getActivity(), "没有找到您的名片信息哦，请先编辑您的名片。");
		}
	}

	private void exchangeQRCode() {
		MobclickAgent.onEvent(getActivity(), "module", "名片分享-二维码");
		if (vCard != null) {
			try {
				Intent intent = new Intent(getActivity(), QrcodeActivity.class);
				String info = VCardUtils.readVCardString(cardPath);
				intent.putExtra("qrcode", info);
				intent.putExtra("contact", contact);
				startActivity(intent);
			} catch (Exception e) {
				L.e(TAG, e.getMessage(), e);
			}
		} else {
			DialogUtils.showToast(getActivity(), "没有找到您的名片信息哦，请先编辑您的名片。");
		}

		dismiss();
	}

}
