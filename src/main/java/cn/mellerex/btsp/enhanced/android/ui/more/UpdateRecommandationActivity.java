/*
 * Prompts the user to update the app, using an AppVersionModel from the intent. The update button
 * starts UpdateService with the version's URL. The second button, and Back, either close the
 * prompt or exit the whole app. isMandatory decides both the labels and the actions. The labels
 * treat 0 and 2 as optional and every other value as forced, while the actions treat only 1 and 3
 * as forced. A static copy of the version info and the application's updating flag carry state
 * over when the screen is created again.
 */
package cn.mellerex.btsp.enhanced.android.ui.more;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.service.UpdateService;
import cn.mellerex.btsp.enhanced.android.service.model.AppVersionModel;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.L;

import com.cndatacom.framework.util.NetworkUtils;

import java.io.File;

public class UpdateRecommandationActivity extends BaseActivity implements View.OnClickListener {
	private ImageView vRecommandationImage;
	private TextView vUpdate;
	private TextView vNoUpdate;
	private View vLayoutUpdate;
	private View vLayoutNoUpdate;
	private TextView vContent;
	private String recommandationText;
	/**
	 * Stays 0 when no version info is available, which selects the optional labels and actions.
	 */
	private int isMandatory;// 是否为强制升级 0是不强制 1是强制
	private AppVersionModel appVersionInfo;
	/**
	 * Static, so it outlives this activity instance; every intent that carries version info
	 * replaces it.
	 */
	private static AppVersionModel lastVersionInfo;

	@Override
	public void callBack( String dataKey, int resultCode, Object data ) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		L.i( "mcm", "更新页面onDestroy" );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		setContentView( R.layout.layout_update );

