/*
 * Final tutorial page, listing support channels. initUI fills the phone, QQ and WeChat text from
 * CacheConfig, puts icons on two notice lines and registers this fragment as the click listener on
 * all three rows. Only a click on the phone row has a case in onClick, which opens the voice
 * check-code dialog from AppUtils. PopWindowsHelpActivity shows this page at its fourth state.
 */
package cn.mellerex.btsp.enhanced.android.ui.more;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.L;

public class popHelperFragmentThird extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "popHelperFragmentThird";
	private TextView vTxPhone;
	private TextView vTxNotice1;
	private TextView vTxNotice2;
	private TextView vTxQQ;
	private TextView vTxWeChat;
	private View vLayoutPhone;
	private View vLayoutQQ;
	private View vLayoutWeChat;

	@Override
	public void callBack( String dataKey, int resultCode, Object data ) {

	}

	@Override
	public void onClick( View v ) {

		switch( v.getId( ) ) {
		case R.id.layout_phone:

			AppUtils.showGetVoiceCheckCodeDialog( getActivity( ) );
			break;

		}

	}

	@Override
	public void initUI() {
		vTxPhone = (TextView) findViewById( R.id.tv_phone );// 客服
		vLayoutPhone = findViewById( R.id.layout_phone );// 客服
		vTxQQ = (TextView) findViewById( R.id.tv_qq );
		vLayoutQQ = findViewById( R.id.layout_qq );
		vTxWeChat = (TextView) findViewById( R.id.tv_wechat );// 微信
		vLayoutWeChat = findViewById( R.id.layout_wechat );// 微信
		vTxNotice1 = (TextView) findViewById( R.id.tx_notice1 );
		vTxNotice2 = (TextView) findViewById( R.id.tx_notice2 );

		Drawable drwale = getResources( ).getDrawable( R.drawable.ic_triangle_notice );
		drwale.setBounds( 30, 30, 30, 30 );
		// The relative variant puts the icon on the start side, which is the left in left-to-right
		// layouts, and sizes it to its intrinsic bounds.
		vTxNotice1.setCompoundDrawablesRelativeWithIntrinsicBounds( drwale, null, null, null );
		Drawable drwale2 = getResources( ).getDrawable( R.drawable.ic_exchange );
		drwale2.setBounds( 30, 30, 30, 30 );
		vTxNotice2.setCompoundDrawablesRelativeWithIntrinsicBounds( drwale2, null, null, null );

		// The values are read from CacheConfig each time the view is built, so they reflect
		// whatever is cached at that moment.
		vTxPhone.setText( CacheConfig.getTelNumber( getActivity( ) ) );
		vTxQQ.setText( CacheConfig.getQQNumber( getActivity( ) ) );
		vTxWeChat.setText( CacheConfig.getWeChatNumber( getActivity( ) ) );

		vLayoutWeChat.setOnClickListener( this );
		vLayoutQQ.setOnClickListener( this );
		vLayoutPhone.setOnClickListener( this );

	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		super.onCreateView( inflater, container, savedInstanceState );
		L.i( "mcm", "departmentFragmentDf onCreateView ==0" );

		// Uses its own end layout, unlike the three image steps, which share
		// fragment_pop_helper_first.
		return setContentView( R.layout.fragment_pop_helper_end, inflater, container, savedInstanceState );
	}
}
