/*
 * Caches the contacts returned by a member query for the first account, in a set shared by all
 * instances, and reports completion to a listener. init() either starts the query with this object
 * as callback or, when the cache is filled and no requery is asked, reports at once. callBack()
 * refills the cache on success and reports in every case, and other code checks membership through
 * the static methods.
 */
package cn.mellerex.btsp.enhanced.android.db.action;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.BTSPApplication;
import cn.mellerex.btsp.enhanced.android.db.entity.ContactsEntity;
import cn.mellerex.btsp.enhanced.android.model.MemberModel;
import cn.mellerex.btsp.enhanced.android.request.MemberTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;
import cn.mellerex.btsp.enhanced.android.util.ModelChangeUtils;

import com.cndatacom.framework.util.CollectionUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionContact implements UICallBack {

	/**
	 * Static, so one fill serves every instance; contains() relies on ContactsEntity's equals and
	 * hashCode.
	 */
	private static Set<ContactsEntity> collectionContactSet = new HashSet<ContactsEntity>();

	private Context context;

	private OnFinishedListener onFinishedListener;

	private String key;

	public CollectionContact(Context context, OnFinishedListener onFinishedListener) {
		this.context = context;
		this.onFinishedListener = onFinishedListener;
	}

	/**
	 * Synchronized only per instance, so two instances can still start two queries that both
	 * refill the shared set.
	 */
	public synchronized void init( boolean isRequery, String key) {
		this.key = key;
		if (CollectionUtils.collectionIsNullOrEmpty(collectionContactSet) || isRequery) {
			MemberTask task = new MemberTask(context);
			task.queryCommonOftenMemberCompany(BTSPApplication.getInstance().getFirstAccountToken(), this);
		} else {
			if (onFinishedListener != null) {
				onFinishedListener.onFinished(key);
			}
		}
	}

	@Override
	public void callBack(String key, int WHAT, Object data) {
		// Only WHAT == 1 replaces the cache, and a null list leaves it empty; any other value
		// keeps the old set but still notifies.
		if (WHAT == 1) {
			collectionContactSet.clear();
			List<MemberModel> modelList = (List<MemberModel>) data;
			if (modelList != null) {
				collectionContactSet.addAll(ModelChangeUtils.memeberToContactsList(modelList));
			}
		}
		if (onFinishedListener != null) {
			// Reports the key stored by init(), not the key passed into this callback.
			onFinishedListener.onFinished(this.key);
		}
	}

	public static Set<ContactsEntity> getCollectionContactSet() {
		return collectionContactSet;
	}

	public static boolean isCollectionContact(ContactsEntity contactsEntity) {
		return collectionContactSet == null ? false : collectionContactSet.contains(contactsEntity);
	}
}
