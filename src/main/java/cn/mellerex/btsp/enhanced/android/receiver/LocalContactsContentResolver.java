/*
 * Debounces changes to local contacts: each change cancels any pending refresh and schedules a new
 * one five seconds later, so a burst of changes ends in a single "REFRESH_LOCAL_CONTACTS"
 * broadcast. The context and handler are static, so all instances share them, and the broadcast
 * uses the context from the most recently constructed instance.
 */
package cn.mellerex.btsp.enhanced.android.receiver;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

import cn.mellerex.btsp.enhanced.android.util.L;

/**
 * 本地联系人变化监听类
 *
 */
public class LocalContactsContentResolver extends ContentObserver {
	private static Context context;
	private static final String TAG = "LocalContactsContentResolver";
	
	private final static int REFRESH_LOCAL_CONTACTS = 0x01;
	
	/**
	 * Passed to the superclass constructor as well, so onChange runs on this handler's looper, the
	 * one current when the class is first initialized.
	 */
	private final static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LOCAL_CONTACTS:
				L.d(TAG, "send broadcast");
				
				Intent intent = new Intent("REFRESH_LOCAL_CONTACTS");
				context.sendBroadcast(intent);
				
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * 构造器
	 * 
	 * @param context
	 */
	public LocalContactsContentResolver(Context context) {
		super(handler);
		LocalContactsContentResolver.context = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		
		try {
			L.d(TAG, "local contacts has been changed");
			
			L.d(TAG, "remove message");
			// Removing before re-posting keeps at most one refresh pending; with changes at 0 s, 2
			// s and 3 s, the broadcast is sent once, at about 8 s.
			handler.removeMessages(REFRESH_LOCAL_CONTACTS);
			
			L.d(TAG, "send message");
			handler.sendEmptyMessageDelayed(REFRESH_LOCAL_CONTACTS, 5000);
			
		} catch (Exception e) {
			L.e(TAG, e.getMessage(), e);
		}
	}
}
