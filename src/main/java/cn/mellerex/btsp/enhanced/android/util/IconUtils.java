package cn.mellerex.btsp.enhanced.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;

import com.cndatacom.framework.util.MD5;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Changing the avatar: take a photo (REQUEST_CAMERA) or pick from the gallery (REQUEST_GALLERY), crop (REQUEST_CROP), then upload; upload
 * progress/success/failure go to the caller's Handler as AppConfig.HTTP_LOADING/HTTP_SUCCESS/HTTP_FAILURE.
 */
public class IconUtils {

	public static final int REQUEST_CAMERA = 1001;
	public static final int REQUEST_GALLERY = 1002;
	public static final int REQUEST_CROP = 1003;
	private static final int ICON_SIZE = 200;

	private final Activity activity;
	private final Fragment fragment;
	private final ImageView imageView;
	private final File cameraFile;
	private final File cropFile;
	private final ContactsEntity card;

	public IconUtils(Activity activity, Fragment fragment, ImageView imageView, ContactsEntity card) {
		this.card = card;
		this.activity = activity;
		this.fragment = fragment;
		this.imageView = imageView;
		File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
		cameraFile = new File(dir, "icon_camera.jpg");
		cropFile = new File(dir, "icon_crop.jpg");
	}

	/** Choose camera or gallery */
	public void showIconUploadModeDialog() {
		new AlertDialog.Builder(activity).setTitle("修改头像")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (which == 0) {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
								fragment.startActivityForResult(intent, REQUEST_CAMERA);
							} else {
								Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								intent.setType("image/*");
								fragment.startActivityForResult(intent, REQUEST_GALLERY);
							}
						} catch (ActivityNotFoundException e) {
							DialogUtils.showToast(activity, "没有可用的应用");
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CAMERA) {
			crop(Uri.fromFile(cameraFile));
		} else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
			crop(data.getData());
		} else if (requestCode == REQUEST_CROP && !cropFile.exists() && data != null
				&& data.getParcelableExtra("data") instanceof Bitmap) {
			Utils.saveBitmap(cropFile, (Bitmap) data.getParcelableExtra("data"));
		}
	}

	/** Crops to a square; without a crop app it scales the image itself and treats that as a finished crop */
	private void crop(Uri uri) {
		cropFile.delete();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", ICON_SIZE);
		intent.putExtra("outputY", ICON_SIZE);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		try {
			fragment.startActivityForResult(intent, REQUEST_CROP);
		} catch (ActivityNotFoundException e) {
			try {
				InputStream in = activity.getContentResolver().openInputStream(uri);
				Bitmap src = BitmapFactory.decodeStream(in);
				in.close();
				if (src == null) return;
				int side = Math.min(src.getWidth(), src.getHeight());
				Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
				Utils.saveBitmap(cropFile, Bitmap.createScaledBitmap(square, ICON_SIZE, ICON_SIZE, true));
				fragment.onActivityResult(REQUEST_CROP, Activity.RESULT_OK, null);
			} catch (Exception ex) {
				L.e("mcm", ex.getMessage(), ex);
			}
		}
	}

	/** Uploads the cropped avatar and shows it in the ImageView on success */
	public void saveIcon(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				HttpURLConnection conn = null;
				try {
					AccountTokenModel token = BTSPApplication.getInstance().getAccountToken(card.nodeCode, card.companyID);
					long key = System.currentTimeMillis();
					String url = URLConfig.PERSONAL_ICON_SERVICE_URL + "/MemberLogoDownload?sourcefrom=mobile&operate=upLoad"
							+ "&key=" + key + "&password=" + MD5.crypt("SIGN_KEY_PLACEHOLDER" + key)
							+ "&assistantId=" + token.getAssiCompanyId() + "&nodeCode=" + token.getNodeCode()
							+ "&memberId=" + token.getMemberId() + "&mobileNum="
							+ BTSPApplication.getInstance().getSharedPreferencesUtil().getMobile();
					byte[] body = Utils.file2byte(cropFile.getAbsolutePath());
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "image/jpeg");
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					for (int off = 0; off < body.length; off += 4096) {
						int n = Math.min(4096, body.length - off);
						out.write(body, off, n);
						Message msg = handler.obtainMessage(AppConfig.HTTP_LOADING);
						Bundle bundle = new Bundle();
						bundle.putLong("count", body.length);
						bundle.putLong("current", off + n);
						msg.setData(bundle);
						msg.sendToTarget();
					}
					out.close();
					ok = body.length > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK;
					conn.disconnect();
				} catch (Exception e) {
					L.e("mcm", e.getMessage(), e);
				} finally {
					if (conn != null) conn.disconnect();
				}
				if (ok) {
					final Bitmap bitmap = BitmapFactory.decodeFile(cropFile.getAbsolutePath());
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (bitmap != null) imageView.setImageBitmap(bitmap);
						}
					});
				}
				handler.sendEmptyMessage(ok ? AppConfig.HTTP_SUCCESS : AppConfig.HTTP_FAILURE);
			}
		}).start();
	}
}
