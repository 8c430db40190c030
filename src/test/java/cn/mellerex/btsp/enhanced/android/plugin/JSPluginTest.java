package cn.mellerex.btsp.enhanced.android.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.mellerex.btsp.enhanced.android.AppTestBase;
import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.ui.HomeActivity;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

/**
 * The example of the DCloud host's part: the card page's screen (ui.webview.Test, opened
 * by the contacts tab's 名片夹 row) starts plugin.JSPlugin and bridges the page's
 * plus.bridge.execSync("JSPlugin", "CallSync", [command, args...]); here the test is the page and
 * calls CallSync through that bridge for each command the plug-in serves.
 */
public class JSPluginTest extends AppTestBase {
	cn.mellerex.btsp.enhanced.android.ui.webview.Test.Bridge bridge;

	/** What the page gets back: the JavaScript value CallSync wrote, read as JSON. */
	Object execSync(Object... args) throws Exception {
		String js = bridge.execSync("JSPlugin", "CallSync", new JSONArray(args).toString());
		return new JSONArray("[" + js + "]").get(0);
	}

	@Test
	public void everyCommand() throws Exception {
		loginAs("13800000001");
		// Home learns which companies opened micro cards (20001), as the 名片夹 row requires.
		Robolectric.buildActivity(HomeActivity.class).setup();
		SharedPreferencesUtils spu = BTSPApplication.getInstance().getSharedPreferencesUtil();
		waitFor("micro-card companies", 20000, () -> "20001".equals(spu.getMicroCompanyId()));
		Activity card = Robolectric.buildActivity(cn.mellerex.btsp.enhanced.android.ui.webview.Test.class, new Intent().putExtra("enabled", true)).setup().get();
		bridge = (cn.mellerex.btsp.enhanced.android.ui.webview.Test.Bridge) shadowOf((WebView) card.findViewById(R.id.webview)).getJavascriptInterface("nativeBridge");

		JSONArray tokens = (JSONArray) execSync("tokens");
		assertEquals(2, tokens.length());
		assertEquals("13800000001", tokens.getJSONObject(0).getString("authAccountStr"));
		JSONObject token = (JSONObject) execSync("token", "GZ", "20002");
		assertEquals("示例物流有限公司", URLDecoder.decode(token.getString("companyName"), "UTF-8"));
		assertEquals(BTSPApplication.getInstance().getFirstAccountToken().getAssiCompanyId(), ((JSONObject) execSync("firstToken")).getInt("assiCompanyId"));
		assertEquals("13800000001", execSync("mobile"));
		assertEquals(spu.getUUID(), execSync("uuid"));
		assertEquals("20001", execSync("ids"));
		assertEquals("YOUR_API_KEY", execSync("key"));
		// Signatures of a string, of all accounts and of one account: the form the server checks.
		for (Object s : new Object[] { execSync("signatureToken", "abc"), execSync("signatureTokens"), execSync("signature", "GZ", "20001") })
			assertTrue(s.toString(), s.toString().matches("\\w+_[0-9a-f]{32}"));
		// A picture file as Base64.
		File pic = new File(card.getCacheDir(), "card.png");
		Files.write(pic.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		assertEquals(Base64.encodeToString(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Base64.NO_WRAP), execSync("pic", pic.getPath()));
		// Share texts for the page's share buttons.
		String url = (String) execSync("shareClientUrl");
		assertTrue(url, url.endsWith("/static/download.html?mobile=13800000001"));
		assertEquals("下载企业总机", pageTitle(url));
		assertEquals("张伟邀请您使用企业总机，随时查找同事电话，下载地址：" + url, execSync("shareClientContent"));
		assertEquals(execSync("shareClientContent"), execSync("shareClientMore"));
		// "test" asks the server for the user's micro-card QR text and answers with the call's own arguments.
		assertEquals("test-x---", execSync("test", "x"));
		// A command missing its arguments gets an empty answer.
		assertEquals("", bridge.execSync("JSPlugin", "CallSync", "[\"token\"]"));
	}
}
