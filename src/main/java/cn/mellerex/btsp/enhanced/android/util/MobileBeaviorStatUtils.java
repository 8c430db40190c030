package cn.mellerex.btsp.enhanced.android.util;

import android.content.Context;

import cn.mellerex.btsp.enhanced.android.config.CacheConfig;
import cn.mellerex.btsp.enhanced.android.db.entity.MobileBehaviorStatEntity;
import cn.mellerex.btsp.enhanced.android.db.task.MobileBehaviorStatDbTask;
import cn.mellerex.btsp.enhanced.android.model.MobileBehaviorStatModel;
import cn.mellerex.btsp.enhanced.android.request.MobileBehaviorStatTask;
import cn.mellerex.btsp.enhanced.android.request.UICallBack;

import java.util.List;

/**
 * User behaviour statistics: recorded in a local database, uploaded on a timer and then cleared.
 */
public class MobileBeaviorStatUtils {

	private static MobileBehaviorStatDbTask dbTask;
	private static String dbName;

	/** One statistics database file per mobile number; a changed number gets another */
	private static synchronized MobileBehaviorStatDbTask getDbTask(Context context) {
		String name = CacheConfig.getMobileBehaviorStatDbFileName(context);
		if (dbTask == null || !name.equals(dbName)) {
			dbTask = new MobileBehaviorStatDbTask(context.getApplicationContext());
			dbName = name;
		}
		return dbTask;
	}

	/** Records one action */
	public static void onEvens(Context context, String evenId, String fromWhere) {
		try {
			MobileBehaviorStatModel model = new MobileBehaviorStatModel(evenId, Utils.returnNotNull(fromWhere));
			MobileBehaviorStatEntity entity = ModelChangeUtils.MobileBehaviorStatModel2MobileBehaviorStatEntity(model);
			getDbTask(context).add(entity, new UICallBack() {
				@Override
				public void callBack(String dataKey, int responseCode, Object data) {
					L.i("mcm", "onEvens add=" + responseCode);
				}
			});
		} catch (Exception e) {
			L.e("mcm", "onEvens " + evenId + " " + e.getMessage(), e);
		}
	}

	/** Uploads the local records; on success clears them and notes the upload time */
	public static void upLoadEven(final Context context) {
		final MobileBehaviorStatDbTask task = getDbTask(context);
		task.queryAll(new UICallBack() {
			@Override
			@SuppressWarnings("unchecked")
			public void callBack(String dataKey, int responseCode, Object data) {
				List<MobileBehaviorStatModel> list = ModelChangeUtils
						.MobileBehaviorStatEntityList2MobileBehaviorStatModelList((List<MobileBehaviorStatEntity>) data);
				if (Utils.collectionIsNullOrEmpty(list)) {
					SharedPreferencesUtils.getInstance(context).setSendStatLastTime(System.currentTimeMillis());
					return;
				}
				new MobileBehaviorStatTask(context).saveBehaviorStat(list, new UICallBack() {
					@Override
					public void callBack(String dataKey, int responseCode, Object data) {
						L.i("mcm", "upLoadEven result=" + responseCode);
						if (responseCode == 1) {
							SharedPreferencesUtils.getInstance(context).setSendStatLastTime(System.currentTimeMillis());
							task.deleteAll(new UICallBack() {
								@Override
								public void callBack(String dataKey, int responseCode, Object data) {
									L.i("mcm", "upLoadEven deleteAll=" + responseCode);
								}
							});
						}
					}
				});
			}
		});
	}
}
