/*
 * Hosts AddCommonDepartmentFragment, which lists common departments, and adds an add icon that
 * offers adding or deleting one. The token from the "TOKEN" extra is handed to the fragment.
 * Adding opens SelectDepartmentActivity for a result. onActivityResult then filters the returned
 * department list, saves an index through IndexCacheUtils, and asks the fragment to reload.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.content.Intent;
import android.view.View;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.DepartmentModel;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.mine.SelectDepartmentActivity;
import cn.mellerex.btsp.enhanced.android.util.DialogOnClickListener;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.IndexCacheUtils;
import cn.mellerex.btsp.enhanced.android.util.L;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AddCommonDepartmentActivity extends BaseActivity {

	private TokenEntity token;
	/**
	 * This request code routes the department picker's reply in onActivityResult.
	 */
	private final int REQUEST_CODE_SELECT_DEPARTMENT_INDEX = 12; // 选择部门修改索引
	private AddCommonDepartmentFragment df;

	public TokenEntity getToken() {
		return token;
	}

	public void setToken(TokenEntity token) {
		this.token = token;
	}

	@Override
	public void callBack(String dataKey, int resultCode, Object data) {

	}

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_add_common_department);
		token = (TokenEntity) getIntent().getSerializableExtra("TOKEN");
		setPageTitle("常用部门");
		showBack();
		showAdd();
		AppManager.getInstance().addActivity(this);
		// A fragment already restored by the fragment manager is reused rather than added again.
		// Both paths receive the current token.
		df = (AddCommonDepartmentFragment) getSupportFragmentManager().findFragmentById(R.id.layout_fragment_content);
		boolean restored = df != null;
		if (!restored) df = new AddCommonDepartmentFragment();
		df.setToken(token);
		if (!restored) getSupportFragmentManager().beginTransaction()
				.add(R.id.layout_fragment_content, df).commit();
	}

	private void showAdd() {
		// Reveals the add icon and sends taps to the add/delete choice dialog.
		View backView = findViewById(R.id.adddImg);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onAddPress();
			}
		});
	}

	private void onAddPress() {
		DialogUtils.createSelectDialog(this, "请选择", "添加常用部门", "删除常用部门", new DialogOnClickListener() {
					@Override
					public void onClick(View v) {
						// Each choice dismisses its own dialog before acting.
						this.dialog.dismiss();
						addCompany();
					}
				}, new DialogOnClickListener() {
					@Override
					public void onClick(View v) {
						this.dialog.dismiss();
						deleteCompany();
					}
				}).show();

	}

	protected void deleteCompany() {
		// Deletion itself happens inside the fragment's delete mode.
		df.delMode();
	}

	protected void addCompany() {
		// Without a token the picker is not opened and nothing happens.
		if (token != null) {
			Intent intent = new Intent(this, SelectDepartmentActivity.class);
			intent.putExtra("CompanyId",
					token.assiCompanyId);
			intent.putExtra("nodeCode",
					token.nodeCode);
			intent.putExtra("selectMode",
					4);
			startActivityForResult(intent,
					REQUEST_CODE_SELECT_DEPARTMENT_INDEX);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.d("mcm", "requestCode=" + requestCode + " resultCode=" + resultCode);
		switch (requestCode) {
		case REQUEST_CODE_SELECT_DEPARTMENT_INDEX:
			if (resultCode == RESULT_OK) {
				L.d("mcm", "data==" + data);
				// The reply must carry a HashSet under "departmentName" and a list under
				// "DEPARTMENT_LIST". Only the first element that the set's iterator yields is used
				// as the chosen department.
				ArrayList<DepartmentModel> departments = new ArrayList<DepartmentModel>(
						(HashSet<DepartmentModel>) data
								.getSerializableExtra("departmentName"));
				List<DepartmentModel> allDepartments = (ArrayList<DepartmentModel>) data
						.getSerializableExtra("DEPARTMENT_LIST");
				List<DepartmentModel> filterList = IndexCacheUtils
						.filterShowList(allDepartments, departments.get(0));
				L.d("mcm", "departments.size=" + departments.size());
				L.d("mcm", "department=" + departments.get(0));
				L.d("mcm", "allDepartments.size=" + allDepartments.size());
				for (DepartmentModel department : filterList) {
					L.d("mcm", "filterList=" + department);
				}
				// The filtered list and chosen department are saved for this token, then loadData
				// refreshes the fragment so the new entry appears.
				IndexCacheUtils.setIndexByToken(this, filterList,
						departments.get(0), token, null);
				df.loadData();
			}
			break;
		}
	}
}
