package cn.mellerex.btsp.enhanced.android.util;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.ui.LockPatternView;

import java.util.List;

/**
 * 手势密码：图案与字符串互转，保存在 SharedPreferences（GESTURE_PASSWORD）中。
 */
public class LockPatternUtils {

	private Context context;

	public LockPatternUtils(Context context) {
		this.context = context;
	}

	/** 图案转为数字串：每个点为 行*3+列+1，按绘制顺序 */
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

	/** 已保存图案的数字串（即在线手势密码），没有时为 null */
	public String getSavedPatternString() {
		return SharedPreferencesUtils.getInstance(context).getGesture();
	}

	public void clearLock() {
		SharedPreferencesUtils.getInstance(context).setGesture(null);
	}
}
