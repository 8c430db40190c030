/*
 * Hosts AddCompanyFragment in the organization-tree layout under a join-application title, handing
 * it the SearchCompanyModel from the "data" extra.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.model.SearchCompanyModel;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;

/**
 * 申请加入企业界面的包裹
 * ClassName:AddCompanyActivity
 */
public class AddCompanyActivity extends BaseActivity {

    @Override
    public void callBack(String dataKey, int resultCode, Object data) {

    }

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_organizationtree);
        setPageTitle("申请加入");
        showBack();
        AddCompanyFragment df = (AddCompanyFragment) getSupportFragmentManager().findFragmentById(R.id.layout_fragment_content);
        // After recreation the existing fragment is reused, and only a new one is added; the model
        // is set in both cases because the fragment reads it in initUI.
        boolean restored = df != null;
        if (!restored) df = new AddCompanyFragment();
        df.setCm((SearchCompanyModel) getIntent().getSerializableExtra("data"));
        if (!restored) getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_fragment_content, df).commit();
    }


}
