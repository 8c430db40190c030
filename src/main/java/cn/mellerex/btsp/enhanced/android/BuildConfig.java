package cn.mellerex.btsp.enhanced.android;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
