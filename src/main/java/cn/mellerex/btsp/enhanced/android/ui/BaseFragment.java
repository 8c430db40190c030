/*
 * Base class for the app's support fragments. onCreate applies AppUtils.changeSkin to the host
 * activity and gets SharedPreferencesUtils before the framework's onCreate. setContentView
 * inflates a layout into the view field and calls the subclass's initUI, and resume and pause
 * report page start and end to MobclickAgent. It also declares listener interfaces for contact
 * clicks and selection, and offers a tracked loading dialog and plain toasts.
 */
package cn.mellerex.btsp.enhanced.android.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.mellerex.btsp.enhanced.android.model.ContactsModel;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.util.AppUtils;
import cn.mellerex.btsp.enhanced.android.util.DialogUtils;
import cn.mellerex.btsp.enhanced.android.util.SharedPreferencesUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

public abstract class BaseFragment extends Fragment implements
        UICallBack
{
    protected Dialog dialog;
    /**
     * Root view assigned by setContentView; findViewById reads from it, so both need
     * setContentView first.
     */
    protected View view;
    protected SharedPreferencesUtils spu;
    public interface OnContactClickListener{
        public void onContactClick(ContactsModel contact);
    }
    public interface OnContactLongClickListener{
        public void onContactLongClick(ContactsModel contact);
    }
    public interface OnContactsSelectListener{
        public void onSelectContacts(Collection<ContactsModel> selected);
        public void onDeselectContacts(Collection<ContactsModel> deselected);
    }
    public interface Selecter<T>{
        public void onSelectedItemsChange(Set<T> selected);
    }
    
    public interface Selectable{
        public void selectItem(Serializable id);
        public void deselectItem(Serializable id);
    }
    
    public void onCreate(Bundle savedInstanceState)
    {
        AppUtils.changeSkin(getActivity());
        spu = SharedPreferencesUtils.getInstance(getActivity());
        super.onCreate(savedInstanceState);
    }

    protected View setContentView(int layoutResID, LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the returned view is handed back for the fragment manager
        // to attach. view is assigned before initUI, so initUI can already use findViewById.
        view = inflater.inflate(layoutResID, container, false);

        initUI();
        return view;
    }

    public View findViewById(int id)
    {
        // Throws NullPointerException if called before setContentView, since view is still null.
        return view.findViewById(id);
    }

    @Override
    public void onResume()
    {
        // The page name is the runtime subclass's simple name, so each fragment type is tracked as
        // its own page.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        super.onResume();
    }

    @Override
    public void onPause()
    {
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        super.onPause();
    }

    /**
     * 显示加载中视图
     */
    protected void showLoading()
    {
        // Each call creates a new dialog and overwrites the field, so any earlier one is dismissed
        // first and hideLoading dismisses the latest.
        if (dialog != null)
        {
            dialog.dismiss();
        }
        dialog = DialogUtils.createLoadingDialog(getActivity());
        dialog.show();
    }

    /**
     * 隐藏加载视图
     */
    protected void hideLoading()
    {
        if (dialog != null)
        {
            // The field keeps its reference after dismissal; showLoading dismisses it again before
            // replacing it.
            dialog.dismiss();
        }
    }

    /**
     * 简单的短提示广
     * 
     * @param tag
     *            提示内容
     */
    public void showToast(String tag)
    {
        // Toast.makeText needs a context, and getActivity is null once the fragment is detached,
        // so call this only while the fragment is attached.
        Toast.makeText(getActivity(), tag, Toast.LENGTH_SHORT).show();
    }

    /**
     * 简单的长提示广
     * 
     * @param tag
     *            提示内容
     */
    public void showLongToast(String tag)
    {
        Toast.makeText(getActivity(), tag, Toast.LENGTH_LONG).show();
    }

    public abstract void initUI();

}
