package cn.mellerex.btsp.enhanced.android.util;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.ui.LockPatternView;

import java.util.List;

/**
 * Gesture password: converts between pattern and string, stored in SharedPreferences (GESTURE_PASSWORD).
 */
public class LockPatternUtils {

	private Context context;

	public LockPatternUtils(Context context) {
		this.context = context;
	}

	/** Pattern to digit string: each dot is row*3+column+1, in drawing order */
	public static String patternToString2(List<LockPatternView.Cell> pattern) {
		if (pattern == null) return "";
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			sb.append(cell.getRow() * 3 + cell.getColumn() + 1);
		}
		return sb.toString();
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		SharedPreferencesUtils.getInstance(context).setGesture(patternToString2(pattern));
	}

	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = SharedPreferencesUtils.getInstance(context).getGesture();
		return !Utils.isEmpty(saved) && saved.equals(patternToString2(pattern));
	}

	public boolean savedPatternExists() {
		return !Utils.isEmpty(SharedPreferencesUtils.getInstance(context).getGesture());
	}

	/** Digit string of the saved pattern (the online gesture password); null when there is none */
	public String getSavedPatternString() {
		return SharedPreferencesUtils.getInstance(context).getGesture();
	}

	public void clearLock() {
		SharedPreferencesUtils.getInstance(context).setGesture(null);
	}
}
