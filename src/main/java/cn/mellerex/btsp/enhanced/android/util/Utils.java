package cn.mellerex.btsp.enhanced.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import cn.mellerex.btsp.enhanced.android.config.CacheConfig;

/**
 * General utility methods.
 */
public class Utils {

	private static final String T9 = "22233344455566677778889999";

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean collectionIsNullOrEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean mapIsNullOrEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static String returnNotNull(String str) {
		return str == null ? "" : str;
	}

	/** Joins the array elements with the separator */
	public static String array2String(Object[] arr, String separator) {
		if (arr == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < arr.length; i++) {
			if (i > 0) sb.append(separator);
			sb.append(arr[i]);
		}
		return sb.toString();
	}

	/** All digits */
	public static boolean isNumber(String str) {
		return !isEmpty(str) && str.matches("[0-9]+");
	}

	/** Pinyin to T9 digit keys; non-letters are kept as they are */
	public static String sortKey2Num(String sortKey) {
		if (sortKey == null) return null;
		StringBuilder sb = new StringBuilder();
		for (char c : sortKey.toLowerCase().toCharArray()) {
			sb.append(c >= 'a' && c <= 'z' ? T9.charAt(c - 'a') : c);
		}
		return sb.toString();
	}

	public static String[] copyof(String[] arr, int length) {
		return Arrays.copyOf(arr, length);
	}

	/** Non-ASCII characters to \\uXXXX */
	public static String chinaToUnicode(String str) {
		if (str == null) return null;
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			if (c > 127) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.toString();
	}

	public static int formatDipToPx(Context context, int dip) {
		return dip2px(context, dip);
	}

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String formatDate(Date date, String format) {
		return TimeUtil.formatDate(date, format);
	}

	/** Seconds to duration text */
	public static String second2Time(long second) {
		long h = second / 3600, m = second % 3600 / 60, s = second % 60;
		return (h > 0 ? h + "小时" : "") + (h > 0 || m > 0 ? m + "分" : "") + s + "秒";
	}

	/** Number separator for group SMS: "," on Samsung, ";" elsewhere */
	public static String getSmsSeparator() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER) ? "," : ";";
	}

	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	public static boolean isEnglish(String str) {
		return !isEmpty(str) && str.matches("[a-zA-Z].*");
	}

	/** Contains Chinese characters */
	public static boolean isChinese(String str) {
		return str != null && str.matches(".*[\\u4e00-\\u9fa5].*");
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static void setViewSize(View view, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(width, height);
		} else {
			lp.width = width;
			lp.height = height;
		}
		view.setLayoutParams(lp);
	}

	/** Resets the list height to the sum of its item heights */
	public static ViewGroup.LayoutParams restructHeight(ListView listView, ListAdapter adapter) {
		int height = 0;
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		if (lp == null) lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		lp.height = height + listView.getDividerHeight() * Math.max(0, adapter == null ? 0 : adapter.getCount() - 1);
		listView.setLayoutParams(lp);
		return lp;
	}

	/** Index letter: A-Z upper case, anything else # */
	public static String getIndexText(String str) {
		String s = isEmpty(str) ? "#" : str.substring(0, 1).toUpperCase();
		return s.matches("[A-Z]") ? s : "#";
	}

	/** Deletes the company database file */
	public static void deleteDB(Context context, String nodeCode, String companyId) {
		File file = new File(CacheConfig.getDbFolder(context), CacheConfig.getDbFileName(nodeCode, companyId));
		if (file.exists() && !file.delete()) {
			L.e("mcm", "deleteDB fail: " + file.getPath());
		}
	}

	public static boolean isHasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String myTrim(String str) {
		return str == null ? "" : str.trim();
	}

	public static byte[] bmpToByteArray2(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) bmp.recycle();
		return out.toByteArray();
	}

	/** Full-width to half-width */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) c[i] = ' ';
			else if (c[i] > 65280 && c[i] < 65375) c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	public static String formatNumber(double number) {
		return new DecimalFormat("0.00").format(number);
	}

	/** Runs a command and returns its output */
	public static String execCommand(String[] command) throws IOException {
		Process process = Runtime.getRuntime().exec(command);
		InputStream is = process.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = is.read(buf)) > 0) out.write(buf, 0, n);
		is.close();
		return out.toString();
	}

	/** Hides the middle four digits of a number */
	public static String maskNumber(String number) {
		if (number == null || number.length() < 7) return number;
		int start = (number.length() - 4) / 2;
		return number.substring(0, start) + "****" + number.substring(start + 4);
	}

	public static void saveBitmap(File file, Bitmap bitmap) {
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			L.e("mcm", e.getMessage(), e);
		}
	}

	public static int[] collectionToPrimitive(Set<Integer> set) {
		int[] arr = new int[set.size()];
		int i = 0;
		for (Integer v : set) arr[i++] = v;
		return arr;
	}

	public static byte[] file2byte(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			L.e("mcm", e.getMessage(), e);
			return new byte[0];
		}
	}
}
