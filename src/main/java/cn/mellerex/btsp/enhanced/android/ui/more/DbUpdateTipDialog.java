/*
 * Shows a prompt asking whether to download pending contact-database updates. The prompt is built
 * from a map of token entities to changed-entry counts, passed as the "data" extra. Confirming
 * marks an update as in progress and passes the same map to AllDbUpdateService with "tips" set to
 * true; cancelling or pressing Back clears that flag and closes the window.
 */
package cn.mellerex.btsp.enhanced.android.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.service.AllDbUpdateService;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * 商务助手通讯录更新提示
 * 
 */
public class DbUpdateTipDialog extends Activity {

	Map<TokenEntity, Integer> updateMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 重要，让触摸未被拦截
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		setContentView(R.layout.dialog_download_contacts);
		initUI();
	}

	private void initUI() {
		updateMap = (Map<TokenEntity, Integer>) getIntent()
				.getSerializableExtra("data");
		((TextView) findViewById(R.id.tx_msg)).setText(Html
				.fromHtml(getUpdateTipContent(updateMap)));
		findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SharedPreferencesUtils.getInstance(
								DbUpdateTipDialog.this).setIsDbUpdateIng(true);
						Intent intent = new Intent(DbUpdateTipDialog.this,
								AllDbUpdateService.class);
						intent.putExtra("data",
								(Serializable) updateMap);
						intent.putExtra("tips", true);
						startService(intent);
						finish();
					}
				});
		findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SharedPreferencesUtils.getInstance(
								DbUpdateTipDialog.this).setIsDbUpdateIng(false);
						finish();
					}
				});
	}
	
	@Override
	public void onBackPressed() {
		SharedPreferencesUtils.getInstance(
				DbUpdateTipDialog.this).setIsDbUpdateIng(false);
		super.onBackPressed();
	}
	
	/** 根据更新条目数，预计更新大小，显示通讯录下载提示 */
	private String getUpdateTipContent(Map<TokenEntity, Integer> updateMap) {
		StringBuffer sb = new StringBuffer();
		try {
			Set<Map.Entry<TokenEntity, Integer>> entries = updateMap.entrySet();
			// Only positive counts are summed. The size estimate uses about four entries per KB
			// with integer division and a floor of 1 KB: counts 7 and 3 give 10 entries and 10/4 =
			// 2 KB, while a total of 4 or less shows 1 KB.
			long sum = 0;
			for (Map.Entry<TokenEntity, Integer> entry : entries) {
				if (entry.getValue() > 0) {
					sum += entry.getValue();
				}
			}
			long kb = sum > 4 ? sum / 4 : 1;
			sb.append("通讯录需更新" + sum + "条数据，约" + kb + "KB，是否立即下载？");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
