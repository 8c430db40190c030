package cn.mellerex.btsp.enhanced.android.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Local file records: read message ids, one per line, kept in the app's files folder.
 */
public class FileUtils {

	private static final String READ_MESSAGE_FILE = "readMessageIds";

	/** Records a read message id (one already recorded is not written again) */
	public static synchronized void addReadMessageId(Context context, long id) {
		String line = String.valueOf(id);
		if (getReadMessageIds(context).contains(line)) return;
		try {
			FileWriter writer = new FileWriter(new File(context.getFilesDir(), READ_MESSAGE_FILE), true);
			try {
				writer.write(line + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			L.e("mcm", e.getMessage(), e);
		}
	}

	/** Read message ids (CheckMessageService counts unread ones from them) */
	public static synchronized Set<String> getReadMessageIds(Context context) {
		Set<String> ids = new HashSet<String>();
		File file = new File(context.getFilesDir(), READ_MESSAGE_FILE);
		if (!file.exists()) return ids;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				for (String s; (s = reader.readLine()) != null;) ids.add(s);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			L.e("mcm", e.getMessage(), e);
		}
		return ids;
	}
}
