/*
 * Walks the user through a four-step pop-up screen tutorial and, in the background, collects
 * member contacts for each stored token. The step is kept in currentState. Each fragment sits in
 * one container and is swapped by showFragmentByTag. onClick sends clicks to leftButtonOnClick or
 * rightButtonOnClick, which change the state, swap the fragment and then relabel the buttons
 * through setButtonState. The member lookups form a chain: initUI calls requestMember once, and
 * every DATA_KEY_GET_MEMBER callback calls it again until no token is left. goSecretary, reached
 * from the last step, waits for that chain to finish before it opens the messages screen.
 */
package cn.mellerex.btsp.enhanced.android.ui.more;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.AppManager;
import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.MemberModel;
import cn.mellerex.btsp.enhanced.android.request.MemberTask;
import cn.mellerex.btsp.enhanced.android.ui.BaseActivity;
import cn.mellerex.btsp.enhanced.android.ui.BaseFragment;
import cn.mellerex.btsp.enhanced.android.ui.mine.MessagesActivity;
import cn.mellerex.btsp.enhanced.android.util.L;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;
import cn.mellerex.btsp.enhanced.android.util.NetIOUtils;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PopWindowsHelpActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Step numbers in display order: the right button moves one forward and the left button one
	 * back, except at the ends, where the buttons close the screen or open messages.
	 */
	private static final int STATE_FISRT_POP = 0;
	private static final int STATE_SECOND_POP = 1;
	private static final int STATE_THIRD_POP = 2;
	private static final int STATE_FORTH_POP = 3;
	private FragmentManager mFManager;
	private TextView vLeftButton, vRightButton, tx_Next;
	/**
	 * Read by both click handlers and by setButtonState, so any change to it must be followed by a
	 * setButtonState call to keep the labels in step.
	 */
	private int currentState = STATE_FISRT_POP;// 默认第一个
	/**
	 * Starts empty, so the first showFragmentByTag call finds no fragment to hide and only adds
	 * its target.
	 */
	private String currentFragmentTag = "";
	private View vlayoutBottom;
	/**
	 * Filled in the order replies arrive; goSecretary passes only the first entry on.
	 */
	private List<ContactsEntity> contacts = new ArrayList<ContactsEntity>();
	/**
	 * Consumed from the front by requestMember, so it ends up empty once loading is done.
	 */
	List<TokenEntity> tokens;// 所有token列表
	/**
	 * The DATA_KEY_GET_MEMBER callback pairs its reply with this token, which only works because a
	 * single request is outstanding at a time.
	 */
	private TokenEntity currentRequestToken;

	/**
	 * Taken from the MODEL_TIPS extra; in this mode the bottom buttons are hidden and the
	 * title-bar button drives the steps.
	 */
	private boolean isTipsMode = false;
	/**
	 * Set to true only when requestMember runs with the network available and finds the token list
	 * empty.
	 */
	private boolean isFinishLoad = false;

	@Override
	public void callBack( String dataKey, int resultCode, Object data )
	{
		if( dataKey.equals( "DATA_KEY_SEARCH_CONTACTS_BY_TOKENS" ) )
		{
			// Only result code 1 adds the returned list in bulk; any other code leaves contacts
			// unchanged.
			if( resultCode == 1 )
			{
				contacts.addAll( (List<ContactsEntity>) data );
			}
		}
		else if( dataKey.equals( "DATA_KEY_GET_MEMBER" ) )
		{
			L.d( "mcm", "网络查询回调" );
			if( resultCode == 1 )
			{
				MemberModel members = (MemberModel) data;
				if( members != null )
				{
					L.d( "mcm", "members != null" );
					ContactsEntity contact = ModelChangeUtils.memeberToContacts( members, currentRequestToken );
					contacts.add( contact );
				}
				else
				{
					L.d( "mcm", "members == null" );
				}
			}
			// Runs whatever the result code, so a failed or empty reply still moves on to the next
			// token, and the chain can reach isFinishLoad.
			requestMember();
		}
	}

	@Override
	protected void initUI()
	{
		AppManager.getInstance( ).addActivity( this );
		setContentView( R.layout.layout_pop_helper );
		setPageTitle( "弹屏教程" );
		showBack( );
		mFManager = getSupportFragmentManager( );
		vLeftButton = (TextView) findViewById( R.id.opt1Txt );
		vRightButton = (TextView) findViewById( R.id.opt2Txt );
		vLeftButton.setOnClickListener( PopWindowsHelpActivity.this );
		vRightButton.setOnClickListener( PopWindowsHelpActivity.this );
		tx_Next = (TextView) findViewById( R.id.pageTitleNext );
		tx_Next.setOnClickListener( this );
		tx_Next.setText( "完成" );
		tx_Next.setVisibility( View.VISIBLE );
		vlayoutBottom = findViewById( R.id.vlayout_bottom );
		isTipsMode = getIntent( ).getBooleanExtra( "MODEL_TIPS", false );
		// Tips mode skips setButtonState because the bar that holds those buttons is hidden.
		if( isTipsMode )
		{
			vlayoutBottom.setVisibility( View.GONE );
			currentState = STATE_SECOND_POP;
			showFragmentByTag( popHelpFragmentSecond.TAG );
			setPageTitle( "下载后离弹屏还差两步" );
			tx_Next.setText( "下一步" );
		}
		else
		{
			currentState = STATE_FISRT_POP;
			showFragmentByTag( popHelpFragmentFirst.TAG );
			setButtonState( currentState );
		}

		/** 请求初始化 联系人 */
		tokens = BTSPApplication.getInstance( ).getToken( false );
		requestMember( );
	}

	private void requestMember()
	{
		// With no network the chain stops here and isFinishLoad stays false, so goSecretary keeps
		// showing its not-loaded toast.
		if( NetIOUtils.isNetworkAvailable( PopWindowsHelpActivity.this ) )
		{
			L.i( "mcm", "requestMemberrequestMember netList = " + tokens.toString( ) + "netList.size() = " + tokens.size( ) );
			if( tokens != null && tokens.size( ) > 0 )
			{
				// Each call shrinks the list by one. With 3 tokens, three requests go out, and
				// isFinishLoad is set by the call made after the third reply arrives.
				currentRequestToken = tokens.remove( 0 );
				new MemberTask( PopWindowsHelpActivity.this ).getMember( ModelChangeUtils.tokenToAccountToken( currentRequestToken ),
						currentRequestToken.memberId + "", PopWindowsHelpActivity.this );
			}
			else
			{
				isFinishLoad = true;
			}
		}
	}

	@Override
	public void onClick( View v )
	{
		switch( v.getId( ) )
		{
		case R.id.opt1Txt:
			leftButtonOnClick( currentState );
			break;
		case R.id.opt2Txt:
			rightButtonOnClick( currentState );
			break;
		case R.id.pageTitleNext:
			// In tips mode the first press advances from the second step to the third, as the
			// right button would, then retitles the page and relabels itself; the next press
			// closes the screen.
			if( isTipsMode )
			{
				if( currentState == STATE_SECOND_POP )
				{
					rightButtonOnClick( currentState );
					setPageTitle( "下载后离弹屏最后一步" );
					tx_Next.setText( "完成" );
				}
				else
				{
					finish( );

				}
			}
			else
			{
				finish( );
			}

			break;
		}
	}

	/**
	 * At the first step this closes the screen; at the middle steps it goes back one; at the last
	 * step it opens messages.
	 */
	private void leftButtonOnClick( int state )
	{
		switch( state )
		{
		case STATE_FISRT_POP:
			finish( );
			break;
		case STATE_SECOND_POP:
			currentState = STATE_FISRT_POP;
			showFragmentByTag( popHelpFragmentFirst.TAG );
			break;
		case STATE_THIRD_POP:
			currentState = STATE_SECOND_POP;
			showFragmentByTag( popHelpFragmentSecond.TAG );
			break;
		case STATE_FORTH_POP:
			goSecretary( );
			break;
		default:
			break;
		}
		setButtonState( currentState );
	}

	private void rightButtonOnClick( int state )
	{
		switch( state )
		{
		// Forward order: the second step shows the fragment tagged popHelpFragmentForth, and the
		// third step shows popHelperFragmentThird, so the contact page comes last.
		case STATE_FISRT_POP:
			currentState = STATE_SECOND_POP;
			showFragmentByTag( popHelpFragmentSecond.TAG );
			break;
		case STATE_SECOND_POP:
			currentState = STATE_THIRD_POP;
			showFragmentByTag( popHelpFragmentForth.TAG );
			break;
		case STATE_THIRD_POP:
			currentState = STATE_FORTH_POP;
			showFragmentByTag( popHelperFragmentThird.TAG );
			break;
		case STATE_FORTH_POP:
			finish( );
			break;
		default:
			break;
		}
		setButtonState( currentState );
	}

	private void setButtonState( int state )
	{
		switch( state )
		{
		// The first three steps share one pair of labels, and the fourth gets the feedback and end
		// labels.
		case STATE_FISRT_POP:
		case STATE_SECOND_POP:
		case STATE_THIRD_POP:
			vLeftButton.setText( "上一步" );
			vRightButton.setText( "下一步" );
			break;
		case STATE_FORTH_POP:
			vLeftButton.setText( "反馈问题" );
			vRightButton.setText( "结束教程" );
			break;
		default:
			break;
		}
	}

	/**
	 * Returns silently if httpTest fails or the spu auth value is not 1. Once loading has
	 * finished, it opens MessagesActivity with the types {1, 2}, plus the first contact converted
	 * to a model if any was collected, and then closes this screen.
	 */
	private void goSecretary()
	{
		if( !NetIOUtils.httpTest( this ) )
		{
			return;
		}

		if( spu.getAuth( ) != 1 )
		{
			return;
		}
		if( !isFinishLoad )
		{
			showToast( "数据未加载完成，请稍后再试" );
		}
		else
		{
			L.i( "mcm", "总机小蜜" );
			/** 跳转总机小蜜窗口 */
			final Intent intent2 = new Intent( this, MessagesActivity.class );
			intent2.putExtra( "types", new byte[] { 1, 2 } );

			if( !Utils.collectionIsNullOrEmpty( contacts ) )
			{
				intent2.putExtra( "contact", ModelChangeUtils.contactsEntityToContactsModel( contacts.get( 0 ) ) );
			}
			startActivity( intent2 );
			finish( );
		}
	}

	/**
	 * Reuses the fragment the manager already holds under the tag, or builds a new one. A single
	 * transaction then hides the current fragment and shows or adds the target, so steps already
	 * visited keep their views when the user goes back.
	 */
	private void showFragmentByTag( String toTag )
	{
		Fragment toFragment = mFManager.findFragmentByTag( toTag );
		if( toFragment == null )
		{
			toFragment = createFragmentByTag( toTag );
		}

		Fragment fromFragment = mFManager.findFragmentByTag( currentFragmentTag );

		FragmentTransaction transaction = mFManager.beginTransaction( );
		if( toFragment.isAdded( ) == true )
		{
			if( fromFragment != null )
			{
				transaction.hide( fromFragment ).show( toFragment ).commit( );
			}
			else
			{
				transaction.show( toFragment ).commit( );
			}
		}
		else
		{
			if( fromFragment != null )
			{
				transaction.hide( fromFragment ).add( R.id.layout_fragment_content, toFragment, toTag ).commit( );
			}
			else
			{
				transaction.add( R.id.layout_fragment_content, toFragment, toTag ).commit( );
			}
		}

		// Recorded after the commit so that the next call hides this fragment.
		currentFragmentTag = toTag;
	}

	/**
	 * Returns null for a tag it does not know; each of the four tags the activity uses is matched
	 * here.
	 */
	private Fragment createFragmentByTag( String toTag )
	{
		BaseFragment fragment = null;

		if( popHelperFragmentThird.TAG.equals( toTag ) )
		{
			fragment = new popHelperFragmentThird( );
		}
		else if( popHelpFragmentFirst.TAG.equals( toTag ) )
		{
			fragment = new popHelpFragmentFirst( );
		}
		else if( popHelpFragmentSecond.TAG.equals( toTag ) )
		{
			fragment = new popHelpFragmentSecond( );
		}
		else if( popHelpFragmentForth.TAG.equals( toTag ) )
		{
			fragment = new popHelpFragmentForth( );
		}
		return fragment;
	}
}
