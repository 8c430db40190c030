/*
 * Keeps a static set of department groups fetched from the server and answers whether a given
 * group belongs to it. init either starts a GroupThreeTask query, whose result arrives in
 * callBack, or calls the listener at once when the set is filled and no requery is asked. callBack
 * replaces the set only on result code 1. It calls the listener in every case, with the key saved
 * by the latest init.
 */
package cn.mellerex.btsp.enhanced.android.db.action;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.db.entity.TokenEntity;
import cn.mellerex.btsp.enhanced.android.model.GroupModel;
import cn.mellerex.btsp.enhanced.android.request.GroupThreeTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;

import com.cndatacom.framework.util.CollectionUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OftenDepartment implements UICallBack {

    /**
     * Shared by all instances. Its contents remain until a successful callback replaces them.
     */
    private static Set<GroupModel> oftenDepartmentSet = new HashSet<GroupModel>();

    private Context context;
    private String key;

    private OnFinishedListener onFinishedListener;

    public OftenDepartment(Context context, OnFinishedListener onFinishedListener) {
        this.context = context;
        this.onFinishedListener = onFinishedListener;
    }

    public synchronized void init(boolean isRequery, String key) {
        this.key = key;
        if (CollectionUtils.collectionIsNullOrEmpty(oftenDepartmentSet) || isRequery) {
            new GroupThreeTask(context).queryOftenDepartment(this);
        } else {
            if (onFinishedListener != null) {
                onFinishedListener.onFinished(key);
            }
        }
    }

    @Override
    public void callBack(String dataKey, int resultCode, Object data) {
        if (resultCode == 1) {
            oftenDepartmentSet.clear();
            @SuppressWarnings("unchecked")
            List<GroupModel> list = (List<GroupModel>) data;
            if (list != null) {
                oftenDepartmentSet.addAll(list);
            }
        }

        if (onFinishedListener != null) {
            onFinishedListener.onFinished(key);
        }
    }

    public static Set<GroupModel> getOftenDepartmentSet() {
        return oftenDepartmentSet;
    }

    /**
     * Builds a probe model from the token's company id, node code and the group id; whether it
     * matches depends on GroupModel's equals and hashCode. If setting a field throws, the error is
     * printed and the partial model is still looked up.
     */
    public static boolean isOftenDepartment(TokenEntity token, int groupId) {
        if (oftenDepartmentSet == null) {
            return false;
        }

        GroupModel model = new GroupModel();
        try {
            model.setAssistantId(token.assiCompanyId);
            model.setNodeCode(token.nodeCode);
            model.setId(groupId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return oftenDepartmentSet.contains(model);
    }
}
