/*
 * Hosts a DepartmentFragment that shows a company's department tree for the token passed in the
 * starting intent. initUI reads the token, departmentId and lock extras, configures the fragment,
 * reusing one already restored into the container, and shows the search and add buttons; each
 * button starts another activity carrying the token. When a new intent with a non-empty
 * DEPARTMENT_LIST arrives, onNewIntent passes that list to the fragment and has it refresh its
 * tree and index.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.DepartmentModel;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.search.SearchActivity;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.util.List;

/**
 * 公司组织架构界面
 */
public class OrganizationTreeActivity extends BaseActivity implements View.OnClickListener{
	
	private List<DepartmentModel> lists ;
	/**
	 * Null until initUI runs; onNewIntent checks for that before pushing a new department list.
	 */
	DepartmentFragment df;
	private TokenEntity token;
	@Override
	protected void onNewIntent(Intent intent) {
		L.v("mcm", "organization onNewIntent");
		//1只有在singletop模式下才会走onNewIntent方法
		List<DepartmentModel> list=(List<DepartmentModel>) intent.getSerializableExtra("DEPARTMENT_LIST");
		
		//2把传递过来的部门树重新赋值给DepartmentFragment
		if (Utils.collectionIsNullOrEmpty(list)) {
			// A missing or empty list is only logged, and the fragment keeps its current tree.
			L.v("mcm", "list");
		} else {
			
			L.v("mcm", "list=" + list.toString());
			if (df != null) {
				df.settList(list);
				//3在修改之后刷新
				df.refreshData();
				df.getIndexList();
			} 
			super.onNewIntent(intent);
			
		}
	}

	
	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_organizationtree);
		
		// The token must be present, since its nodeCode and assiCompanyId are read right below.
		token = (TokenEntity) getIntent().getSerializableExtra("token");
		setPageTitle("公司组织架构");
		showBack();
		// The add button appears when the config flag is set or the local database for this node
		// and company has been downloaded.
		if(AppConfig.isShowIndexWithoutDownLoad||CacheConfig.dbIsDownload(this, token.nodeCode, token.assiCompanyId)){
			showAdd();
		}
		// 检索
		findViewById(R.id.searchImg).setVisibility(View.VISIBLE);
		findViewById(R.id.searchImg).setOnClickListener(this);
		
		AppManager.getInstance().addActivity(this);
		
		if(getIntent().getBooleanExtra("lock", false)){
			isOpenLock= true;
		}
		
		df = (DepartmentFragment) getSupportFragmentManager().findFragmentById(R.id.layout_fragment_content);
		boolean restored = df != null;
		if (!restored) df = new DepartmentFragment();
		// The intent values are applied to a restored fragment as well, so they override its
		// earlier settings; departmentId falls back to -1 when the extra is absent.
		df.setToken(token);
		df.setDepartmentId(this.getIntent().getIntExtra("departmentId", -1));
		df.setLock(getIntent().getBooleanExtra("lock", false));
		L.d("mcm", "departmentId="+df.getDepartmentId());
		// A new DepartmentFragment is added only when none was restored into layout_fragment_content.
		if (!restored) getSupportFragmentManager().beginTransaction().add(
				R.id.layout_fragment_content,df).commit();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchImg:
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("token", token);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	private void showAdd(){
		ImageButton backView = (ImageButton) findViewById(R.id.adddImg);
		Drawable draw = getResources().getDrawable(R.drawable.star);
		draw.setBounds(0, 0, 10, 10);
		backView.setImageDrawable(draw);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onAddPress();
			}
		});
	}
	
	private void onAddPress() {
		Intent intent=new Intent(this, AddCommonDepartmentActivity.class);
		// The token goes under the upper-case key "TOKEN" here, while SearchActivity receives it
		// under "token".
		intent.putExtra("TOKEN", token);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
