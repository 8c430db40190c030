/*
 * Hosts OftenContactsFragment and adds a bottom bar for selecting and deleting contacts. A long
 * click or the top icon toggles select mode through changeMode and setMode. In select mode each
 * contact click adds or removes that contact in the adapter's selected set, matched by contact id.
 * Each change to the selection posts REFRESH_SELECTED_ITEM_COUNT, so the handler redraws the
 * delete button's count. The check-all box hands off to the fragment's selectAll.
 */
package cn.mellerex.btsp.enhanced.android.ui.contact;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.AppConfig;
import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

public class OftenContactsActivity extends BaseActivity implements BaseFragment.OnContactLongClickListener, BaseFragment.OnContactClickListener {

	
	private View vLayoutAction;
	private View vLayoutAllSelect;
	private CheckBox checkAll;
	private TextView vCancel;
	private TextView vDelete;
	OftenContactsFragment df;
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// REFRESH_SELECTED_ITEM_COUNT refreshes the delete button from the current selection count. An empty
			// selection resets it to a grey, unclickable "删除(0)".
			switch(msg.what) {
				case AppConfig.REFRESH_SELECTED_ITEM_COUNT:
					if (Utils.collectionIsNullOrEmpty(df.getAdapter().getSelectedItems())) {
						resetDeleteState();
					} else {
						setDelete(df.getAdapter().getSelectedItems().size());
					}
					break;
			}
		}
	};
	
	@Override
	protected void initUI() {
		setContentView(R.layout.activity_organizationtree);
		setPageTitle("快拨");
		showBack();
		showAdd();
		
		AppManager.getInstance().addActivity(this);
		// The "lock" extra sets the inherited isOpenLock flag; without it the flag is left
		// unchanged.
		if(getIntent().getBooleanExtra("lock", false))
			isOpenLock = true;		
		
		// A fragment the manager already holds in the container is reused, so it is not added a
		// second time.
		df = (OftenContactsFragment) getSupportFragmentManager().findFragmentById(R.id.layout_fragment_content);
		if (df == null) {
			df = new OftenContactsFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment_content, df).commit();
		}
		
		vLayoutAction = findViewById(R.id.bottom_bar);
		vLayoutAllSelect = findViewById(R.id.layout_allselect);
		// 编辑联系人底部菜单
		vDelete = (TextView) findViewById(R.id.commit);
		vDelete.setText("删除");
		vCancel = (TextView) findViewById(R.id.cancel);
		vDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				df.removeData();
				// The delete runs on its own thread over the old set, so a new empty set takes its
				// place instead of clearing it.
				df.getAdapter().setSelectedItems(new HashSet<Serializable>());
				resetDeleteState();
			}
		});
		vCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMode(false);
			}
		});
		checkAll = (CheckBox) findViewById(R.id.select);
		checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				df.selectAll(isChecked);
				// selectAll changes the set directly, so the count refresh must be posted
				// afterwards.
				handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
			}
		});
	}
	/**
	 * The view with id adddImg is shown and used as the select-mode toggle.
	 */
	private void showAdd() {
		View backView = findViewById(R.id.adddImg);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMode();
			}
		});
	}
	
	@Override
	public void callBack(String dataKey, int resultCode, Object data) {
		
	}
	
	private void resetDeleteState() {
		vDelete.setText("删除(0)");
		vDelete.setTextColor(getResources().getColor(R.color.gray));
		vDelete.setClickable(false);
	}
	private void setDelete(int num) {
	    vDelete.setText("删除("+num+")");
		vDelete.setTextColor(getResources().getColor(R.color.bg_title));
		vDelete.setClickable(true);
	}
	
	/**
	 * Entering select mode shows the bar, sets the fragment's mode to 1 and resets the button to
	 * zero without touching the selected set.
	 */
	private void setMode(boolean isremove) {
		// Leaving select mode clears the selection and posts REFRESH_SELECTED_ITEM_COUNT, so the button count matches the
		// emptied set.
		if (!isremove) {
			vLayoutAction.setVisibility(View.GONE);
			vLayoutAllSelect.setVisibility(View.GONE);
			
			if (df != null){
				df.setSelectMode(0);
			}
			df.getAdapter().getSelectedItems().clear();
			handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
		} else {
			vLayoutAction.setVisibility(View.VISIBLE);
			vLayoutAllSelect.setVisibility(View.VISIBLE);
			
			if (df != null){
				df.setSelectMode(1);
			}
			
			resetDeleteState();
		}
	}
	
	@Override
	public void onContactLongClick(ContactsModel contactModel) {
		L.i("mcm", "长按");
		changeMode();
	}

	/**
	 * Mode 1 means selecting, so it leaves select mode; any other value enters it.
	 */
	private void changeMode(){
		int mode = df.getSelectMode();
		if (mode ==1) {
			setMode(false);
		} else {
			setMode(true);
		}
	}

	@Override
	public void onContactClick(ContactsModel contactModel) {
		// Scans the whole set and compares only ContactsModel entries by getContactId. Example:
		// with id 5 selected, clicking contact 5 removes the stored instance, even if it is a
		// different object, and clicking contact 7 adds it.
		boolean isExist = false;
		Serializable removeObject = null;
		for(Iterator<Serializable> it = df.getAdapter().getSelectedItems().iterator(); it.hasNext(); ) {
			Serializable tmp = it.next();
			if (tmp instanceof ContactsModel) {
				if (((ContactsModel) tmp).getContactId() == contactModel.getContactId()) {
					isExist = true;
					removeObject = tmp;
				}
			}
		}
		if (!isExist) {
			df.getAdapter().addSelectedItem(contactModel);
		} else {
			df.getAdapter().removeSelectedItem(removeObject);
		}
		handler.sendEmptyMessage(AppConfig.REFRESH_SELECTED_ITEM_COUNT);
		
	}
}
