/*
 * Lets the user choose which enterprises' notices are shown, by toggling a flag on each stored
 * token. The list comes from NoticeAdviceSettingListAdapter. Each row tap flips isShowAdvice on
 * that token, writes it through TokenDao and redraws the list. Every tap sets RESULT_OK, which
 * makes the notice screen rebuild its URL from the flagged tokens.
 */
package cn.mellerex.btsp.enhanced.android.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.dao.TokenDao;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.adapter.NoticeAdviceSettingListAdapter;

import cn.mellerex.btsp.enhanced.android.util.L;

/**
 * 通知公告设置
 */
public class NoticeAdviceSettingActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private TextView vTitle;
    private NoticeAdviceSettingListAdapter noticeAdviceSettingListAdapter;
    private ListView vEnterprise;

    private TokenDao tokenDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_notice_advice_setting);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initUI() {
        // The DAO is created while the list is being set up, because onItemClick needs it from the
        // first tap.
        tokenDao = new TokenDao(this);
        showBack();
        vTitle = (TextView) findViewById(R.id.pageTitleTxt);
        vTitle.setText("公告设置");

        noticeAdviceSettingListAdapter = new NoticeAdviceSettingListAdapter(this);
        vEnterprise = (ListView) findViewById(R.id.lv_enterprise);
        vEnterprise.setAdapter(noticeAdviceSettingListAdapter);
        vEnterprise.setOnItemClickListener(this);
    }

    @Override
    public void callBack(String dataKey, int resultCode, Object data) {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TokenEntity token = noticeAdviceSettingListAdapter.getItem(position);
        // Changes the adapter's own entity, so the redraw below shows the new value without
        // reloading anything.
        token.isShowAdvice = !token.isShowAdvice;
        L.i("mcm", this.getClass() + "onItemClick position==" + position + "token" + token.toString());
        tokenDao.updateIsShowAdvice(token);
        noticeAdviceSettingListAdapter.notifyDataSetChanged();
        // Set on every tap, even when a second tap restores the original value, so the caller
        // reloads whenever anything was tapped.
        setResult(RESULT_OK);
    }
}
