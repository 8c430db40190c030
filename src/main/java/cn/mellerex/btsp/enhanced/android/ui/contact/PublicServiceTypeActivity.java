/*
 * Shows the list of public service number categories and opens the numbers of the one tapped.
 * initUI wires the list and asks PublicNumbersTask for the categories, which come back in callBack
 * under the key "PUBLIC_NUMBER_TYPES". A result code of 1 fills the list and hides the empty tip,
 * while any other code shows it. Tapping a row starts PublicServiceNumberActivity with that row's
 * first string as the "type" extra.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.request.PublicNumbersTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.adapter.PublicServiceTypeListAdapter;

import java.util.List;

/**
 * 公共服务号码类型
 * 
 */
public class PublicServiceTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private PublicServiceTypeListAdapter adapter;
	private PublicNumbersTask publicNumbersDataProvider;
	private ListView vList;
	private View vEmptyTips;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_public_service_type);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {

		showBack();
		setPageTitle(getString(R.string.item_public_call));

		vList = (ListView) findViewById(android.R.id.list);
		vList.setOnItemClickListener(this);
		vEmptyTips = findViewById(R.id.empty_tips);

		publicNumbersDataProvider = new PublicNumbersTask(this);
		publicNumbersDataProvider.queryPublicNumberTypes(this);

	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		if (dataKey.equals("PUBLIC_NUMBER_TYPES")) {
			if (resultCode == 1) {
				// The adapter is built and attached on the first successful reply only; later
				// replies reuse it and just replace its data.
				if (adapter == null) {
					adapter = new PublicServiceTypeListAdapter(this);
					vList.setAdapter(adapter);
				}
				@SuppressWarnings("unchecked")
				List<String[]> types = (List<String[]>) data;
				adapter.setTypes(types);
				adapter.notifyDataSetChanged();
				vEmptyTips.setVisibility(View.GONE);
			} else {
				// A failed reply keeps any rows already shown and only makes the empty tip
				// visible.
				vEmptyTips.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item at the tapped position is looked up again from the adapter, and its element 0
		// becomes the "type" extra.
		String[] type = adapter.getItem(position);
		Intent intent = new Intent(this, PublicServiceNumberActivity.class);
		intent.putExtra("type", type[0]);
		startActivity(intent);
	}
	
	/**
	 * Back closes this screen and is consumed; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("mcm", "key press keyCode="+keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
