/*
 * Hosts one contact detail fragment and tells the calling screen whether the contact's favorite
 * flag changed. The fragment sets the static isFavoritesStatusChanged after a successful starred
 * update. Both the on-screen back image and the hardware back key read that flag, set
 * RESULT_CHANGE when it is true, and then clear it.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.view.KeyEvent;
import android.view.View;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.util.L;

public class LocalContactsDetailActivity extends BaseActivity {

    /**
     * Static, so every instance shares one value; it is reset only when it is consumed on leaving.
     */
    static boolean isFavoritesStatusChanged = false;

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_organizationtree);
        setPageTitle("详细资料");
        showBack();
        AppManager.getInstance().addActivity(LocalContactsDetailActivity.this);
        // After recreation the fragment manager restores the old fragment, so adding again only
        // when the container is empty avoids stacking a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment_content) == null)
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_content, new LocalContactsDetailFragment()).commit();

    }

    @Override
    public void callBack(String dataKey, int resultCode, Object data) {

    }

    public void backTo() {
    }

    @Override
    protected void showBack() {
        View backView = findViewById(R.id.pageBackImg);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                L.i("mcm", "contactdetail show back onclick");
                if (isFavoritesStatusChanged) {
                    // The result has to be set before onBackPressed finishes the activity, or the
                    // caller never receives it.
                    setResult(RESULT_CHANGE);
                    isFavoritesStatusChanged = false;
                }
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        // 返回
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Repeat events from a held key fall through and return false, so the screen finishes
            // only once.
            if (event.getRepeatCount() == 0) {
                if (isFavoritesStatusChanged) {
                    setResult(RESULT_CHANGE);
                    isFavoritesStatusChanged = false;
                }
                this.finish();
                processed = true;
            }
        }

        return processed;

    }
}
