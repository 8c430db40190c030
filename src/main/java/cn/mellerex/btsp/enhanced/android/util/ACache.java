package cn.mellerex.btsp.enhanced.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple file cache: one file per key; the file starts with the expiry time (ms), followed by the data.
 */
public class ACache {

	private static final Map<String, ACache> instances = new HashMap<String, ACache>();
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		if (!dir.exists() && !dir.mkdirs()) {
			L.e("mcm", "ACache can't make dirs in " + dir.getAbsolutePath());
		}
	}

	public static ACache get(Context context) {
		return get(new File(context.getCacheDir(), "ACache"));
	}

	public static synchronized ACache get(File dir) {
		ACache cache = instances.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			instances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	private File file(String key) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			return new File(dir, String.format("%032x", new BigInteger(1, md5)));
		} catch (Exception e) {
			return new File(dir, String.valueOf(key.hashCode()));
		}
	}

	/** Saves a bitmap that expires after saveTime seconds */
	public synchronized void put(String key, Bitmap value, int saveTime) {
		dir.mkdirs();
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)));
			try {
				out.writeLong(System.currentTimeMillis() + saveTime * 1000L);
				value.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			L.e("mcm", e.getMessage(), e);
		}
	}

	/** Reads a bitmap; null when missing or expired */
	public synchronized Bitmap getAsBitmap(String key) {
		File f = file(key);
		if (!f.exists()) return null;
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			try {
				if (in.readLong() < System.currentTimeMillis()) {
					in.close();
					f.delete();
					return null;
				}
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			L.e("mcm", e.getMessage(), e);
			return null;
		}
	}
}
