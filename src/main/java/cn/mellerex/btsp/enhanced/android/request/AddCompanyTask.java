/*
 * Sends an add-company request: addCompany copies the identity fields of the given account token
 * into an AddCompanyModel, serialises it with the inherited toJson and posts it asynchronously to
 * the add-company URL. The outcome goes to the caller's UICallBack under DATA_KEY_ADDCOMPANY, with
 * the raw response text on success or null on failure.
 */
package cn.mellerex.btsp.enhanced.android.request;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.config.URLConfig;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.model.AddCompanyModel;
import cn.mellerex.btsp.enhanced.android.util.L;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 增加企业
 * 
 */
public class AddCompanyTask extends BaseTask
{

	public static final String DATA_KEY_ADDCOMPANY = "DATA_KEY_ADDCOMPANY";

	public AddCompanyTask(Context context)
	{
		super(context);
	}

	public void addCompany(final AccountTokenModel token, String tel,
			String name, String email, String company,
			final UICallBack callBack)
	{
		AddCompanyModel acm = new AddCompanyModel();
		acm.setAssiId(token.getAssiCompanyId());
		acm.setAuthAccount(token.getAuthAccount());
		acm.setAuthAccountStr(token.getAuthAccountStr());
		acm.setMemberId(token.getMemberId());
		// Status is set to 0 for every request, and tel, name, email and company all go in through
		// one setContent call.
		acm.setStatus(0);
		acm.setContent(tel, name, email, company);
		String requestJson = toJson(token, URLConfig.MOBILE_SAVE_FEEDBACK, acm, "");

		L.d("mcm", "url=" + URLConfig.URL_ADD_COMPANY + ", request="
				+ requestJson);
		asyncHttpRequest(context, URLConfig.URL_ADD_COMPANY, requestJson,
				new AsyncHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBytes)
					{
						String response = new String(responseBytes);
						L.d("mcm", "response=" + response);
						// The body is passed on as unparsed text, so the caller must decode it.
						callBack.callBack(DATA_KEY_ADDCOMPANY,
								RESULT_CODE_SUCCESS, response);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBytes, Throwable throwable)
					{
						L.d("mcm", "RESULT_CODE_FAIL");

						try
						{
							// responseBytes may be null on failure; new String then throws and the
							// catch only prints the trace, so the failure callback below still
							// runs.
							String response = new String(responseBytes);
							L.d("mcm", "FAIL response=" + response);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						callBack.callBack(DATA_KEY_ADDCOMPANY,
								RESULT_CODE_FAIL, null);

					}
				});

	}
}
