/*
 * Searches companies by name over HTTP and reports the outcome to a UICallBack under
 * DATA_KEY_SEARCH. queryCompany signs the paging values, builds a JSON request, sends it with
 * asyncHttpRequest, then parses the response's "objects" array into SearchCompanyModel items.
 * Parse errors and HTTP failures both report RESULT_CODE_FAIL with null data.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.SearchCompanyModel;
import cn.mellerex.btsp.enhanced.android.util.L;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTask extends BaseTask {

	public static final String DATA_KEY_SEARCH = "DATA_KEY_SEARCH";

	public SearchTask(Context context) {
		super(context);
	}

	/**
	 * 集团搜索
	 * 
	 * @param pageno
	 */
	public void queryCompany(AccountTokenModel accountTokenModel,
			String companyName, int pageno, int pageSize,
			final UICallBack callBack) {

		// The values are joined as strings before signing, so pageno 2 and pageSize 20 sign the
		// text "10000220".
		String signature = getSignature("10000" + pageno + pageSize);
		String request = toJson(10000, companyName, pageno,
				pageSize, signature);
		
		String url = URLConfig.URL_QUERY_COMPANY;

		L.d("mcm", "url=" + url + ", request=" + request);
		asyncHttpRequest(context, url, request, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {// statusCode：服务器响应的状态码,也就是404，500，200这些？headers：应答的头
				String response = new String(responseBody);
				L.d("mcm", "response=" + response);
				List<SearchCompanyModel> companyList = new ArrayList<SearchCompanyModel>();
				try {
					JSONObject json = new JSONObject(response);
					// A missing or non-array "objects" yields null, which leaves the list empty
					// and still reports success.
					JSONArray array = json.optJSONArray("objects");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							SearchCompanyModel model = new SearchCompanyModel();
							// Missing fields fall back to optInt's 0 and optString's empty string
							// instead of raising an error.
							model.setId(obj.optInt("id"));
							model.setName(obj.optString("name"));
							companyList.add(model);
						}
					}

				} catch (Exception e) {
					L.e("mcm", e.getMessage(), e);
					// 处理异常
					callBack.callBack(DATA_KEY_SEARCH, RESULT_CODE_FAIL,
							null);
					// Returns so that the success callback below is not also called after a
					// failure has been reported.
					return;
				}

				callBack.callBack(DATA_KEY_SEARCH, RESULT_CODE_SUCCESS,
						companyList);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable throwable) {
				L.d("mcm", "RESULT_CODE_FAIL");
				// responseBody can be null on a failed request; the resulting exception is only
				// logged, so the failure callback still runs.
				try {
					String response = new String(responseBody);
					L.d("mcm", "FAIL response=" + response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 处理异常
				callBack.callBack(DATA_KEY_SEARCH, RESULT_CODE_FAIL,
						null);
			}
		});
	}

}
