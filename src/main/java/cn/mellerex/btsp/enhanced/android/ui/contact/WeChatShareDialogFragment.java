/*
 * Offers to share an advertisement, read from the "ADVERISTMENT" argument, as a web page to
 * WeChat, either to a chat or to the timeline. Both buttons use onClickShare, which records the
 * choice in isDiscover and then, on a new thread, downloads the small picture, builds a
 * WXWebpageObject message with title, description and thumbnail, and sends it through WXShareUtil.
 * Each thread is registered with ThreadManager before it starts and unregisters itself when done.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.core.ThreadManager;
import cn.mellerex.btsp.enhanced.android.model.AdvertisementModel;
import cn.mellerex.btsp.enhanced.android.util.Utils;
import cn.mellerex.btsp.enhanced.android.util.WXShareUtil;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 分享到微信对话框
 */
public class WeChatShareDialogFragment extends DialogFragment {

	public final String TAG = "mcm";
	private View vDiscover;
	private View vFriend;
	private AdvertisementModel advertise;
	public static final int WE_CHAT_FRIEND = 0;
	public static final int WE_CHAT_DISCOVER = 1;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_share_wechat, null, false);
		vDiscover = view.findViewById(R.id.btn_friend_circle);
		vFriend = view.findViewById(R.id.btn_friend);
		vDiscover.setOnClickListener(onClickShare);
		vFriend.setOnClickListener(onClickShare);

		// Arguments must be set before the dialog is created; if the key is missing, advertise is
		// null and both buttons do nothing.
		initUI();
		dialog.setContentView(view);
		// A transparent window background leaves only the layout's own drawing visible.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(true);
		return dialog;
	}

	View.OnClickListener onClickShare = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_friend_circle) {
				isDiscover = true;
			} else if (v.getId() == R.id.btn_friend) {
				isDiscover = false;
			}
			// Without an advertisement, a click only records the choice and starts no thread.
			if (advertise != null) {
				Thread t = new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						try {
							WXWebpageObject webpage = new WXWebpageObject();
							webpage.webpageUrl = advertise.getExtend();
							WXMediaMessage msg = new WXMediaMessage(webpage);
							msg.title = advertise.getTitle();
							msg.description = advertise.getDesc();
							// The picture is fetched with a blocking stream, which Android does
							// not allow on the main thread, so this work runs on its own thread.
							Bitmap bmp = BitmapFactory.decodeStream(new URL(advertise.getSmallPicURL()).openStream());
							// The shared thumbnail is scaled to 120 by 120, and the full-size
							// bitmap is recycled once it is no longer needed. Data that is not an
							// image decodes to null, and the page is then shared without a thumbnail.
							if (bmp != null) {
								Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
								bmp.recycle();
								msg.thumbData = Utils.bmpToByteArray2(thumbBmp, true);
							}

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneSession;
							// This overrides the line above: isDiscover false sends to a chat,
							// true to the timeline.
							req.scene = isDiscover == false ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

							WXShareUtil.init(getActivity()).sendReq(req);

						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Here this is the thread itself, the same object registered before start.
						ThreadManager.unregister(this);
						// Nothing is posted to this looper, so it is quit first: loop() then returns
						// at once and the thread ends.
						Looper.myLooper().quit();
						Looper.loop();
					}
				};

				ThreadManager.register(t);
				t.start();
			}
		}
	};

	private void initUI() {
		advertise = (AdvertisementModel) getArguments().getSerializable("ADVERISTMENT");
	}

	private String buildTransaction(final String type) {
		// The transaction id is the type followed by the current time in milliseconds, such as
		// "webpage" plus that count; a null type gives the bare count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Written by each button click just before the share thread starts; the thread reads it when
	 * it builds the request.
	 */
	boolean isDiscover = false;
}
