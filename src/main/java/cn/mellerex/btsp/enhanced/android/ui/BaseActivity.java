/*
 * Base class for the app's FragmentActivity screens. Its onCreate applies AppUtils.changeSkin and
 * fetches the application's SharedPreferencesUtils before the framework's onCreate, then calls the
 * subclass's initUI hook, so subclasses build their views there. Resume and pause are reported to
 * MobclickAgent. Subclasses also get shared UI helpers: a title text and a back button wired to
 * onBackPressed, one tracked loading dialog fragment, and a family of message dialog fragments
 * that all use one tag and keep only the latest in a field. A single reused Toast serves both
 * short and long messages.
 */
package cn.mellerex.btsp.enhanced.android.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.NotAutoDeleteShareUtil;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;
import cn.mellerex.btsp.enhanced.android.view.LoadingDialogFragment;
import cn.mellerex.btsp.enhanced.android.view.MessageDialogFragment;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity implements UICallBack
{

    /**
     * Never set back to null, so after dismissal it still refers to the last fragment shown;
     * subclasses can read it since it is protected.
     */
    protected LoadingDialogFragment loadingDialogFragment;
    /**
     * Holds the dialog from the latest showMessageDialog call only. Earlier dialogs are not
     * dismissed when it is replaced, so dismissMessageDialog can close just this one.
     */
    private MessageDialogFragment messageDialogFragment;
    protected boolean isOpenLock = false;// 是否加锁
    /**
     * One Toast shared by showToast and showLongToast, so messages reuse the same object instead
     * of creating a new Toast each time.
     */
    private Toast mToast;
    protected final int RESULT_CONTINUE = 3;
    public static final int RESULT_CHANGE = 3;
    protected SharedPreferencesUtils spu;

    /**
     * 申明不自动回收的缓存
     */
    protected NotAutoDeleteShareUtil notDelSpu;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate and initUI, so whatever AppUtils.changeSkin applies to this
        // activity is in place before any views are created.
        AppUtils.changeSkin(this);
        spu = BTSPApplication.getInstance().getSharedPreferencesUtil();
        super.onCreate(savedInstanceState);
        // Last step of onCreate, after spu is set, so initUI may use spu. A subclass that
        // overrides onCreate and calls super gets initUI run before its own code that follows the
        // super call.
        initUI();
    }
    /**
     * 设置页面标题
     * @param title 标题
     */
    protected void setPageTitle(String title)
    {
        ((TextView) this.findViewById(R.id.pageTitleTxt)).setText(title);
    }
    
    
    /**
     * 设置页面标题
     * @param titleRes 标题，R的资源ID
     */
    protected void setPageTitle( int titleRes )
    {
        ((TextView) this.findViewById(R.id.pageTitleTxt)).setText(titleRes);
    }
    /**
     * 显示返回按钮
     */
    protected void showBack(){
    	// findViewById returns null if the current layout has no pageBackImg, so call this only
    	// after setting a layout that contains it.
    	View backView = findViewById(R.id.pageBackImg);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Routes the tap through onBackPressed, so any subclass override of back handling
				// also applies to this button.
				onBackPressed();
			}
        });
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // MobclickAgent.onResume and onPause are paired in these two lifecycle methods, so every
        // subclass is timed without reporting itself.
        MobclickAgent.onResume(this); 
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this); 
    }

    /**
     * Subclass hook, called at the end of onCreate, to set the layout and wire views.
     */
    protected abstract void initUI();

    /**
     * Shows a LoadingDialogFragment built from zero or more tip strings under the tag
     * loadingDialogFragment. Any exception is logged with tag mcm and swallowed, so a failed show
     * leaves no dialog but does not reach the caller.
     */
    public void showProgressDialog(String... tips)
    {
        try
        {
            // Every call creates a new fragment and overwrites the field, so the previous one is
            // dismissed first (unless it is already gone: a removed fragment has no fragment
            // manager) and dismissProgressDialog only has the most recent one to close.
            if (loadingDialogFragment != null && loadingDialogFragment.getFragmentManager() != null)
            {
                loadingDialogFragment.dismiss();
            }
            loadingDialogFragment = LoadingDialogFragment.newInstance(tips);
            // A freshly created fragment is not yet added, so isVisible is false here and show is
            // reached on every call that gets this far.
            if (!loadingDialogFragment.isVisible())
            {
                loadingDialogFragment.show(getSupportFragmentManager(), "loadingDialogFragment");
            }
        }
        catch (Exception e)
        {
            Log.e("mcm", e.getMessage(), e);
        }
    }

    /**
     * Does nothing before the first showProgressDialog. Otherwise it dismisses only the stored
     * fragment; exceptions are logged and ignored.
     */
    public void dismissProgressDialog()
    {
        try
        {
            if (loadingDialogFragment != null)
            {
                loadingDialogFragment.dismiss();
            }
        }
        catch (Exception e)
        {
            Log.e("mcm", e.getMessage(), e);
        }
    }

    /**
     * 按钮1有事件
     * 
     * @param message
     * @param button1
     * @param button1ClickListener
     */
    public void showMessageDialog(String title, String message, String button1, MessageDialogFragment.Button1ClickListener button1ClickListener)
    {
        // Each overload builds a MessageDialogFragment through the matching newInstance and shows
        // it under the tag messageDialogFragment. The shared tag does not stop a second dialog
        // from being added on top.
        messageDialogFragment = MessageDialogFragment.newInstance(title, message, button1, button1ClickListener);
        messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");
        // show only commits a fragment transaction, so setCancelable still applies when the dialog
        // is created. This is the only overload that calls setCancelable(false), so back presses
        // and outside taps cannot close this dialog.
        messageDialogFragment.setCancelable(false);
    }

    /**
     * 按钮1有事件
     * 
     * @param message
     * @param button1
     * @param button1ClickListener
     * @param onCancelListener
     */
    public void showMessageDialog(String title, String message, String button1, final MessageDialogFragment.Button1ClickListener button1ClickListener, DialogInterface.OnCancelListener onCancelListener)
    {
        // The cancel listener is handed to the fragment; this overload does not change
        // cancelability itself.
        messageDialogFragment = MessageDialogFragment.newInstance(title, message, button1, button1ClickListener, onCancelListener);
        messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");

    }

    /**
     * 按钮1、2有事件
     * 
     * @param message
     * @param button1
     * @param button1ClickListener
     * @param button2ClickListener
     */
    public void showMessageDialog(String title, String message, boolean isConfirm, String button1, final MessageDialogFragment.Button1ClickListener button1ClickListener, String button2, MessageDialogFragment.Button2ClickListener button2ClickListener)
    {
        messageDialogFragment = MessageDialogFragment.newInstance(title, message, isConfirm, button1, button1ClickListener, button2, button2ClickListener);
        messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");

    }
    
    /**
     * 按钮1、2、3有事件
     * @param title
     * @param message
     * @param button1
     * @param button1ClickListener
     * @param button2
     * @param button2ClickListener
     * @param button3
     * @param button3ClickListener
     */
    public void showMessageDialog(String title, String message, String button1, final MessageDialogFragment.Button1ClickListener button1ClickListener, String button2, MessageDialogFragment.Button2ClickListener button2ClickListener,String button3, final MessageDialogFragment.Button3ClickListener button3ClickListener)
    {
        messageDialogFragment = MessageDialogFragment.newInstance(title, message, button1, button1ClickListener, button2, button2ClickListener, button3, button3ClickListener);
        messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");

    }
    /**
     * 按钮1有事件,按钮图片
     * 
     * @param message
     * @param button1
     * @param button1BgRes
     * @param button1ClickListener
     */
    public void showMessageDialog(String title, String message, String button1, int button1BgRes, final MessageDialogFragment.Button1ClickListener button1ClickListener)
    {
        messageDialogFragment = MessageDialogFragment.newInstance(title, message, button1,button1BgRes, button1ClickListener);
        messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");

    }


    /**
     * 按钮1有按钮1背景图片,无点击事件
     * 
     * @param message
     * @param button1
     * @param button1BgRes
     */
    public void showMessageDialog(String title, String message, String button1, int button1BgRes)
    {
        // Passes a null Button1ClickListener, so button 1 has no click handler of its own.
        messageDialogFragment = MessageDialogFragment.newInstance(title, message, button1,button1BgRes, null);
        messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");

    }
    /**
     * 按钮1有按钮1背景图片,有点击事件
     * 
     * @param message
     * @param button1
     * @param button1BgRes
     * @param button1ClickListener
     * @param onCancelListener
     */
    public void showMessageDialog(String title, String message, String button1, int button1BgRes, final MessageDialogFragment.Button1ClickListener button1ClickListener, DialogInterface.OnCancelListener onCancelListener)
    {
        messageDialogFragment = MessageDialogFragment.newInstance(title, message,button1, button1BgRes, button1ClickListener, onCancelListener);
        messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");

    }
    /**
     * 按钮1、2有点击事件有背景图片,有点击事件
     * 
     * @param message
     * @param button1
     * @param button1ClickListener
     * @param button2
     * @param button2ClickListener
     */
    public void showMessageDialog(String title, String message, String button1, int button1BgRes, final MessageDialogFragment.Button1ClickListener button1ClickListener,String button2, int button2BgRes, MessageDialogFragment.Button2ClickListener button2ClickListener)
    {
        messageDialogFragment = MessageDialogFragment.newInstance(title, message, button1,button1BgRes, button1ClickListener, button2, button2BgRes,button2ClickListener);
        messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");

    }
    /**
     * 按钮1、2、3有点击事件有背景图片,有点击事件
     * 
     * @param title
     * @param message
     * @param button1
     * @param button1BgRes
     * @param button1ClickListener
     * @param button2
     * @param button2BgRes
     * @param button2ClickListener
     * @param button3
     * @param button3BgRes
     * @param button3ClickListener
     */
    public void showMessageDialog(String title, String message, String button1, int button1BgRes, final MessageDialogFragment.Button1ClickListener button1ClickListener,String button2, int button2BgRes, MessageDialogFragment.Button2ClickListener button2ClickListener, String button3, int button3BgRes, final MessageDialogFragment.Button3ClickListener button3ClickListener)
    {
        messageDialogFragment = MessageDialogFragment.newInstance(title, message, button1,button1BgRes, button1ClickListener, button2, button2BgRes,button2ClickListener,button3, button3BgRes, button3ClickListener);
        messageDialogFragment.show(getSupportFragmentManager(), "messageDialogFragment");

    }
    
    /**
     * Closes only the latest message dialog; the field keeps its reference afterwards.
     */
    public void dismissMessageDialog()
    {
        if (messageDialogFragment != null)
        {
            messageDialogFragment.dismiss();
        }
    }

    /**
     * 方便公共吐提示广
     * @param message
     */
    protected void showToast(CharSequence message)
    {
        // The first call creates the toast with the application context and centers it. Later
        // calls only change text and duration, so the gravity set here persists.
        if(mToast == null)
        {
            mToast = Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        }
        else
        {
            mToast.setText(message);
            // Duration is reset on each call because showLongToast shares mToast; for example,
            // after a long toast this sets it back to LENGTH_SHORT.
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * 方便公共吐提长提示
     * @param message
     */
    protected void showLongToast(CharSequence message)
    {
        if(mToast == null)
        {
            mToast = Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG);
            // Centering happens only on creation. If showToast created mToast first, this branch
            // is skipped and only text and duration change.
            mToast.setGravity(Gravity.CENTER, 0, 0);
        }
        else
        {
            mToast.setText(message);
            // Sets LENGTH_LONG even if showToast created the toast as LENGTH_SHORT.
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }
}
