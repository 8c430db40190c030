/*
 * Shows the phone's own contacts, with a search mode and backup or restore of the address book.
 * initUI puts a list fragment and a search fragment in the same container, finds them again by tag
 * after recreation, and shows the list; switchContent hides both and shows one, toggling the tips
 * bar and search icon to match. The upload and download icons open a ContactUpdateDialog whose
 * finish callback rebuilds the list fragment. A static failure flag raised outside this class is
 * shown once on resume.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.NameNumberPair;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.search.SearchFragment;
import cn.mellerex.btsp.enhanced.android.util.ContactUpdateDialog;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.MobileBeaviorStatUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import cn.mellerex.btsp.enhanced.android.util.L;

public class LocalContactsActivity extends BaseActivity implements View.OnClickListener,
	LocalContactsFragment.OnLocalContactClickListener, SearchFragment.localSearchContact,
	ContactUpdateDialog.ContactUpdateDialogLister {

    /**
     * Public and static, so any class can raise it; onResume shows the not-found dialog once and
     * resets it.
     */
    public static boolean loadContactFailed = false;

    private final int LOAD_LOCAL_CONTACTS = 1;

    private EditText vKeyword;
    private View     vTips_bar;
    private LocalContactsFragment localContactsFragment;
    private SearchFragment searchFragment;
    private ImageButton vSearch;

    private ImageView vUpLoadView;// 上传点击的图标
    private ImageView vDownLoad;// 下载点击的图标

    @Override
    protected void initUI() {
    	
        setContentView(R.layout.layout_local_contact);

        showBack();
        setPageTitle("手机里的联系人");
        vSearch = (ImageButton) findViewById(R.id.searchImg);
        vSearch.setOnClickListener(this);
        vSearch.setVisibility(View.VISIBLE);
        vTips_bar = findViewById(R.id.tips_bar);
        // Lookup by tag lets a recreated activity reuse the fragments the manager restored, so
        // each is added only when missing.
        searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("searchFragment");
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        localContactsFragment = (LocalContactsFragment) getSupportFragmentManager().findFragmentByTag("LocalContacts");
        if(searchFragment==null){
        	searchFragment = new SearchFragment();
        	fragmentTransaction.add(R.id.content, searchFragment, "searchFragment");
        }
        if(localContactsFragment==null){
        	localContactsFragment = LocalContactsFragment.instantiate(false);
        	fragmentTransaction.add(R.id.content, localContactsFragment, "LocalContacts");
        }
        // Both fragments share R.id.content, so the search one is hidden to leave only the list
        // visible.
        if(searchFragment!=null)
        	fragmentTransaction.hide(searchFragment);
        fragmentTransaction.show(localContactsFragment);
        fragmentTransaction.commit();
        vUpLoadView = (ImageView) findViewById(R.id.up_load_btn);
        vUpLoadView.setOnClickListener(this);
        
        vDownLoad = (ImageView) findViewById(R.id.down_load_btn);
        vDownLoad.setOnClickListener(this);
    }

    
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case LOAD_LOCAL_CONTACTS:
                if (Utils.isEmpty(vKeyword.getText().toString())) {
                    localContactsFragment.loadLocalContacts();
                } else {
                    localContactsFragment.search(vKeyword.getText().toString());
                }
            default:
                break;
            }
        }
    };

    // 关键字越短，延迟越长再触发搜索
    private TextWatcher keywordTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            long delay;
            switch (s.length()) {
            case 0:
                delay = 0L;
                break;
            case 1:
                delay = 3000L;
                break;
            case 2:
                delay = 2000L;
                break;
            default:
                delay = 1000L;
                break;
            }
            handler.removeMessages(LOAD_LOCAL_CONTACTS);
            handler.sendEmptyMessageDelayed(LOAD_LOCAL_CONTACTS, delay);
        }
    };
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchImg:
			L.i("mcm", "R.id.searchImg");
			switchContent(searchFragment, "searchFragment");
			// Set after switching so the search fragment searches phone contacts, which reach
			// localContactSearch below.
			searchFragment.setLocalSearch(true);
			break;
		case R.id.back:
			showBack();
			break;
		case R.id.up_load_btn:// 备份本地通讯录
			// The boolean selects backup (false) or restore (true); passing this as listener makes
			// finishListenr reload the list when the dialog finishes.
			new ContactUpdateDialog().showDownloadUpdateDialog(this,false, this);
			MobileBeaviorStatUtils.onEvens(this, "MODULE", "备份本地通讯录");
			break;
		case R.id.down_load_btn:// 恢复本地通讯录
			new ContactUpdateDialog().showDownloadUpdateDialog(this,true, this);
			MobileBeaviorStatUtils.onEvens(this, "MODULE", "恢复本地通讯录");
			break;
		default:
			break;
		}
	}
	@Override
	protected void showBack() {
		View backView = findViewById(R.id.pageBackImg);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the list showing, back leaves the page; with search showing, it returns to
				// the list instead.
				if(localContactsFragment!=null&&localContactsFragment.isVisible()){
					onBackPressed();
					finish();
				}else if(searchFragment!=null&&searchFragment.isVisible()){
					switchContent(localContactsFragment, "LocalContacts");
				}
			}
		});
	}
	
	/**
	 * Both fragments are hidden first so exactly one is shown afterwards. A tag other than the two
	 * known ones commits nothing, which leaves the current view unchanged.
	 */
	public void switchContent(Fragment fragment, String tag) {
		android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if(searchFragment!=null)
			fragmentTransaction.hide(searchFragment);
		if(localContactsFragment!=null)
			fragmentTransaction.hide(localContactsFragment);
        if(tag.equals("LocalContacts")){
        	// The tips bar and search icon belong to the list view and are hidden while searching.
        	vTips_bar.setVisibility(View.VISIBLE);
        	vSearch.setVisibility(View.VISIBLE);
        	fragmentTransaction.show(fragment);
        	Log.d("mcm", "cur Fragment:" + fragment.getClass().getSimpleName());
        	fragmentTransaction.commit();
        }else if(tag.equals("searchFragment")){
        	vTips_bar.setVisibility(View.GONE);
        	vSearch.setVisibility(View.INVISIBLE);
        	fragmentTransaction.show(fragment);
        	Log.d("mcm", "cur Fragment:" + fragment.getClass().getSimpleName());
        	fragmentTransaction.commit();
        }
        
	}
	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		
	}

	@Override
	public void onLocalContactClick(NameNumberPair nameNumberPair) {
		// A contactId of 0 counts as invalid and only shows a toast; any other id opens the detail
		// page.
		if(nameNumberPair.contactId == 0){
			Toast.makeText(this,"参数【contactId】错误", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent(this, LocalContactsDetailActivity.class);
			intent.putExtra("contactId", nameNumberPair.contactId);
			startActivity(intent);
		}	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Only the first back event finishes the page; held-key repeats and other keys return
			// false.
			if(event.getRepeatCount() == 0){
				finish();
				handled = true;
			}
		 break;
		}
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(loadContactFailed){
			loadContactFailed = false;
			DialogUtils.toastDialog(this, "没找到该联系人");
		}
	}


	@Override
	public void localContactSearch(String keyword, UICallBack callBack) {
		if(localContactsFragment != null){
			localContactsFragment.search(keyword, callBack);
		}
	}


	@Override
	public void finishListenr() {
		refreshLocalContact();
	}
    
    // 重新加载本地通讯录
    public void refreshLocalContact(){
    	// A fresh list fragment is swapped in for the old one; the search fragment stays.
    	// commitAllowingStateLoss still applies after the state has been saved, but the change may
    	// then be lost on restore.
    	android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    	   fragmentTransaction.remove(localContactsFragment);
    	   localContactsFragment =LocalContactsFragment.instantiate(false);
           fragmentTransaction.add(R.id.content, localContactsFragment, "LocalContacts");
           fragmentTransaction.show(localContactsFragment);
           fragmentTransaction.commitAllowingStateLoss();
    }
}
