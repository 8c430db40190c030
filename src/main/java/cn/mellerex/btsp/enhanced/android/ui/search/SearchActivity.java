/*
 * Hosts the contact search screen. On UI setup it reuses a search fragment already attached to the
 * content container, or creates one and adds it. Either way, the fragment gets the token passed in
 * the launching intent.
 */
package cn.mellerex.btsp.enhanced.android.ui.search;

import android.view.KeyEvent;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;

public class SearchActivity extends BaseActivity {
    
	SearchFragment searchFragment;
	
    @Override
    protected void initUI() {
        setContentView(R.layout.activity_organizationtree);
        setPageTitle("搜索");
        showBack();
        AppManager.getInstance().addActivity(this);
        
        searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.layout_fragment_content);
        // A fragment already in the container means the fragment manager restored it after
        // recreation, and adding a new one would stack a second copy.
        boolean restored = searchFragment != null;
        if (!restored) searchFragment = new SearchFragment();
        TokenEntity token = (TokenEntity) getIntent().getSerializableExtra("token");
        // The token is set again even on a restored fragment because plain fields are not
        // restored. It is set before the commit so the fragment's UI setup, which keys the search
        // history on it, sees the value.
        searchFragment.setToken(token);
        if (!restored) getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_content, searchFragment).commit();
    }

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Enter is consumed here, so it never reaches the default key handling of the activity.
		if(keyCode == KeyEvent.KEYCODE_ENTER) {
			return true;
        } else return super.onKeyDown(keyCode, event);
	}
}
