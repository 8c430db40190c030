/*
 * Serves synchronous calls from web page scripts: CallSync reads up to five string arguments from
 * the JSON array and branches on the first to return token lists, single tokens, signatures,
 * stored preference values, a base64 file or share text. Every result is passed through
 * JSUtil.wrapJsVar, apart from the empty string returned when a required argument is missing.
 * onStart stores the Context that later branches use for tasks, toasts and preference lookups, so
 * it must run before CallSync. A command that matches no branch, and the "test" command, return
 * the five arguments joined by hyphens.
 */
package cn.mellerex.btsp.enhanced.android.plugin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.model.AccountTokenModel;
import cn.mellerex.btsp.enhanced.android.request.BaseTask;
import cn.mellerex.btsp.enhanced.android.request.MicroCardTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.PhoneUtil;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.Base64;
import io.dcloud.common.util.JSUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;

public class JSPlugin extends StandardFeature {
	Context context;

	@Override
	public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
		context = pContext;
		L.e("mcm", "PlayerPlugin onStart");
	}

	/**
	 * optString gives "" for a missing index, so a call with ["x","a"] matches no branch and
	 * returns "x-a---".
	 */
	public String CallSync(IWebview pWebview, JSONArray array) {
		String inValue1 = array.optString(0);
		String inValue2 = array.optString(1);
		String inValue3 = array.optString(2);
		String inValue4 = array.optString(3);
		String inValue5 = array.optString(4);
		String ReturnValue = inValue1 + "-" + inValue2 + "-" + inValue3 + "-" + inValue4 + "-" + inValue5;
		if (inValue1.equals("tokens")) // 获取token列表
		{
			// If serialization fails, jsonarray stays null and that null is what gets wrapped and
			// returned.
			JSONArray jsonarray = null;
			List<AccountTokenModel> tokens = BTSPApplication.getInstance().getAccountToken(false);
			ObjectMapper mapper = new ObjectMapper();
			try {
				String jsonStr = mapper.writeValueAsString(tokens);
				jsonarray = new JSONArray(jsonStr);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return JSUtil.wrapJsVar(jsonarray);
		} else if (inValue1.equals("token")) // 获取token的json格式数据
		{
			// Both the account argument and the numeric second argument are needed; inValue3 goes
			// through Integer.parseInt, so non-numeric text throws NumberFormatException out of
			// CallSync.
			if (TextUtils.isEmpty(inValue2) || TextUtils.isEmpty(inValue3)) {
				return "";
			}
			AccountTokenModel token = BTSPApplication.getInstance().getAccountToken(inValue2,
					Integer.parseInt(inValue3));
			try {
				// Company name and name are URL-encoded as UTF-8 before conversion to JSON; for
				// example a space becomes "+".
				token.setCompanyName(URLEncoder.encode(token.getCompanyName(), "UTF-8"));
				token.setName(URLEncoder.encode(token.getName(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return JSUtil.wrapJsVar(token.toJsonObject());
		} else if (inValue1.equals("firstToken")) // 获取第一个token的json格式数据
		{
			return JSUtil.wrapJsVar(BTSPApplication.getInstance().getFirstAccountToken().toJsonObject());
		} else if (inValue1.equals("mobile")) // 获取手机号码
		{
			ReturnValue = BTSPApplication.getInstance().getSharedPreferencesUtil().getMobile();
		} else if (inValue1.equals("signatureToken")) // 获取签名
		{
			if (TextUtils.isEmpty(inValue2)) {
				return "";
			}
			ReturnValue = new BaseTask(context).getSignature(inValue2);
		} else if (inValue1.equals("signatureTokens")) // 获取签名
		{
			List<AccountTokenModel> tokens = BTSPApplication.getInstance().getAccountToken(false);
			ReturnValue = new BaseTask(context).getSignature(tokens);
		} else if (inValue1.equals("signature")) // 获取签名
		{
			// Uses the same lookup and encoding as the "token" branch, but returns a signature
			// over the encoded token instead of its JSON.
			if (TextUtils.isEmpty(inValue2) || TextUtils.isEmpty(inValue3)) {
				return "";
			}
			AccountTokenModel token = BTSPApplication.getInstance().getAccountToken(inValue2,
					Integer.parseInt(inValue3));
			try {
				token.setCompanyName(URLEncoder.encode(token.getCompanyName(), "UTF-8"));
				token.setName(URLEncoder.encode(token.getName(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ReturnValue = new BaseTask(context).getSignature(token);
		} else if (inValue1.equals("key")) // 获取key
		{
			ReturnValue = "YOUR_API_KEY";
		} else if (inValue1.equals("pic")) // 获取base64编码
		{
			// The toast shows the path before the emptiness check, so an empty path still shows an
			// (empty) toast.
			Toast.makeText(context, inValue2, Toast.LENGTH_LONG).show();
			if (TextUtils.isEmpty(inValue2)) {
				return "";
			}
			Base64 encoder = new Base64();
			// Reads the whole file into memory as bytes, then base64-encodes it.
			String encoded = encoder.encode(Utils.file2byte(inValue2));
			Toast.makeText(context, encoded, Toast.LENGTH_LONG).show();
			ReturnValue = encoded;
		} else if (inValue1.equals("test")) {
			AccountTokenModel token = BTSPApplication.getInstance().getFirstAccountToken();
			// Starts the QR code task with a callback that ignores its result; ReturnValue is left
			// unchanged, so the joined arguments are returned.
			new MicroCardTask(context).myQrcode(token, new UICallBack() {

				@Override
				public void callBack(String dataKey, int resultCode, Object data) {
				}
			});

		} else if (inValue1.equals("uuid")) // uuid
		{
			ReturnValue = BTSPApplication.getInstance().getSharedPreferencesUtil().getUUID();
		} else if (inValue1.equals("ids")) // ids
		{
			ReturnValue = BTSPApplication.getInstance().getSharedPreferencesUtil().getMicroCompanyId();
		} else if (inValue1.equals("shareClientContent")) {
			ReturnValue = Utils.myTrim(getShareClentContent());
		} else if (inValue1.equals("shareClientUrl")) {
			ReturnValue = Utils.myTrim(getShareClientUrl());
		} else if (inValue1.equals("shareClientMore")) {
			String shareMore = PhoneUtil.getShare(context.getApplicationContext());

			ReturnValue = Utils.myTrim(shareMore);
		}
		return JSUtil.wrapJsVar(ReturnValue);
	}

	/**
	 * Returns "" unless both the share template and the share URL are non-empty. When getAuth() is
	 * 1, {name} takes the first token's name and {mobile} takes the stored mobile; otherwise
	 * {name} is removed and {mobile} becomes "experiencer". The filled URL then replaces {url}, so
	 * content "Hi {name} {url}" with URL "u/{mobile}" and auth 0 gives "Hi  u/experiencer".
	 */
	public String getShareClentContent() {
		SharedPreferencesUtils spu = SharedPreferencesUtils.getInstance(context);
		String urlTmp = PhoneUtil.getUrl(context);

		String contentTmp = PhoneUtil.getShareContent(context);
		if (!Utils.isEmpty(contentTmp) && !Utils.isEmpty(urlTmp)) {
			if (spu.getAuth() == 1) {
				contentTmp = contentTmp.replace("{name}", BTSPApplication.getInstance().getFirstAccountToken().getName());
				urlTmp = urlTmp.replace("{mobile}", spu.getMobile());
			} else {
				contentTmp = contentTmp.replace("{name}", "");
				urlTmp = urlTmp.replace("{mobile}", "experiencer");
			}
			contentTmp = contentTmp.replace("{url}", urlTmp);
		} else {
			contentTmp = "";
		}
		return contentTmp;
	}

	/**
	 * Makes the same checks and placeholder choices as getShareClentContent but returns the filled
	 * URL, for example "u/experiencer" when auth is not 1, or "" when either template is empty.
	 */
	public String getShareClientUrl() {
		SharedPreferencesUtils spu = SharedPreferencesUtils.getInstance(context);
		String urlTmp = PhoneUtil.getUrl(context);

		String contentTmp = PhoneUtil.getShareContent(context);
		if (!Utils.isEmpty(contentTmp) && !Utils.isEmpty(urlTmp)) {
			if (spu.getAuth() == 1) {
				contentTmp = contentTmp.replace("{name}", BTSPApplication.getInstance().getFirstAccountToken().getName());
				urlTmp = urlTmp.replace("{mobile}", spu.getMobile());
			} else {
				contentTmp = contentTmp.replace("{name}", "");
				urlTmp = urlTmp.replace("{mobile}", "experiencer");
			}
			contentTmp.replace("{url}", urlTmp);
		} else {
			urlTmp = "";
		}
		return urlTmp;
	}
}