		super.onCreate( savedInstanceState );
	}

	@Override
	protected void initUI() {
		L.i( "mcm", "更新页面initUI" );
		vContent = (TextView) findViewById( R.id.update_content );
		vUpdate = (TextView) findViewById( R.id.update );
		vNoUpdate = (TextView) findViewById( R.id.no_update );
		vRecommandationImage = (ImageView) findViewById( R.id.recomondation );
		vLayoutUpdate = findViewById( R.id.layout_update );
		vLayoutUpdate.setOnClickListener( this );
		vLayoutNoUpdate = findViewById( R.id.layout_no_update );
		vLayoutNoUpdate.setOnClickListener( this );
		// Home reopens this screen without the extra while a forced update runs: the last version
		// shown stands in, and its button stays in the updating state.
		appVersionInfo = (AppVersionModel) getIntent( ).getSerializableExtra( "UPDATE_VERSION_INFO" );
		if( appVersionInfo == null ) appVersionInfo = lastVersionInfo; else lastVersionInfo = appVersionInfo;
		// Without version info the button labels and content keep whatever the layout defines.
		if( appVersionInfo != null ) {
			isMandatory = appVersionInfo.getIsMandatory( );// 0不强制 1强制
			recommandationText = appVersionInfo.getDescription( );
			vUpdate.setText( getLeftButton( ) );
			vNoUpdate.setText( getRightButton( ) );
		}
		if( recommandationText != null ) {
			vContent.setText( recommandationText );
		}
		// The flag lives in the application, so a screen rebuilt during a download comes up with
		// its update button already disabled.
		if( BTSPApplication.getInstance( ).isUpdatingVersion( ) ) {
			changeButtonState( );
		}

	}

	@Override
	protected void onResume() {
		super.onResume( );
	}

	/**
	 * Example: isMandatory 2 gives the non-enforced label, while 1, 3 or any other value gives the
	 * enforced one; getRightButton uses the same split.
	 */
	private String getLeftButton() {
		String label = null;
		switch( isMandatory )// 是否强制升级 0是不强制 1是强制
		{
		case 0:
		case 2:
			label = getString( R.string.left_button_no_enforce );
			break;
		default:
			label = getString( R.string.left_button_enforce );
			break;

		}
		return label;
	}

	private String getRightButton() {
		String NoUpdate = null;
		switch( isMandatory )// 是否强制升级 0是不强制 1是强制
		{
		case 0:
		case 2:
			NoUpdate = getString( R.string.right_button_no_enforce );
			break;
		default:

			NoUpdate = getString( R.string.right_button_enforce );
			break;

		}
		return NoUpdate;
	}

	/**
	 * Sets the image's background from flash.png in the app's files directory when that file
	 * exists; a missing file changes nothing, and a load error is only logged.
	 */
	private void loadImageGround( int type ) {
		if( this.getFilesDir( ) == null ) {
			return;
		}
		try {

			File bgFile = new File( this.getFilesDir( ), "flash.png" );
			if( bgFile.exists( ) ) {
				Drawable d = Drawable.createFromPath( bgFile.getAbsolutePath( ) );
				vRecommandationImage.setBackgroundDrawable( d );
			}
		} catch( Exception e1 ) {
			L.e( "mcm", e1.getMessage( ), e1 );
		}

	}

	@Override
	public void onClick( View v ) {
		int id = v.getId( );
		switch( id ) {
		case R.id.layout_update:
			doActionLeftButton( );
			break;
		case R.id.layout_no_update:
			doActionRightButton( );
			break;
		default:
			break;
		}
	}

	/**
	 * Without a network it shows a toast and returns. Types 1 and 3 start the download, set the
	 * app-wide updating flag and grey out the button, so the user stays on this screen. Any other
	 * type starts the same service and closes the screen.
	 */
	private void doActionLeftButton() {
		int UPDATE_TYPE = isMandatory;// 是否强制升级 0是不强制 1是强制
		if( !NetworkUtils.isNetworkAvailable( this ) ) {
			DialogUtils.showToast( this, getString( R.string.alert_dialog_net_fail ) );
			return;
		}
		switch( UPDATE_TYPE ) {
		case 1:
		case 3:
			L.i( "mcm", " 升级  " );
			/** 强制升级 */
			/** 开启服务更新 */
			Intent updateIntent = new Intent( UpdateRecommandationActivity.this, UpdateService.class );
			updateIntent.putExtra( "downloadUrl", appVersionInfo.getUrl( ) );

			startService( updateIntent );
			BTSPApplication.getInstance( ).setUpdatingVersion( true );
			changeButtonState( );
			break;
		default:
			/** 不强制升级 */
			L.i( "mcm", " 升级  " );
			/** 开启服务更新 */
			Intent intent = new Intent( UpdateRecommandationActivity.this, UpdateService.class );
			intent.putExtra( "downloadUrl", appVersionInfo.getUrl( ) );
			startService( intent );
			this.finish( );
			changeButtonState( );
			break;
		}
	}

	/**
	 * Types 1 and 3 leave the user no way to continue without updating, so this exits the app;
	 * other types only close the prompt.
	 */
	private void doActionRightButton() {

		int UPDATE_TYPE = isMandatory;// 是否强制升级 0是不强制 1是强制
		switch( UPDATE_TYPE ) {
		case 1:
		case 3:
			exitApp( );
			break;
		default:
			L.i( "mcm", "不强制升级 退出 跳到 flash" );

			this.finish( );// 不强制升级 退出 跳到 flash
			break;
		}
	}

	/**
	 * Only the update row stops taking clicks; the other row stays active, so a forced update can
	 * still be abandoned by exiting.
	 */
	private void changeButtonState() {
		vLayoutUpdate.setClickable( false );
		vUpdate.setText( getString( R.string.updating ) );
		vUpdate.setTextColor( Color.GRAY );

	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// For types 1 and 3, Back exits the whole app and consumes the key; other keys, and Back
		// for other types, get the default handling.
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			switch( isMandatory ) {
			case 1:
			case 3:
				exitApp( );
				return true;
			default:
				return super.onKeyDown( keyCode, event );
			}
		} else {
			return super.onKeyDown( keyCode, event );
		}
	}

	/**
	 * Runs AppUtils.backClear, then AppManager's exitApp, and then finishes this activity itself.
	 */
	private void exitApp() {
		L.i( "mcm", "强制升级 退出 " );
		AppUtils.backClear( this );
		AppManager.getInstance( ).exitApp( this );
		finish( );

	}

}
