/*
 * Shows a contact's name, a QR image for the text passed in the "qrcode" intent extra, and the
 * contact's avatar. initUI reads that text and a serialized ContactsEntity from the launching
 * intent. It URL-encodes the text into a chart-service request and hands the request to
 * ImageLoader; when the application reports a stub server base, the request goes there instead.
 * The avatar request is built from the contact's IDs, the user's mobile number and an MD5-derived
 * password, and it is logged with the password masked.
 */
package cn.mellerex.btsp.enhanced.android.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.util.L;

import com.cndatacom.framework.util.MD5;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QrcodeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Asks the public chart service for a 350x350 px QR image, error-correction level L, UTF-8
	 * content; the encoded text is appended after chl=. With the stand-in server set, its /chart answers instead.
	 */
	private static final String QRCODE_URL = "https://chart.googleapis.com/chart?cht=qr&chld=L&chs=350x350&choe=UTF-8&chl=";
	private ImageView vIcon, vQrcode;
	private TextView vName;
	private long key = 0;
	private String password = null;
	private ImageLoader imageLoader;
	private ContactsEntity contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, because initUI looks its views up with
		// findViewById and those lookups need the layout in place.
		setContentView(R.layout.layout_qrcode);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUI() {
		setPageTitle("二维码");
		showBack();
		vIcon = (ImageView) findViewById(R.id.icon);
		vQrcode = (ImageView) findViewById(R.id.qrcode);
		vName = (TextView) findViewById(R.id.name);

		Intent intent = getIntent();
		String qrcodeContent = intent.getStringExtra("qrcode");//二维码内容
		// The intent must carry a "contact" extra, because the name and the avatar URL read its
		// fields without a null check.
		contact = (ContactsEntity) intent.getSerializableExtra("contact");

		imageLoader = ImageLoader.getInstance();
		// The password is the MD5 of a fixed prefix joined with key, and both values go into the
		// avatar query.
		password = MD5.crypt("ICON_SERVICE_SECRET" + key);
		//名字
		vName.setText(contact.name);

		//二维码url
		String params = null;
		try {
			params = URLEncoder.encode(qrcodeContent, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String stub = BTSPApplication.getInstance().getStubServerUrl();
		String downloadUrl = (stub != null ? stub + QRCODE_URL.substring(QRCODE_URL.indexOf("/chart?")) : QRCODE_URL) + params;

		// Only failure and completion do anything here; both close the progress dialog, and only
		// failure also warns the user.
		imageLoader.displayImage(downloadUrl, vQrcode, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				dismissProgressDialog();
				showLongToast("网络错误,加载二维码失败");
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				dismissProgressDialog();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

		//头像
		String personalIconUrl = URLConfig.PERSONAL_ICON_SERVICE_URL + "/MemberLogoDownload?" + "sourcefrom=mobile" + "&operate=downLoad" + "&key=" + key + "&password=" + password + "&assistantId=" + contact.companyID + "&nodeCode=" + contact.nodeCode + "&memberId=" + contact.contactId + "&mobileNum=" + spu.getMobile();
		// The logged copy swaps the password value for "***", so the URL can be traced without
		// exposing the hash.
		L.d("mcm", "personalIconUrl=" + personalIconUrl.replace("&password=" + password, "&password=***"));
		imageLoader.displayImage(personalIconUrl, vIcon);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {

	}
}
