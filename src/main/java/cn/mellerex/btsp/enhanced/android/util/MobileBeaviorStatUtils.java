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
 * 用户行为统计：记录到本地库，定时上传后清空。
 */
public class MobileBeaviorStatUtils {

	private static MobileBehaviorStatDbTask dbTask;
	private static String dbName;

	/** 统计库按手机号分文件，号码变了就换一个 */
	private static synchronized MobileBehaviorStatDbTask getDbTask(Context context) {
		String name = CacheConfig.getMobileBehaviorStatDbFileName(context);
		if (dbTask == null || !name.equals(dbName)) {
			dbTask = new MobileBehaviorStatDbTask(context.getApplicationContext());
			dbName = name;
		}
		return dbTask;
	}

	/** 记录一次行为 */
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

	/** 上传本地记录，成功后清空并记下上传时间 */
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
