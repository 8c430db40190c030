package cn.mellerex.btsp.enhanced.android.request;

/**
 * responseCode is 1 for a non-empty result, -1 for any failure.
 */
public interface UICallBack {
	/**
	 * @param dataKey 用于区别回调数据
	 * @param responseCode 回调网络访问结果代码
	 * @param data 返回的数据
	 */
	public void callBack(String dataKey, int responseCode, Object data);
}
