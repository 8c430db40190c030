/*
 * Shows the popwindow_guide3 image in the same fragment_pop_helper_first layout as the other image
 * steps. PopWindowsHelpActivity displays it when it moves from its second state to its third, and
 * finds it by TAG.
 */
package cn.mellerex.btsp.enhanced.android.ui.more;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.Utils;

public class popHelpFragmentForth extends BaseFragment
{

	/**
	 * Matched by createFragmentByTag and passed to the fragment manager as the tag, so the
	 * activity reuses one instance.
	 */
	public static final String TAG = "popHelpFragmentForth";
	private ImageView vImg;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		super.onCreateView( inflater, container, savedInstanceState );
		L.i( "mcm", "departmentFragmentDf onCreateView ==0" );

		return setContentView( R.layout.fragment_pop_helper_first, inflater, container, savedInstanceState );
	}

	@Override
	public void callBack( String dataKey, int resultCode, Object data )
	{

	}

	@Override
	public void initUI()
	{
		vImg = (ImageView) findViewById( R.id.img_show );

		Bitmap bit = Utils.readBitMap( getActivity( ), R.drawable.popwindow_guide3 );
		vImg.setImageBitmap( bit );
	}
}
