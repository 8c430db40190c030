/*
 * Lists the public service numbers of one category, named by the "type" intent extra, which serves
 * as both the page title and the query key. initUI starts PublicNumbersTask, whose answer arrives
 * in callBack and either fills the adapter or shows the empty tip. Tapping an item builds a menu
 * of call, SMS and email actions from that entry's fields; choosing one dispatches to call, sms or
 * email, each of which delegates to AppUtils with a fixed label.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.entity.PublicNumberEntity;
import cn.mellerex.btsp.enhanced.android.request.PublicNumbersTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.adapter.PublicServiceNumberListAdapter;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 某一类公众服务号码列表
 */
public class PublicServiceNumberActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private PublicServiceNumberListAdapter adapter;
	/**
	 * Replaced by each successful query answer and handed to the adapter.
	 */
	List<PublicNumberEntity> publicNumberEntitys;
	private ListView vList;
	private View vEmptyTips;
	private PublicNumbersTask publicNumbersDataProvider; 
	private String type; //公众号码类型
	
	/**
	 * Created on the first tap and reused afterwards; setItems swaps in the current entry's
	 * actions before each show.
	 */
	private AlertDialog.Builder vNumberChosesDialog = null; //电话号码选择弹出框
	/**
	 * Shared across taps and cleared at the start of each one, so it holds only the tapped entry's
	 * actions.
	 */
	private List<String> numberList = new ArrayList<String>();

    private String TAG = "mcm";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_public_service_type);
		super.onCreate(savedInstanceState);
	}
	
	public void initUI() {
		type = getIntent().getStringExtra("type");
		showBack();
		setPageTitle(type);

		vList = (ListView) findViewById(android.R.id.list);
		vList.setOnItemClickListener(this);
		vEmptyTips = findViewById(R.id.empty_tips);
		
		//查询该类公众号码
    	publicNumbersDataProvider = new PublicNumbersTask(PublicServiceNumberActivity.this);
    	publicNumbersDataProvider.queryPublicNumbers(type, PublicServiceNumberActivity.this);
		
	}
	

	/**
	 * A successful query fills the list and hides the empty tip; any other result shows the tip.
	 */
	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		
		//查询该类公众号码的回调
    	if (dataKey.equals("PUBLIC_NUMBERS") && resultCode == 1) {
    		//查询成功则刷新
			if (resultCode == 1) {
				publicNumberEntitys = (List<PublicNumberEntity>) data;
			}
			// The adapter is created at the first successful answer, so the list has no adapter
			// until then.
			if (adapter == null) {
				adapter = new PublicServiceNumberListAdapter(this);
				vList.setAdapter(adapter);
			}
			adapter.setData(publicNumberEntitys);
			adapter.notifyDataSetChanged();
			
			vEmptyTips.setVisibility(View.GONE);
		} 
    	else{
    		vEmptyTips.setVisibility(View.VISIBLE);
    	}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
		
	}

	/**
     * 点击Item事件
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only taps on this activity's adapter are handled; the entry is read from the adapter
		// field by position.
		if (parent.getAdapter() instanceof PublicServiceNumberListAdapter) {
			PublicNumberEntity publicNumber = adapter.getItem(position);
			
			//判断该公众有几个号码，弹出拨号框
			numberList.clear();
			
			if(!Utils.isEmpty(publicNumber.number1)){
				numberList.add("拨打 "+publicNumber.number1);
			}
			if(!Utils.isEmpty(publicNumber.number1)){
				numberList.add("发短信 "+publicNumber.number1);
			}
			
			if(!Utils.isEmpty(publicNumber.number2)){
				numberList.add("拨打 "+publicNumber.number2);
			}
			if(!Utils.isEmpty(publicNumber.number2)){
				numberList.add("发短信 "+publicNumber.number2);
			}
			if(!Utils.isEmpty(publicNumber.email)){
				numberList.add("发邮件 "+publicNumber.email);
			}
			
			if(Utils.collectionIsNullOrEmpty(numberList)){
				//得到的是空的公众号码
				showToast("没有任何可用的号码哦");
			}
			else{
				// Each entry is an action word, one space, then the value. The call and SMS
				// handlers split at the first space only, so the whole number is kept.
				final String[] numberArr =numberList.toArray(new String[numberList.size()]);
				
				if(vNumberChosesDialog == null){
					vNumberChosesDialog = new AlertDialog.Builder(this);
					vNumberChosesDialog.setTitle("请选择一个号码");
				}
				vNumberChosesDialog.setItems(numberArr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Which indexes numberArr, which holds the same strings in the same order
						// as the dialog rows.
						String item = numberArr[which];
						
						// 拨打电话
						if (item.startsWith("拨打")) {
							call(item.split(" ", 2)[1]);
						}
						// 发送短信
						else if (item.startsWith("发短信")) {
							sms(item.split(" ", 2)[1]);
						}
						// 发邮件
						else if (item.startsWith("发邮件")) {
							email(item.split(" ")[1]);
						}
						
					}
				}).show();
			}
			
		}
	}
	
	// 发送电邮
    protected void email(String email) {
        // Only the recipient and the fixed label are given; the two middle arguments are passed as
        // null.
        AppUtils.sendEmailWithBody(this, email,
                null, null, "迷你黄页");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back finishes the activity and is consumed; other keys go to the default handling.
    	Log.d(TAG, "key press keyCode=" + keyCode);
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		finish();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

    // 发送短信
    protected void sms(String mobile1) {
        // The number is the text after the first space of the chosen menu entry.
        AppUtils.sendSmsWithBody(this, mobile1, null, "迷你黄页");
    }
    // 打电话
    protected void call(String mobile1) {
        AppUtils.callPhone(this, mobile1, "迷你黄页");
    }
}
