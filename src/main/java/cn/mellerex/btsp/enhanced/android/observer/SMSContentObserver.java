/*
 * On each change to the SMS store it reads the newest inbox message. If that message contains "总机"
 * and a verification code, it extracts the four-digit code and posts it to the handler as message
 * 1001, with the code under the key "checkCode". The same handler, passed to super, sets the
 * thread onChange runs on.
 */
package cn.mellerex.btsp.enhanced.android.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.mellerex.btsp.enhanced.android.util.L;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSContentObserver extends ContentObserver {

	private Context context;
	private Handler handler;

	public SMSContentObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			// 查询收件箱
			cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, "date desc");
			Pattern pattern = Pattern.compile("验证码.[0-9]{4}");
			String checkCode = null;
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String body = cursor.getString(cursor.getColumnIndex("body"));
					// body=【总机】您本次登录的验证码是7939，已成功接入。
					if(body == null) continue;
					L.d("mcm", body);
					Matcher matcher = pattern.matcher(body);
					if (body.contains("总机") && matcher.find()) { // 只检查最新一条短信是否为验证码短信
						if (matcher.find(0)) {
							// The pattern matches 验证码, any one character, then four digits. In
							// 验证码是7939 the match starts at index 0, so substring(4) skips three
							// characters plus the separator and leaves 7939.
							checkCode = matcher.group().substring(4);  // 7939
						}
						L.d("mcm",  "验证码：" + checkCode);
						if (handler != null) {
							Message msg = new Message();
							msg.what = 1001;
							Bundle bundle = new Bundle();
							bundle.putString("checkCode", checkCode);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					}
					// Unconditional, so only the first row of the date-descending cursor, the
					// newest message, is ever examined.
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

}
