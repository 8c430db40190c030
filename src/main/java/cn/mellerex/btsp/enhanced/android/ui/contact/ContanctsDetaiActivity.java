/*
 * Shows one contact's detail page by hosting a ContactsDetaiFragment and handing it the contact,
 * admin flag, access token and lock flag from the launching intent. When the intent carries no
 * token, one is looked up for the contact's node and company; if none is found the page closes.
 * The static favourites flag is reported back as RESULT_CHANGE when the user leaves by the back
 * key or the back icon, and is then cleared.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.view.KeyEvent;
import android.view.View;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.util.L;

public class ContanctsDetaiActivity extends BaseActivity {

	/**
	 * Static, so every instance and any class in the package share it; this class only reads and
	 * resets it, never sets it.
	 */
	static boolean isFavoritesStatusChanged = false;

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_organizationtree);
		setPageTitle("详细资料");
		showBack();
		AppManager.getInstance().addActivity(this);
		if (getIntent().getBooleanExtra("lock", false)) {
			isOpenLock = true;
		}
		// After recreation the fragment manager already holds the fragment, so it is reused and
		// not added a second time; the setters below run in both cases.
		ContactsDetaiFragment df = (ContactsDetaiFragment) getSupportFragmentManager().findFragmentById(R.id.layout_fragment_content);
		boolean restored = df != null;
		if (!restored) df = new ContactsDetaiFragment();
		ContactsModel contacts = (ContactsModel) getIntent().getSerializableExtra("model");
		boolean isAdmin = getIntent().getBooleanExtra("IS_ADMIN", false);
		df.setContactsModel(contacts);
		df.setAdmin(isAdmin);
		if (getIntent().getSerializableExtra("token") == null) {
			TokenEntity token = BTSPApplication.getInstance().getToken(contacts.getNodeCode(),
					contacts.getCompanyID());
			// Returning here skips adding the fragment, so a contact outside the user's token
			// scope never gets a detail view.
			if (token == null) {
				this.showToast("外部成员无权限查看");
				finish();
				return;
			}
			df.setToken(token);
		} else {
			df.setToken((TokenEntity) this.getIntent().getSerializableExtra("token"));
		}
		df.setLock(getIntent().getBooleanExtra("lock", false));
		if (!restored) this.getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_content, df).commit();

	}
	
	@Override
	public void callBack(String dataKey, int resultCode, Object data){
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Only the first event of a held key acts; repeats fall through and return false.
			if(event.getRepeatCount() == 0){
				if(isFavoritesStatusChanged){
					setResult(RESULT_CHANGE);
					isFavoritesStatusChanged = false;
				}
				finish();
				handled = true;
			}
			break;
		}
		return handled;
	}

	@Override
	protected void showBack() {
		View backView = findViewById(R.id.pageBackImg);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				L.i("mcm", "contactdetail show back onclick");
				if(isFavoritesStatusChanged){
					setResult(RESULT_CHANGE);
					isFavoritesStatusChanged = false;
				}
				onBackPressed();
			}
		});
	}

}
