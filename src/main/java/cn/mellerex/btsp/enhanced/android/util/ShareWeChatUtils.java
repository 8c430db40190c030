/*
 * Opens WeChatShareDialogFragment to share an advertisement. The model travels to the dialog as a
 * serializable argument under the key "ADVERISTMENT", which the dialog must read with that exact
 * spelling. The Fragment overload shows the dialog through the fragment's getFragmentManager, and
 * the activity overload uses the support fragment manager. Neither overload gives the dialog a
 * tag.
 */
package cn.mellerex.btsp.enhanced.android.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.mellerex.btsp.enhanced.android.model.AdvertisementModel;
import cn.mellerex.btsp.enhanced.android.ui.contact.WeChatShareDialogFragment;

public class ShareWeChatUtils {

    public static void show(Fragment fragment, AdvertisementModel advertisementModel) {
        WeChatShareDialogFragment weChatShareDialogFragment = new WeChatShareDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ADVERISTMENT", advertisementModel);
        weChatShareDialogFragment.setArguments(bundle);
        weChatShareDialogFragment.show(fragment.getFragmentManager(), null);
    }

    public static void show(FragmentActivity activity, AdvertisementModel advertisementModel) {
        WeChatShareDialogFragment weChatShareDialogFragment = new WeChatShareDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ADVERISTMENT", advertisementModel);
        weChatShareDialogFragment.setArguments(bundle);
        weChatShareDialogFragment.show(activity.getSupportFragmentManager(), null);
    }

    public static void show(FragmentActivity activity, String content) {
    }


}
